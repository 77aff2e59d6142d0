/*
 * Draw2d figure that lays out labels added in left/right pairs and restyles them together. addRow
 * keeps two parallel lists, one of labels and one of emphasis flags, which setLabelFonts reads by
 * shared index; the inner border draws a one-pixel line across the top.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.AbstractBorder;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

public class TableColumnsFigure extends Figure {

	public TableColumnsFigure() {
		labels = new ArrayList();
		emphasized = new ArrayList();
		RowColumnLayout rowColumnLayout = new RowColumnLayout(true);
		rowColumnLayout.setMinorAlignment(0);
		rowColumnLayout.setMajorAlignment(1);
		rowColumnLayout.setSameHeight(false);
		rowColumnLayout.setColumnSpacing(12);
		rowColumnLayout.setRowSpacing(0);
		setLayoutManager(rowColumnLayout);
		border = new TableColumnsFigureBorder();
		setBorder(border);
	}

	public void addRow(Label leftLabel, Label rightLabel, boolean isEmphasized) {
		labels.add(leftLabel);
		labels.add(rightLabel);
		// One flag is stored per label so the flag list stays index-aligned with labels: row 0
		// fills indices 0 and 1, row 1 fills 2 and 3.
		emphasized.add(isEmphasized ? ((Object) (Boolean.TRUE))
				: ((Object) (Boolean.FALSE)));
		emphasized.add(isEmphasized ? ((Object) (Boolean.TRUE))
				: ((Object) (Boolean.FALSE)));
		add(leftLabel);
		add(rightLabel);
	}

	/**
	 * Overrides the figure's own foreground setter but never calls super, so only the added labels
	 * are recoloured.
	 */
	public void setForeground(Color fg) {
		if (labels.isEmpty())
			return;
		for (int i = 0; i < labels.size(); i++) {
			Label label = (Label) labels.get(i);
			label.setForegroundColor(fg);
		}
	}

	public void setBorderColor(Color fg) {
		border.setColor(fg);
	}

	public void setLabelFonts(Font defaultFont, Font emphasizedFont) {
		if (labels.isEmpty())
			return;
		for (int i = 0; i < labels.size(); i++) {
			Label label = (Label) labels.get(i);
			// Index i reads the flag that addRow stored alongside label i.
			if (((Boolean) emphasized.get(i)).booleanValue() == Boolean.TRUE
					.booleanValue())
				label.setFont(emphasizedFont);
			else
				label.setFont(defaultFont);
		}

	}

	private List labels;
	private List emphasized;
	private TableColumnsFigureBorder border;

	public class TableColumnsFigureBorder extends AbstractBorder {

		public void setColor(Color c) {
			borderColor = c;
		}

		public Color getColor() {
			return borderColor;
		}

		public Insets getInsets(IFigure figure) {
			// Reserves one pixel at the top for the line drawn in paint.
			return new Insets(1, 0, 0, 0);
		}

		// draws a single line along the top edge
		public void paint(IFigure figure, Graphics g, Insets in) {
			// With no color set, the line uses the Graphics' current foreground.
			if (getColor() != null)
				g.setForegroundColor(getColor());
			// getPaintRectangle fills the inherited tempRect, so it must run before tempRect is
			// read for the right end point.
			g.drawLine(getPaintRectangle(figure, in).getTopLeft(), tempRect
					.getTopRight());
		}

		private Color borderColor;
		public final TableColumnsFigure owner;

		public TableColumnsFigureBorder() {
			owner = TableColumnsFigure.this;
			borderColor = null;
		}
	}

}

/*
 * Places a multi-line, wrapping text editor over a label figure and fills it with the label's edit
 * text, validator and font. It can also put the caret at a clicked point by trying every caret
 * position.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.tools.CellEditorLocator;
import org.eclipse.gmf.runtime.diagram.ui.tools.TextDirectEditManager;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.gmf.runtime.gef.ui.internal.parts.TextCellEditorEx;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a label's text in place, in a wrapping text box over the label figure.
 */
public class LabelDirectEditManager extends TextDirectEditManager {

	public LabelDirectEditManager(final LabelEditPart source) {
		// The bounds are copied because translateToAbsolute changes the rectangle in place.
		// Absolute coordinates keep the editor over the label when the view is zoomed or scrolled.
		super(source, TextCellEditorEx.class, new CellEditorLocator() {
			public void relocate(CellEditor celleditor) {
				IFigure figure = source.getFigure();
				Rectangle rect = figure.getBounds().getCopy();
				figure.translateToAbsolute(rect);
				celleditor.getControl().setBounds(rect.x, rect.y, rect.width, rect.height);
			}
		});
	}

	protected CellEditor createCellEditorOn(org.eclipse.swt.widgets.Composite composite) {
		return new TextCellEditorEx(composite, SWT.MULTI | SWT.WRAP);
	}

	protected void initCellEditor() {
		LabelEditPart part = (LabelEditPart) getEditPart();
		getCellEditor().setValue(part.getEditText());
		getCellEditor().setValidator(part.getEditTextValidator());
		getCellEditor().getControl().setFont(part.getFigure().getFont());
	}

	/**
	 * Opens the editor with the caret at the character under the given point of the viewer control.
	 */
	public void showAt(Point location) {
		show();
		if (getCellEditor() == null || !(getCellEditor().getControl() instanceof Text))
			return;
		Text text = (Text) getCellEditor().getControl();
		Point p = text.getDisplay().map(getEditPart().getViewer().getControl(), text, location);
		String content = text.getText();
		int lineHeight = Math.max(1, text.getLineHeight());
		int best = 0, bestDistance = Integer.MAX_VALUE, bestY = 0;
		for (int i = 0; i <= content.length(); i++) {
			// Skips the position between \r and \n, which lies inside a line break.
			if (i > 0 && content.charAt(i - 1) == '\r')
				continue;
			text.setSelection(i);
			Point c = text.getCaretLocation();
			// The distance is zero while the point lies within the caret's line. For example, a
			// caret at y 20 with line height 15 covers y 20 to 34.
			int distance = p.y < c.y ? c.y - p.y : Math.max(0, p.y - (c.y + lineHeight - 1));
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
				bestY = c.y;
			} else if (distance == bestDistance && c.y == bestY && c.x < p.x) {
				best = i;
			}
		}
		text.setSelection(best);
	}
}

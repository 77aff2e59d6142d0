// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.figures;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.swt.SWT;

/**
 * Draws the page breaks: the figure spans rows by columns pages, and a dashed line is drawn
 * between neighbouring pages. Looked up by this exact name with Class.forName.
 */
public class PageBreaksFigure extends Figure {

	private final boolean outline;
	private int rows = 1;
	private int cols = 1;

	/**
	 * @param outline true to draw the border around all pages as well
	 */
	public PageBreaksFigure(boolean outline) {
		this.outline = outline;
		setForegroundColor(ColorConstants.gray);
	}

	public void setPageCount(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		repaint();
	}

	public void setRows(int rows) {
		this.rows = rows;
		repaint();
	}

	public void setCols(int cols) {
		this.cols = cols;
		repaint();
	}

	protected void paintFigure(Graphics g) {
		Rectangle r = getBounds();
		g.setLineStyle(SWT.LINE_DASH);
		for (int i = 1; i < cols; i++) {
			int x = r.x + r.width * i / cols;
			g.drawLine(x, r.y, x, r.bottom() - 1);
		}
		for (int i = 1; i < rows; i++) {
			int y = r.y + r.height * i / rows;
			g.drawLine(r.x, y, r.right() - 1, y);
		}
		if (outline)
			g.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);
	}
}

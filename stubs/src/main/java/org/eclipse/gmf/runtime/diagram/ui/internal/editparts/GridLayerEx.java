// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gef.editparts.GridLayer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;

/**
 * A grid layer whose lines take a given colour and SWT line style.
 */
public class GridLayerEx extends GridLayer {

	private int lineStyle = SWT.LINE_SOLID;

	public GridLayerEx() {
	}

	public GridLayerEx(Color color) {
		setForegroundColor(color);
	}

	/**
	 * @param style an SWT.LINE_* value
	 */
	public void setLineStyle(int style) {
		lineStyle = style;
		repaint();
	}

	protected void paintGrid(Graphics g) {
		g.setLineStyle(lineStyle);
		super.paintGrid(g);
	}
}

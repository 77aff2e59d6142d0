// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.gef.ui.figures;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Dimension;

/**
 * A node figure that asks for at least its default size.
 */
public class DefaultSizeNodeFigure extends Figure {

	private Dimension defaultSize;

	public DefaultSizeNodeFigure(int width, int height) {
		defaultSize = new Dimension(width, height);
	}

	public void setDefaultSize(Dimension size) {
		defaultSize = size.getCopy();
		revalidate();
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		return super.getPreferredSize(wHint, hHint).getUnioned(defaultSize);
	}
}

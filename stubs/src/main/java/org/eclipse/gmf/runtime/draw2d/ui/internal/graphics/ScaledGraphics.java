// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;

/**
 * Zoomed graphics: draw2d's ScaledGraphics, which zooms coordinates, line widths and fonts.
 */
public class ScaledGraphics extends org.eclipse.draw2d.ScaledGraphics {

	public ScaledGraphics(Graphics graphics) {
		super(graphics);
	}

	/**
	 * Drops fonts zoomed for an earlier zoom level. draw2d keeps the zoomed fonts in each
	 * instance and disposes them with it, and an instance serves one paint at one zoom, so no
	 * zoomed font outlives a zoom change: nothing is left over to drop.
	 */
	public static void resetFontCache() {
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;

/**
 * Map mode graphics used to render diagrams to images and printers.
 */
public class RenderedMapModeGraphics extends MapModeGraphics {

	public RenderedMapModeGraphics(Graphics graphics, IMapMode mapMode) {
		super(graphics, mapMode);
	}
}

package com.prisavik.sqledge.helper;

import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;

/**
 *	Draw2D graphics provider.
 */
public class MapModeGraphicsProvider extends GraphicsBase {
	/**
	 *	Get concrete graphics implementation.
	 *	@param delegate graphics to wrap.
	 *	@return rendered graphics wrapper. Never null.
	 */
	public MapModeGraphics toRenderedGraphics(ScaledGraphics delegate) {
		// The map mode comes from the base class. Each call creates a new wrapper around the
		// delegate.
		return new RenderedMapModeGraphics(delegate, getMapMode());
	}
}

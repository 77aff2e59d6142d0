/*
 * Supplies graphics that can draw rendered images by wrapping the given ScaledGraphics in
 * RenderedMapModeGraphics with the factory's current map mode.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScaledGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;

public class MapModeRenderer extends MapModeGraphicsFactory
{

	public MapModeRenderer() {
	}
	
	@Override
	public MapModeGraphics createMapModeGraphics(ScaledGraphics graphics)
	{
		return new RenderedMapModeGraphics(graphics,getMapMode());
	}
}

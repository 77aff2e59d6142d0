/*
 * A print-job subclass that supplies the graphics wrappers used for rendering: map-mode graphics
 * tied to the job's map mode, and device graphics drawn through a StyledRenderer on the job's
 * printer.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Graphics;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;

public class DiagramGraphicsFactory extends DiagramPrintJob {

	public DiagramGraphicsFactory(PreferencesHint hint, IMapMode mode) {
		super(hint, mode);
	}

	public DiagramGraphicsFactory(PreferencesHint nullHint) {
		super(nullHint);
	}

	public MapModeGraphics createMapModeGraphics(Graphics graphics) {
		return new RenderedMapModeGraphics(graphics, getMapMode());
	}

	/**
	 * Replaces the inherited device graphics with a StyledRenderer built on the inherited printer
	 * field.
	 */
	@Override
	public ScaledPrinterGraphics createDeviceGraphics(Graphics graphics) {
		return new StyledRenderer(graphics, printer, true);
	}

}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.swt.SWT;

/**
 * Zoomable layers whose children are laid out in the logical units of a map mode: on top of the
 * zoom, coordinates are converted through the map mode, and painting goes through a zoomed
 * graphics wrapped in a MapModeGraphics (so fonts are zoomed but not mapped). Optionally paints
 * anti-aliased.
 */
public class ScalableFreeformLayeredPane extends org.eclipse.draw2d.ScalableFreeformLayeredPane {

	private final IMapMode mapMode;
	private boolean antiAlias = true;

	public ScalableFreeformLayeredPane(IMapMode mapMode) {
		this.mapMode = mapMode;
	}

	/** Returns the map mode the children are laid out in. */
	public IMapMode getMapMode() {
		return mapMode;
	}

	public void setAntiAlias(boolean antiAlias) {
		this.antiAlias = antiAlias;
		repaint();
	}

	public Rectangle getClientArea(Rectangle rect) {
		super.getClientArea(rect);
		return (Rectangle) mapMode.DPtoLP(rect);
	}

	public void translateToParent(Translatable t) {
		mapMode.LPtoDP(t);
		super.translateToParent(t);
	}

	public void translateFromParent(Translatable t) {
		super.translateFromParent(t);
		mapMode.DPtoLP(t);
	}

	protected void paintClientArea(Graphics graphics) {
		if (getChildren().isEmpty())
			return;
		if (antiAlias)
			graphics.setAntialias(SWT.ON);
		ScaledGraphics zoomed = new ScaledGraphics(graphics);
		zoomed.scale(getScale());
		MapModeGraphics g = new MapModeGraphics(zoomed, mapMode);
		g.pushState();
		paintChildren(g);
		g.dispose();
		zoomed.dispose();
		graphics.restoreState();
	}
}

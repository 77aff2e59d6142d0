// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.gef.ui.internal.editparts;

import org.eclipse.draw2d.ScalableFigure;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editparts.ZoomManager;

/**
 * GEF's zoom manager, which can also zoom about a given point.
 */
public class AnimatableZoomManager extends ZoomManager {

	public AnimatableZoomManager(ScalableFigure pane, Viewport viewport) {
		super(pane, viewport);
	}

	/**
	 * Zooms to the given level (kept within the minimum and maximum zoom) so that the diagram
	 * point shown at the focal point, given relative to the viewport's visible area, stays there.
	 */
	public void zoomTo(double zoom, Point focal) {
		zoom = Math.min(getMaxZoom(), Math.max(getMinZoom(), zoom));
		Point view = getViewport().getViewLocation();
		double oldZoom = getZoom();
		double x = (view.x + focal.x) / oldZoom;
		double y = (view.y + focal.y) / oldZoom;
		setZoom(zoom);
		setViewLocation(new Point((int) Math.round(x * zoom) - focal.x, (int) Math.round(y * zoom) - focal.y));
	}
}

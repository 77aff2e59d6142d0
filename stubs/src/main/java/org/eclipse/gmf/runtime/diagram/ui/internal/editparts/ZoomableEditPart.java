// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * An edit part whose view can be zoomed.
 */
public interface ZoomableEditPart {

	void zoomTo(double zoom, Point center);

	void zoomTo(Rectangle rect);

	void zoomIn();

	void zoomIn(Point center);

	void zoomOut();

	void zoomOut(Point center);
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.internal;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderedImage;

/**
 * A graphics that draws rendered images itself, at its own resolution.
 */
public interface DrawableRenderedImage {

	/**
	 * Draws the image into the rectangle and returns the rendered image actually drawn; the
	 * listener is told if the rendering is put off.
	 */
	RenderedImage drawRenderedImage(RenderedImage image, Rectangle rect, RenderingListener listener);

	/** Whether rendering may be put off and done later. */
	boolean shouldAllowDelayRender();

	/** The largest size to render at, or null for no limit. */
	Dimension getMaximumRenderSize();
}

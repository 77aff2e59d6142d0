// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * An image kept in its source form and rasterised on demand. Adapts to
 * java.awt.image.BufferedImage.
 */
public interface RenderedImage extends IAdaptable {

	/** Returns a copy of the settings this image is rasterised with. */
	RenderInfo getRenderInfo();

	/** Returns the same source image, to be rasterised with the given settings. */
	RenderedImage getNewRenderedImage(RenderInfo info);

	/** Returns the rasterised image; it belongs to this rendered image. */
	Image getSWTImage();
}

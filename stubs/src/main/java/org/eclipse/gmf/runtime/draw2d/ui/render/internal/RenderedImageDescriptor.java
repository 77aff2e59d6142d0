// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.internal;

import org.eclipse.gmf.runtime.draw2d.ui.render.RenderedImage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;

/**
 * Image descriptor of a rendered image, rasterised with its settings.
 */
public class RenderedImageDescriptor extends ImageDescriptor {

	private final RenderedImage image;

	private RenderedImageDescriptor(RenderedImage image) {
		this.image = image;
	}

	public static RenderedImageDescriptor createFromRenderedImage(RenderedImage image) {
		return new RenderedImageDescriptor(image);
	}

	public ImageData getImageData() {
		Image swtImage = image.getSWTImage();
		return swtImage == null ? null : swtImage.getImageData();
	}
}

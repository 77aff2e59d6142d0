// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.image;

import java.awt.image.BufferedImage;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * Converts SWT images to AWT images.
 */
public class ImageConverter {

	/** Returns an ARGB copy of the image, keeping its transparency. */
	public static BufferedImage convert(Image image) {
		ImageData data = image.getImageData();
		ImageData mask = data.getTransparencyType() == SWT.TRANSPARENCY_MASK
				|| data.getTransparencyType() == SWT.TRANSPARENCY_PIXEL ? data.getTransparencyMask() : null;
		BufferedImage result = new BufferedImage(data.width, data.height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < data.height; y++) {
			for (int x = 0; x < data.width; x++) {
				RGB rgb = data.palette.getRGB(data.getPixel(x, y));
				int alpha = data.alphaData != null ? data.getAlpha(x, y) : data.alpha != -1 ? data.alpha : 255;
				if (mask != null && mask.getPixel(x, y) == 0)
					alpha = 0;
				result.setRGB(x, y, alpha << 24 | rgb.red << 16 | rgb.green << 8 | rgb.blue);
			}
		}
		return result;
	}
}

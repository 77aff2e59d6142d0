// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.l10n;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Shared diagram images: blank 16x16 placeholders, one per icon path.
 */
public class SharedImages {

	private static final Map images = new HashMap();

	public static Image get(String key) {
		Image image = (Image) images.get(key);
		if (image == null) {
			ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
			data.transparentPixel = 0;
			image = ImageDescriptor.createFromImageData(data).createImage();
			images.put(key, image);
		}
		return image;
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.l10n;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Diagram UI icons: blank 16x16 placeholders.
 */
public class DiagramUIPluginImages {

	public static final ImageDescriptor DESC_ITALIC = blank();
	public static final ImageDescriptor DESC_ITALIC_DISABLED = blank();
	public static final ImageDescriptor DESC_SHOW_PROPERTIES_VIEW = blank();

	private static final Map images = new HashMap();

	/**
	 * Returns the shared image for the icon path, created on first use.
	 */
	public static Image get(String key) {
		Image image = (Image) images.get(key);
		if (image == null) {
			image = blank().createImage();
			images.put(key, image);
		}
		return image;
	}

	private static ImageDescriptor blank() {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
		data.transparentPixel = 0;
		return ImageDescriptor.createFromImageData(data);
	}
}

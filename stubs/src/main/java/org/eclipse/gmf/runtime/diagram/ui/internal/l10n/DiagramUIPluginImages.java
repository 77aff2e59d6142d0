// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.l10n;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Diagram UI icons. No icon is drawn for the descriptors, which are blank 16x16 placeholders; the
 * icons SQL Edge asks for by path are drawn into its own bundle under the same paths.
 */
public class DiagramUIPluginImages {

	public static final ImageDescriptor DESC_ITALIC = blank();
	public static final ImageDescriptor DESC_ITALIC_DISABLED = blank();
	public static final ImageDescriptor DESC_SHOW_PROPERTIES_VIEW = blank();

	private static final Map images = new HashMap();

	/**
	 * Returns the shared image for the icon path, created on first use; JFace's missing image for
	 * a path found nowhere.
	 */
	public static Image get(String key) {
		Image image = (Image) images.get(key);
		if (image == null) {
			ImageDescriptor d = Platform.isRunning() ? AbstractUIPlugin.imageDescriptorFromPlugin("com.prisavik.sqledge", key) : null;
			image = (d != null ? d : ImageDescriptor.getMissingImageDescriptor()).createImage();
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

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.l10n;

import org.eclipse.gmf.runtime.diagram.ui.l10n.SharedImages;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Diagram UI icons. No icon is drawn for the descriptors, which are blank 16x16 placeholders; the
 * icons SQL Edge asks for by path are drawn into its own bundle under the same paths.
 */
public class DiagramUIPluginImages {

	public static final ImageDescriptor DESC_ITALIC = blank();
	public static final ImageDescriptor DESC_ITALIC_DISABLED = blank();
	public static final ImageDescriptor DESC_SHOW_PROPERTIES_VIEW = blank();

	/** The shared image for the icon path (SharedImages keeps one per path). */
	public static Image get(String key) {
		return SharedImages.get(key);
	}

	private static ImageDescriptor blank() {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
		data.transparentPixel = 0;
		return ImageDescriptor.createFromImageData(data);
	}
}

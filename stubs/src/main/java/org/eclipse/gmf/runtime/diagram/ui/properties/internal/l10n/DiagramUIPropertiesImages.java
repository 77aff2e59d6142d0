// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Icons of the property sections: blank 16x16 placeholders.
 */
public class DiagramUIPropertiesImages {

	public static final ImageDescriptor DESC_FILL_COLOR = blank();
	public static final ImageDescriptor DESC_FONT_COLOR = blank();
	public static final ImageDescriptor DESC_LINE_COLOR = blank();

	private static ImageDescriptor blank() {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
		data.transparentPixel = 0;
		return ImageDescriptor.createFromImageData(data);
	}
}

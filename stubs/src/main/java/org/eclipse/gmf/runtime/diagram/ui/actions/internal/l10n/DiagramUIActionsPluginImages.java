// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;

/**
 * Icons of the diagram actions: blank 16x16 placeholders.
 */
public class DiagramUIActionsPluginImages {

	/**
	 * Each descriptor in this stub is the same blank 16x16 image with every pixel transparent,
	 * unlike GMF, which loads each icon from an image file in its plug-in.
	 */
	public static final ImageDescriptor DESC_AUTOSIZE = blank();
	public static final ImageDescriptor DESC_AUTOSIZE_DISABLED = blank();
	public static final ImageDescriptor DESC_BOLD = blank();
	public static final ImageDescriptor DESC_BOLD_DISABLED = blank();
	public static final ImageDescriptor DESC_COPY_APPEARANCE = blank();
	public static final ImageDescriptor DESC_COPY_APPEARANCE_DISABLED = blank();
	public static final ImageDescriptor DESC_SELECTALL = blank();
	public static final ImageDescriptor DESC_SELECTALL_DISABLED = blank();
	public static final ImageDescriptor DESC_SELECTSHAPES = blank();
	public static final ImageDescriptor DESC_SELECTSHAPES_DISABLED = blank();
	public static final ImageDescriptor DESC_SELECTCONNECTIONS = blank();
	public static final ImageDescriptor DESC_SELECTCONNECTIONS_DISABLED = blank();

	private static ImageDescriptor blank() {
		ImageData data = new ImageData(16, 16, 1, new PaletteData(new RGB[] {new RGB(255, 255, 255), new RGB(0, 0, 0)}));
		data.transparentPixel = 0;
		return ImageDescriptor.createFromImageData(data);
	}
}

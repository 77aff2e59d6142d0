// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.image;

import org.eclipse.swt.SWT;

/**
 * Image file formats of the diagram export. The ordinal of a raster format is its SWT image type
 * code, as ImageLoader.save expects.
 */
public class ImageFileFormat {

	public static final ImageFileFormat GIF = new ImageFileFormat(SWT.IMAGE_GIF);
	public static final ImageFileFormat JPEG = new ImageFileFormat(SWT.IMAGE_JPEG);
	public static final ImageFileFormat PNG = new ImageFileFormat(SWT.IMAGE_PNG);
	public static final ImageFileFormat SVG = new ImageFileFormat(-1);

	private final int ordinal;

	private ImageFileFormat(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render;

import org.eclipse.swt.graphics.RGB;

/**
 * How a rendered image is to be rasterised.
 */
public interface RenderInfo {

	/**
	 * Sets the size in pixels (0 for the image's own size), whether the aspect ratio is kept
	 * within that size, whether edges are anti-aliased, and the background (null: transparent)
	 * and foreground colours.
	 */
	void setValues(int width, int height, boolean maintainAspectRatio, boolean antiAlias, RGB background,
			RGB foreground);

	boolean shouldMaintainAspectRatio();

	RGB getBackgroundColor();

	RGB getForegroundColor();
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Colours stored as integers: red in the low byte, then green, then blue (0x00BBGGRR), the way
 * the notation model stores them.
 */
public class FigureUtilities {

	/** Shared colours, disposed with the display. */
	private static ColorRegistry colors;

	public static RGB integerToRGB(Integer color) {
		int value = color.intValue();
		return new RGB(value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF);
	}

	public static Integer RGBToInteger(RGB rgb) {
		return new Integer(rgb.red | (rgb.green << 8) | (rgb.blue << 16));
	}

	/** Returns the shared colour of the integer; it must not be disposed by the caller. */
	public static Color integerToColor(Integer color) {
		if (colors == null)
			colors = new ColorRegistry();
		String key = color.toString();
		if (!colors.hasValueFor(key))
			colors.put(key, integerToRGB(color));
		return colors.get(key);
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.util;

import java.util.TreeSet;

import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Font choices of the font tool bar items.
 */
public class FontHelper {

	private static final String[] FONT_SIZES = {"8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"};

	/**
	 * Returns the sorted names of the fonts installed on the display, scalable or not.
	 */
	public static String[] getFontNames() {
		TreeSet names = new TreeSet();
		Display display = Display.getDefault();
		FontData[] scalable = display.getFontList(null, true);
		FontData[] fixed = display.getFontList(null, false);
		for (int i = 0; i < scalable.length; i++)
			names.add(scalable[i].getName());
		for (int i = 0; i < fixed.length; i++)
			names.add(fixed[i].getName());
		return (String[]) names.toArray(new String[names.size()]);
	}

	public static String[] getFontSizes() {
		return (String[]) FONT_SIZES.clone();
	}
}

/*
 * Caches one SWT Color per RGB value in a shared instance, so each color is allocated once and all
 * are released together by disposeColors.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

public class ColorManager {

	public static final RGB WHITE = new RGB(255,255,255);
	public static final RGB TEAL = new RGB(64,128,128);
	public static final RGB BLACK = new RGB(0, 0, 0);
	public static final RGB BRIGHT_BLUE = new RGB(0, 0, 255);
	public static final RGB RED = new RGB(0xff,0,0);
	public static final RGB PURPLE = new RGB(127,0,85);
	public static final RGB BLUE = new RGB(0x00,0x00,0xff);
	public Map colorCache = new HashMap(10);
	private static ColorManager INSTANCE = new ColorManager();
	public static ColorManager getInstance() {
		return INSTANCE;
	}
	
	public void disposeColors() {
		Iterator iterator = colorCache.values().iterator();
		while (iterator.hasNext()) {
			Color color = (Color) iterator.next();
			color.dispose();
		}
		// Clearing after disposal makes later getColor calls build new colors instead of returning
		// disposed ones.
		colorCache.clear();
	}
	public Color getColor(RGB rgb) {
		Color color = (Color) colorCache.get(rgb);
		if (color == null) {
			// Display.getCurrent is non-null only on a UI thread, so the first request for an RGB
			// must come from one.
			color = new Color(Display.getCurrent(), rgb);
			colorCache.put(rgb, color);
		}
		return color;
	}
}

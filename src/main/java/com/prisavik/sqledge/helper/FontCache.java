/*
 * Process-wide singleton that hands out one SWT Font per FontData, creating it on first request
 * and returning the same instance afterwards. Callers must not dispose a returned font, since
 * later calls hand out that same instance.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class FontCache {

	private static FontCache INSTANCE = new FontCache();

	public static FontCache getInstance() {
		return INSTANCE;
	}

	private Map fontMap = null;
	
	private FontCache() {
	}
	
	public Font getFont(Device device, FontData data) {
		if (fontMap == null)
			fontMap = new HashMap();
		Object obj = fontMap.get(data);
		if (obj != null)
			return (Font) obj;
		
		Font font = new Font(device, data);
		fontMap.put(data, font);
		return font;
	}
}

/*
 * Process-wide singleton that reuses SWT fonts keyed by FontData.toString(). The key leaves out
 * the device, so a later request with the same data returns the font made for the first device.
 * disposeAll disposes and removes each cached font.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public final class FontCache3
{
	private static FontCache3 instance = new FontCache3();

	public static FontCache3 getInstance()
	{
		return instance;
	}

	private Map fonts = null;

	private FontCache3()
	{
	};

	public Font getFont(Device device, FontData data)
	{
		// The map is created on first use, so disposeAll before any getFont does nothing.
		if (fonts == null)
			fonts = new HashMap();

		Object obj = fonts.get(data.toString());
		if (obj != null)
			return (Font) obj;

		Font font = new Font(device, data);
		fonts.put(data.toString(), font);

		return font;
	}

	public void disposeAll()
	{
		if (fonts == null)
			return;
		
		// The loop walks a copy of the keys, so removing entries from the map cannot break the
		// iteration.
		Iterator iter = new ArrayList(fonts.keySet()).iterator();
		while (iter.hasNext())
		{
			Object key = iter.next();
			Font font = (Font) fonts.remove(key);
			font.dispose();
		}
	}
}

package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;

public class FontCache2 {
	public final static FontDescriptor boldDescriptor;		//Bold font
	public final static FontDescriptor plainDescriptor;		//Plain font
	
	static {
		// Both are Arial 8 point. The descriptors also serve as cache keys.
		boldDescriptor = FontDescriptor.createFrom("Arial", 8, SWT.BOLD);
		plainDescriptor = FontDescriptor.createFrom("Arial", 8, SWT.NORMAL);
	}
	
	public Map fonts;							//Hash map that stores the font objects
	private static FontCache2 instance = new FontCache2();	//The shared instance of FontCache2 class
	
	/**
	 * Constructor
	 */
	public FontCache2() {
		// The map is not synchronized.
		fonts = new HashMap(10);
	}
	
	/**
	 * Gets the shared instance of this class.
	 * @return The FontCache2 class instance
	 */
	public static FontCache2 getInstance() {
		return instance;
	}
	
	/**
	 * Disposes of all fonts.
	 */
	public void disposeFonts() {
		// Fonts returned earlier are disposed and must not be used afterwards. A failure on one
		// font does not stop the rest.
		Iterator it = fonts.values().iterator();
		while (it.hasNext()) {
			try {
				Font font = (Font) it.next();
				font.dispose();
			}
			catch (Exception ex) {
			}
		}
		
		fonts.clear();
	}
	
	/**
	 * Gets a font with the specified font descriptor.
	 * @param fd The font descriptor
	 * @return The font with the specified font descriptor
	 */
	public Font getFont(FontDescriptor fd) {
		// Reuse depends on FontDescriptor equality, not on identity.
		Font font = (Font) fonts.get(fd);
		if (font == null) {
			try {
				font = fd.createFont(null);
			}
			catch (Exception ex) {
				// On failure nothing is cached, so the next call tries again.
				return null;
			}
			
			fonts.put(fd, font);
		}
		
		return font;
	}
}

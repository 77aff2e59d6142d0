/*
 * Shares one SWT Font per distinct FontData through a single static instance, so repeated requests
 * reuse a font rather than allocating a new one. Fonts stay cached until disposeAll disposes and
 * removes each of them.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

/**
 * Singleton pattern Font Registry, to limit the number of Fonts created.
 */
public final class FontCache2 {

    private static FontCache2 instance = new FontCache2();

    public static FontCache2 getInstance() {
        return instance;
    }

    private Map fonts = null;

    private FontCache2() {
        // do nothing
    }

    public Font getFont(final Device drawable, final FontData fontData) {
        // The map is created lazily on the first request.
        if (fonts == null) {
            fonts = new HashMap();
        }
        // The key is FontData.toString() alone, so a cached font is returned whatever device is
        // passed.
        Object object = fonts.get(fontData.toString());
        if (object != null) {
            return (Font) object;
        }
        Font font = new Font(drawable, fontData);
        fonts.put(fontData.toString(), font);
        return font;
    }

    @SuppressWarnings("unchecked")
    public void disposeAll() {
        if (fonts != null) {
            // Iterates over a copy of the keys because entries are removed from the map inside the
            // loop.
            Iterator iterator = new ArrayList(fonts.keySet()).iterator();
            while (iterator.hasNext()) {
                String key;
                key = (String) iterator.next();
                ((Font) fonts.remove(key)).dispose();
            }
        }
    }
}

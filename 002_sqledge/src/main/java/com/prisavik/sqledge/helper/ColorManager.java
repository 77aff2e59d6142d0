package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Caches SWT colors by their RGB value.
 */
public class ColorManager {


  public static final RGB WHITE = new RGB(255, 255, 255);
  public static final RGB TEAL = new RGB(64, 128, 128);
  public static final RGB BLACK = new RGB(0, 0, 0);
  public static final RGB BLUE = new RGB(0, 0, 255);
  /**
   * Same value as BLUE. RGB compares by value, so both keys share one cached Color.
   */
  public static final RGB BLUE_ALT = new RGB(0, 0, 255);
  public static final RGB RED = new RGB(255, 0, 0);

  public static final RGB PURPLE = new RGB(127, 0, 85);

  //A lookup table for colors allocated so far
  public Map colorCache = new HashMap(10);


  /**
   * Singleton accessor.
   * @return ColorManager - the instance of this utility
   */
  public static ColorManager getInstance() {
    // All callers share this one cache.
    return INSTANCE;
  }


  private static ColorManager INSTANCE = new ColorManager();


  // Releases all cached colors.
  public void disposeColors() {
    // Colors handed out earlier become disposed. Later getColor calls allocate new ones.
    for (Iterator iter = this.colorCache.values().iterator(); iter.hasNext();) {
      ((org.eclipse.swt.graphics.Color)iter.next()).dispose();
    }
    colorCache.clear();
  }


  /**
   * Lookup method to retrieve a previously allocated SWT color.
   *
   * @param rgb org.eclipse.swt.graphics.RGB -- the color signature
   * @return org.eclipse.swt.graphics.Color -- the allocated SWT color
   */
  public Color getColor(RGB rgb) {
    // The cache is keyed by RGB value, so equal RGBs return the same Color.
    Color color = (Color)colorCache.get(rgb);
    if (color == null) {
      // Display.getCurrent() is non-null only on the UI thread, so first lookups must run there.
      color = new org.eclipse.swt.graphics.Color(Display.getCurrent(), rgb);
      colorCache.put(rgb, color);
    }
    return color;
  }


} //ColorManager

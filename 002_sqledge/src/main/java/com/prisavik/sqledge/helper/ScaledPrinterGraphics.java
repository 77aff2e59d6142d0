package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PrinterGraphics;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.Printer;

/**
 * Printer graphics that keeps track of the current scale and caches images drawn to the printer.
 */
public class ScaledPrinterGraphics extends PrinterGraphics
{
    /**
     * The current scale
     */
    private double scale = 1.0d;

    /**
     * Whether to scale fonts
     */
    private boolean scaleFonts = false;

    /**
     * A stack that keeps track of the current state
     */
    private Stack stateStack = new Stack();

    /**
     * Returns the current accumulated scale.
     * @return the current scale
     */
    public double getScale()
    {
        // Product of all scale() factors since the matching pushState. For example, scale(2) then
        // scale(0.5) gives 1.0.
        return scale;
    }

    /**
     * Constructor.
     *
     * @param g    the graphics
     * @param p    the printer
     * @param scaleFonts    whether fonts are adjusted to the scale
     */
    public ScaledPrinterGraphics(Graphics g, Printer p, boolean scaleFonts)
    {
        super(g, p);
        this.scaleFonts = scaleFonts;
    }

    /**
     * Override to clear out the cache
     * @see org.eclipse.draw2d.PrinterGraphics#dispose()
     */
    @Override
    public void dispose()
    {
        // Clear out the cache
        for (Iterator it = imageCache.keySet().iterator(); it.hasNext(); )
        {
            ((Image)imageCache.get(it.next())).dispose();
        }
        // Only the copies made by getCachedImage are disposed here. The source images belong to
        // the callers.
        super.dispose();
    }

    /**
     * Keep a cache of images
     */
    public Map imageCache = new HashMap();

    /**
     * One copy is made per source image and reused afterwards. Later changes to the source image
     * or to the background colour are therefore not reflected.
     */
    private Image getCachedImage(Image image)
    {
        // Check to see if this image is in the cache.
        Image cachedImage = (Image) imageCache.get(image);
        if (cachedImage != null)
            return cachedImage;

        // The drawn image probably has a transparent background.  Fill it with the background color.
        Rectangle imageBounds = image.getBounds();
        // A null device makes this an image on the current display, not on the printer.
        cachedImage = new Image(null, imageBounds.width, imageBounds.height);
        GC gc = new GC(cachedImage);
        gc.setForeground(this.getForegroundColor());
        gc.setBackground(this.getBackgroundColor());
        // Filling before drawing turns transparent pixels into the background colour.
        gc.fillRectangle(0, 0, imageBounds.width, imageBounds.height);
        gc.drawImage(image, 0, 0);
        gc.dispose();

        imageCache.put(image, cachedImage);
        return cachedImage;
    }

    /**
     * Draws a cached copy of the image with its background filled in.
     *
     * @param image
     * @param x
     * @param y
     */
    @Override
    public void drawImage(Image image, int x, int y)
    {
        super.drawImage(getCachedImage(image), x, y);
    }

    @Override
    public void drawImage(Image image, int srcx, int srcy, int srcwidth, int srcheight,
                        int destx, int desty, int destwidth, int destheight)
    {
        super.drawImage(getCachedImage(image), srcx, srcy, srcwidth, srcheight, destx, desty, destwidth, destheight);
    }

    public boolean isScaleFonts()
    {
        return scaleFonts;
    }

    /**
     * @param scale    factor to multiply the current scale by
     */
    @Override
    public void scale(double scale)
    {
        // Factors multiply, so the field tracks the total scale applied to the underlying
        // graphics.
        this.scale *= scale;
        super.scale(scale);
    }

    @Override
    public void popState()
    {
        // Restore previous state
        if (!stateStack.isEmpty())
        {
            // Entries are pushed only by pushState, so this stack stays in step with the
            // superclass state stack.
            Double oldScale = (Double) stateStack.pop();
            this.scale = oldScale.doubleValue();
        }
        super.popState();
    }

    @Override
    public void pushState()
    {
        // Remember the current state (only the scale)
        stateStack.push(new Double(this.scale));
        super.pushState();
    }

    @Override
    public void restoreState()
    {
        // Restore the top-most state
        if (!stateStack.isEmpty())
        {
            // Resets to the saved scale but keeps it on the stack, so it can be restored again
            // before popState.
            Double oldScale = (Double) stateStack.peek();
            this.scale = oldScale.doubleValue();
        }
        super.restoreState();
    }

    @Override
    public void setFont(Font f)
    {
        Font workingFont = f;

        if (isScaleFonts())
        {
            // Only the first FontData of the font is used. getFontData returns copies, so changing
            // the height does not alter f.
            FontData fontData = f.getFontData()[0];
            // Dividing and multiplying by the same scale cancel apart from rounding, so the height
            // drops by half a point and is then truncated. For example, height 10 gives 9.5 and
            // then 9, at any scale.
            int smallerFontHeight = (int) ((fontData.getHeight() - 0.5f) / this.getScale() * this.getScale());

            if (fontData.getHeight() != smallerFontHeight)
            {
                fontData.setHeight(smallerFontHeight);
                workingFont = FontCache3.getInstance().getFont(null, fontData);
            }
        }
        super.setFont(workingFont);
    }

}

/*
 * Printer graphics that track the cumulative scale factor alongside draw2d's own state, optionally
 * adjust font heights, and draw each image onto a copy filled with the current background.
 * pushState, popState and restoreState mirror the superclass state stack with a stack of saved
 * factors, so the factor follows each saved state. Background copies are cached per source image
 * and disposed together with this object.
 */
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

public class ScaledPrinterGraphics extends PrinterGraphics {

    /**
     * Product of the scale calls made since the last restored state; for example, scale(2) then
     * scale(1.5) gives 3.0.
     */
    private double scaleFactor = 1;
    private boolean scaleFonts = false;
    /**
     * Stores the stack of states. Will store a Double, the scale factor.
     * 
     */
    private Stack stateStack = new Stack();

    public double getScaleFactor() {
        return scaleFactor;
    }

    public ScaledPrinterGraphics(Graphics graphics, Printer printer, boolean scaleFonts) {
        super(graphics, printer);
        this.scaleFonts = scaleFonts;
    }

    public void dispose() {
        // Only the cached copies are disposed; the source images passed to drawImage are left to
        // their owners.
        for (Iterator itr = imageCache.keySet().iterator(); itr.hasNext();) {
            Image img = (Image) imageCache.get(itr.next());
            img.dispose();
        }
        super.dispose();
    }

    /**
     * Caches the background-filled copies of the drawn images.
     * 
     */
    public Map imageCache = new HashMap();

    /**
     * Makes a copy of the image and draws the background before drawing the image.
     * 
     * @param img
     *            the image to draw
     * @return copied image
     */
    private Image copyWithBackground(Image img) {

        // The first draw of an image fixes its copy, and later draws reuse it even if the
        // background color has changed since.
        Image newImg = (Image) imageCache.get(img);
        if (newImg != null)
            return newImg;

        Rectangle rect0 = img.getBounds();

        // A null device creates the copy on the current display.
        newImg = new Image(null, rect0.width, rect0.height);
        GC gc = new GC(newImg);
        gc.setForeground(getForegroundColor());
        gc.setBackground(getBackgroundColor());
        gc.fillRectangle(0,0, rect0.width, rect0.height);
        gc.drawImage(img, 0, 0);
        gc.dispose();

        imageCache.put(img,newImg);

        return newImg;
    }

    public void drawImage(Image srcImage, int x, int y) {
        super.drawImage(copyWithBackground(srcImage), x, y);
    }

    public void drawImage(Image srcImage, int sx, int sy, int sw, int sh, int tx, int ty, int tw, int th) {
        super.drawImage(copyWithBackground(srcImage), sx, sy, sw, sh, tx, ty, tw, th);
    }

    public boolean getScaleFonts() {
        return scaleFonts;
    }

    public void scale(double factor) {
        scaleFactor *= factor;
        super.scale(factor);
    }

    public void popState() {

        // An empty stack leaves the factor as it is, but the superclass still pops its own state.
        if (!stateStack.isEmpty())
            scaleFactor = ((Double) stateStack.pop()).doubleValue();

        super.popState();
    }

    public void pushState() {

        stateStack.push(new Double(scaleFactor));

        super.pushState();
    }

    public void restoreState() {

        // peek, unlike pop, keeps the saved factor, so a later restore or pop finds it again.
        if (!stateStack.isEmpty())
            scaleFactor = ((Double) stateStack.peek()).doubleValue();

        super.restoreState();
    }

    public void setFont(Font font) {

        Font useFont = font;

        if (getScaleFonts()) {

            FontData fdOrig = font.getFontData()[0];

            // Dividing and multiplying by the same factor cancel apart from float rounding, so the
            // result is the original height minus 0.5, truncated: 10 becomes 9.5 and then 9.
            int newHeight = (int) ((fdOrig.getHeight()-.5f) / getScaleFactor() * getScaleFactor());

            if (fdOrig.getHeight() != newHeight) {

                fdOrig.setHeight(newHeight);
                // A font is fetched from FontCache2 only when the height changed; otherwise the
                // font passed in is used.
                useFont = FontCache2.getInstance().getFont(null, fdOrig);
            }
        }

        super.setFont(useFont);
    }
}

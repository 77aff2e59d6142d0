/*
 * Renders diagram parts to images in two ways. createGraphics, toDescriptor and disposeGraphics
 * share one SWT image and GC held in fields, so they serve one rendering at a time in that order:
 * draw into the returned graphics, take a descriptor, then dispose. createImage instead paints the
 * given parts into a fresh AWT image scaled through the map mode.
 */
package com.prisavik.sqledge.helper;

import java.awt.Graphics2D;
import java.util.List;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.graphics.GraphicsToGraphics2DAdaptor;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.image.ImageConverter;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class RasterRenderer extends DiagramRenderer {
    private GC gc = null;
    private org.eclipse.swt.graphics.Image swtImage = null;

    public RasterRenderer(PageBreaksDiagramEditPart diagramPart) {
        super(diagramPart);
    }

    public Graphics createGraphics(int width, int height) {
        Display display = Display.getDefault();
        // Allocated on the default display at the requested pixel size; the image and the GC are
        // released in disposeGraphics.
        swtImage = new Image(display, new Rectangle(0, 0, width, height));
        gc = new GC(swtImage);
        return new SWTGraphics(gc);
    }

    public void disposeGraphics(Graphics graphics) {
        super.disposeGraphics(graphics);
        swtImage.dispose();
        if (gc != null) {
            gc.dispose();
        }
        gc = null;
    }

    public ImageDescriptor toDescriptor(Graphics graphics) {
        ImageDescriptor descriptor = new ImageDescriptor() {
            public ImageData imageData;

            {
                // Copies the pixel data once, when the descriptor is built, so it holds a snapshot
                // of what was drawn so far; toDescriptor must therefore run before disposeGraphics
                // disposes the image.
                imageData = getSwtImage(RasterRenderer.this).getImageData();
            }

            public ImageData getImageData() {
                return imageData;
            }
        };

        return descriptor;
    }

    public static Image getSwtImage(RasterRenderer r) {
        return r.swtImage;
    }

    public java.awt.Image createImage(List parts) {
        Rectangle bounds = computeBounds(parts);

        Graphics g = null;
        java.awt.image.BufferedImage image = null;

        try {
            IMapMode mmode = getMapMode();

            // The map mode converts logical bounds to device pixels. A zero device width or height
            // makes BufferedImage throw IllegalArgumentException, which the catch below turns into
            // the error icon.
            image = new java.awt.image.BufferedImage(mmode.LPtoDP(bounds.width), mmode.LPtoDP(bounds.height),
                    java.awt.image.BufferedImage.TYPE_INT_RGB);

            Graphics2D g2d = image.createGraphics();
            g2d.setColor(java.awt.Color.white);
            // TYPE_INT_RGB has no alpha and starts black, so the background is painted white
            // first.
            g2d.fillRect(0, 0, image.getWidth(), image.getHeight());

            g2d.setRenderingHint(java.awt.RenderingHints.KEY_ANTIALIASING, java.awt.RenderingHints.VALUE_ANTIALIAS_ON);
            g2d.clip(new java.awt.Rectangle(0, 0, image.getWidth(), image.getHeight()));

            g = new GraphicsToGraphics2DAdaptor(g2d, new Rectangle(0, 0, mmode.LPtoDP(bounds.width),
                    mmode.LPtoDP(bounds.height)));

            // Parts paint in logical units that the map mode scales to device pixels, with the
            // bounds' top-left passed as origin.
            Graphics ddgraphics = new RenderedMapModeGraphics(g, mmode);
            paintParts(ddgraphics, new Point(bounds.x, bounds.y), parts);

            g.dispose();
            g2d.dispose();
        } catch (Error e) {
            image = ImageConverter.convert(org.eclipse.gmf.runtime.diagram.ui.l10n.SharedImages
                    .get("icons/error.gif"));
        } catch (Exception e) {
            image = ImageConverter.convert(org.eclipse.gmf.runtime.diagram.ui.l10n.SharedImages
                    .get("icons/error.gif"));
        }

        return image;
    }
}

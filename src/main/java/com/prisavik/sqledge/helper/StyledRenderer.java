package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderInfo;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderedImage;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.DrawableRenderedImage;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.RenderingListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.printing.Printer;

/**
 * Printer graphics that draw GMF rendered images at this printer's scale factor, declining delayed
 * rendering. Each image is first rendered at the scaled size; if producing its SWT image fails, it
 * is re-rendered at the unscaled source size before drawing.
 */
public class StyledRenderer extends ScaledPrinterGraphics implements DrawableRenderedImage {

	public StyledRenderer(Graphics nativeGraphics, Printer printer, boolean scaleFonts) {
		super(nativeGraphics, printer, scaleFonts);
	}

	public boolean shouldAllowDelayRender() {
		return false;
	}
	
	public Dimension getMaximumRenderSize() {
		return null;
	}
		
	public RenderedImage drawRenderedImage(RenderedImage imageToRender, Rectangle srcRect, RenderingListener listener) {

		// initialize the scaled rendering properties
		int rWidth = (int) Math.round(srcRect.width * getScaleFactor());
		// For example, a 200 x 80 source at scale factor 1.5 gives 300 x 120; Math.round takes
		// fractional sizes to the nearest pixel.
		int rHeight = (int) Math.round(srcRect.height * getScaleFactor());

		// create scaled rendered image
		RenderInfo renderInfo = imageToRender.getRenderInfo();
		// Rewrites the image's render info with the scaled size and the fourth setValues argument
		// false, keeping its aspect-ratio setting and colours.
		renderInfo.setValues(
				rWidth, 
				rHeight, 
				renderInfo.shouldMaintainAspectRatio(), 
				false,
				renderInfo.getBackgroundColor(),
				renderInfo.getForegroundColor());

		RenderedImage scaledImageToPrint = imageToRender.getNewRenderedImage(renderInfo);

		Image swtImage = null;
		// Building the scaled SWT image can fail, for instance by running out of memory. Both
		// catch branches retry at the source size with the fourth argument true; a failure on the
		// retry propagates to the caller.
		try {
			swtImage = scaledImageToPrint.getSWTImage();
		} catch (OutOfMemoryError e) {
			// reset the scale factor to 1
			rWidth = srcRect.width;
			rHeight = srcRect.height;
			renderInfo.setValues(
					rWidth, 
					rHeight, 
					renderInfo.shouldMaintainAspectRatio(), 
					true,
					renderInfo.getBackgroundColor(),
					renderInfo.getForegroundColor());

			scaledImageToPrint = imageToRender.getNewRenderedImage(renderInfo);

			// recreate image
			swtImage = scaledImageToPrint.getSWTImage();
		} catch (Exception e) {
			// reset the scale factor to 1
			rWidth = srcRect.width;
			rHeight = srcRect.height;
			renderInfo.setValues(
					rWidth, 
					rHeight, 
					renderInfo.shouldMaintainAspectRatio(), 
					true,
					renderInfo.getBackgroundColor(),
					renderInfo.getForegroundColor());

			scaledImageToPrint = imageToRender.getNewRenderedImage(renderInfo);

			// recreate image
			swtImage = scaledImageToPrint.getSWTImage();
		} 
		
		// Draws the whole rendered image, 0,0 to rWidth x rHeight, into srcRect, so the print
		// covers the source area whichever size was rendered.
		drawImage(
				swtImage,
				0, 
				0, 
				rWidth, 
				rHeight, 
				srcRect.x,
				srcRect.y, 
				srcRect.width, 
				srcRect.height); 
		
		// Returns the image that was actually drawn, either scaled or the fallback.
		return scaledImageToPrint;
	}
}

/*
 * Renders a diagram edit part to a file as SVG, as JPEG/PNG through an AWT BufferedImage, or in
 * any other format through an SWT ImageLoader, reporting progress on the monitor as it goes.
 * exportDiagram builds the diagram inside a temporary Shell, exports it through exportImage and
 * returns the part positions the renderer computed. exportImages repeats the export for positions
 * that are already known. On the SWT route, images deeper than 8 bits are first cut to an 8-bit
 * palette: exact colours when at most 256 occur, otherwise colours snapped to a 216-entry web
 * palette.
 */
package com.prisavik.sqledge.helper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.ui.image.ImageFileFormat;
import org.eclipse.jface.util.Assert;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Shell;

public class DiagramImageExporter
{
	public DiagramImageExporter()
	{
	}


	public PageBreaksDiagramEditPart createDiagram(ModelDiagram model, Shell shell,
			PreferencesHint hint) {
		return DiagramCreator.getInstance().createDiagram(model, shell, hint);
	}

	
	/**
	 * Writes the Diagram to a file.
	 *
	 * @param file
	 *     Target file.
	 * @param format
	 *     Format of the target file.
	 * @param monitor
	 *     Progress monitor to report the export progress.
	 * @return 
	 * 		List of PartPositions
	 * @throws CoreException
	 *     if the export fails.
	 */
	public List exportDiagram(ModelDiagram model, File file, ImageFileFormat format,
							 IProgressMonitor monitor, PreferencesHint hint)			  
			throws CoreException {

		// The Shell only hosts the diagram during export, and the finally block disposes it even
		// when creation or export throws.
		Shell shell = new Shell();

		List partPositions = Collections.EMPTY_LIST;
		
		try
		{
			PageBreaksDiagramEditPart diagramPart = createDiagram(model, shell, hint);
			Assert.isNotNull(diagramPart);
			DiagramRenderer renderer = exportImage(diagramPart, file, format, monitor);
			// The positions are read inside the try, while the shell and its diagram still exist.
			partPositions = renderer.getPartPositions(diagramPart);
		}
		finally
		{
			shell.dispose();
		}
		
		return partPositions;
	}
	
	
	/**
	 * Writes the Diagram to a file.
	 *
	 * @param file
	 *     Target file.
	 * @param format
	 *     Format of the target file.
	 * @param monitor
	 *     Progress monitor to report the export progress.
	 * @throws CoreException
	 *     if the export fails.
	 */
			public DiagramRenderer exportImage(PageBreaksDiagramEditPart diagramPart, File file, ImageFileFormat format,
	 			 					  					  IProgressMonitor monitor)			  
								throws CoreException {
		
		DiagramRenderer renderer = null;
		boolean exported = false;
		
		// The SVG branch returns early, so it skips the closing worked tick at the end of the
		// method.
		if (format.equals(ImageFileFormat.SVG)) {
			renderer = new SvgImageRenderer(diagramPart);

			renderer.createDescriptor();
			monitor.worked(1);

			saveSvg(file, (SvgImageRenderer) renderer, monitor);

			return renderer;
		} 
		
		else if (format.equals(ImageFileFormat.JPEG) || format.equals(ImageFileFormat.PNG)) {

			// This format name is passed to ImageExporter. It is JPEG unless the format is PNG.
			String extension = "JPEG";
			
			if(format.equals(ImageFileFormat.PNG))
				extension = "PNG";
	
			renderer = new RasterRenderer(diagramPart);
			Image image = renderer.createImage();
			
			// When the renderer yields no BufferedImage, exported stays false and the SWT fallback
			// renders again with a fresh RasterRenderer.
			if (image instanceof BufferedImage) {
				BufferedImage bufferedImage = (BufferedImage) image;
	
				ImageExporter.exportImage(file, bufferedImage, extension, monitor);
				exported = true;
			}
		}
		

		// This fallback runs for any format other than SVG, JPEG or PNG, and for JPEG/PNG when no
		// BufferedImage came back. The SWT image holds native resources, so it is disposed in
		// finally.
		if (!exported) {
			
			renderer = new RasterRenderer(diagramPart);

			org.eclipse.swt.graphics.Image swtImage = renderer.createDescriptor().createImage();
			try {
				monitor.worked(1);
						
				saveImage(file, swtImage, format, monitor);
			} finally {
				swtImage.dispose();
			}
	
		}
		monitor.worked(1);
		
		return renderer;		
	}
	
	
	public void exportImages(PageBreaksDiagramEditPart diagramPart, List partPositions, File file, ImageFileFormat format,
									   IProgressMonitor monitor)					
								throws CoreException {
		
		DiagramRenderer renderer = null;		
		boolean exported = false;
		
		// Unlike exportImage, this SVG branch sets exported instead of returning, so it also
		// receives the closing worked tick.
		if (format.equals(ImageFileFormat.SVG)) {

			renderer = new SvgImageRenderer(diagramPart);
			((SvgImageRenderer) renderer).createDescriptor(partPositions);
			monitor.worked(1);

			saveSvg(file, (SvgImageRenderer) renderer, monitor);
			exported = true;
		} 
		
		else if (format.equals(ImageFileFormat.JPEG) || format.equals(ImageFileFormat.PNG)) {

			String extension = "JPEG";
			
			if(format.equals(ImageFileFormat.PNG))
				extension = "PNG";
			

			DiagramRenderer renderer1 = new RasterRenderer(diagramPart);
			// The known partPositions are passed to the renderer, where exportImage lets the
			// renderer compute them.
			Image image = renderer1.createImage(partPositions);

			if (image instanceof BufferedImage) {
				BufferedImage bufferedImage = (BufferedImage) image;
		
				ImageExporter.exportImage(file, bufferedImage, extension, monitor);
				exported = true;
			}
		}
		

		if (!exported) {

			DiagramRenderer renderer1 = new RasterRenderer(diagramPart);
			
			org.eclipse.swt.graphics.Image swtImage = renderer1.createDescriptor(partPositions).createImage();
			monitor.worked(1);

			saveImage(file, swtImage, format, monitor);

			swtImage.dispose();
	
		}
		
		monitor.worked(1);			
	}
			
	
				
	public void saveImage(File file, org.eclipse.swt.graphics.Image image, 
								   ImageFileFormat format, IProgressMonitor monitor) 
						throws CoreException {
		
		// The method reports three ticks: before palette conversion, after it, and after the file
		// is written.
		monitor.worked(1);
		ImageData imageData = toImageData(image);
		monitor.worked(1);

		ImageLoader loader = new ImageLoader();
		loader.data =  new ImageData[] { imageData };
		// The logical screen size matches the source image bounds, whatever palette the converted
		// data ends up using.
		loader.logicalScreenWidth = image.getBounds().width;
		loader.logicalScreenHeight = image.getBounds().height;
		
		loader.save(file.getAbsolutePath(), format.getOrdinal());		
		monitor.worked(1);
	}

	
	public void saveSvg(File file, SvgImageRenderer renderer, IProgressMonitor monitor)
											throws CoreException {
		monitor.worked(1);

		try {
			// The stream is closed in finally even if writeSvg fails. An IOException from opening,
			// writing or closing is turned into a CoreException.
			FileOutputStream stream = new FileOutputStream(file);
			try {
				monitor.worked(1);
			
				renderer.writeSvg(stream);
				monitor.worked(1);
			} finally {
				stream.close();
			}

			monitor.worked(1);
		} catch (IOException ioe) {
			// The status carries ERROR severity, this class name as plugin id, and the original
			// exception as cause.
			throw new CoreException(new Status(IStatus.ERROR, DiagramImageExporter.class.getName(),
					IStatus.OK, ioe.getMessage(), ioe));
		}
	}
	
	
	private ImageData toImageData(org.eclipse.swt.graphics.Image image) {
		ImageData imageData = image.getImageData();
		// Data at 8 bits or less already fits a palette and is returned untouched.
		if (imageData.depth <= 8)
			return imageData;

		// returns the reduced image or null if there are
		// too many colors for a 256-entry palette
		ImageData convertedData = reducePalette(imageData);
		// Null from reducePalette means more than 256 distinct colours, so the lossy web-palette
		// mapping is used instead.
		if (convertedData == null)
			convertedData = mapToWebPalette(imageData);

		return convertedData;
	}

	
	/**
	 * Builds an exact palette, giving each new colour the next free slot in the order pixels are
	 * met (column by column, x outer and y inner). lastPixel lets a run of equal pixels reuse the
	 * previous index without rescanning. For example, pixels A, A, B give A slot 0, reuse 0 for
	 * the second A, and give B slot 1.
	 */
	private ImageData reducePalette(ImageData imageData) {
		PaletteData paletteData = imageData.palette;
		RGB[] rgbs = new RGB[256];
		PaletteData newPaletteData = new PaletteData(rgbs);
		ImageData newImageData = new ImageData(imageData.width, imageData.height, 8, newPaletteData);

		int index = -1;
		int lastPixel = -1;
		for (int x = 0; x < imageData.width; x++) {
			for (int y = 0; y < imageData.height; y++) {
				int pixel = imageData.getPixel(x, y);
				if (pixel != lastPixel) {
					lastPixel = pixel;
					RGB rgb = paletteData.getRGB(pixel);
					// scan through until we find a matching color
					for (index = 0; index < 256; index++) {
						if (rgbs[index] == null) {
							rgbs[index] = rgb;
							break;
						}
						if (rgbs[index].equals(rgb))
							break;
					}
					// Index only reaches 256 when all 256 slots hold colours that differ from this
					// one.
					if (index >= 256) {
						// there are too many colors. return 
						// null to indicate that the palette converter should be used
						return null;
					}
				}
				// For a repeated pixel, index still holds the slot found for the previous,
				// identical pixel.
				newImageData.setPixel(x, y, index);
			}
		}
		
		// Slots no colour claimed are set to black, so the palette contains no null entries.
		RGB black = new RGB(0,0,0);
		for (int i =0; i < 256; i++) {
			if (rgbs[i] == null)
				rgbs[i] = black;
		}

		return newImageData;
	}

	private ImageData mapToWebPalette(ImageData imageData) {
		PaletteData paletteData = imageData.palette;
		RGB[] rgbs = createWebPalette();
		PaletteData newPaletteData = new PaletteData(rgbs);
		ImageData newImageData = new ImageData(imageData.width, imageData.height, 8, newPaletteData);

		int index = -1;
		int lastPixel = -1;
		for (int x = 0; x < imageData.width; x++) {
			for (int y = 0; y < imageData.height; y++) {
				int pixel = imageData.getPixel(x, y);
				if (pixel != lastPixel) {
					lastPixel = pixel;
					RGB rgb = paletteData.getRGB(pixel);
					// round to the nearest web color
					rgb = snapToWebColor(rgb);
					// find element in palette
					for (index = 0; index < 216; index++) {
						if (rgbs[index].equals(rgb))
							break;
					}
					// Snapped components are always 0, 51, 102, 153, 204 or 255, and every such
					// triple is among the first 216 entries, so the search always succeeds.
					Assert.isTrue(index < 216);
				}
				newImageData.setPixel(x, y, index);
			}
		}

		return newImageData;
	}
	
	private RGB snapToWebColor(RGB rgb) {
		// The integer division runs before Math.round, so the +25 offset does the rounding. For
		// example, 130 gives 155/51 = 3, which becomes 153; 25 gives 0; 26 gives 51; 255 gives
		// 280/51 = 5, which becomes 255.
		int newRed = Math.round((rgb.red + 25) / 51) * 51;
		int newGreen = Math.round((rgb.green + 25) / 51) * 51;
		int newBlue = Math.round((rgb.blue + 25) / 51) * 51;
		return new RGB(newRed, newGreen, newBlue);
	}

	/**
	 * The 6×6×6 = 216 colours are ordered red first, then green, then blue, so a colour sits at
	 * r/51*36 + g/51*6 + b/51. The remaining 40 slots are filled with black.
	 */
	private RGB[] createWebPalette() {
		RGB[] palette = new RGB[256];
		int index = 0;

		for (int red = 0; red <= 255; red += 51) {
			for (int green = 0; green <= 255; green += 51) {
				for (int blue = 0; blue <= 255; blue += 51) {
					RGB rgb = new RGB(red, green, blue);
					palette[index++] = rgb;
				}
			}
		}

		RGB black = new RGB(0,0,0);
		for (int i =0; i < 256; i++) {
			if (palette[i] == null)
				palette[i] = black;
		}

		return palette;
	}

}

/*
 * Writes a BufferedImage to a file as JPEG or PNG through a Batik image transcoder. Progress goes
 * to the monitor in four steps of one unit. Both I/O and transcoding failures come back as a
 * CoreException carrying an ERROR status and the original message.
 */
package com.prisavik.sqledge.helper;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Exports a <code>BufferedImage</code> to a JPEG or PNG image file using
 * Batik's transcoders.
 */
public class ImageExporter {	    
    /** Format name for PNG files */
    public static final String PNG_FORMAT = "PNG";
    /** Format name for JPEG files */
    public static final String JPEG_FORMAT = "JPEG";
    
    
    /**
     * Exports <code>image</code> to <code>file</code> in the given format.
     */    
    public static void exportImage(File file, BufferedImage image,
                                   String format, IProgressMonitor monitor)
        throws CoreException {

		// The monitor must be non-null; it is called here and three more times on success.
		monitor.worked(1);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
			monitor.worked(1);
			ImageTranscoder transcoder = null;
			BufferedImage renderedImage = image;
			// Format strings are compared with ==, so the argument must be one of the constants
			// above. Anything else throws IllegalArgumentException after the file has been opened.
			if(format == JPEG_FORMAT){
				transcoder = new JPEGTranscoder();
				// JPEG has no alpha channel. Any other image type, such as TYPE_INT_ARGB, is first
				// drawn onto a same-sized TYPE_INT_RGB image.
				if(image.getType() != BufferedImage.TYPE_INT_RGB){
					renderedImage = new BufferedImage(image.getWidth(), image.getHeight(),
							BufferedImage.TYPE_INT_RGB);
					Graphics g=renderedImage.getGraphics();
					g.drawImage(image, 0, 0, null);
					g.dispose();						
				}
				// Quality is on a 0 to 1 scale, so 0.65 is a middle setting.
				transcoder.addTranscodingHint(JPEGTranscoder.KEY_QUALITY, new Float(.65));									
			}
			else if(format == PNG_FORMAT){
				transcoder = new PNGTranscoder();
			}
			else
				throw new IllegalArgumentException();
			
			TranscoderOutput output = new TranscoderOutput(out);
			try{
				transcoder.writeImage(renderedImage, output);
			}
			catch (TranscoderException e){
				IStatus status = new Status(IStatus.ERROR, "exportToFile", IStatus.OK, e.getMessage(), null); //$NON-NLS-1$
				throw new CoreException(status);
			}
			monitor.worked(1);
			} finally {
				// Runs on success, on transcoding failure and on IllegalArgumentException alike.
				// An IOException from close is turned into a CoreException by the outer catch.
				out.close();
			}
			monitor.worked(1);
			}
		catch(IOException e){
			IStatus status = new Status(IStatus.ERROR, "exportToFile", IStatus.OK, e.getMessage(), null); //$NON-NLS-1$
			throw new CoreException(status);
		}      
    }
}

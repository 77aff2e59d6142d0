/*
 * Renders diagram parts to SVG and turns the result into JFace image descriptors or AWT images.
 * createGraphics records the canvas bounds and hands out an SVG graphics object. toDescriptor
 * takes that object's DOM root, serializes it through writeSvg into a byte buffer, and caches the
 * rendered image made from those bytes. createImage calls createDescriptor, then converts the
 * cached rendered image to AWT or falls back to an error icon. writeSvg reads bounds and svgRoot,
 * so createGraphics and toDescriptor must have run on this instance first.
 */
package com.prisavik.sqledge.helper;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.ui.l10n.SharedImages;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.render.internal.DiagramUIRenderPlugin;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderedImage;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.image.ImageConverter;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export.GraphicsSVG;
import org.eclipse.gmf.runtime.draw2d.ui.render.factory.RenderedImageFactory;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.RenderedImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.w3c.dom.Element;

public class SvgImageRenderer extends DiagramRenderer {


	/**
	 * Latest image built by toDescriptor; createImage reads it.
	 */
	private RenderedImage renderedImage = null;
	private Element svgRoot = null;
	private Rectangle bounds = null;
	
	public SvgImageRenderer(PageBreaksDiagramEditPart diagramEditPart) {
		super(diagramEditPart);
	}

	public Graphics createGraphics(int width, int height) {
		bounds = new Rectangle(0, 0, width, height);
		return GraphicsSVG.getInstance(bounds);
	}

	/**
	 * On an IOException the error is logged and null is returned, and the cached rendered image
	 * keeps its earlier value.
	 */
	public ImageDescriptor toDescriptor(Graphics g) {
		try {
			svgRoot = ((GraphicsSVG)g).getRoot();
			ByteArrayOutputStream out = new ByteArrayOutputStream(5000);
			writeSvg(out);
			out.close();
			setRenderedImage(RenderedImageFactory.getInstance(out
					.toByteArray()));
			return RenderedImageDescriptor
					.createFromRenderedImage(getRenderedImage());
		}

		catch (IOException e) {
			Log.error(DiagramUIRenderPlugin.getInstance(),
					4, e.getMessage(), e);
		}
		return null;
	}

	public void writeSvg(OutputStream out) {
		try {
			// The viewBox repeats the bounds from createGraphics; for example, bounds 0,0,800,600
			// give "0 0 800 600".
			svgRoot.setAttributeNS(null, "viewBox", bounds.x+" "+bounds.y+" "+bounds.width+" "+bounds.height);
			
			Transformer serializer = TransformerFactory.newInstance().newTransformer();
			serializer.setOutputProperty(OutputKeys.METHOD, "xml");
			serializer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			serializer.setOutputProperty(OutputKeys.INDENT, "yes");
			// Writes the DOM as indented UTF-8 XML. Any failure is logged rather than thrown, and
			// the stream keeps whatever was already written.
			serializer.transform(new DOMSource(svgRoot), new StreamResult(out));
		} catch(Exception ex) {
			Log.error(DiagramUIRenderPlugin.getInstance(), 4, ex.getMessage(), ex);
		}
	}


	/**
	 * Returns the error icon when no rendered image exists, and also when adapting or converting
	 * it throws any Error or Exception.
	 */
	public Image createImage(List selection) {
		Image image;

		createDescriptor(selection);
		if (getRenderedImage() != null) {
			try {
				// resolve the adapter class once and cache it
				Class imageClass = bufferedImageClass;
				// The class is looked up by name once and kept in the static field. A missing
				// class becomes NoClassDefFoundError, which the Error catch turns into the error
				// icon.
				if (imageClass == null) {
					try {
						imageClass = Class.forName("java.awt.image.BufferedImage");
					} catch (ClassNotFoundException notFound) {
						throw new NoClassDefFoundError(notFound.getMessage());
					}
					bufferedImageClass = imageClass;
				}
				image = (BufferedImage) getRenderedImage()
						.getAdapter(imageClass);
				// When the rendered image cannot adapt to BufferedImage, its SWT image is
				// converted to AWT instead.
				if (image == null) {
					image = ImageConverter
							.convert(getRenderedImage()
									.getSWTImage());
				}
			} catch (Error error) {
				Trace.catching(DiagramUIRenderPlugin
						.getInstance(),
						DiagramUIRenderDebugOptions.EXCEPTIONS_THROWING,
						getClass(),
						"createAWTImageForParts() failed to generate image", //$NON-NLS-1$
						error);
				image = ImageConverter.convert(SharedImages
						.get("icons/error.gif")); //$NON-NLS-1$
			} catch (Exception exception) {
				Trace.catching(DiagramUIRenderPlugin
						.getInstance(),
						DiagramUIRenderDebugOptions.EXCEPTIONS_THROWING,
						getClass(),
						"createAWTImageForParts() failed to generate image", //$NON-NLS-1$
						exception);
				image = ImageConverter.convert(SharedImages
						.get("icons/error.gif")); //$NON-NLS-1$
			}
		} else {
			image = ImageConverter.convert(SharedImages
					.get("icons/error.gif")); //$NON-NLS-1$
		}

		return image;

	}
    
    private RenderedImage getRenderedImage() {
        return renderedImage;
    }

    private void setRenderedImage(RenderedImage renderedImage) {
        this.renderedImage = renderedImage;
    }
    
    /**
     * Cached class for the BufferedImage adapter lookup, shared by all instances; it stays null
     * until createImage first finds a rendered image.
     */
    public static Class bufferedImageClass;
}

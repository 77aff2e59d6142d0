// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.svg.export;

import java.awt.Dimension;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.svggen.SVGGraphics2D;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.graphics.GraphicsToGraphics2DAdaptor;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A draw2d Graphics that draws into an SVG document (through Batik's SVGGraphics2D).
 */
public class GraphicsSVG extends GraphicsToGraphics2DAdaptor {

	private final SVGGraphics2D svgGraphics;

	private GraphicsSVG(SVGGraphics2D svgGraphics, Rectangle viewPort) {
		super(svgGraphics, new org.eclipse.swt.graphics.Rectangle(viewPort.x, viewPort.y, viewPort.width,
				viewPort.height));
		this.svgGraphics = svgGraphics;
	}

	/** Returns a graphics drawing into a new SVG document of the view port's size. */
	public static GraphicsSVG getInstance(Rectangle viewPort) {
		Document document = SVGDOMImplementation.getDOMImplementation().createDocument(
				SVGDOMImplementation.SVG_NAMESPACE_URI, "svg", null);
		SVGGraphics2D svgGraphics = new SVGGraphics2D(document);
		svgGraphics.setSVGCanvasSize(new Dimension(viewPort.width, viewPort.height));
		return new GraphicsSVG(svgGraphics, viewPort);
	}

	/** Returns the svg root element holding everything drawn so far. */
	public Element getRoot() {
		return svgGraphics.getRoot();
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.factory;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.util.XMLResourceDescriptor;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderInfo;
import org.eclipse.gmf.runtime.draw2d.ui.render.RenderedImage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Document;

/**
 * Makes rendered images of SVG documents, rasterised by Batik.
 */
public class RenderedImageFactory {

	/** Returns the SVG document in the bytes as a rendered image of its own size. */
	public static RenderedImage getInstance(byte[] svg) {
		// The bytes are always treated as an SVG document in this stub, unlike GMF's factory,
		// which also takes Windows metafiles (EMF or WMF) and picks the kind from the data.
		Info info = new Info();
		info.setValues(0, 0, true, true, null, null);
		return new SvgImage(svg, info);
	}

	private static class Info implements RenderInfo {
		int width;
		int height;
		boolean maintainAspectRatio;
		boolean antiAlias;
		RGB background;
		RGB foreground;

		public void setValues(int width, int height, boolean maintainAspectRatio, boolean antiAlias,
				RGB background, RGB foreground) {
			this.width = width;
			this.height = height;
			this.maintainAspectRatio = maintainAspectRatio;
			this.antiAlias = antiAlias;
			this.background = background;
			this.foreground = foreground;
		}

		public boolean shouldMaintainAspectRatio() {
			return maintainAspectRatio;
		}

		public RGB getBackgroundColor() {
			return background;
		}

		public RGB getForegroundColor() {
			return foreground;
		}

		Info copy() {
			Info copy = new Info();
			copy.setValues(width, height, maintainAspectRatio, antiAlias, background, foreground);
			return copy;
		}
	}

	private static class SvgImage implements RenderedImage {
		private final byte[] svg;
		private final Info info;
		private BufferedImage buffered;
		private Image swtImage;

		SvgImage(byte[] svg, Info info) {
			this.svg = svg;
			this.info = info;
		}

		public RenderInfo getRenderInfo() {
			return info.copy();
		}

		public RenderedImage getNewRenderedImage(RenderInfo renderInfo) {
			return new SvgImage(svg, ((Info) renderInfo).copy());
		}

		/** Rasterises the document once, at the size and with the settings of the render info. */
		private BufferedImage rasterise() throws Exception {
			if (buffered == null) {
				Document document = new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName())
						.createDocument(null, new ByteArrayInputStream(svg));
				if (!info.maintainAspectRatio)
					document.getDocumentElement().setAttributeNS(null, "preserveAspectRatio", "none");
				ImageTranscoder transcoder = new ImageTranscoder() {
					public BufferedImage createImage(int w, int h) {
						return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
					}

					public void writeImage(BufferedImage image, TranscoderOutput output) {
						buffered = image;
					}

					protected ImageRenderer createRenderer() {
						ImageRenderer renderer = super.createRenderer();
						RenderingHints hints = renderer.getRenderingHints();
						hints.put(RenderingHints.KEY_ANTIALIASING, info.antiAlias
								? RenderingHints.VALUE_ANTIALIAS_ON : RenderingHints.VALUE_ANTIALIAS_OFF);
						renderer.setRenderingHints(hints);
						return renderer;
					}
				};
				if (info.width > 0)
					transcoder.addTranscodingHint(ImageTranscoder.KEY_WIDTH, new Float(info.width));
				if (info.height > 0)
					transcoder.addTranscodingHint(ImageTranscoder.KEY_HEIGHT, new Float(info.height));
				if (info.background != null)
					transcoder.addTranscodingHint(ImageTranscoder.KEY_BACKGROUND_COLOR, new java.awt.Color(
							info.background.red, info.background.green, info.background.blue));
				transcoder.transcode(new TranscoderInput(document), new TranscoderOutput());
			}
			return buffered;
		}

		public Image getSWTImage() {
			if (swtImage == null) {
				BufferedImage image = (BufferedImage) getAdapter(BufferedImage.class);
				ImageData data = new ImageData(image.getWidth(), image.getHeight(), 24,
						new PaletteData(0xFF0000, 0xFF00, 0xFF));
				data.alphaData = new byte[image.getWidth() * image.getHeight()];
				for (int y = 0; y < image.getHeight(); y++) {
					for (int x = 0; x < image.getWidth(); x++) {
						int argb = image.getRGB(x, y);
						data.setPixel(x, y, argb & 0xFFFFFF);
						data.alphaData[y * image.getWidth() + x] = (byte) (argb >>> 24);
					}
				}
				swtImage = new Image(Display.getDefault(), data);
			}
			return swtImage;
		}

		/** Adapts to the rasterised java.awt.image.BufferedImage. */
		public Object getAdapter(Class adapter) {
			if (adapter != BufferedImage.class)
				return null;
			try {
				return rasterise();
			} catch (Exception e) {
				throw new IllegalStateException("The SVG document could not be rendered", e);
			}
		}
	}
}

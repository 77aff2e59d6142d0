// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.graphics;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureUtilities;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.render.awt.internal.image.ImageConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;
import org.eclipse.swt.widgets.Display;

/**
 * A draw2d Graphics that draws on a java.awt.Graphics2D, clipped to the given view port. SWT
 * fonts are drawn as AWT fonts of the same pixel size at the screen resolution, so text takes
 * the room figures measured for it. Disposing it pops the states still pushed; the Graphics2D
 * stays with its owner.
 */
public class GraphicsToGraphics2DAdaptor extends Graphics {

	/** A state saved by pushState. */
	private static class State {
		AffineTransform transform;
		Shape clip;
		Color foreground;
		Color background;
		Font font;
		int lineWidth;
		int lineStyle;
		boolean xor;
		int alpha;
		int antialias;
		int textAntialias;
		double scale;
	}

	private final Graphics2D g2d;
	private final List stack = new ArrayList();
	private final int dpi;
	private Color foreground = ColorConstants.black;
	private Color background = ColorConstants.white;
	private Font font = Display.getDefault().getSystemFont();
	private int lineWidth = 1;
	private int lineStyle = SWT.LINE_SOLID;
	private boolean xor;
	private int alpha = 255;
	private int antialias = SWT.DEFAULT;
	private int textAntialias = SWT.DEFAULT;
	private double scale = 1;

	public GraphicsToGraphics2DAdaptor(Graphics2D graphics, org.eclipse.swt.graphics.Rectangle viewPort) {
		g2d = graphics;
		g2d.clip(new java.awt.Rectangle(viewPort.x, viewPort.y, viewPort.width, viewPort.height));
		Display display = Display.getCurrent();
		dpi = display != null ? display.getDPI().y : 96;
	}

	private java.awt.Color awt(Color color) {
		return new java.awt.Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
	}

	/** Readies the Graphics2D for drawing lines and text (foreground) or for filling. */
	private void prepare(boolean fill) {
		g2d.setColor(awt(fill ? background : foreground));
		if (xor)
			g2d.setXORMode(java.awt.Color.white);
		else
			g2d.setPaintMode();
		float width = Math.max(1, lineWidth);
		float[] dash = null;
		switch (lineStyle) {
		case SWT.LINE_DASH: dash = new float[] { 18, 6 }; break;
		case SWT.LINE_DOT: dash = new float[] { 3, 3 }; break;
		case SWT.LINE_DASHDOT: dash = new float[] { 9, 6, 3, 6 }; break;
		case SWT.LINE_DASHDOTDOT: dash = new float[] { 9, 3, 3, 3, 3, 3 }; break;
		}
		for (int i = 0; dash != null && i < dash.length; i++)
			dash[i] *= width;
		g2d.setStroke(new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dash, 0));
	}

	private java.awt.Font awtFont() {
		FontData data = font.getFontData()[0];
		int style = ((data.getStyle() & SWT.BOLD) != 0 ? java.awt.Font.BOLD : 0)
				| ((data.getStyle() & SWT.ITALIC) != 0 ? java.awt.Font.ITALIC : 0);
		return new java.awt.Font(data.getName(), style, 1).deriveFont(data.getHeight() * dpi / 72f);
	}

	/** Draws the lines of the text from its top left corner, filling their background if asked. */
	private void text(String s, int x, int y, boolean fill) {
		g2d.setFont(awtFont());
		java.awt.FontMetrics metrics = g2d.getFontMetrics();
		String[] lines = s.split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (fill) {
				prepare(true);
				g2d.fillRect(x, y, metrics.stringWidth(lines[i]), metrics.getHeight());
			}
			prepare(false);
			g2d.drawString(lines[i], x, y + metrics.getAscent());
			y += metrics.getHeight();
		}
	}

	private static int[] xs(PointList points) {
		int[] xs = new int[points.size()];
		for (int i = 0; i < xs.length; i++)
			xs[i] = points.getPoint(i).x;
		return xs;
	}

	private static int[] ys(PointList points) {
		int[] ys = new int[points.size()];
		for (int i = 0; i < ys.length; i++)
			ys[i] = points.getPoint(i).y;
		return ys;
	}

	private static Object hint(int value) {
		return value == SWT.ON ? RenderingHints.VALUE_ANTIALIAS_ON
				: value == SWT.OFF ? RenderingHints.VALUE_ANTIALIAS_OFF : RenderingHints.VALUE_ANTIALIAS_DEFAULT;
	}

	private static Object textHint(int value) {
		return value == SWT.ON ? RenderingHints.VALUE_TEXT_ANTIALIAS_ON
				: value == SWT.OFF ? RenderingHints.VALUE_TEXT_ANTIALIAS_OFF
						: RenderingHints.VALUE_TEXT_ANTIALIAS_DEFAULT;
	}

	public void clipRect(Rectangle r) {
		g2d.clipRect(r.x, r.y, r.width, r.height);
	}

	public void dispose() {
		while (!stack.isEmpty())
			popState();
	}

	public void drawArc(int x, int y, int w, int h, int offset, int length) {
		prepare(false);
		g2d.drawArc(x, y, w, h, offset, length);
	}

	public void drawFocus(int x, int y, int w, int h) {
		prepare(false);
		g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, new float[] { 1, 1 }, 0));
		g2d.drawRect(x, y, w, h);
	}

	public void drawImage(Image srcImage, int x, int y) {
		prepare(false);
		g2d.drawImage(ImageConverter.convert(srcImage), x, y, null);
	}

	public void drawImage(Image srcImage, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		prepare(false);
		g2d.drawImage(ImageConverter.convert(srcImage), x2, y2, x2 + w2, y2 + h2, x1, y1, x1 + w1, y1 + h1, null);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		prepare(false);
		g2d.drawLine(x1, y1, x2, y2);
	}

	public void drawOval(int x, int y, int w, int h) {
		prepare(false);
		g2d.drawOval(x, y, w, h);
	}

	public void drawPolygon(PointList points) {
		prepare(false);
		g2d.drawPolygon(xs(points), ys(points), points.size());
	}

	public void drawPolyline(PointList points) {
		prepare(false);
		g2d.drawPolyline(xs(points), ys(points), points.size());
	}

	public void drawRectangle(int x, int y, int width, int height) {
		prepare(false);
		g2d.drawRect(x, y, width, height);
	}

	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		prepare(false);
		g2d.drawRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
	}

	public void drawString(String s, int x, int y) {
		text(s.replaceAll("[\r\n]", ""), x, y, false);
	}

	public void drawText(String s, int x, int y) {
		text(s.replaceAll("\t", "        "), x, y, false);
	}

	/**
	 * Only the layout's plain text is drawn, with the current font and colours, and the selection
	 * range and selection colours are ignored, unlike draw2d's SWTGraphics, which draws the
	 * TextLayout itself with its own styles and the selection colours.
	 */
	public void drawTextLayout(TextLayout layout, int x, int y, int selectionStart, int selectionEnd,
			Color selectionForeground, Color selectionBackground) {
		drawText(layout.getText(), x, y);
	}

	public void fillArc(int x, int y, int w, int h, int offset, int length) {
		prepare(true);
		g2d.fillArc(x, y, w, h, offset, length);
	}

	public void fillGradient(int x, int y, int w, int h, boolean vertical) {
		prepare(true);
		g2d.setPaint(new GradientPaint(x, y, awt(foreground), vertical ? x : x + w, vertical ? y + h : y,
				awt(background)));
		g2d.fillRect(x, y, w, h);
	}

	public void fillOval(int x, int y, int w, int h) {
		prepare(true);
		g2d.fillOval(x, y, w, h);
	}

	public void fillPolygon(PointList points) {
		prepare(true);
		g2d.fillPolygon(xs(points), ys(points), points.size());
	}

	public void fillRectangle(int x, int y, int width, int height) {
		prepare(true);
		g2d.fillRect(x, y, width, height);
	}

	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		prepare(true);
		g2d.fillRoundRect(r.x, r.y, r.width, r.height, arcWidth, arcHeight);
	}

	public void fillString(String s, int x, int y) {
		text(s.replaceAll("[\r\n]", ""), x, y, true);
	}

	public void fillText(String s, int x, int y) {
		text(s.replaceAll("\t", "        "), x, y, true);
	}

	public double getAbsoluteScale() {
		return scale;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public int getAntialias() {
		return antialias;
	}

	public void setAntialias(int value) {
		antialias = value;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, hint(value));
	}

	public int getTextAntialias() {
		return textAntialias;
	}

	public void setTextAntialias(int value) {
		textAntialias = value;
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, textHint(value));
	}

	public Color getBackgroundColor() {
		return background;
	}

	public void setBackgroundColor(Color color) {
		background = color;
	}

	public Color getForegroundColor() {
		return foreground;
	}

	public void setForegroundColor(Color color) {
		foreground = color;
	}

	public Rectangle getClip(Rectangle rect) {
		java.awt.Rectangle clip = g2d.getClipBounds();
		rect.setLocation(clip.x, clip.y);
		rect.setSize(clip.width, clip.height);
		return rect;
	}

	public void setClip(Rectangle r) {
		g2d.setClip(r.x, r.y, r.width, r.height);
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font f) {
		font = f;
	}

	public FontMetrics getFontMetrics() {
		return FigureUtilities.getFontMetrics(font);
	}

	public int getLineStyle() {
		return lineStyle;
	}

	public void setLineStyle(int style) {
		lineStyle = style;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineWidth(int width) {
		lineWidth = width;
	}

	public boolean getXORMode() {
		return xor;
	}

	public void setXORMode(boolean b) {
		xor = b;
	}

	public void pushState() {
		State state = new State();
		state.transform = g2d.getTransform();
		state.clip = g2d.getClip();
		state.foreground = foreground;
		state.background = background;
		state.font = font;
		state.lineWidth = lineWidth;
		state.lineStyle = lineStyle;
		state.xor = xor;
		state.alpha = alpha;
		state.antialias = antialias;
		state.textAntialias = textAntialias;
		state.scale = scale;
		stack.add(state);
	}

	public void restoreState() {
		if (stack.isEmpty())
			return;
		State state = (State) stack.get(stack.size() - 1);
		g2d.setTransform(state.transform);
		g2d.setClip(state.clip);
		foreground = state.foreground;
		background = state.background;
		font = state.font;
		lineWidth = state.lineWidth;
		lineStyle = state.lineStyle;
		xor = state.xor;
		alpha = state.alpha;
		setAntialias(state.antialias);
		setTextAntialias(state.textAntialias);
		scale = state.scale;
	}

	public void popState() {
		restoreState();
		stack.remove(stack.size() - 1);
	}

	public void scale(double amount) {
		g2d.scale(amount, amount);
		scale *= amount;
	}

	public void translate(int dx, int dy) {
		g2d.translate(dx, dy);
	}

	public void translate(float dx, float dy) {
		g2d.translate((double) dx, (double) dy);
	}
}

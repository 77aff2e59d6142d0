// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.internal.graphics;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.TextLayout;

/**
 * Graphics that takes logical units and draws on the wrapped graphics in device pixels: every
 * coordinate, size and line width goes through the map mode. Fonts and images pass unchanged,
 * their sizes being device sizes already. Disposing this graphics pops the states pushed through
 * it; the wrapped graphics stays with its owner.
 */
public class MapModeGraphics extends Graphics {

	private final Graphics graphics;
	private final IMapMode mapMode;
	/** Number of states pushed through this graphics and not popped yet. */
	private int pushed;

	public MapModeGraphics(Graphics graphics, IMapMode mapMode) {
		this.graphics = graphics;
		this.mapMode = mapMode;
	}

	private int dp(int lp) {
		return mapMode.LPtoDP(lp);
	}

	private Rectangle dp(Rectangle r) {
		return (Rectangle) mapMode.LPtoDP(r.getCopy());
	}

	private Rectangle dp(int x, int y, int w, int h) {
		return (Rectangle) mapMode.LPtoDP(new Rectangle(x, y, w, h));
	}

	private PointList dp(PointList points) {
		return (PointList) mapMode.LPtoDP(points.getCopy());
	}

	private int[] dp(int[] points) {
		int[] result = new int[points.length];
		for (int i = 0; i < points.length; i++)
			result[i] = dp(points[i]);
		return result;
	}

	public void clipRect(Rectangle r) {
		graphics.clipRect(dp(r));
	}

	public void dispose() {
		for (; pushed > 0; pushed--)
			graphics.popState();
	}

	public void drawArc(int x, int y, int w, int h, int offset, int length) {
		Rectangle r = dp(x, y, w, h);
		graphics.drawArc(r.x, r.y, r.width, r.height, offset, length);
	}

	public void drawFocus(int x, int y, int w, int h) {
		Rectangle r = dp(x, y, w, h);
		graphics.drawFocus(r.x, r.y, r.width, r.height);
	}

	public void drawImage(Image srcImage, int x, int y) {
		graphics.drawImage(srcImage, dp(x), dp(y));
	}

	public void drawImage(Image srcImage, int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		Rectangle r = dp(x2, y2, w2, h2);
		graphics.drawImage(srcImage, x1, y1, w1, h1, r.x, r.y, r.width, r.height);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(dp(x1), dp(y1), dp(x2), dp(y2));
	}

	public void drawOval(int x, int y, int w, int h) {
		Rectangle r = dp(x, y, w, h);
		graphics.drawOval(r.x, r.y, r.width, r.height);
	}

	public void drawPoint(int x, int y) {
		graphics.drawPoint(dp(x), dp(y));
	}

	public void drawPolygon(int[] points) {
		graphics.drawPolygon(dp(points));
	}

	public void drawPolygon(PointList points) {
		graphics.drawPolygon(dp(points));
	}

	public void drawPolyline(int[] points) {
		graphics.drawPolyline(dp(points));
	}

	public void drawPolyline(PointList points) {
		graphics.drawPolyline(dp(points));
	}

	public void drawRectangle(int x, int y, int w, int h) {
		Rectangle r = dp(x, y, w, h);
		graphics.drawRectangle(r.x, r.y, r.width, r.height);
	}

	public void drawRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		graphics.drawRoundRectangle(dp(r), dp(arcWidth), dp(arcHeight));
	}

	public void drawString(String s, int x, int y) {
		graphics.drawString(s, dp(x), dp(y));
	}

	public void drawText(String s, int x, int y) {
		graphics.drawText(s, dp(x), dp(y));
	}

	public void drawText(String s, int x, int y, int style) {
		graphics.drawText(s, dp(x), dp(y), style);
	}

	public void drawTextLayout(TextLayout layout, int x, int y, int selectionStart, int selectionEnd,
			Color selectionForeground, Color selectionBackground) {
		graphics.drawTextLayout(layout, dp(x), dp(y), selectionStart, selectionEnd, selectionForeground,
				selectionBackground);
	}

	public void fillArc(int x, int y, int w, int h, int offset, int length) {
		Rectangle r = dp(x, y, w, h);
		graphics.fillArc(r.x, r.y, r.width, r.height, offset, length);
	}

	public void fillGradient(int x, int y, int w, int h, boolean vertical) {
		Rectangle r = dp(x, y, w, h);
		graphics.fillGradient(r.x, r.y, r.width, r.height, vertical);
	}

	public void fillOval(int x, int y, int w, int h) {
		Rectangle r = dp(x, y, w, h);
		graphics.fillOval(r.x, r.y, r.width, r.height);
	}

	public void fillPolygon(int[] points) {
		graphics.fillPolygon(dp(points));
	}

	public void fillPolygon(PointList points) {
		graphics.fillPolygon(dp(points));
	}

	public void fillRectangle(int x, int y, int w, int h) {
		Rectangle r = dp(x, y, w, h);
		graphics.fillRectangle(r.x, r.y, r.width, r.height);
	}

	public void fillRoundRectangle(Rectangle r, int arcWidth, int arcHeight) {
		graphics.fillRoundRectangle(dp(r), dp(arcWidth), dp(arcHeight));
	}

	public void fillString(String s, int x, int y) {
		graphics.fillString(s, dp(x), dp(y));
	}

	public void fillText(String s, int x, int y) {
		graphics.fillText(s, dp(x), dp(y));
	}

	public double getAbsoluteScale() {
		return graphics.getAbsoluteScale() * dp(1000) / 1000;
	}

	public int getAlpha() {
		return graphics.getAlpha();
	}

	public void setAlpha(int alpha) {
		graphics.setAlpha(alpha);
	}

	public int getAntialias() {
		return graphics.getAntialias();
	}

	public void setAntialias(int value) {
		graphics.setAntialias(value);
	}

	public int getTextAntialias() {
		return graphics.getTextAntialias();
	}

	public void setTextAntialias(int value) {
		graphics.setTextAntialias(value);
	}

	public Color getBackgroundColor() {
		return graphics.getBackgroundColor();
	}

	public void setBackgroundColor(Color color) {
		graphics.setBackgroundColor(color);
	}

	public Color getForegroundColor() {
		return graphics.getForegroundColor();
	}

	public void setForegroundColor(Color color) {
		graphics.setForegroundColor(color);
	}

	public Rectangle getClip(Rectangle rect) {
		graphics.getClip(rect);
		return (Rectangle) mapMode.DPtoLP(rect);
	}

	public void setClip(Rectangle r) {
		graphics.setClip(dp(r));
	}

	public Font getFont() {
		return graphics.getFont();
	}

	public void setFont(Font f) {
		graphics.setFont(f);
	}

	public FontMetrics getFontMetrics() {
		return graphics.getFontMetrics();
	}

	public int getLineStyle() {
		return graphics.getLineStyle();
	}

	public void setLineStyle(int style) {
		graphics.setLineStyle(style);
	}

	public int getLineWidth() {
		return mapMode.DPtoLP(graphics.getLineWidth());
	}

	public void setLineWidth(int width) {
		graphics.setLineWidth(dp(width));
	}

	public boolean getXORMode() {
		return graphics.getXORMode();
	}

	public void setXORMode(boolean b) {
		graphics.setXORMode(b);
	}

	public void popState() {
		graphics.popState();
		pushed--;
	}

	public void pushState() {
		graphics.pushState();
		pushed++;
	}

	public void restoreState() {
		graphics.restoreState();
	}

	public void scale(double amount) {
		graphics.scale(amount);
	}

	public void translate(int dx, int dy) {
		graphics.translate(dp(dx), dp(dy));
	}
}

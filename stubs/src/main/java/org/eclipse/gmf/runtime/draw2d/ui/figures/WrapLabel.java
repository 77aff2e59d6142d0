// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.figures;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.swt.graphics.Image;

/**
 * A label of icons followed by text, whose text may wrap at spaces to the width it gets.
 * Alignments take PositionConstants bits: the label alignment places icons and text in the
 * client area, the text alignment lines up the text and the icons (TOP, MIDDLE, BOTTOM), and
 * the wrap alignment places each text line in the text block (LEFT, CENTER, RIGHT). A missing
 * bit means centred. The text may be underlined and struck through.
 */
public class WrapLabel extends Figure implements PositionConstants {

	/** Space between the icons and the text, in device pixels. */
	private static final int GAP = 3;

	private String text = "";
	/** Icons by index; empty slots hold null. */
	private final List icons = new ArrayList();
	private int textAlignment = CENTER;
	private int labelAlignment = CENTER;
	private int textWrapAlignment = CENTER;
	private boolean textWrap;
	private boolean underline;
	private boolean strikeThrough;

	public WrapLabel(String text) {
		setText(text);
	}

	public String getText() {
		return text;
	}

	/** Sets the text; null shows as no text. */
	public void setText(String s) {
		if (s == null)
			s = "";
		if (!text.equals(s)) {
			text = s;
			revalidate();
			repaint();
		}
	}

	/** Sets the icon at the given index; null empties that slot. */
	public void setIcon(Image image, int index) {
		while (icons.size() <= index)
			icons.add(null);
		if (icons.get(index) != image) {
			icons.set(index, image);
			revalidate();
			repaint();
		}
	}

	public void setTextAlignment(int alignment) {
		textAlignment = alignment;
		repaint();
	}

	public void setLabelAlignment(int alignment) {
		labelAlignment = alignment;
		repaint();
	}

	public void setTextWrapAlignment(int alignment) {
		textWrapAlignment = alignment;
		repaint();
	}

	public void setTextWrap(boolean wrap) {
		textWrap = wrap;
		revalidate();
		repaint();
	}

	public void setTextUnderline(boolean underline) {
		this.underline = underline;
		repaint();
	}

	public void setTextStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
		repaint();
	}

	private IMapMode mapMode() {
		return MapModeUtil.getMapMode(this);
	}

	private int textWidth(String s) {
		return mapMode().DPtoLP(org.eclipse.draw2d.FigureUtilities.getTextExtents(s, getFont()).width);
	}

	private int lineHeight() {
		return mapMode().DPtoLP(org.eclipse.draw2d.FigureUtilities.getFontMetrics(getFont()).getHeight());
	}

	/** Size of all icons side by side, in logical units. */
	private Dimension iconSize() {
		Dimension size = new Dimension();
		for (int i = 0; i < icons.size(); i++) {
			Image icon = (Image) icons.get(i);
			if (icon != null) {
				size.width += mapMode().DPtoLP(icon.getBounds().width);
				size.height = Math.max(size.height, mapMode().DPtoLP(icon.getBounds().height));
			}
		}
		return size;
	}

	private int gap(Dimension iconSize) {
		return iconSize.width > 0 && text.length() > 0 ? mapMode().DPtoLP(GAP) : 0;
	}

	/**
	 * Splits the text into lines at line breaks and, for a width of 0 or more, at spaces so that
	 * each line fits the width; a word wider than the width keeps a line of its own.
	 */
	private List lines(int width) {
		List lines = new ArrayList();
		String[] paragraphs = text.split("\r\n|\r|\n", -1);
		for (int i = 0; i < paragraphs.length; i++) {
			if (width < 0) {
				lines.add(paragraphs[i]);
				continue;
			}
			String[] words = paragraphs[i].split(" ", -1);
			String line = words[0];
			for (int j = 1; j < words.length; j++) {
				String longer = line + " " + words[j];
				if (line.length() > 0 && textWidth(longer) > width) {
					lines.add(line);
					line = words[j];
				} else {
					line = longer;
				}
			}
			lines.add(line);
		}
		return lines;
	}

	private Dimension textSize(List lines) {
		int width = 0;
		for (int i = 0; i < lines.size(); i++)
			width = Math.max(width, textWidth((String) lines.get(i)));
		return new Dimension(width, lines.size() * lineHeight());
	}

	/** Offset in the free space: 0 for the start bit, all of it for the end bit, else half. */
	private static int align(int alignment, int start, int end, int free) {
		if ((alignment & start) != 0)
			return 0;
		if ((alignment & end) != 0)
			return free;
		return free / 2;
	}

	public Dimension getPreferredSize(int wHint, int hHint) {
		if (prefSize != null)
			return prefSize;
		Insets insets = getInsets();
		Dimension icon = iconSize();
		int gap = gap(icon);
		int wrapWidth = textWrap && wHint >= 0 ? Math.max(0, wHint - insets.getWidth() - icon.width - gap) : -1;
		Dimension textSize = textSize(lines(wrapWidth));
		return new Dimension(icon.width + gap + textSize.width, Math.max(icon.height, textSize.height))
				.expand(insets.getWidth(), insets.getHeight());
	}

	protected void paintFigure(Graphics graphics) {
		super.paintFigure(graphics);
		Rectangle area = getClientArea();
		Dimension icon = iconSize();
		int gap = gap(icon);
		List lines = lines(textWrap ? Math.max(0, area.width - icon.width - gap) : -1);
		Dimension textSize = textSize(lines);
		int width = icon.width + gap + textSize.width;
		int height = Math.max(icon.height, textSize.height);
		int x = area.x + align(labelAlignment, LEFT, RIGHT, area.width - width);
		int y = area.y + align(labelAlignment, TOP, BOTTOM, area.height - height);

		for (int i = 0; i < icons.size(); i++) {
			Image image = (Image) icons.get(i);
			if (image != null) {
				int h = mapMode().DPtoLP(image.getBounds().height);
				graphics.drawImage(image, x, y + align(textAlignment, TOP, BOTTOM, height - h));
				x += mapMode().DPtoLP(image.getBounds().width);
			}
		}

		x += gap;
		y += align(textAlignment, TOP, BOTTOM, height - textSize.height);
		int lineHeight = lineHeight();
		int ascent = mapMode().DPtoLP(org.eclipse.draw2d.FigureUtilities.getFontMetrics(getFont()).getAscent());
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.get(i);
			int lineWidth = textWidth(line);
			int lineX = x + align(textWrapAlignment, LEFT, RIGHT, textSize.width - lineWidth);
			graphics.drawText(line, lineX, y);
			if (underline)
				graphics.drawLine(lineX, y + ascent + 1, lineX + lineWidth, y + ascent + 1);
			if (strikeThrough)
				graphics.drawLine(lineX, y + ascent / 2 + 1, lineX + lineWidth, y + ascent / 2 + 1);
			y += lineHeight;
		}
	}
}

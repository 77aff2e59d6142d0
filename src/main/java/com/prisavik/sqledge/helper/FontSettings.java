/*
 * Holds the font and colour settings of a shape. Font name, height, colour, bold and italic are
 * delegated to one FontStyleImpl, which getFontStyle hands out directly, so changes made through
 * either side are visible to the other. Transparency and background colour are kept in plain
 * fields. The reset methods restore the starting values of black text, no transparency and a white
 * background.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gmf.runtime.notation.FontStyle;

public class FontSettings {
	public FontSettings() {
		super();
		// Field initializers run before this body, so fontStyle already exists when the defaults
		// are applied, even though it is declared below.
		applyDefaults();
	}

	private FontStyleImpl fontStyle = new FontStyleImpl();

	private void applyDefaults() {
		// The starting values are colour 0, which is black, an 8-point height and Arial.
		fontStyle.setFontColor(0);
		fontStyle.setFontHeight(8);
		fontStyle.setFontName("Arial");
	}

	public FontStyle getFontStyle() {
		return fontStyle;
	}

	public String getFontName() {
		return fontStyle.getFontName();
	}

	public void setFontName(String args) {
		fontStyle.getFontName();
		fontStyle.setFontName(args);
	}

	public int getFontHeight() {
		return fontStyle.getFontHeight();
	}

	public void setFontHeight(int args) {
		fontStyle.setFontHeight(args);
	}

	public boolean isBold() {
		return fontStyle.isBold();
	}

	public void setBold(boolean args) {
		fontStyle.setBold(args);
	}

	public boolean isItalic() {
		return fontStyle.isItalic();
	}

	public void setItalic(boolean args) {
		fontStyle.setItalic(args);
	}

	public int getFontColor() {
		return fontStyle.getFontColor();
	}

	public void setFontColor(int args) {
		fontStyle.setFontColor(args);
	}

	public void resetFontColor() {
		setFontColor(0);
	}

	private int transparency = 0;

	public int getTransparency() {
		return transparency;
	}

	public void setTransparency(int transparency) {
		this.transparency = transparency;
	}

	/**
	 * Opacity is stored unchanged as the transparency value; no inversion is applied.
	 */
	public void setOpacity(int value) {
		this.setTransparency(value);
	}

	public void resetOpacity() {
		setOpacity(0);
	}

	/**
	 * 0xffffff is white in packed RGB, the same value resetBackgroundColor restores.
	 */
	private int backgroundColor = 0xffffff;

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int anInt) {
		backgroundColor = anInt;
	}

	public void setBackgroundColorValue(int anInt) {
		backgroundColor = anInt;
	}

	public void resetBackgroundColor() {
		setBackgroundColorValue(0xffffff);
	}
}

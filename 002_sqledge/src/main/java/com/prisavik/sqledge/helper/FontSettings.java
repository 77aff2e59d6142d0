/*
 * Holds font and colour settings: font name, height, bold, italic and font colour live in a
 * FontStyleData object, while shadow and fill colours are plain int fields. The constructor
 * applies defaults (colour 0x0, height 8, Arial), and each reset or clear method writes its
 * field's default value back.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gmf.runtime.notation.FontStyle;

public class FontSettings
{
	public FontSettings()
	{
		this.applyDefaults();
	}
	
	///////////////////
	// State members //
	private FontStyleData fontStyle = new FontStyleData();
	
	private void applyDefaults()
	{
		fontStyle.setFontColor(0x0);
		fontStyle.setFontHeight(8);
		fontStyle.setFontName("Arial");
	}
	
	/////////////////////
	// Accessor method //
	public FontStyle getFontStyle()
	{
		return fontStyle;
	}
	public String getFontName()
	{
		return fontStyle.getFontName();
	}
	public void setFontName(String val)
	{
		fontStyle.getFontName();
		fontStyle.setFontName(val);
	}
	public int getFontHeight()
	{
		return fontStyle.getFontHeight();
	}
	public void setFontHeight(int val)
	{
		fontStyle.setFontHeight(val);
	}
	public boolean isBold()
	{
		return fontStyle.isBold();
	}
	public void setBold(boolean val)
	{
		fontStyle.setBold(val);
	}
	public boolean isItalic()
	{
		return fontStyle.isItalic();
	}
	public void setItalic(boolean val)
	{
		fontStyle.setItalic(val);
	}
	public int getFontColor()
	{
		return fontStyle.getFontColor();
	}
	public void setFontColor(int val)
	{
		fontStyle.setFontColor(val);
	}
	public void resetFontColor()
	{
		this.setFontColor(0x0);
	}
	
	/**
	 * Starts at 0x0, the same value clearShadowColor restores.
	 */
	private int shadowColor = 0x0;
	
	public int getShadowColor()
	{
		return shadowColor;
	}
	public void setShadowColor(int color)
	{
		shadowColor = color;
	}
	/**
	 * Has the same effect as setShadowColor; clearShadowColor goes through this variant.
	 */
	public void setShadowColorValue(int color)
	{
		shadowColor = color;
	}
	public void clearShadowColor()
	{
		this.setShadowColorValue(0x0);
	}
	
	/**
	 * Starts at 0xffffff, the same value clearFillColor restores.
	 */
	private int fillColor = 0xffffff;
	
	public int getFillColor()
	{
		return fillColor;
	}
	public void setFillColor(int color)
	{
		fillColor = color;
	}
	public void setFillColorValue(int color)
	{
		fillColor = color;
	}
	public void clearFillColor()
	{
		this.setFillColorValue(0xffffff);
	}
}

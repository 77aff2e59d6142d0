/*
 * Holds one compile error as a labelled span, a start index plus a length, together with a width
 * and a visibility flag; every field except the label can be changed after construction.
 */
package com.prisavik.sqledge.helper;

public class CompileError 
{
	private int index;
	private int length;
	private int width;
	private String label;
	/**
	 * A new error starts visible, and its width stays 0 until setWidth is called.
	 */
	private boolean visible = true;
	
	public CompileError(int index, int length, String label)
	{
		this.index = index;
		this.length = length;
		this.label = label;
	}
	
	public int getIndex()
	{
		return index;
	}
	
	public int getLength()
	{
		return length;
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void setLength(int length)
	{
		this.length = length;
	}
	
	public String getLabel()
	{
		return label;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}
	
	public int getWidth()
	{
		return width;
	}

	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean isVisible()
	{
		return visible;
	}
}

/*
 * Mutable record of one parse error: line, column and message from the constructor, an offset that
 * stays 0 until setOffset is called, and an enabled flag that starts true. ErrorDocumentProvider
 * uses the offset for placement and the other three fields for the annotation text.
 */
package com.prisavik.sqledge.helper;

public class ParseError
{
	private int line;
	private int column;
	private int offset;
	private String message;
	
	private boolean enabled = true;
	
	public ParseError(int line, int column, String message)
	{
		this.line = line;
		this.column = column;
		this.message = message;
	}
	
	public int getLine()
	{
		return line;
	}
	
	public int getColumn()
	{
		return column;
	}
	
	public void setLine(int line)
	{
		this.line = line;
	}
	
	public void setColumn(int column)
	{
		this.column = column;
	}
	
	public String getMessage()
	{
		return message;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}
}

package com.prisavik.sqledge.helper;

/**
 * Holds a value together with its line and column information. 
 *
 */
public class Location 
{
	private Object value;
	private int line;
	private int column;
	
	/**
	 * There are no setters, so the value, line and column stay fixed after construction.
	 */
	public Location(Object value, int line, int column) {
		super();
		this.value = value;
		this.line = line;
		this.column = column;
	}

	public Object getValue() {
		return value;
	}
	public int getLine() {
		return line;
	}
	public int getColumn() {
		return column;
	}	
}

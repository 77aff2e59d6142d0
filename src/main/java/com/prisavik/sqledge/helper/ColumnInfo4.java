/*
 * Holds a column's label, name, alias, position and nullability, which are fixed at construction,
 * plus a selection flag that can be changed.
 */
package com.prisavik.sqledge.helper;

public class ColumnInfo4
{
	private String label;
	private String name;
	private String alias;
	private int position;
	private boolean nullable;
	/**
	 * Boolean rather than boolean: it is null until setSelected is first called.
	 */
	private Boolean selected;

	public ColumnInfo4(
		  String _label
		, String _name
		, String _alias
		, int _position
		, boolean _nullable
	)
	{
		// A null label is stored as a single space, so getLabel never returns null.
		this.label = _label == null? " ": _label;
		this.name = _name;
		this.alias = _alias;
		this.position = _position;
		this.nullable = _nullable;
		
		this.selected = null;
	}
	
	public String getLabel()
	{
		return label;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public boolean isNullable()
	{
		return nullable;
	}
	
	public void setSelected(Boolean _selected)
	{
		this.selected = _selected;
	}
	
	public Boolean getSelected()
	{
		return selected;
	}
}

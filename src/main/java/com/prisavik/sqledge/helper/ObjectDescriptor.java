/*
 * Value holder for a named database object with its schema, table, ordinal and nullability, plus a
 * separate check state that starts unset.
 */
package com.prisavik.sqledge.helper;

public class ObjectDescriptor
{
	private String name;
	private String schema;
	private String table;
	private int ordinal;
	private boolean nullable;
	/**
	 * Three-state value: null until setChecked is called, then true, false or null again.
	 */
	private Boolean checked;

	public ObjectDescriptor(String pName, String pSchema, String pTable, int pOrdinal, boolean pNullable)
	{
		// A null name becomes a single space, so getName never returns null.
		this.name = pName == null ? " " : pName;
		this.schema = pSchema;
		this.table = pTable;
		this.ordinal = pOrdinal;
		this.nullable = pNullable;
		this.checked = null;
	}

	public String getName()
	{
		return this.name;
	}

	public String getSchema()
	{
		return this.schema;
	}

	public String getTable()
	{
		return this.table;
	}

	public int getOrdinal()
	{
		return this.ordinal;
	}

	public boolean isNullable()
	{
		return this.nullable;
	}

	public void setChecked(Boolean checked)
	{
		this.checked = checked;
	}

	public Boolean getChecked()
	{
		return this.checked;
	}
}

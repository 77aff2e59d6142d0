/*
 * Describes one result column by name, position and database, with an optional alias and schema,
 * and flags that start as visible and not editable. getQualifiedName decides whether the schema
 * prefix is used. equals and compareTo both build on position plus that qualified name, so
 * changing the schema, or the database's schema rule, changes equality and sort order.
 */
package com.prisavik.sqledge.helper;

public class ColumnInfo2 implements ColumnDescriptor, Comparable
{
	private String name;
	private String alias;
	private int position;
	private DatabaseType2 database;
	private boolean visible;
	private boolean editable;
	private String schema;
	
	public ColumnInfo2(String name, int position, DatabaseType2 database)
	{
		this.name = name;
		this.position = position;
		this.database = database;
		this.visible = true;
		this.editable = false;
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	public String getName()
	{
		return name;
	}

	public boolean isSchemaQualified()
	{
		// Reads the database without a null check, so a direct call needs a non-null database;
		// getQualifiedName tests for null before calling this.
		return database.usesSchemas();
	}

	public String getQualifiedName()
	{
		if (database == null)
		{
			return getName();
		}

		if (isSchemaQualified())
		{
			// Example: schema "hr" and name "emp" give "hr.emp"; with no schema set the result is
			// just "emp".
			return ((schema != null) 
					? schema + "." + getName() 
					: getName());
		}
		else
		{
			return getName();
		}
	}

	public String getAlias()
	{
		return alias;
	}
	
	public int getPosition()
	{
		return position;
	}
	
	public DatabaseType2 getDatabase()
	{
		return database;
	}
	
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}
	
	public boolean isVisible()
	{
		return visible;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public void setEditable(boolean editable)
	{
		this.editable = editable;
	}

	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	public String getSchema()
	{
		return this.schema;
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof ColumnInfo2)
		{
			ColumnInfo2 other = (ColumnInfo2) o;
			return (position == other.position
				&& getQualifiedName().equals(other.getQualifiedName()));
		}
		return false;
	}
	
	public int compareTo(Object o)
	{
		if (o instanceof ColumnInfo2)
		{
			ColumnInfo2 other = (ColumnInfo2) o;
			// Sorts by position first and breaks ties by qualified name; an object of any other
			// type compares as equal and returns 0.
			if (position != other.position)
			{
				return position - other.position;
			}
			else
			{
				return getQualifiedName().compareTo(other.getQualifiedName());
			}
		}
		
		return 0;
	}
}

/*
 * Names a database object by an optional schema and a name, and carries an id and an optional
 * alias. getQualifiedName adds the schema prefix only when a database is set, that database uses
 * schemas and a schema is present. getQuotedName wraps both parts in double quotes for one
 * database kind and otherwise falls back to the qualified form. Equality and hashing combine the
 * id with the qualified name.
 */
package com.prisavik.sqledge.helper;

public class SqlIdentifier implements ColumnDescriptor
{
	private String schema;
	private String name;
	private String alias;
	private int id;
	private DatabaseType2 database;

	public SqlIdentifier(String name, int id, DatabaseType2 database)
	{
		this.name = name;
		this.id = id;
		this.database = database;
		this.alias = null;
	}
	
	public void setSchema(String schema)
	{
		this.schema = schema;
	}

	public String getSchema()
	{
		return schema;
	}
	
	public String getQualifiedName()
	{
		if (database == null)
		{
			return getName();
		}

		// Both conditions must hold: a schema on a database without schemas is dropped from the
		// name.
		if (database.usesSchemas() && schema != null)
		{
			return schema + "." + getName();
		}
		else
		{
			return getName();
		}
	}

	/**
	 * Gets the quoted name for postgres
	 * @return quoted name if postgres
	 */
	public String getQuotedName()
	{
		if (database == null)
		{
			return getName();
		}

		// Example: schema "sales" and name "order" give the two parts, each in double quotes,
		// joined by a dot; without a schema, the qualified form is returned unquoted.
		if (database.isPostgres() && schema != null)
		{
			StringBuffer buf = new StringBuffer();
			buf.append("\"").append(schema).append("\".\"").append(getName()).append("\"");
			return buf.toString();
		}
		else
		{
			return getQualifiedName();
		}
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getAlias()
	{
		return alias;
	}
	
	public int getId()
	{
		return id;
	}
	
	public DatabaseType2 getDatabase()
	{
		return database;
	}

	public boolean isEditable()
	{
		return false;
	}

	public void setEditable(boolean editable)
	{
	}
	
	/**
	 * Compares id and qualified name
	 */
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof SqlIdentifier))
		{
			return false;
		}

		SqlIdentifier other = (SqlIdentifier) o;
		if (id != other.id)
		{
			return false;
		}

		// The comparison is null-safe: two null qualified names count as equal.
		String n = getQualifiedName();
		if (n != null)
		{
			return n.equals(other.getQualifiedName());
		}
		else if (other.getQualifiedName() == null)
		{
			return true;
		}

		return false;		
	}

	/**
	 * Hashes id and qualified name, matching equals
	 */
	public int hashCode()
	{
		String n = getQualifiedName();
		// Uses the same two inputs as equals, so equal identifiers hash alike; for example, id 2
		// and name "t" give 62 plus the hash of "t".
		return 31 * id + (n == null ? 0 : n.hashCode());
	}
}

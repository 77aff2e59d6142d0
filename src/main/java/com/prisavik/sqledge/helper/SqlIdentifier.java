/*
 * Holds a database object's name, an optional schema, an int kind, an alias and the SqlDialect
 * that owns it. The qualified name is built as schema.name only when the dialect supports schemas.
 * A separately quoted form is built only for Postgres, and equality and hashing rest on the kind
 * and the qualified name.
 */
package com.prisavik.sqledge.helper;

public class SqlIdentifier implements ScriptedObject
{
	// schema
	private String schemaName;
	// name 
	private String name;
	// type
	private int kind;
//	 definition
	private String alias;
//	owner
	private SqlDialect owner;
	
	public SqlIdentifier(String name, int kind, SqlDialect info)
	{
		this.name = name;
		this.kind = kind;
		this.owner = info;
		
		this.alias = null;
	}
	
	public void setSchemaName(String schemaName)
	{
		this.schemaName = schemaName;
	}

	
	public String getSchemaName()
	{
		return this.schemaName;
	}
	
	/**
	 * With schema "sales" and name "orders", this gives "sales.orders" only when the owner is
	 * non-null, supports schemas and the schema is set; otherwise it gives just "orders".
	 */
	public String getQualifiedName()
	{
		// no database info -> use simple name
	    if (owner == null)
	        return getName();
	    else
	    {
	        // prefix the schema if the dialect uses it
	        if (owner.hasSchemaSupport() && schemaName != null)
	        {
	            StringBuffer buff = new StringBuffer();
	            
	            buff.append(this.schemaName);
	            buff.append(".").append(getName());
	            
	            return buff.toString();
	        }
	        else
	            return getName();
	    }
	}
	
	public String getQuotedName()
	{
		if (owner == null)
			return getName();
		
		// Only Postgres with a schema set gets quoting, for example "sales"."orders", and this
		// path skips the hasSchemaSupport check. All other cases return the unquoted qualified
		// name.
		if (!owner.isPostgres() || schemaName == null)
			return getQualifiedName();

		// quote schema and name separately
		StringBuffer buff = new StringBuffer();
		
		buff.append("\"").append(schemaName).append("\".\"").append(getName()).append("\"");
		return buff.toString();
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	public String getName()
	{
		return this.name;
	}
	/**
	 * Returns the alias stored by setAlias, which is null until setAlias is called.
	 */
	public String getDefinition()
	{
		return this.alias;
			
	}
	public int getConnectionId()
	{
		return this.kind;
	}
	
	public boolean isSystem()
    {
        return false;
    }
	
    public void setSystem(boolean system)
    {
    }
	   
	public SqlDialect getDatabaseInfo()
	{
		return this.owner;
	}
	
	/**
	 * Compares the qualified names, not the raw schemas. When the owner is null or has no schema
	 * support, "sales.orders" and "hr.orders" of the same kind are therefore equal.
	 */
	public boolean equals(Object other)
	{
		if (other == null ||
			!(other instanceof SqlIdentifier))
			return false;
		
		SqlIdentifier id = (SqlIdentifier) other;
		
		if (this.kind != id.kind)
		    return false;

		String t1 = this.getQualifiedName();
		
		if (t1 != null)
			return t1.equals(id.getQualifiedName());
		else
			return (id.getQualifiedName() == null);
	}
	
	/**
	 * Uses the same kind and qualified name as equals, so identifiers that are equal produce the
	 * same hash.
	 */
	public int hashCode()
	{
		String t1 = this.getQualifiedName();
		
		return 31 * this.kind + (t1 != null ? t1.hashCode() : 0);
	}
}

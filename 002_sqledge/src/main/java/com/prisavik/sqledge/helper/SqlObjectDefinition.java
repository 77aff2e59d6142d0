/*
 * Holds a named SQL object definition: a display name, description, SQL text, a numeric kind and
 * its database, with enabled and valid flags that both start true. toCreateSql and toAlterSql pass
 * this object to a new builder on every call, so each call yields a separate object that wraps
 * this same definition.
 */
package com.prisavik.sqledge.helper;

public class SqlObjectDefinition
{
	private String name;
	private String displayName;
	private String description;
	private String sqlText;
	private int kind;
	private DatabaseType2 database;
	private boolean enabled;
	private boolean valid;
	
	public SqlObjectDefinition(String name, String displayName, int kind, DatabaseType2 database)
	{
		this.name = name;
		this.displayName = displayName;
		this.kind = kind;
		this.database = database;
		// A new definition counts as enabled and valid until a setter changes either flag.
		this.enabled = true;
		this.valid = true;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public void setSqlText(String sqlText)
	{
		this.sqlText = sqlText;
	}
	
	public String getName()
	{
		return name;
	}

	public String getDisplayName()
	{
		return displayName;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getSqlText()
	{
		return sqlText;
	}
	
	public int getKind()
	{
		return kind;
	}
	
	public DatabaseType2 getDatabase()
	{
		return database;
	}
	
	public CreateTableSql toCreateSql()
	{
		return new CreateTableSql(this);
	}

	public AlterTableSql toAlterSql()
	{
		return new AlterTableSql(this);
	}
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setValid(boolean valid)
	{
		this.valid = valid;
	}
	
	public boolean isValid()
	{
		return valid;
	}
}

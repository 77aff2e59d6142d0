package com.prisavik.sqledge.helper;

import java.util.Collections;
import java.util.List;

/**
 * Resolves the DataType of a SqlNode once and caches it. An unresolved result is cached too, so a
 * failure is not retried.
 */
public class DataTypeResolver 
{
	private SqlNode node;
	private DataType resolvedType;
	
	public DataTypeResolver(SqlNode node)
	{
		this.node = node;
		this.resolvedType = null;
	}
	
	public DataType resolveType()
	{
		if(this.resolvedType != null)
			return this.resolvedType;
		try
		{
			ConnectionInfo schema = this.node.getSchema();
			boolean hasSchema = schema.hasSchema();
			TypeFactory typeFactory = schema.getTypeFactory();
			int nodeType = this.node.getType();
			
			// Node type 23 is handled before the parent lookup. Only a SQL Server dialect passes
			// the schema name; otherwise it is null.
			if (nodeType == 23)
			{
				boolean addSpaceFor8k = schema.getDialect().isSqlServer();
				String schemaName1 = null;
				if (addSpaceFor8k)
					schemaName1 = schema.getSchemaName();
				this.resolvedType = typeFactory.resolveDatatype(addSpaceFor8k,schemaName1);
				return this.resolvedType;
			}
			
			String schemaName = null;
			SqlNode parent = this.node.getParent();
			// Only a parent of type 24 supplies the schema name. Otherwise the schema lookups
			// receive null.
			if (parent != null && parent.getType() == 24){
				schemaName = parent.getName();
			}
				
			if (nodeType == 3)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.BINARY);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.BINARY);
			}
			else if (nodeType == 4)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.LITERAL);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.LITERAL);
			}
			else if (nodeType == 7)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.INTEGER);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.INTEGER);
			}
			else if (nodeType == 13)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.NUMBER);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.NUMBER);
			}
			else if (nodeType == 15)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.SYMBOL);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.SYMBOL);
			}
			else if (nodeType == 19)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getSchemaType(schemaName,DataType.TEXT);
				else
					this.resolvedType = typeFactory.getDefaultType(DataType.TEXT);
			}
			else
			{
				this.resolvedType = new DataType(DataType.UNRESOLVED);
				this.resolvedType.setUnresolved(true);
			}
		}
		catch(Exception ex)
		{
			// Any exception, including one from a null node, is reported and ends as an unresolved
			// type.
			ErrorDialogs.reportError(ex.getLocalizedMessage());
			this.resolvedType = new DataType(DataType.UNRESOLVED);
			this.resolvedType.setUnresolved(true);
		}
		return this.resolvedType;
	}
	
	public List getChildren()
	{
		// A null node gives an empty list.
		if (this.node != null)
			return this.node.getChildNames();
		return Collections.EMPTY_LIST;
	}
	
	private boolean nullable = false;

	public boolean getNullable()
	{
		return this.nullable;
	}

	public void setNullable(boolean nullable)
	{
		this.nullable = nullable;
	}
}

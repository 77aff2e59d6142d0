/*
 * Maps a DatabaseTreeNode's numeric type to a NameFilter from the connection's filter factory and
 * keeps the result in resolvedType. After the first call, resolveType returns that stored object
 * without touching the connection again. The other members return the node's child names and hold
 * a nullable flag that resolveType does not read.
 */
package com.prisavik.sqledge.helper;

import java.util.Collections;
import java.util.List;

/**
 * Resolves the NameFilter of a DatabaseTreeNode once and caches it. An unresolved result is cached too, so a
 * failure is not retried.
 */
public class DataTypeResolver 
{
	private DatabaseTreeNode node;
	private NameFilter resolvedType;
	
	public DataTypeResolver(DatabaseTreeNode node)
	{
		this.node = node;
		this.resolvedType = null;
	}
	
	public NameFilter resolveType()
	{
		if(this.resolvedType != null)
			return this.resolvedType;
		try
		{
			DatabaseConnection schema = this.node.getDatabase();
			boolean hasSchema = schema.supportsSchemas();
			DbFilterSet typeFactory = schema.getFilterFactory();
			int nodeType = this.node.getType();
			
			// Type 23 ignores the parent and asks for the root filter. It passes the default
			// schema only when the server info reports SQL Server, and null otherwise.
			if (nodeType == 23)
			{
				boolean addSpaceFor8k = schema.getServerInfo().isSqlServer();
				String schemaName1 = null;
				if (addSpaceFor8k)
					schemaName1 = schema.getDefaultSchema();
				this.resolvedType = typeFactory.getOrCreateRootFilter(addSpaceFor8k,schemaName1);
				return this.resolvedType;
			}
			
			// Only a parent of type 24 supplies the schema name; otherwise it stays null, even for
			// schema-scoped lookups.
			String schemaName = null;
			DatabaseTreeNode parent = this.node.getParent();
			if (parent != null && parent.getType() == 24){
				schemaName = parent.getName();
			}
				
			// Types 3, 4, 7, 13, 15 and 19 each pick one NameFilter type constant and ask for a
			// schema-scoped filter when the connection supports schemas, e.g. type 7 with schemas
			// calls getOrCreateSchemaFilter(schemaName, TYPE_RANGE).
			if (nodeType == 3)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_LIST);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_LIST);
			}
			else if (nodeType == 4)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_PATTERN);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_PATTERN);
			}
			else if (nodeType == 7)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_RANGE);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_RANGE);
			}
			else if (nodeType == 13)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_EXPRESSION);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_EXPRESSION);
			}
			else if (nodeType == 15)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_PRESET);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_PRESET);
			}
			else if (nodeType == 19)
			{
				if (hasSchema)
					this.resolvedType = typeFactory.getOrCreateSchemaFilter(schemaName,NameFilter.TYPE_CUSTOM);
				else
					this.resolvedType = typeFactory.getOrCreateFilter(NameFilter.TYPE_CUSTOM);
			}
			else
			{
				// Any other type gets a new match-all TYPE_NONE filter rather than one from the
				// factory.
				this.resolvedType = new NameFilter(NameFilter.TYPE_NONE);
				this.resolvedType.setMatchAll(true);
			}
		}
		catch(Exception ex)
		{
			// A failure shows its localized message and falls back to the same match-all filter.
			ErrorReporter.showError(ex.getLocalizedMessage());
			this.resolvedType = new NameFilter(NameFilter.TYPE_NONE);
			this.resolvedType.setMatchAll(true);
		}
		return this.resolvedType;
	}
	
	public List getChildren()
	{
		// With no node, an empty immutable list is returned rather than null.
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

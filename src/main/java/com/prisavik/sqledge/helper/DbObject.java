/*
 * Holds the definition of one database object: its connection id, schema, name, numeric kind,
 * column items and the index and relation lists around it. Qualified and quoted names are built
 * from the schema support and Postgres flag of the SqlDialect parent. setOwner marks key columns
 * among the items, and getAllElements combines the owner with the related indexes. The column
 * views, getValues and getColumnInfos, first query DbSchemaCache with the incoming and outgoing
 * lists and then build one entry per column. Equality, hash and ordering all use id, schema, kind
 * and name.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/*
 * Encloses the definition of a database object. 
 */
public class DbObject implements ScriptedObject, Comparable 
{	
// Object Vars
	private int id;
	/**
	 * Compared only as a number: 1 and 0 make the object sortable at construction and rank first
	 * and second in compareTo, and 2 lets getCandidateKeys fall back to required columns.
	 */
	private int kind;
	
	private String description; 		
	private String schemaName;

	private String name;		
	private DbIndex owner;	
	/**
	 * Elements are cast to DbIndex; getAllElements removes from this same list the first unique
	 * index matching the owner.
	 */
	private List related;
	/**
	 * Holds TableRelation elements; incoming supplies foreign column names and outgoing master
	 * column names to getDependencies.
	 */
	private List incoming;
	private List outgoing;
	private List checks;
	private String comment;
	private String defaultValue;

	private SqlDialect parent;	
	private boolean sortable;

	/**
	 * Built once by getAllElements and returned as is afterwards, so a later setOwner or
	 * setRelated call does not change it.
	 */
	private List allElements;	
	private List items;

	private String sourceName = null;
	
	private int scope;

	public DbObject(int id, String description, String schemaName, String name, List items, int kind, SqlDialect parent) 
	{                                                          
		this.id = id;
		this.description = description;
		this.schemaName = schemaName;
		this.name = name;
		this.items = items;
		this.kind = kind;
		// Only kinds 1 and 0 start out sortable; setSortable can override this later.
		sortable = (kind == 1) || (kind == 0);
		this.parent = parent;
		comment = null;
		defaultValue = null;
		
		scope = KIND_NONE;
	}
	
	public int getConnectionId() {
		return id;
	}
	
	public String getDescription() 
	{
		return description == null ? "" : description;
	}

	/**
	 * Falls back to the bare name when there is no parent, the dialect lacks schema support or the
	 * schema is null; for example, schema sales and name orders give sales.orders.
	 */
	public String getQualifiedName() 
	{
		if (parent == null)
			return getName();
		if (hasSchema() == false)
			return getName();
		return schemaName == null ? getName() : new StringBuffer(schemaName)
				.append(".")
				.append(getName()).toString();
	}	
	
	/**
	 * Only a Postgres parent with a schema quotes both parts, giving "sales"."orders"; other
	 * dialects get the unquoted qualified name.
	 */
	public String getQuotedName() 
	{
		if (parent == null)
			return getName();
		if (parent.isPostgres() == false)
			return getQualifiedName();
		return schemaName == null ? getQualifiedName() : new StringBuffer()
				.append("\"").append(schemaName).append("\".")
				.append("\"").append(getName()).append("\"").toString();
	}		
	
	public String getName() 
	{
		return name;
	}

	public int getKind() 
	{
		return kind;
	}	
	
	public void setSortable(boolean sortable) 
	{
		this.sortable = sortable;
	}

	public boolean isSortable() 
	{
		return sortable;
	}

	public List getItems() 
	{
		return items;
	}	
	
	public void setItems(List items) 
	{
		this.items = items;
	}	
	
	public boolean isAvailable() 
	{
		return parent.isOracle();
	}	
	
	public boolean hasSchema() 
	{
		return parent.hasSchemaSupport();
	}	
	
	/**
	 * Each item column whose name the index reports through hasColumn is marked as a primary key.
	 * A null owner or null items marks nothing, and no column is ever unmarked here.
	 */
	public void setOwner(DbIndex owner) 
	{
		this.owner = owner;
		if (this.owner == null)
			return;
		if (items == null)
			return; 
		ColumnDefinition ref;
		for(Iterator it = items.iterator(); it.hasNext();) 
		{
			ref = (ColumnDefinition) it.next();
			if (this.owner.hasColumn(ref.getName()) == false) 
				continue;
			ref.markPrimaryKey(); 								
		}
	}

	public DbIndex getOwner() 
	{
		return owner;
	}		
	
	public void setRelated(List related) 
	{
		this.related = related;
	}
	
	public List getRelated() 
	{
		return related;
	}		
	
	public void setIncoming(List incoming) 
	{
		this.incoming = incoming;
	}

	public List getIncoming() 
	{
		return incoming;
	}
	
	public void setOutgoing(List outgoing) 
	{
		this.outgoing = outgoing;
	}

	public List getOutgoing() 
	{
		return outgoing;
	}

	/**
	 * The owner, when set, comes first and is followed by the related indexes. Because the
	 * matching unique index is removed through the iterator, getRelated no longer contains it
	 * afterwards. Synchronized so the cache is filled only once.
	 */
	public synchronized List getAllElements() 
	{
		if (allElements != null)
			return allElements;
		allElements = new ArrayList();
		if (owner != null) 
			allElements.add(owner);
		if (related == null) 
			return allElements; 
		/*
		 * We remove the first unique index identical to the main index key				
		 */ 
		if (owner != null) 
		{
			DbIndex col;
			for(Iterator it = related.iterator(); it.hasNext();) 
			{
				col = (DbIndex) it.next();
				if (col.isUnique() == false) 
					continue;
				if (col.matchesIndex(owner) == false) 
					continue;
				it.remove();
				break; 
			}
		}
		allElements.addAll(related);
		return allElements;
	}	
	
	/**
	 * Without an owner the row number is used, so name ORDERS and row 3 give orders (3). A null
	 * result from formatValues becomes empty parentheses. The buffer size adds 3 for the " (" and
	 * ")" characters.
	 */
	public String toLabel(DbContext data, int row) 
	{
		String values = "";		
		if (owner == null) 
		{
			values = Integer.toString(row);
		} 
		else 
		{
			values = owner.formatValues(data, row);					
			if (values == null) 
				values = "";									
		}
		StringBuffer label = new StringBuffer(name.length() + values.length() + 3);
		label	.append(name.toLowerCase())
				.append(" (")
				.append(values)
				.append(")");
		return label.toString();
	}	
	
	/**
	 * A set, so a column that is both a key column and a relation column appears once.
	 */
	public Set getDependencies() 
	{
		Set result = new HashSet();
		if (owner != null)
			result.addAll(owner.getColumnNames());
		if (outgoing != null) 
			for(int c=0;c<outgoing.size();c++) 
				result.addAll(((TableRelation) outgoing.get(c)).getMasterColumnNames());
		if (incoming != null) 
			for(int c=0;c<incoming.size();c++) 
				result.addAll(((TableRelation) incoming.get(c)).getForeignColumnNames());
		return result;
	}
		
	public boolean hasOwnerEntries() 
	{
		if (owner == null)
			return false;
		List dependants = owner.getColumns();
		return (dependants == null) == false && dependants.isEmpty() == false; 
	}	
	
	/**
	 * Requires non-null items. The cache lookups get the connection id, the schema (only when the
	 * dialect supports schemas), the name and the relation lists. An exception from either lookup
	 * is caught, and one compact item per column is still returned.
	 */
	public List getValues() 
	{
		List descriptions = new ArrayList(items.size());
		try 
		{
			DbSchemaCache store = DbSchemaCache.getInstance();
			String scheme = hasSchema() ? schemaName : null;
			store.findByDetail(id, scheme, name, incoming);
			store.findByMaster(id, scheme, name, outgoing);
		} 
		catch (Exception e) 
		{
		}
		for(Iterator it = items.iterator(); it.hasNext();) 
			descriptions.add(((ColumnDefinition) it.next()).toCompactItem(owner, related));
		return descriptions;
	}

	/**
	 * Follows the same lookup pattern as getValues, then wraps each column in a FieldInfo that
	 * starts selected when the column is a primary key.
	 */
	public List getColumnInfos() 
	{
		List displays = new ArrayList(items.size());
		try 
		{
			DbSchemaCache store = DbSchemaCache.getInstance();
			String scheme = hasSchema() ? schemaName : null;
			store.findByDetail(id, scheme, name, incoming);
			store.findByMaster(id, scheme, name, outgoing);
		} 
		catch (Exception e) 
		{
		}
		FieldInfo di;
		for(Iterator it = items.iterator(); it.hasNext();) 
		{
			ColumnDefinition ci = (ColumnDefinition) it.next();
			di = new FieldInfo(ci.describe(owner), ci.isNullable(), ci.getName());
			di.setSelected(ci.isPrimaryKey());
			displays.add(di);
		}
		return displays;
	}
	
	private List requiredNames = null;
	
	/**
	 * Lazily collects the names of non-nullable columns and keeps that list afterwards, so a later
	 * setItems does not refresh it.
	 */
	public List getRequiredNames() 
	{
		if (requiredNames == null) 
		{
			requiredNames = new ArrayList(6); 
			ColumnDefinition d;
			for(Iterator it = items.iterator(); it.hasNext();)  
			{
				d = (ColumnDefinition) it.next();
				if (d.isNullable())
					continue;
				requiredNames.add(d.getName());
			}
		}
		return requiredNames;
	}	
	
	public boolean hasRequiredNames() 
	{
		return getRequiredNames().isEmpty() == false;
	}		
	
	/**
	 * Returns the owner's column names. Only for kind 2, when those are missing or empty, does it
	 * use the required column names. An empty result becomes null.
	 */
	public List getCandidateKeys() 
	{
		List keyData = null;
		DbIndex key = getOwner();
		if (key != null)
			keyData = key.getColumnNames();
		boolean isForeign = getKind() == 2;
		// fall back to the mandatory columns
		if ((keyData == null || keyData.isEmpty()) && isForeign) 
			keyData = getRequiredNames();
		return keyData == null || keyData.isEmpty() ? null : keyData;
	}

	public void setSourceName(String sourceName) 
	{
		this.sourceName = sourceName;
	}

	public String getDefinition() 
	{
		return sourceName;
	}
	/**
	 * Provides access to the database this instance belongs to
	 * @return	the database context
	 */
	public SqlDialect getDatabaseInfo() 
	{
		return parent;
	}	
	/**
	 * Retrieves the table/view check list
	 * @return	the list
	 */
	public List getChecks() 
	{
		return checks;
	}	
	/**
	 * Stores the list of constraints
	 * @param checks the base constraint list
	 */
	public void setChecks(List checks) 
	{
		this.checks = checks;
	}	
	/**
	 * Locates a check defined for the given column 
	 * @param column	the column name 
	 * @return	the constraint definition 
	 */
	public DbItem findCheck(String column) 
	{
		if (checks == null) 
			return null;
		for(Iterator it = checks.iterator(); it.hasNext();) 
		{
			DbItem check = (DbItem) it.next();
			// The comparison ignores case and calls on column, so column must not be null.
			if (column.equalsIgnoreCase(check.getQualifier())) 
				return check;
		}
		return null;
	}	
	/** 
	 * Stores the table/view comment.
	 * @param comment	the comment
	 */
	public void setComment(String comment) 
	{
		this.comment = comment;
	}
	/** 
	 * Provides access to the comment
	 * @return	the comment
	 */
	public String getComment() 
	{
		return comment;
	}		
	/**
	 * Stores an object default
	 * @param defaultValue the default's value
	 */
	public void setDefaultValue(String defaultValue) 
	{
		this.defaultValue = defaultValue;
	}
	/**
	 * Retrieves an object's default value
	 * @return the hosted default
	 */
	public String getDefaultValue() 
	{
		return defaultValue;
	}	
	public boolean isComplete() 
	{
		// True only when both the comment and the default value have been set.
		if (comment == null || defaultValue == null) 
			return false;
		return true;
	}
	
	public boolean isSystem() 
	{
		return false;
	}

	public void setSystem(boolean system) 
	{
		
	}

	public String getSchemaName() 
	{
		return schemaName;
	}

	public void setSchemaName(String schemaName) 
	{
		this.schemaName = schemaName;
	}

	public void setScope(int scope) 
	{
		this.scope = scope;
	}
	
	public int getScope() 
	{
		return scope;
	}
	
	public boolean isScoped() 
	{
		// The constructor sets the scope to KIND_NONE, so an object counts as scoped only after
		// setScope gives it another value.
		if(scope == KIND_NONE) 
			return false;
		return true;
	} 

	
	private boolean marked = false;

	public void setMarked(boolean marked) 
	{
		this.marked = marked;
	}

	public boolean isMarked() 
	{
		return marked;
	}

	/**
	 * Orders by connection id, then schema with null first, then kind ranked 1, 0, then any other,
	 * then name with null first. For kind 1 against kind 3 the ranks give 0 - 2 = -2. Any
	 * non-DbObject compares as 0.
	 */
	public int compareTo(Object toCompare) 
	{    
		if (toCompare instanceof DbObject) 
		{
			DbObject other = (DbObject) toCompare;
			if (id != other.id) 
			{
				return id - other.id;
			}   
			if (schemaName == null && other.schemaName != null) 
			{
				return -1;
			}       
			if (schemaName != null && other.schemaName == null) 
			{
				return 1;
			}       
			if (schemaName != null && other.schemaName != null) 
			{
				int result = schemaName.compareTo(other.schemaName);
				if (result != 0) 
				{
					return result;
				}   
			}
			if (kind != other.kind) 
			{
				// kind 1 sorts first, then kind 0, then all others
				final int lhs;
				if (kind == 1) 
				{
					lhs = 0;
				} 
				else if (kind == 0) 
				{
					lhs = 1;
				} 
				else 
				{
					lhs = 2;
				}
				final int rhs;
				if (other.kind == 1)
				{
					rhs = 0;
				}  
				else if (other.kind == 0) 
				{
					rhs = 1;
				} 
				else 
				{
					rhs = 2;
				}
				return lhs - rhs;
			}       
			if (name == null && other.name != null) 
			{
				return -1;
			}
			if (name != null && other.name == null) 
			{
				return 1;
			}          
			if (name != null && other.name != null) 
			{
				int result = name.compareTo(other.name);
				if (result != 0) 
				{
					return result;
				}
			}
		}
		return 0;
	}

	/**
	 * Checks the same four fields as compareTo, but compares kind directly, so kinds 3 and 4 are
	 * unequal even though they share a rank.
	 */
	public boolean equals(Object toCompare) 
	{
		if (toCompare instanceof DbObject) 
		{
			DbObject other = (DbObject) toCompare;
			if (id != other.id) 
			{
				return false;
			}    
			if (schemaName == null && other.schemaName != null) 
			{
				return false;
			}       
			if (schemaName != null && other.schemaName == null) 
			{
				return false;
			}       
			if (schemaName != null && other.schemaName != null) 
			{
				if (schemaName.compareTo(other.schemaName) != 0) 
				{
					return false;
				}    
			}
			if (kind != other.kind) 
			{
				return false;
			}       
			if (name == null && other.name != null) 
			{
				return false;
			}   
			if (name != null && other.name == null) 
			{
				return false;
			}       
			if (name != null && other.name != null) 
			{
				if (name.compareTo(other.name) != 0) 
				{
					return false;
				}   
			}
			return true;
		}
		return false;
	}
	/**
	 * Mixes the same fields as equals with multiplier 31, using 0 for a null string, so equal
	 * objects hash alike.
	 */
	public int hashCode()
	{
		int h = id;
		h = 31 * h + (schemaName == null ? 0 : schemaName.hashCode());
		h = 31 * h + kind;
		h = 31 * h + (name == null ? 0 : name.hashCode());
		return h;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	  /**
	 * Returns the kind of a given item. 
	 * @param column the column number
	 * @return	the column's kind
	 */
	public int getItemKind(int column) 
	{
		// Returns the JDBC type of the column at that index; a negative or too-large index returns
		// 4.
		if (column > -1 && column < items.size()) 
		{
			ColumnDefinition descriptor = (ColumnDefinition) items.get(column);
			return descriptor.getJdbcType();
		}
		return 4;
	}	
	
	/**
	 * Scope values: KIND_NONE is set by the constructor and is the only one isScoped treats as
	 * unscoped.
	 */
	public static int KIND_NONE    =	0;
	public static int KIND_PRIMARY	=	1;
	public static int KIND_FOREIGN	=	2;    
}

/*
 * Holds one relationship between a master and a foreign table: connection and key ids, optional
 * schemas, an ordered list of ColumnMapping pairs, and several state flags. Each mapping links a
 * column (getColumn) to a ref column (getRefColumn). The comma-joined text of each side is built
 * on first use and cached. buildSelectSql turns one row of a DbContext into a query for the
 * related rows on either side. invert, isSameAs and isReverseOf mirror or compare relations by
 * table names, ids, schemas and mappings.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TableRelation
{
	private int tableId;
	private int keyId;
	private String catalog;
	private String alias;
	private String masterTable;
	private String foreignTable;
	private String masterSchema;
	private String foreignSchema;
	private List columns; // elements of type ColumnMapping
	private String masterColumnsText;
	private String foreignColumnsText;
	/**
	 * True once the column texts are built or set. setColumns clears it so the texts are rebuilt
	 * on the next read.
	 */
	private boolean computed = false;
    private boolean nullable = false;
    private boolean deferred = false;
    private boolean readOnly = false;
    private boolean hidden = false;
    private boolean ignored = false;

	/**
	 * Ids start at -1, meaning not yet known. The given list is stored as is.
	 */
	public TableRelation(String catalog, String alias, String masterTable, String foreignTable, String masterSchema, String foreignSchema, List columns)
	{
		setIds(-1,-1);

		this.catalog = catalog;
		this.alias = alias;
		this.masterTable = masterTable;
		this.foreignTable = foreignTable;
		this.masterSchema = masterSchema;
		this.foreignSchema = foreignSchema;
		this.columns = columns;
		this.ignored = false;
	}
	
	/**
	 * Pairs the two name lists by index, so foreignColumns needs at least as many entries as
	 * masterColumns. Positions count from 1. Catalog and alias are set to a single space, and
	 * schemas to empty strings, which hasMasterSchema and hasForeignSchema treat as absent.
	 */
	public TableRelation(int tableId, int keyId, String masterTable, String foreignTable, List masterColumns, List foreignColumns)
	{
		setIds(tableId, keyId);

		this.catalog = " ";
		this.alias = " ";
		this.masterTable = masterTable;
		this.foreignTable = foreignTable;
		this.masterSchema = "";
		this.foreignSchema = "";
		
		int cc = masterColumns.size();
		columns = new ArrayList(cc);
		
		for (int x=0; x < cc; x++)
		{
			ColumnMapping mapping = 
				new ColumnMapping(" ", " ", masterTable, (String)masterColumns.get(x), 
					foreignTable, (String)foreignColumns.get(x), "", "", x + 1); 

			columns.add(mapping);
		}
	}
	
	public void setTableId(int tableId)
	{
		this.tableId = tableId;
	}
	
	public void setKeyId(int keyId)
	{
		this.keyId = keyId;
	}
	
	public void setMasterTable(String masterTable)
	{
		this.masterTable = masterTable;
	}

	/**
	 * Splits at the last dot, so "sales.dbo.orders" gives schema "sales.dbo" and table "orders". A
	 * null name, a name with no dot, a leading dot such as ".orders" or a trailing dot such as
	 * "orders." is stored whole with a null schema.
	 */
	public void setQualifiedMasterTable(String masterTable)
	{
		if( masterTable == null || masterTable.indexOf('.') <= 0 ) {
			masterSchema = null;
			this.masterTable = masterTable;
			return;
		}

		int i = masterTable.lastIndexOf('.');
		if( i >= masterTable.length() - 1 ) {
			masterSchema = null;
			this.masterTable = masterTable;
			return;
		}

		masterSchema = masterTable.substring(0, i);
		this.masterTable = masterTable.substring(i + 1);
	}

	public void setForeignTable(String foreignTable)
	{
		this.foreignTable = foreignTable;
	}

	/**
	 * Uses the same split as setQualifiedMasterTable, applied to the foreign side.
	 */
	public void setQualifiedForeignTable(String foreignTable)
	{
		if( foreignTable == null || foreignTable.indexOf('.') <= 0 ) {
			foreignSchema = null;
			this.foreignTable = foreignTable;
			return;
		}

		int i = foreignTable.lastIndexOf('.');
		if( i >= foreignTable.length() - 1 ) {
			foreignSchema = null;
			this.foreignTable = foreignTable;
			return;
		}

		foreignSchema = foreignTable.substring(0, i);
		this.foreignTable = foreignTable.substring(i + 1);
	}

	public void setIds(int tableId, int keyId)
	{
		this.tableId = tableId;
		this.keyId = keyId;
	}
	
	public int getTableId()
	{
		return tableId;
	}
	
	public int getKeyId()
	{
		return keyId;
	}

	public void addColumn(ColumnMapping column)
	{
		if (columns == null) columns = new ArrayList();
		columns.add(column);
	}

	public String getCatalog()
	{
		return catalog;
	}
	
	public void setCatalog(String catalog)
	{
		this.catalog = catalog;
	}

	public String getAlias()
	{
		return alias;
	}
	
	public void setAlias(String alias)
	{
		this.alias = alias;
	}
	
	public List getColumns()
	{
		return columns;
	}
	
	/**
	 * Builds both texts on first use. A value set through a setter is returned as it was set, even
	 * if the columns differ.
	 */
	public String getMasterColumnsText()
	{
		if (!computed)
			buildColumnLists();

		return masterColumnsText;
	}
	
	public void setMasterColumnsText(String masterColumnsText)
	{
		this.masterColumnsText = masterColumnsText;
		computed = true;
	}

	public String getForeignColumnsText()
	{
		if (!computed)
			buildColumnLists();
		
		return foreignColumnsText;
	}
	
	public void setForeignColumnsText(String foreignColumnsText)
	{
		this.foreignColumnsText = foreignColumnsText;
		computed = true;
	}
	
	/**
	 * Example: mappings id→cust_id and region→reg give "id, region" and "cust_id, reg". An empty
	 * list gives empty strings. columns must be non-null.
	 */
	public void buildColumnLists()
	{
		computed = true;

		StringBuffer ml = new StringBuffer(columns.size() * 30);
		StringBuffer fl = new StringBuffer(columns.size() * 30);
		
		for (int x=0; x < columns.size(); x++)
		{
			ColumnMapping cm = (ColumnMapping)columns.get(x);
			
			if (x > 0)
			{
				ml.append(", ");
				fl.append(", ");
			}
			
			ml.append(cm.getColumn());
			fl.append(cm.getRefColumn());
		}
		
		masterColumnsText = ml.toString();
		foreignColumnsText = fl.toString();
	}
	
	public String getMasterTable()
	{
		return masterTable;
	}
	
	public String getForeignTable()
	{
		return foreignTable;
	}

	/**
	 * Returns the text for a display column: 0 is the alias, 1 the master table, 2 the master
	 * columns, 3 the foreign columns, and any other index an empty string. The master table is
	 * schema-qualified only when a non-null dialect supports schemas and both the schema and the
	 * table are set.
	 */
	public String getNameAt(int index, SqlDialect dialect)
	{
		if (index == 0)
			return getAlias();
		else if (index == 1)
			if( dialect != null && dialect.hasSchemaSupport() && masterSchema != null && masterTable != null )
				return masterSchema + "." + masterTable;
			else 
				return getMasterTable();
		else if (index == 2)
			return getMasterColumnsText();
		else if (index == 3)
			return getForeignColumnsText();
		else
			return "";
	}
	
	/**
	 * master=true selects master rows whose columns equal this row's ref-column values; false does
	 * the reverse. A null value makes the condition "1 = 0", which matches no row, because "=
	 * NULL" is never true. Strings go in single quotes with quotes doubled, and other values use
	 * toString. Example on PostgreSQL, where names are quoted: select * from "public"."orders"
	 * where "id" = 5. dialect must be non-null.
	 */
	public String buildSelectSql(DbContext rs, int nRow, boolean master, SqlDialect dialect)
	{
		StringBuffer query = new StringBuffer(60 * columns.size() + 30);
		String prefix = "";
		
		if (master)
		{
			query.append("select * from ");
			
			if (dialect.hasSchemaSupport() && masterSchema != null)
			{
				if( dialect.isPostgres() )
					query.append("\"").append(masterSchema).append("\".");
				else
					query.append(masterSchema).append(".");
			}
			
			if( dialect.isPostgres() )
				query.append("\"").append(masterTable).append("\" where ");
			else
				query.append(masterTable).append(" where ");
			
			// The prefix holds the text up to "where ", so a null value discards any conditions
			// already appended.
			prefix = query.toString();
			
			for (int x=0; x < columns.size(); x++)
			{
				if (x > 0) query.append(" and ");
				
				ColumnMapping cm = (ColumnMapping)columns.get(x);
				// Column names go through IdentifierQuoter, while the table and schema are
				// double-quoted here only for PostgreSQL.
				query.append(IdentifierQuoter.quoteIdentifier(cm.getColumn(), dialect)).append(" = ");
				
				// For a master query the value comes from the row's ref column. The foreign branch
				// below reads getColumn instead.
				Object val = rs.getValue(cm.getRefColumn(), nRow);
				if (val == null)
				{
					return new StringBuffer(prefix).append("1 = 0").toString();
				}
				
				if (val instanceof String)
					query.append("'").append(escapeQuote((String)val)).append("'");
				else
					query.append(val.toString());
			}
		}
		else
		{
			query.append("select * from ");
			
			if (dialect.hasSchemaSupport() && foreignSchema != null)
			{
				if( dialect.isPostgres() )
					query.append("\"").append(foreignSchema).append("\".");
				else
					query.append(foreignSchema).append(".");
			}
			
			if( dialect.isPostgres() )
				query.append("\"").append(foreignTable).append("\" where ");
			else
				query.append(foreignTable).append(" where ");
			
			prefix = query.toString();
			
			for (int x=0; x < columns.size(); x++)
			{
				if (x > 0) query.append(" and ");
				
				ColumnMapping cm = (ColumnMapping)columns.get(x);
				query.append(IdentifierQuoter.quoteIdentifier(cm.getRefColumn(), dialect)).append(" = ");
				
				Object val = rs.getValue(cm.getColumn(), nRow);
				if (val == null)
				{
					return new StringBuffer(prefix).append("1 = 0").toString();
				}
				
				if (val instanceof String)
					query.append("'").append(escapeQuote((String)val)).append("'");
				else
					query.append(val.toString());
			}
		}
		
		return query.toString();
	}
	
	/**
	 * Doubles each single quote, so "O'Brien" becomes "O''Brien". A value with no quote is
	 * returned unchanged.
	 */
	private String escapeQuote(String value)
	{
		if (value.indexOf("'") < 0)
			return value;
			
		StringBuffer buf = new StringBuffer(value.length() + 10);
		int last = 0;
		int aux = value.indexOf("'");
		
		while (aux > -1)
		{
			buf.append(value.substring(last, aux)).append("''");
			last = aux + 1;
			aux = value.indexOf("'", last);
		}
		
		// Appends the text after the last quote. A value that ends in a quote has nothing left to
		// append.
		if (last < value.length())
			buf.append(value.substring(last));
			
		return new String(buf);
	}
	
	public List getMasterColumnNames()
	{
		List names = new ArrayList(columns.size());
		
		for (int x=0; x < columns.size(); x++)
		{
			ColumnMapping cm = (ColumnMapping)columns.get(x);
			names.add(cm.getColumn());
		}
		
		return names;
	}
	
	public List getForeignColumnNames()
	{
		List names = new ArrayList(columns.size());
		
		for (int x=0; x < columns.size(); x++)
		{
			ColumnMapping cm = (ColumnMapping)columns.get(x);
			names.add(cm.getRefColumn());
		}
		
		return names;
	}
	
	/**
	 * Splits on commas and spaces and drops empty pieces, so "id, name,,code" gives [id, name,
	 * code]. names must be non-null.
	 */
	public static List splitNames(String names)
	{
		StringTokenizer st = new StringTokenizer(names, ", ");
		List list = new ArrayList();
		
		while (st.hasMoreTokens())
		{
			String tok = st.nextToken();
			
			if (tok != null && tok.length() >= 1)
			{
				list.add(tok.trim());
			}
		}
		
		return list;
	}
	
    public boolean isNullable() {
    	return nullable;
    }
    
    public void setNullable(boolean nullable) {
    	this.nullable = nullable;
    }
    
    public boolean isDeferred() {
    	return deferred;
    }
    
    public void setDeferred(boolean deferred) {
    	this.deferred = deferred;
    }
    
    /**
     * The new list holds the same ColumnMapping objects. Only the ids and the resolved flag are
     * carried over. Nullable, deferred, read-only, hidden, verified and ignored all start false in
     * the copy.
     */
    public TableRelation copy() {
    	ArrayList columnList = this.columns == null ? null : new ArrayList(this.columns);
    	TableRelation copy = new TableRelation(catalog, alias, masterTable, foreignTable, masterSchema, foreignSchema, columnList);
		copy.setIds(tableId, keyId);
		copy.setResolved(resolved);
		return copy;
    }

	/**
	 * Clearing computed makes the next text getter rebuild from the new list.
	 */
	public void setColumns(List columns)
	{
		this.columns = columns;
		computed = false;
	}
	
	public String getFirstMasterColumn()
	{
		if (columns == null || columns.isEmpty())
			return null;
		
		return((ColumnMapping)columns.get(0)).getColumn();
	}
	
	public String getFirstForeignColumn()
	{
		if (columns == null || columns.isEmpty())
			return null;
		
		return((ColumnMapping)columns.get(0)).getRefColumn();
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	public String getMasterSchema() {
		return masterSchema;
	}

	public void setMasterSchema(String masterSchema) {
		this.masterSchema = masterSchema;
	}

	/**
	 * An empty schema counts as absent here. getNameAt and buildSelectSql check only for null.
	 */
	public boolean hasMasterSchema() {
		return( masterSchema != null && masterSchema.length() > 0 );
	}
	
	public String getForeignSchema() {
		return foreignSchema;
	}

	public void setForeignSchema(String foreignSchema) {
		this.foreignSchema = foreignSchema;
	}

	public boolean hasForeignSchema() {
		return( foreignSchema != null && foreignSchema.length() > 0 );
	}
	
	public String getQualifiedMasterTable() {
		if( hasMasterSchema() ) {
			return masterSchema + "." + getMasterTable();
		} else {
			return getMasterTable();
		}
	}
	
	public String getQualifiedForeignTable() {
		if( hasForeignSchema() ) {
			return foreignSchema + "." + getForeignTable();
		} else {
			return getForeignTable();
		}
	}
	
	/**
	 * Returns null when there are no mappings. Each new mapping keeps the column, ref column and
	 * position of the old one. It takes the given table and schema names plus this relation's
	 * catalog and alias. The result's ids are -1.
	 */
	public TableRelation invert(String masterSch, String masterTab, String foreignSch, String foreignTab)
	{
		if( columns == null || columns.isEmpty())
			{ return null; }
			
		List mappings  = new ArrayList(columns.size());
		Iterator colList = columns.iterator();
		
		while( colList.hasNext() ) {
			ColumnMapping cm = (ColumnMapping)colList.next();
			ColumnMapping mapping = new ColumnMapping(
					catalog, alias,
					masterTab, cm.getColumn(), 
					foreignTab, cm.getRefColumn(),
					masterSch, foreignSch, 
					cm.getPosition());
			mappings.add(mapping);	
		}

		return new TableRelation(catalog, alias,
				masterTab, foreignTab,
				masterSch, foreignSch,
				mappings);
	}

	/**
	 * Table names must match ignoring case. Ids are compared only when checkTableIds is set.
	 * Schemas are compared only when checkSchemas is set and all four schemas are non-null. Both
	 * relations must have the same number of mappings, and each mapping here must have an
	 * isSameMapping partner in the other, in any order.
	 */
	public boolean isSameAs(TableRelation relation, boolean checkTableIds, boolean checkSchemas)
	{
		if( !( relation.getMasterTable().equalsIgnoreCase(getMasterTable())
			&&  relation.getForeignTable().equalsIgnoreCase(getForeignTable()) ))
			{ return false; }
			
		if( checkTableIds ) {
			if( relation.getTableId() != getTableId() || relation.getKeyId() != getKeyId() )
				{ return false; }
		}
		
		if( checkSchemas ) {
			if( relation.masterSchema != null && masterSchema != null 
				&& relation.foreignSchema != null && foreignSchema != null )
			{
				if( !( relation.masterSchema.equalsIgnoreCase(masterSchema) 
					&& relation.foreignSchema.equalsIgnoreCase(foreignSchema) ))
				{ 
					return false; 
				}
			}
		}
		
		List otherMembers = relation.getColumns();
		
		if( columns.size() != otherMembers.size() )
			{ return false; }
			
		for( int i = 0; i < columns.size(); i++ ) {
			ColumnMapping cm = (ColumnMapping)columns.get(i);
			boolean match = false;
			for( int j = 0; j < otherMembers.size(); j++ ) {
				if( cm.isSameMapping( (ColumnMapping)otherMembers.get(j) ) ) {
					match = true;
					break;
				}
			}
			
			if( !match )
				{ return false; }
		}
		
		return true;
	}
	
	/**
	 * Works like isSameAs with the sides swapped. This master table must equal the other's foreign
	 * table and the reverse. This tableId must equal the other's keyId and the reverse. Mappings
	 * are matched with isMirrorOf.
	 */
	public boolean isReverseOf(TableRelation relation, boolean checkTableIds, boolean checkSchemas)
	{
		if( !( relation.getMasterTable().equalsIgnoreCase(getForeignTable())
			&&  relation.getForeignTable().equalsIgnoreCase(getMasterTable()) ))
			{ return false; }
			
		if( checkTableIds ) {
			if( relation.getTableId() != getKeyId() || relation.getKeyId() != getTableId() )
				{ return false; }
		}
		
		if( checkSchemas ) {
			if( relation.masterSchema != null && masterSchema != null 
				&& relation.foreignSchema != null && foreignSchema != null )
			{
				if( !( relation.masterSchema.equalsIgnoreCase(foreignSchema) 
					&& relation.foreignSchema.equalsIgnoreCase(masterSchema) ))
				{ 
					return false; 
				}
			}
		}
		
		List otherMembers = relation.getColumns();
		
		if( columns.size() != otherMembers.size() )
			{ return false; }
			
		for( int i = 0; i < columns.size(); i++ ) {
			ColumnMapping cm = (ColumnMapping)columns.get(i);
			boolean match = false;
			for( int j = 0; j < otherMembers.size(); j++ ) {
				if( cm.isMirrorOf( (ColumnMapping)otherMembers.get(j) ) ) {
					match = true;
					break;
				}
			}
			
			if( !match )
				{ return false; }
		}
		
		return true;
	}
	
	/**
	 * MasterTablePage.fillDatabases reads this together with deferred to decide whether an
	 * unmatched connection is shown as "undefined".
	 */
	private boolean resolved = false;
	
	public void setResolved(boolean resolved) {
		this.resolved = resolved;
	}

	public boolean isResolved() {
		return resolved;
	}
	
	private boolean verified = false;
	
	public void setVerified(boolean verified) {
		this.verified = verified;
	}
	
	public boolean isVerified() {
		return verified;
	}
	
	public void setIgnored(boolean ignored) {
		this.ignored = ignored;
	}
	
	public boolean isIgnored() {
		return ignored;
	}
	
}

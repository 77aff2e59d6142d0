package com.prisavik.sqledge.helper;

/**
 * One column pair of a foreign key: the master (referenced) column and the foreign (referencing)
 * column, with their tables, schemas and catalog names, and the position of the pair in the key.
 * The getters carry the names their callers use: getSchema is the second name, getName the
 * foreign table, getComment and getDescription the master and foreign schemas.
 */
public class ColumnMapping
{
	private String catalog;
	private String refCatalog;
	private String table;
	private String column;
	private String refTable;
	private String refColumn;
	private String schema;
	private String refSchema;
	private int position;

	public ColumnMapping(String catalog, String refCatalog, String table, String column,
			String refTable, String refColumn, String schema, String refSchema, int position)
	{
		this.catalog = catalog;
		this.refCatalog = refCatalog;
		this.table = table;
		this.column = column;
		this.refTable = refTable;
		this.refColumn = refColumn;
		this.schema = schema;
		this.refSchema = refSchema;
		this.position = position;
	}

	public String getCatalog() { return catalog; }
	public String getSchema() { return refCatalog; }
	public String getTable() { return table; }
	public String getColumn() { return column; }
	public String getName() { return refTable; }
	public String getRefColumn() { return refColumn; }
	public String getComment() { return schema; }
	public String getDescription() { return refSchema; }
	public int getPosition() { return position; }

	/**
	 * Same master and foreign column, ignoring case.
	 */
	public boolean isSameMapping(ColumnMapping other)
	{
		return column.equalsIgnoreCase(other.column) && refColumn.equalsIgnoreCase(other.refColumn);
	}

	/**
	 * This master column is the other's foreign column and the other way round, ignoring case.
	 */
	public boolean isMirrorOf(ColumnMapping other)
	{
		return column.equalsIgnoreCase(other.refColumn) && refColumn.equalsIgnoreCase(other.column);
	}
}

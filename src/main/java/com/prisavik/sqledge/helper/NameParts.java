package com.prisavik.sqledge.helper;

/**
 * Holds the parts of a possibly qualified name. Each part is set once in the constructor and may
 * be null when absent.
 */
public class NameParts {

	private String catalog;   // catalog or NULL
	
	private String schema;    // schema or NULL
	
	private String table;     // table name or view name or NULL
	
	private String column;    // column name or NULL
	
	private String alias;     // alias for the table or NULL
	
	public NameParts(String catalog, String schema, String table, String column, String alias) {
		this.catalog = catalog;
		this.schema = schema;
		this.table = table;
		this.column = column;
		this.alias = alias;
	}
	
	public String getCatalog() {
		return catalog;
	}
	
	public String getSchema() {
		return schema;
	}
	
	public String getTable() {
		return table;
	}
	
	public String getColumn() {
		return column;
	}
	
	public String getAlias() {
		return alias;
	}
	
}

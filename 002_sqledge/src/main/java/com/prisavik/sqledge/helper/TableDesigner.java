/*
 * Holds the state for designing a new table. It keeps a TableInfo model pre-filled with blank rows
 * (100 columns, 60 indexes, 60 foreign keys), validates each section, and turns the filled rows
 * into a CREATE TABLE script plus ALTER TABLE and CREATE INDEX statements. Type names and their
 * positions come from the database's metadata adapter through loadColumns, and candidate table
 * names come from the connection's metadata. Filled rows are expected to sit together at the top,
 * and the remove methods keep each list the same size. generateScript caches its statements until
 * reset, and the validate methods share errorMessage, which getError returns.
 */
package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TableDesigner {
	private ConnectionInfo connection;
	private String name;
	private TableInfo tableModel = null;
	/**
	 * columnNames and columnTypes are parallel: entry i holds the name and the position of the
	 * same DataTypeInfo.
	 */
	private List columnNames = new ArrayList();
	private List columnTypes = new ArrayList();
	/**
	 * Array copy of columnNames that stays null until loadColumns succeeds; getColumnNames and
	 * getColumnName read it.
	 */
	private String[] columnNameArray = null;
	private boolean dirty =  false; 

	public TableDesigner(ConnectionInfo connection, String name) {
		this.connection = connection;
		this.name = name;
	}

	/**
	 * On any failure shows the message and returns false, leaving columnNameArray unset. A second
	 * call appends the same types again to both lists.
	 */
	public boolean loadColumns() {
		try {
			List list = MetadataProvider.getInstance().createAdapter(connection.getDatabaseType()).getDataTypes(connection);
			if(list != null) { 
				Iterator iterator = list.iterator();
				while(iterator.hasNext()) {
					DataTypeInfo type = (DataTypeInfo)iterator.next();
					columnNames.add(type.getName());
					columnTypes.add(new Integer(type.getPosition()));
				}
			}
		} catch(Exception e) {
			MessageHelper.showError(e.getLocalizedMessage());
			return false;
		}
		
		columnNameArray = (String[])columnNames.toArray(new String[0]);
		
		return true;
	}

	public String getDatabaseName() {
		return connection.getDatabaseName();
	}
	
	public String getName() {
		return name == null ? "" : name;
	}

	public boolean hasName() {
		return name != null ? true : false;
	}

	public String getTableName() {
		return getTableModel().getName();
	}
	
	public void setTableName(String value) {
		getTableModel().setName(value);
	}
	
	public void setColumns(ArrayList columns) {
		
	}

	/**
	 * Builds the model once, on the first call, with placeholder rows so that a fixed grid can be
	 * edited; a failed database type lookup leaves the type null.
	 */
	public TableInfo getTableModel() {
		if(tableModel == null) {
			//Prepare with dummy values.
			List columns = new ArrayList();
			for(int i = 0; i < 100; i++) {
				// Each placeholder has an empty name, which createCreateTable treats as the end of
				// the column list.
				columns.add(new ColumnDefinition("", "", -1, -1, true, "", Types.INTEGER, false));
			}
		
			DatabaseType2 type = null;
			try { type = connection.getDatabaseType(); }
			catch(Exception e) { }
			
			tableModel = new TableInfo(connection.getCatalog(), connection.getSchema(), "", "", columns, 1, type);
			
			//Prepare with dummy values.
			List list = tableModel.getIndexes();
			for(int i = 0; i < 60; i++) {
				IndexDefinition index = new IndexDefinition("", false, false, new ArrayList());
				index.setName("");
				list.add(index);
			}
			
			//Prepare with dummy values.
			List keys = new ArrayList();
			for(int i = 0; i < 60; i++) {
				ForeignKeyDefinition key = new ForeignKeyDefinition("", "", "", "", "", "", new ArrayList());
				key.setSourceColumnList("");
				key.setTargetColumnList("");
				keys.add(key);
			}
			tableModel.setForeignKeys(keys);
		}
		
		return tableModel;
	}

	public String[] getColumnNames() {
		return columnNameArray;
	}
	
	public Integer indexOfColumn(String name) {
		// An empty name maps to the first type when any are loaded, so "" gives 0; otherwise the
		// first case-insensitive match is returned, or -1.
		if(SqlUtil.isEmpty(name) && !columnNames.isEmpty()) return new Integer(0);
		
		for(int i = 0; i < columnNames.size(); i++) {
			if(name != null && name.equalsIgnoreCase((String)columnNames.get(i))) return new Integer(i);
		}
		
		return new Integer(-1);
	}
	
	public String getColumnName(int index) {
		if(index > -1 && index < columnNameArray.length) return columnNameArray[index];
		
		return "";
	}
	
	/**
	 * Reads tableModel directly, so getTableModel must have run first. The removed row is replaced
	 * by a blank one at the end, so later rows shift up and the size stays the same.
	 */
	public void removeColumn(int index) {
		List columns = tableModel.getColumns();
		if(columns == null) return;
		
		if(index >= 0 && index < columns.size()) {
			columns.remove(index);
			columns.add(new ColumnDefinition("", "", -1, -1, true, "", Types.INTEGER, false));
		}
	}
	
	public int getColumnType(int index) {
		if(index > -1 && index < columnTypes.size()) return ((Integer)columnTypes.get(index)).intValue();
		
		return -1;
	}
	
	private String errorMessage = null;
	
	/**
	 * Counts the marked rows, then requires them to be the first rows: with marked rows at 0, 1
	 * and 5, the count is 3 and row 2 fails. Returns the failing row, 0 when nothing is marked, or
	 * -1 when all pass, with errorMessage describing the failure.
	 */
	public int validateColumns() {
		errorMessage = null;
		
		//Check the number of columns.
		List columns = getTableModel().getColumns();
		
		int biggerRow = 0, row = 0;
		for(row = 0; row < columns.size(); row++) {
			if(((ColumnDefinition)columns.get(row)).isMarked()) biggerRow++;
		}
		if(biggerRow < 1) {
			errorMessage = "Please enter the column information.";
			return 0;
		}		
		
		//Check the columns one by one.
		for(row = 0; row < biggerRow; row++) {
			ColumnDefinition column = (ColumnDefinition)columns.get(row);
			
			if(!column.isMarked()) {
				errorMessage = "Please enter the column information.";
				return row; //The break row
			}
			if(SqlUtil.isEmpty(column.getName())) {
				errorMessage = "Please enter the column name.";
				return row;
			}
			if(SqlUtil.isEmpty(column.getTypeName())) {
				errorMessage = "Please enter the column type.";
				return row;
			}
			// A size is required only for text types.
			if(column.isTextType()) {
				if(column.getSize() < 1) {
					errorMessage = "Please enter the column size.";
					return row;
				}
			}
		}
		
		return -1;
	}
	
	public String getError() {
		return errorMessage;
	}

	/**
	 * Modified rows with no name, no columns and neither flag are reset to unmodified, so they
	 * neither count nor fail. A second primary index returns its position at once, whether or not
	 * it is modified. The remaining count must then fill the first rows, as in validateColumns,
	 * and -1 with a null message means nothing failed.
	 */
	public int validateIndexes() {
		errorMessage = null;
		
		List indexes = getTableModel().getIndexes();
		int biggerRow = 0, row = 0;
		boolean found = false; //primary key found?
		
		for(int i = 0; i < indexes.size(); i++) {
			IndexDefinition index = (IndexDefinition)indexes.get(i);
			if(index.isModified()) {
				if(SqlUtil.isEmpty(index.getName()) && 
						SqlUtil.isEmpty(index.getColumnList()) && 
						!index.isPrimary() && !index.isUnique()) {
					//Modified but not useful.
					index.setModified(false);
				} else {
					biggerRow++;
				}
			}
			
			if(index.isPrimary()) {
				if(found) {
					errorMessage = "There should be only one primary key constraint.";
					return i;
				}
				found = true;
			}
		}
		if(biggerRow < 1) {
			return -1;
		}	
		
		for(row = 0; row < biggerRow; row++) {
			IndexDefinition index = (IndexDefinition)indexes.get(row);
			
			if(!index.isModified()) {
				errorMessage = "Please enter the index information.";
				return row;
			}
			if(SqlUtil.isEmpty(index.getName())) {
				errorMessage = "Please enter the index name.";
				return row;
			}
			if(SqlUtil.isEmpty(index.getColumnList())) {
				errorMessage = "Please enter the index columns.";
				return row;
			}
		}
		
		return -1;
	}
	
	/**
	 * Like removeColumn, this needs getTableModel to have run first and keeps the list size by
	 * appending a blank index.
	 */
	public void removeIndex(int index) {
		List indexes = tableModel.getIndexes();
		if(indexes == null) return;
		
		if(index >= 0 && index < indexes.size()) {
			indexes.remove(index);
			IndexDefinition newIndex = new IndexDefinition("", false, false, new ArrayList());
			newIndex.setName("");
			indexes.add(newIndex);
		}
	}

	private int selectedIndex = -1;
	
	public void setSelectedIndex(int value) {
		selectedIndex = value;
	}
	
	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	/**
	 * Stops at the first unmarked column, following the contiguous-rows rule, and skips BLOB,
	 * LONGVARBINARY, BINARY, CLOB and LONGVARCHAR columns.
	 */
	public List getDataColumnNames() {
		List list = new ArrayList();
		Iterator iterator = getTableModel().getColumns().iterator();
		while(iterator.hasNext()) {
			ColumnDefinition column = (ColumnDefinition)iterator.next();
			if(!column.isMarked()) break;
			
			if(column.getJdbcType() == Types.BLOB || 
					column.getJdbcType() == Types.LONGVARBINARY ||
					column.getJdbcType() == Types.BINARY|| 
					column.getJdbcType() == Types.CLOB ||
					column.getJdbcType() == Types.LONGVARCHAR) continue;
			
			list.add(column.getName());
		}
		
		return list;
	}

	public DatabaseType2 getDatabaseDialect() {
		DatabaseType2 type = null;
		try { type = connection.getDatabaseType(); }
		catch(Exception e) { }
		
		return type;
	}
	
	private String[] tableNameArray = null;
	
	/**
	 * Built once and cached: the names from the metadata's getTables(1), followed by this table's
	 * current name. Metadata errors are ignored, which leaves only that name, and later renames
	 * are not reflected.
	 */
	public String[] getTableNames() {
		if(tableNameArray == null) {
			List list = new ArrayList();
	        try {
            	List tables = connection.getMetadata(name).getTables(1);
            	if(tables != null) {
            		for(int i = 0; i < tables.size(); i++) {
            			list.add(((TableInfo)tables.get(i)).getName());
            		}
            	}
				
	        } catch(Exception e) {
	        }
	        
	        list.add(getTableName());
	        
	        tableNameArray = (String[])list.toArray(new String[0]);
		}
		
		return tableNameArray;
	}
	
	/**
	 * Requires getTableNames to have been called first; names are matched ignoring case.
	 */
	public Integer indexOfTableName(String name) {
		for(int i = 0; i < tableNameArray.length; i++) {
			if(tableNameArray[i].equalsIgnoreCase(name)) return new Integer(i);
		}
		
		return new Integer(-1);
	}
	
	public String getTableNameAt(int index) {
		if(index > -1 && index < tableNameArray.length) return tableNameArray[index];
		
		return "";
	}
	
	public void removeForeignKey(int index) {
		List keys = tableModel.getForeignKeys();
		if(keys == null) return;
		
		if(index >= 0 && index < keys.size()) {
			keys.remove(index);
			
			ForeignKeyDefinition newKey = new ForeignKeyDefinition("", "", "", "", "", "", new ArrayList());
			newKey.setSourceColumnList("");
			newKey.setTargetColumnList("");
			keys.add(newKey);
		}
	}

	/**
	 * Follows the pattern of validateIndexes using the copied flag: blank copied rows are reset,
	 * the rest are counted and must fill the first rows. The target catalog counts as content here
	 * and becomes the constraint name in createForeignKeys.
	 */
	public int validateForeignKeys() {
		errorMessage = null;
		
		List keys = getTableModel().getForeignKeys();
		int biggerRow = 0, row = 0;
		
		for(int i = 0; i < keys.size(); i++) {
			ForeignKeyDefinition key = (ForeignKeyDefinition)keys.get(i);
			if(key.isCopied()) {
				if(SqlUtil.isEmpty(key.getTargetCatalog()) && 
						SqlUtil.isEmpty(key.getSourceTable()) && 
						SqlUtil.isEmpty(key.getSourceColumnList()) && 
						SqlUtil.isEmpty(key.getTargetColumnList())) {
					//Copied but not useful.
					key.setCopied(false);
				} else {
					biggerRow++;
				}
			}
		}
		if(biggerRow < 1) {
			return -1;
		}	
		
		for(row = 0; row < biggerRow; row++) {
			ForeignKeyDefinition key = (ForeignKeyDefinition)keys.get(row);
			
			if(!key.isCopied()) {
				errorMessage = "Please enter the foreign key information.";
				return row;
			}
			if(SqlUtil.isEmpty(key.getSourceTable())) {
				errorMessage = "Please enter the primary table.";
				return row;
			}
			if(SqlUtil.isEmpty(key.getSourceColumnList())) {
				errorMessage = "Please enter the primary columns.";
				return row;
			}
			if(SqlUtil.isEmpty(key.getTargetColumnList())) {
				errorMessage = "Please enter the foreign key columns.";
				return row;
			}
		}
		
		return -1;
	}
	
	private int selectedForeignKey = -1;
	
	public void setSelectedForeignKey(int value) {
		selectedForeignKey = value;
	}
	
	public int getSelectedForeignKey() {
		return selectedForeignKey;
	}

	public ConnectionInfo getConnection() {
		return connection;
	}
	
	
	private String createTableSql = null;
	private String primaryKeySql = null;
	private List indexSql = new ArrayList();
	private List foreignKeySql = new ArrayList();
	
	/**
	 * Statements are built only while createTableSql is null, so later calls reuse them until
	 * reset. The parts are joined with ";" and a blank line and have no trailing semicolon: a
	 * table with one index gives the CREATE TABLE text, ";\n\n", then the CREATE INDEX text.
	 */
	public synchronized String generateScript() throws Exception { 
		if(createTableSql == null) {
			createCreateTable();
			createPrimaryKey();
			createIndexes();
			createForeignKeys();
		}
		
		StringBuffer buffer = new StringBuffer();
		buffer.append(createTableSql);
		if(primaryKeySql != null) {
			buffer.append(";\n\n");
			buffer.append(primaryKeySql);
		}

		for(int i = 0; i < indexSql.size(); i++) {
			buffer.append(";\n\n");
			buffer.append((String)indexSql.get(i));
		}

		for(int i = 0; i < foreignKeySql.size(); i++) {
			buffer.append(";\n\n");
			buffer.append((String)foreignKeySql.get(i));
		}
		
		return buffer.toString();
	}
	
	/**
	 * Default values of these character types are written as quoted literals.
	 */
	private boolean needsQuotes(int jdbcType) {
		return (jdbcType == Types.CHAR || jdbcType == Types.VARCHAR || 
				jdbcType == Types.LONGVARCHAR || jdbcType == Types.CLOB);
	}
	
	private String quoteName(String name) throws Exception {
		// Qualifies the table name with getName(), which is "" when no name was given.
		return IdentifierQuoter.quoteQualifiedName(getName(), name, connection.getDatabaseType());
	}

	private void createCreateTable() throws Exception {
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE ");
		buffer.append(quoteName(getTableName())).append(" (\n");
		
		DatabaseType2 type = connection.getDatabaseType();
		List columns = getTableModel().getColumns();
		
		for(int j = 0; j < columns.size(); j++) {
			ColumnDefinition column = (ColumnDefinition)columns.get(j);
			String name = column.getName();
			// The first empty name ends the list, so the blank placeholder rows are left out.
			if(SqlUtil.isEmpty(name)) break;
			
			if(j > 0) buffer.append(",\n");
			
			buffer.append("  ").append(IdentifierQuoter.quoteColumnName(name, type)).append(" ");
			
			buffer.append(column.getTypeName());
			// A size of 10 with scale 2 gives "(10, 2)"; a scale is dropped when the size is not
			// positive.
			if(column.getSize() > 0) {
				buffer.append("(").append(column.getSize());
				
				if(column.getScale() > 0) {
					buffer.append(", ").append(column.getScale());
				}
				
				buffer.append(")");
			}
			
			// The comment text is appended as entered, right after the type.
			if(column.hasComment()) buffer.append(" ").append(column.getComment());
			
			String defaultValue = column.getDefaultValue();
			if(!SqlUtil.isEmpty(defaultValue)) {
				buffer.append(" default ");
				if(needsQuotes(column.getJdbcType())) {
					// Character defaults are wrapped in single quotes after SqlUtil.escapeQuotes;
					// other defaults are written as entered.
					buffer.append("'").append(SqlUtil.escapeQuotes(defaultValue)).append("'");
				} else {
					buffer.append(defaultValue);
				}
			}
			
			if(!column.isNullable()) buffer.append(" not null"); 
			else if(type.isOracle() || type.isSqlAnywhere()) buffer.append(" null");
		}
		
		buffer.append(")");
		
		createTableSql = buffer.toString();
	}

	/**
	 * Splits on commas and quotes each token without trimming it, so "a, b" passes " b" with its
	 * leading space to quoteColumnName; an empty input is returned unchanged.
	 */
	private String quoteNameList(String names, DatabaseType2 type) {
		if(SqlUtil.isEmpty(names)) return names;
		
		StringBuffer buffer = new StringBuffer();
		StringTokenizer tokenizer = new StringTokenizer(names, ",");
		boolean hasNext = false;
		while(tokenizer.hasMoreTokens()) {
			if(hasNext) buffer.append(",");
			
			String name = tokenizer.nextToken();
			buffer.append(IdentifierQuoter.quoteColumnName(name, type));
			hasNext = true;
		}
		
		return buffer.toString();
	}

	private void createPrimaryKey() throws Exception {
		primaryKeySql = null;
		DatabaseType2 type = connection.getDatabaseType();
		
		List indexes = getTableModel().getIndexes();
		for(int i = 0; i < indexes.size(); i++) {
			IndexDefinition index = (IndexDefinition)indexes.get(i);
			// Unnamed indexes are skipped, so a primary key appears in the script only if it has a
			// name, and only the first such index is used.
			if(SqlUtil.isEmpty(index.getName())) continue;
			
			if(index.isPrimary()) {
				StringBuffer buffer= new StringBuffer();
				buffer.append("ALTER TABLE ").append(quoteName(getTableName())).append(" ADD ");
				
				if(!SqlUtil.isEmpty(index.getName())) {
					buffer.append("CONSTRAINT ").append(IdentifierQuoter.quoteConstraintName(index.getName(), type)).append(" ");
				}
				
				buffer.append("PRIMARY KEY (").append(quoteNameList(index.getColumnList(), type)).append(")");
				
				primaryKeySql = buffer.toString();
				
				break;
			}
		}
	}

	private void createIndexes() throws Exception {
		indexSql.clear();
		DatabaseType2 type = connection.getDatabaseType();
		
		List indexes = getTableModel().getIndexes();
		for(int i = 0; i < indexes.size(); i++) {
			IndexDefinition index = (IndexDefinition)indexes.get(i);
			// Primary indexes are written by createPrimaryKey instead.
			if(SqlUtil.isEmpty(index.getName()) || index.isPrimary()) continue;
			
			StringBuffer buffer = new StringBuffer();
			buffer.append("CREATE ");
			if(index.isUnique()) buffer.append("UNIQUE ");
			
			buffer.append("INDEX ").append(IdentifierQuoter.quoteConstraintName(index.getName(), type)).append(" ON ");
			buffer.append(quoteName(getTableName())).append(" (").append(quoteNameList(index.getColumnList(), type)).append(")");
				
			indexSql.add(buffer.toString());
		}
	}

	private void createForeignKeys() throws Exception {
		foreignKeySql.clear();
		DatabaseType2 type = connection.getDatabaseType();
		
		List keys = getTableModel().getForeignKeys();
		for(int i = 0; i < keys.size(); i++) {
			ForeignKeyDefinition key = (ForeignKeyDefinition)keys.get(i);
			// Rows without a referenced (source) table are skipped.
			if(SqlUtil.isEmpty(key.getSourceTable())) continue;
				
			StringBuffer buffer= new StringBuffer();
			buffer.append("ALTER TABLE ").append(quoteName(getTableName())).append(" \n");
			buffer.append("  ADD ");
			
			if(!SqlUtil.isEmpty(key.getTargetCatalog())) {
				buffer.append("CONSTRAINT ").append(IdentifierQuoter.quoteConstraintName(key.getTargetCatalog(), type)).append(" ");
			}
			
			// Target columns are the local key columns and source columns those of the referenced
			// table, matching the "foreign key columns" and "primary columns" messages in
			// validateForeignKeys.
			buffer.append("FOREIGN KEY (").append(quoteNameList(key.getTargetColumnList(), type)).append(") \n");
			buffer.append("  REFERENCES ").append(quoteName(key.getSourceTable())).append(" (").append(quoteNameList(key.getSourceColumnList(), type)).append(")");
			
			foreignKeySql.add(buffer.toString());
		}
	}

	public synchronized String getCreateTableSql() {
		return createTableSql;
	}
	
	public synchronized String getPrimaryKeySql() {
		return primaryKeySql;
	}
	
	/**
	 * Returns the cached list itself, which reset clears.
	 */
	public synchronized List getIndexSql() {
		return indexSql;
	}
	
	public synchronized List getForeignKeySql() {
		return foreignKeySql;
	}
	
	public synchronized void reset() {
		createTableSql = null;
		primaryKeySql = null;
		indexSql.clear();
		foreignKeySql.clear();
	}

	/**
	 * The flag is only stored and returned here.
	 */
	public void setDirty(boolean isDirty) {
		dirty = isDirty;
	}
	
	public boolean isDirty() {
		return dirty;
	}
}

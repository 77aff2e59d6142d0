/*
 * Backs a table designer for one database connection. It caches an existing table's column names
 * and type codes, keeps an editable table model with fixed grids of column, index and foreign key
 * rows, validates those grids, and turns them into DDL. getTableModel builds the model lazily and
 * must run before the remove*Row methods, and getTableNames must run before indexOfTable or
 * getTableNameAt. Each validate method returns the first bad row (or -1) and sets the text read by
 * getErrorMessage. generateScript builds and caches the SQL until reset clears it.
 */
package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

public class TableSchema {

	private DatabaseConnection database;
	private String tableName;
	private DbObject tableModel = null;
	private List columnNames = new ArrayList();
	private List columnTypes = new ArrayList();
	private String[] columnNameArray = null;
	private boolean modified = false;


	public TableSchema(DatabaseConnection database, String tableName) {
		this.database = database;
		this.tableName = tableName;
	}

	/**
	 * Appends one name and one Integer per entry returned by the dialect's getRelationships,
	 * taking the type from getPosition, so both lists stay index-aligned. On any exception the
	 * error is logged, false is returned and the name array is left unset.
	 */
	public boolean loadColumns() {
		try {
			List columnInfos = DialectResolver.getInstance().getDialect(database.getServerInfo()).getRelationships(database);
			if (columnInfos != null) {
				for (Iterator i = columnInfos.iterator(); i.hasNext();) {
					DataTypeInfo column = (DataTypeInfo) i.next();
					columnNames.add(column.getName());
					columnTypes.add(new Integer(column.getPosition()));
				}
			}
		} catch (Exception exc) {
			ErrorReporter.logError(exc.getLocalizedMessage());
			return false;
		}
		// This array is a snapshot used by getColumnNames and getColumnName, so later changes to
		// the list are not reflected in it.
		columnNameArray = (String[]) columnNames.toArray(new String[0]);
		return true;
	}
	
	public String getDatabaseName() {
		return database.getConnectionName();
	}
	
	public String getTableName() {
		// A null table name reads as an empty string here, while hasTableName exposes the null.
		return tableName == null ? "" : tableName;
	}
	
	public boolean hasTableName() {
		if (tableName != null) {
			return true;
		}
		return false; 
	}
	
	public String getModelName() {
		return getTableModel().getName();
	}
	
	public void setModelName(String modelName) {
		getTableModel().setName(modelName);
	}

	public void setRowList (ArrayList rowList) {
	}
	
	public DbObject getTableModel() {
		// Lazily builds a model pre-filled with empty column, index and foreign key rows
		if (tableModel == null) {
			List columnInfo = new ArrayList();
			// The 100 blank column rows give the editor a fixed grid. The remove*Row methods keep
			// that size by appending a fresh blank row.
			for (int i = 0; i < 100; i++) {
				columnInfo.add(new ColumnDefinition("","",-1,-1,true,"",4,false));
			}
			SqlDialect dialect = null;
			// A failure to get the dialect is tolerated here, and the model is then built with a
			// null dialect.
			try {
				dialect = database.getServerInfo();
			} catch (Exception exc) {
				// ignore
			}
			tableModel = new DbObject(
				database.getConnectionId(),
				database.getDatabaseName(), 
				"", 
				"", 
				columnInfo, 
				1, 
				dialect);
			// Index rows are added to the list the model returns, so this relies on getAllElements
			// handing back the model's own list.
			List indexInfo = tableModel.getAllElements();
			for (int i = 0; i < 60; i++) {
				DbIndex index = new DbIndex("",false,false,new ArrayList());
				index.setColumnText("");
				indexInfo.add(index);
			}
			List keyInfo = new ArrayList();
			for (int i = 0; i < 60; i++) {
				TableRelation relation = new TableRelation("","","","","","",new ArrayList());
				relation.setMasterColumnsText(""); 
				relation.setForeignColumnsText("");
				keyInfo.add(relation);
			}
			
			tableModel.setIncoming(keyInfo);
		}
		return tableModel;
	}
	
	public String[] getColumnNames() {
		return columnNameArray;
	}

	public Integer indexOfColumn(String columnName) {
		// An empty name maps to the first column when any columns are loaded. Otherwise matching
		// is case-insensitive, so "ID" finds "id", and -1 means not found.
		if (SqlStrings.isEmpty(columnName) && !columnNames.isEmpty()) {
			return new Integer(0);
		}
		for (int i = 0; i < columnNames.size(); i++) {
			if (columnName != null && columnName.equalsIgnoreCase((String) columnNames.get(i))) {
				return new Integer(i);
			}
		}
		return new Integer(-1);
	}
	
	public String getColumnName(int index) {
		if (index > -1 && index < columnNameArray.length) {
			return columnNameArray[index];
		}
		return "";
	}
	
	/**
	 * Reads the tableModel field directly, so getTableModel must have run first. Removing row 3 of
	 * 100 shifts the later rows up and appends a blank row, keeping 100 rows.
	 */
	public void removeColumnRow(int row) {
		List columnInfo = tableModel.getItems();
		if (columnInfo == null || row < 0 || row >= columnInfo.size()) {
			return;
		}
		columnInfo.remove(row);
		columnInfo.add(new ColumnDefinition("", "", -1, -1, true, "", 4, false));
	}

	public int getColumnType(int index) {
		if (index > -1 && index < columnTypes.size()) {
			return ((Integer) columnTypes.get(index)).intValue();
		}
		return -1;
	}

	private String errorMessage = null;
	
	/**
	 * Returns -1 when the grid is valid. Otherwise it returns the row to focus and sets
	 * getErrorMessage, and a result of 0 with a message means no row is marked at all.
	 */
	public int validateColumns() {
		errorMessage = null;
		int rv = -1;
		List columnInfo = getTableModel().getItems();
		int rowCount = 0;
		for (int i = 0; i < columnInfo.size(); i++) {
			ColumnDefinition column = (ColumnDefinition) columnInfo.get(i);
			if (column.isMarked()) {
				rowCount++;
			}
		}
		if (rowCount < 1) {
			errorMessage = "Please enter the column information.";
			return 0;
			
		}
		// Marked rows must fill the top of the grid. With rows 0 and 2 marked, rowCount is 2 and
		// the unmarked row 1 is reported.
		for (int i = 0; i < rowCount; i++) {
			ColumnDefinition column = (ColumnDefinition) columnInfo.get(i);
			if (!column.isMarked()) {
				errorMessage = "Please enter the column information.";
				return i;
			}
			if (SqlStrings.isEmpty(column.getName())) {
				errorMessage = "Please enter the column name.";
				return i;
			}
			if (SqlStrings.isEmpty(column.getTypeName())) {
				errorMessage = "Please enter the column type.";
				return i;
			}
			// A size is required only for columns whose isTextType is true.
			if(column.isTextType() && column.getSize()<1){
				errorMessage = "Please enter the column size.";
				return i;
			}
		}
		
		return rv;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}

	public int validateIndexes() {
		errorMessage = null;
		int rv = -1;
		List indexInfo = getTableModel().getAllElements();
		int rowCount = 0;
		int primaryIndex = -1;
		// In this first pass, changed rows that turn out fully blank lose their changed flag and
		// are not counted. A second primary key row is reported at its own index.
		for (int i = 0; i < indexInfo.size(); i++) {
			DbIndex index = (DbIndex) indexInfo.get(i);
			if (index.isChanged()) {
				if (SqlStrings.isEmpty(index.getName()) &&
					SqlStrings.isEmpty(index.getColumnText()) &&
					!index.isPrimaryKey() &&
					!index.isUnique()) {

					index.setChanged(false);
				} else {
					rowCount++;
				}
			}
			if (index.isPrimaryKey()) {
				if (primaryIndex == -1) {
					primaryIndex = i;
				} else {
					errorMessage = "There should be only one primary key constraint.";
					return i;
				}
			}
		}
		// With no entered index rows, the grid is valid and -1 is returned.
		if (rowCount < 1) {
			return rv;
		}
		
		// As with columns, entered rows must be contiguous from row 0, and each needs a name and
		// column text.
		for (int i = 0; i < rowCount; i++) {
			DbIndex index = (DbIndex) indexInfo.get(i);
			if (!index.isChanged()) {
				errorMessage = "Please enter the index information.";
				return i;
			}
			if (SqlStrings.isEmpty(index.getName())) {
				errorMessage = "Please enter the index name.";
				return i;
			}
			if (SqlStrings.isEmpty(index.getColumnText())) {
				errorMessage = "Please enter the index columns.";
				return i;
			}
		}
		
		return rv;
	}
	
	public void removeIndexRow(int row) {
		List indexInfo = tableModel.getAllElements();
		if (indexInfo == null || row < 0 || row >= indexInfo.size()) {
			return;
		}
		indexInfo.remove(row);
		
		DbIndex index2 = new DbIndex("", false, false, new ArrayList());
		index2.setColumnText("");
		indexInfo.add(index2);
	}

	private int selectedIndex = -1;

	public void setSelectedIndex(int i) {
		selectedIndex = i;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Stops at the first unmarked row and leaves out CLOB, BLOB, BINARY, LONGVARCHAR and
	 * LONGVARBINARY columns.
	 */
	public List getDataColumnNames() {
		List rv = new ArrayList();
		List columnInfo = getTableModel().getItems();
		for (Iterator it = columnInfo.iterator(); it.hasNext();) {
			ColumnDefinition column = (ColumnDefinition) it.next();
			if (!column.isMarked()) {
				break;
			}
			int t = column.getJdbcType();
			if (t == Types.CLOB || t == Types.BLOB || t == Types.BINARY ||
					t == Types.LONGVARCHAR || t == Types.LONGVARBINARY) {
				continue;
			}
			rv.add(column.getName());
		}
		return rv;
	}

	/**
	 * Returns null instead of passing on a failure to obtain the dialect.
	 */
	public SqlDialect getConnection() {
		try {
			return database.getServerInfo();
		} catch (Exception exc) {
			return null;
		}
	}
	
	private String[] tableNameArray = null;
	/**
	 * Built once and cached. It holds the names of the objects from the schema cache's getItems(1)
	 * list, then the model's own name last. Errors reading the cache are ignored, which leaves
	 * just the model name.
	 */
	public String[] getTableNames() {
		if (tableNameArray == null) {
			List tableNames = new ArrayList();
			try {
				List tables = database.getSchemaCache(tableName).getItems(1);
				if (tables != null) {
					for (int i = 0; i < tables.size(); i++) {
						tableNames.add(
							((DbObject) tables.get(i)).getName());
					}
				}
			} catch (Exception exc) {
				// ignore
			}
			tableNames.add(getModelName());
			tableNameArray = (String[]) tableNames.toArray(new String[0]);
		}
		return tableNameArray;
	}

	/**
	 * Reads the cached array, so getTableNames must have been called first. Matching is
	 * case-insensitive.
	 */
	public Integer indexOfTable(String tableName) {
		for (int i = 0; i < tableNameArray.length; i++) {
			if (tableNameArray[i].equalsIgnoreCase(tableName)) {
				return new Integer(i);
			}
		}
		return new Integer(-1);
	}
	
	public String getTableNameAt(int index) {
		if (index > -1 && index < tableNameArray.length) {
			return tableNameArray[index];
		}
		return "";
	}
	
	/**
	 * Follows the same rules as removeColumnRow: tableModel must already exist, and the list keeps
	 * its size by appending a blank relation.
	 */
	public void removeForeignKeyRow(int row) {
		List keyInfo = tableModel.getIncoming();
		if (keyInfo == null || row < 0 || row >= keyInfo.size()) {
			return;
		}
		keyInfo.remove(row);
		
		TableRelation key2 = new TableRelation("","","","","","",new ArrayList());
		key2.setMasterColumnsText("");
		key2.setForeignColumnsText("");
		keyInfo.add(key2);
	}
	
	public int validateForeignKeys() {
		errorMessage = null;
		int rv = -1;
		List keyInfo = getTableModel().getIncoming();
		int rowCount = 0;
		// Rows flagged by isIgnored whose alias, master table and both column texts are blank get
		// the flag cleared and are not counted. Every other flagged row counts as entered.
		for (int i = 0; i < keyInfo.size(); i++) {
			TableRelation key = (TableRelation) keyInfo.get(i);
			if (key.isIgnored()) {
				if (SqlStrings.isEmpty(key.getAlias()) &&
					SqlStrings.isEmpty(key.getMasterTable()) &&
					SqlStrings.isEmpty(key.getMasterColumnsText()) &&
					SqlStrings.isEmpty(key.getForeignColumnsText())) {

					key.setIgnored(false);
				} else {
					rowCount++;
				}
			}
		}

		if (rowCount < 1) {
			return rv;
		}

		// Entered rows must be contiguous from row 0 and need a master table and both column
		// lists. The alias stays optional.
		for (int i = 0; i < rowCount; i++) {
			TableRelation key = (TableRelation) keyInfo.get(i);
			if (!key.isIgnored()) {
				errorMessage = "Please enter the foreign key information.";
				return i;
			}
			if (SqlStrings.isEmpty(key.getMasterTable())) {
				errorMessage = "Please enter the primary table.";
				return i;
			}
			if (SqlStrings.isEmpty(key.getMasterColumnsText())) {
				errorMessage = "Please enter the primary columns.";
				return i;
			}
			if (SqlStrings.isEmpty(key.getForeignColumnsText())) {
				errorMessage = "Please enter the foreign key columns.";
				return i;
			}
		}
		
		return rv;
	}
	
	
	private int errorIndex = -1;
	
	public void setErrorIndex(int i) {
		errorIndex = i;
	}
	
	public int getErrorIndex() {
		return errorIndex;
	}

	public DatabaseConnection getDatabase() {
		return database;
	}
	
	private String createTableSql = null;
	private String alterTableSql = null;
	private List createIndexSqls = new ArrayList();
	private List foreignKeySqls = new ArrayList();

	/**
	 * Builds the statements only when none are cached. On failure createTableSql is cleared so the
	 * next call rebuilds. Call reset after editing the model to regenerate.
	 */
	public synchronized String generateScript() throws Exception {
		if (createTableSql == null) {
			try {
				buildCreateTable();
				buildPrimaryKey();
				buildIndexes();
				buildForeignKeys();
			} catch (Exception exc) {
				createTableSql = null;
				throw exc;
			}
		}
		
		// Joins the pieces with ";\n\n" in this order: CREATE TABLE, the primary key ALTER, each
		// CREATE INDEX, then each foreign key ALTER. With one index and nothing else, the result
		// is the CREATE TABLE text, a separator, then the CREATE INDEX text.
		StringBuffer rv = new StringBuffer();
		rv.append(createTableSql);
		if (alterTableSql != null) {
			rv.append(";\n\n");
			rv.append(alterTableSql);
		}
		for (int i = 0; i < createIndexSqls.size(); i++) {
			rv.append(";\n\n");
			rv.append((String) createIndexSqls.get(i));
		}
		for (int i = 0; i < foreignKeySqls.size(); i++) {
			rv.append(";\n\n");
			rv.append((String) foreignKeySqls.get(i));
		}

		return rv.toString();
	}
	
	/**
	 * Uses the same type set as SqlTypeUtil.isStringType and decides whether a default value is
	 * written as a quoted literal.
	 */
	private boolean needsQuotes(int sqlType) {
		switch(sqlType) {
			case java.sql.Types.CHAR :
			case java.sql.Types.VARCHAR :
			case java.sql.Types.LONGVARCHAR :
			case java.sql.Types.CLOB :
				return true;
		}
		return false;
	}
	
	private String quoteName(String unquotedName) throws Exception {
		// Qualifies names with this schema's table name (empty when unset) using the current
		// dialect.
		return IdentifierQuoter.qualifiedName(getTableName(), unquotedName, database.getServerInfo());
	}

	private void buildCreateTable() throws Exception {
		StringBuffer rv = new StringBuffer();
		rv.append("CREATE TABLE ");
		rv.append(quoteName(getModelName()));
		rv.append(" (\n");
		
		SqlDialect dialect = database.getServerInfo();
		List columnInfo = getTableModel().getItems();
		for (int i = 0; i < columnInfo.size(); i++) {
			ColumnDefinition column = (ColumnDefinition) columnInfo.get(i);
			String columnName = column.getName();
			// Column rows end at the first blank name, and no rows below it are emitted.
			if (SqlStrings.isEmpty(columnName)) {
				break;
			}
			if (i > 0) {
				rv.append(",\n");
			}
			rv.append("  ").
					append(IdentifierQuoter.quoteIdentifier(columnName, dialect)).append(" ");
			rv.append(column.getTypeName());
			
			// Size 10 with scale 2 gives "(10, 2)". The scale is written only when the size is
			// positive.
			if (column.getSize() > 0) {
				rv.append("(").append(column.getSize());
				if (column.getScale() > 0) {
					rv.append(", ").append(column.getScale());
				}
				rv.append(")");
			}
			if (column.hasComment()) {
				rv.append(" ").append(column.getComment());
			}

			String defaultValue = column.getDefaultValue();
			if (!SqlStrings.isEmpty(defaultValue)) {
				rv.append(" default ");
				// Defaults of string type are escaped and wrapped in single quotes. All other
				// defaults are written verbatim.
				if (needsQuotes(column.getJdbcType())) {
					rv.append("'").append(
						SqlStrings.escapeSingleQuotes(defaultValue)).append("'");
				} else {
					rv.append(defaultValue);
				}
			}

			if (!column.isNullable()) {
				rv.append(" not null");
			} else if (dialect.isOracle() || dialect.isSqlAnywhere()) { 
				rv.append(" null");
			}
		}

		rv.append(")");
		
		createTableSql = rv.toString();
	}

	/**
	 * Splits on commas and quotes each token for the dialect, so "a,b" becomes quoted a and quoted
	 * b joined by a comma. Empty text is returned as given.
	 */
	private String quoteColumnList(String text, SqlDialect dialect) {
		if (SqlStrings.isEmpty(text)) {
			return text;
		}
		StringBuffer rv = new StringBuffer();
		StringTokenizer st = new StringTokenizer(text, ",");
		boolean needsComma = false;
		while (st.hasMoreTokens()) {
			if (needsComma) {
				rv.append(",");
			} else {
				needsComma = true;
			}
			rv.append(IdentifierQuoter.quoteIdentifier(st.nextToken(), dialect));
		}
		return rv.toString();
	}

	/**
	 * Only the first named index flagged as primary key produces an ALTER TABLE ... ADD CONSTRAINT
	 * name PRIMARY KEY (...) statement. Unnamed rows are skipped.
	 */
	private void buildPrimaryKey() throws Exception{
		alterTableSql = null;
		SqlDialect dialect = database.getServerInfo();
		List indexInfo = getTableModel().getAllElements();
		for (int i = 0; i < indexInfo.size(); i++) {
			DbIndex index = (DbIndex) indexInfo.get(i);
			if (SqlStrings.isEmpty(index.getName())) {
				continue;
			}
			if (!index.isPrimaryKey()) {
				continue;
			}
			StringBuffer rv = new StringBuffer();
			rv.append("ALTER TABLE ").append(quoteName(getModelName())).append(" ADD ");
			if (!SqlStrings.isEmpty(index.getName())) {
				rv.append("CONSTRAINT ").append(
					IdentifierQuoter.quoteIfSpaced(index.getName(), dialect)).append(" ");
			}
			rv.append("PRIMARY KEY (").append(
				quoteColumnList(index.getColumnText(), dialect)).append(")");
			
			alterTableSql = rv.toString();
			break;
		}
	}
	
	/**
	 * Each named non-primary index row becomes a CREATE [UNIQUE] INDEX statement on the model
	 * table. The list is cleared first so rebuilds do not duplicate entries.
	 */
	private void buildIndexes() throws Exception {
		createIndexSqls.clear();
		SqlDialect dialect = database.getServerInfo();
		StringBuffer rv = new StringBuffer();
		List indexInfo = getTableModel().getAllElements();
		for (int i = 0; i < indexInfo.size(); i++) {
			DbIndex index = (DbIndex) indexInfo.get(i);
			if (SqlStrings.isEmpty(index.getName())) {
				continue;
			}
			if (index.isPrimaryKey()) {
				continue;
			}
			rv = new StringBuffer();
			rv.append("CREATE ");
			if (index.isUnique()) {
				rv.append("UNIQUE ");
			}
			rv.append("INDEX ").append( 
				IdentifierQuoter.quoteIfSpaced(
					index.getName(),dialect)).append(" ON ");
			rv.append(quoteName(getModelName())).append(" (").append(
				quoteColumnList(index.getColumnText(), dialect)).append(")");
			
			createIndexSqls.add(rv.toString());
		}
	}
	
	/**
	 * Every row with a master table yields an ALTER TABLE ... ADD FOREIGN KEY ... REFERENCES
	 * statement, with a CONSTRAINT clause only when an alias is set.
	 */
	private void buildForeignKeys() throws Exception {
		foreignKeySqls.clear();
		SqlDialect dialect = database.getServerInfo();
		StringBuffer rv = new StringBuffer();
		List keyInfo = getTableModel().getIncoming();
		for (int i = 0; i < keyInfo.size(); i++) {
			TableRelation key = (TableRelation) keyInfo.get(i);
			if (!SqlStrings.isEmpty(key.getMasterTable())) {
				rv = new StringBuffer();
				rv.append("ALTER TABLE ").append(quoteName(getModelName())).append(" \n");
				rv.append("  ADD ");
				if (!SqlStrings.isEmpty(key.getAlias())) {
					rv.append("CONSTRAINT ").append(
						IdentifierQuoter.quoteIfSpaced(key.getAlias(), dialect)).append(" ");
				}
				
				rv.append("FOREIGN KEY (").append(
					quoteColumnList(key.getForeignColumnsText(), dialect)).append(") \n");
				rv.append("  REFERENCES ").append(quoteName(key.getMasterTable()));
				rv.append(" (").append(
					quoteColumnList(key.getMasterColumnsText(), dialect)).append(")");

				foreignKeySqls.add(rv.toString());
				
			}
		}
	}

	public synchronized String getCreateTableSql() {
		return createTableSql;
	}
	
	public synchronized String getAlterTableSql() {
		return alterTableSql;
	}
	
	/**
	 * Returns the cached list itself, which generateScript and reset clear and refill.
	 */
	public synchronized List getCreateIndexSqls() {
		return createIndexSqls;
	}
	
	public synchronized List getForeignKeySqls() {
		return foreignKeySqls;
	}

	/**
	 * Clears every cached statement so the next generateScript call rebuilds from the current
	 * model.
	 */
	public synchronized void reset() {
		createTableSql = null;
		alterTableSql = null;
		createIndexSqls.clear();
		foreignKeySqls.clear();
	}

	public void setModified(boolean flag) {
		modified = flag;
	}
	
	public boolean isModified() {
		return modified;
	}
}

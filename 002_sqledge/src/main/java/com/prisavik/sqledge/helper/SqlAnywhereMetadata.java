/*
 * Reads schema metadata for a SQL Anywhere database from its SYS catalog tables and turns the rows
 * into the project's table, column, key, index, trigger, view and procedure objects. Class
 * initialisation upper-cases the reserved words, copies the data type array into a list and
 * creates the shared instance returned by getInstance. Each constructor call fills a per-instance
 * map from native type names to java.sql.Types codes, which loadColumns uses. Methods given a
 * DatabaseConnection use it and leave it open. loadTriggers, getViewDefinition and
 * getProcedureDefinition instead look up a connection by id in ConnectionRegistry and close it
 * when done. Trigger lists and procedure text are cached on the objects passed in, so repeated
 * calls skip the query. Several operations return empty lists or strings, and creating an
 * execution plan always throws.
 */
package com.prisavik.sqledge.helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

public class SqlAnywhereMetadata extends DbMetadataBase {
	/**
	 * reserved words
	 */
	private static String[] reservedWords = { "address", "client", "new", "ahead", "escapes", "every", "nonclustered", "exclusive", "notfound", "send", "sent",
		"explain", "setting", "offset", "signal", "old", "autoincrement", "sqlca", "optimizer", "format", "bind", "block", "sqlwarning", "statistics", "cache", "strip",
		"subscribe", "plan", "subscription", "hold", "synchronization", "textptr", "comment", "confirm", "include", "publication", "publish", "publisher",
		"consolidate", "purge", "put", "quotes", "type", "received", "data", "recompile", "reference", "datatype", "unload", "referencing", "use", "labels", "leave",
		"reopen", "replicate", "rereceive", "delimited", "list", "resend", "load", "reset", "resignal", "variables", "resolve", "dictionary", "verify", "loop", "result",
		"resume", "returns", "dynamic", "deterministic", "if", "endif", "do", "SETS", "JAVA", "URL", "HEADER", "SOAPHEADER", "NAMESPACE", "CERTIFICATE",
		"CLIENTPORT", "PROXY", };

	/**
	 * Kept apart from the typeCodes map: this array feeds only getDataTypes, so changing one does
	 * not change the other.
	 */
	private static SqlDataType[] sqlTypes = {
		// Basic Data types:
		new SqlDataType("INT", java.sql.Types.INTEGER), new SqlDataType("DECIMAL", java.sql.Types.NUMERIC),
		new SqlDataType("FLOAT", java.sql.Types.FLOAT), new SqlDataType("REAL", java.sql.Types.FLOAT), new SqlDataType("DOUBLE", java.sql.Types.DOUBLE),
		new SqlDataType("CHAR", java.sql.Types.CHAR), new SqlDataType("VARCHAR", java.sql.Types.VARCHAR),
		new SqlDataType("DATE", java.sql.Types.DATE), new SqlDataType("TIMESTAMP", java.sql.Types.TIMESTAMP), new SqlDataType("BINARY", java.sql.Types.BINARY),
		new SqlDataType("LONG BINARY", java.sql.Types.LONGVARBINARY), new SqlDataType("SMALLINT", java.sql.Types.INTEGER),
		new SqlDataType("LONG VARCHAR", java.sql.Types.CLOB), new SqlDataType("TIME", java.sql.Types.TIME), };

	/**
	 * Filled once during class initialisation. getReservedKeywords hands out this shared list
	 * itself, so a caller that modifies it changes it for every instance.
	 */
	private static List reservedKeywords = new ArrayList();
	/**
	 * Built from sqlTypes during class initialisation and returned directly by getDataTypes for
	 * every connection.
	 */
	private static List sqlTypeList = new ArrayList();

	private static SqlAnywhereMetadata instance;

	public static SqlAnywhereMetadata getInstance() {
		return instance;
	}

	public List getReservedKeywords() {
		return reservedKeywords;
	}

	static {
		// Java runs static initialisers and this block in textual order, so both arrays above
		// already hold their values here.
		for (int i = 0; i < reservedWords.length; i++) {
			reservedKeywords.add(reservedWords[i].toUpperCase());
		}

		for (int i = 0; i < sqlTypes.length; i++) {
			sqlTypeList.add(sqlTypes[i]);
		}

		// Creating the instance last means both static lists are complete before any code can
		// reach it through getInstance.
		instance = new SqlAnywhereMetadata();
	}

	/**
	 * Runs after the field initialiser that creates typeCodes, so initTypeCodes has a map to fill;
	 * each new instance fills its own map.
	 */
	public SqlAnywhereMetadata() {
		this.initTypeCodes();
	}

	public ExecutionPlan createExecutionPlan(String sqlQuery, DatabaseConnection connection) throws Exception {
		throw new Exception("Execution plan not supported.");
	}

	public List listDependencies(DatabaseConnection connection, List selectedObjects) throws Exception {
		return Collections.emptyList();
	}

	public boolean supportsCatalogQueries() {
		return false;
	}

	/**
	 * Returns the text held in the object's description, which loadTriggers sets to each trigger's
	 * definition; a null description becomes an empty string.
	 */
	public String getDefinition(ColumnInfo sequence) throws Exception {
		String alias = sequence.getDescription();
		if (alias == null) {
			alias = "";
		}

		return alias;
	}

	/**
	 * Looks up its own connection in ConnectionRegistry by the table's connection id and closes it
	 * in the finally block, unlike the load methods that are handed a connection. A non-null
	 * trigger list already on the table is returned as is, even when empty, so a table is queried
	 * again only if that list is cleared.
	 */
	public List loadTriggers(TableInfo table) throws Exception {
		// return the cached list if we've done this before
		if (table.getTriggers() != null) {
			return table.getTriggers();
		}

		List triggers = new ArrayList();

		int connectionId = table.getConnectionId();
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connectionId);
		DatabaseType2 dbType = connInfo.getDatabaseType();
		String tableName = table.getName();
		String ownerName = table.getOwner();

		DatabaseConnection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connInfo.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select trigger_name, a.source, a.trigger_defn ");
			sql.append("from SYS.SYSTRIGGER a, SYS.SYSTABLE b ");
			sql.append("where a.table_id = b.table_id ");
			sql.append("and a.foreign_table_id IS NULL ");
			// The subquery turns the owner name into a creator id. Owner is bound first and table
			// name second, matching the two setString calls below.
			sql.append("and b.creator = (SELECT user_id from SYS.SYSUSERPERM where user_name = ?) ");
			sql.append("and b.table_name = ? ");
			sql.append("order by trigger_name");
			statement = connection.getJdbcConnection().prepareStatement(sql.toString());
			statement.setString(1, ownerName);
			statement.setString(2, tableName);
			rs = statement.executeQuery();

			String triggerName;
			String definition;
			while (rs.next()) {
				triggerName = rs.getString(1);
				definition = rs.getString(2);

				if (definition == null || definition.length() < 1) {
					// no source text stored, fall back to the trigger definition column
					definition = rs.getString(3);
				}

				// Only a leading lowercase "create" is rewritten, and only once: "create trigger
				// t1 ..." becomes "ALTER trigger t1 ...", while "CREATE TRIGGER ..." stays
				// unchanged because startsWith is case-sensitive.
				if (definition != null && definition.startsWith("create")) {
					definition = definition.replaceFirst("create", "ALTER");
				}

				if (definition == null) {
					definition = "";
				}

				// Each trigger is held as a ColumnInfo with a null first argument and its
				// definition in the description, which getDefinition reads back.
				ColumnInfo trigger = new ColumnInfo(null, tableName, triggerName, connectionId, dbType);
				trigger.setDescription(definition);
				triggers.add(trigger);
			}

			// remember in the table so we don't have to look it up next time
			table.setTriggers(triggers);
		} finally {
			// Each close has its own try block, so a failure closing the result set still lets the
			// statement and the connection close.
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (connection != null) {
				connection.close();
			}
		}

		return triggers;
	}

	public boolean supportsSchemas() {
		return true;
	}

	public boolean supportsSequences() {
		return false;
	}

	public String getSequenceSource(SqlObjectDefinition sequence) throws Exception {
		return "";
	}

	public String getSequenceDefault(SqlObjectDefinition sequence) throws Exception {
		return "";
	}

	public List listSynonyms(DatabaseConnection connection, List selectedObjects) throws Exception {
		return Collections.emptyList();
	}

	public boolean supportsPartitions() {
		return false;
	}

	public List listPartitions(String catalogName, String schemaName, int snapshotRefresh, DatabaseConnection connection) {
		return Collections.emptyList();
	}

	public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) {}

	@Override
	public boolean supportsTableComments() {
		return true;
	}

	/**
	 * loadTables
	 * 
	 * @param connection
	 * @param schemaName
	 * @param tables
	 * @throws SQLException
	 */
	@Override
	public void loadTables(DatabaseConnection connection, String schemaName, List tables, List views, List synonyms) throws SQLException {
		// Results are appended to the caller's lists, which are not cleared first. Each catalog
		// row goes to one list by its tabletype, compared ignoring case, and rows of any other
		// type are dropped. The int passed to TableInfo differs per list: 1 for tables, 2 for
		// synonyms, 0 for views.
		int connectionId = connection.getConnectionInfo().getId();
		DatabaseType2 dbType = connection.getDatabaseType();
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = connection.getJdbcConnection().createStatement();

			StringBuffer sql = new StringBuffer();
			sql.append("select creator, tname, tabletype from SYS.SYSCATALOG where creator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server')");

			rs = stmt.executeQuery(sql.toString());

			while (rs.next()) {
				String owner = rs.getString(1);
				String name = rs.getString(2);
				String typeString = rs.getString(3);
				if ("TABLE".equalsIgnoreCase(typeString)) {
					tables.add(new TableInfo(connectionId, null, owner, name, null, 1, dbType));
				} else if ("SYNONYM".equalsIgnoreCase(typeString)) {
					synonyms.add(new TableInfo(connectionId, null, owner, name, null, 2, dbType));
				} else if ("VIEW".equalsIgnoreCase(typeString)) {
					views.add(new TableInfo(connectionId, null, owner, name, null, 0, dbType));
				}
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	@Override
	public void loadColumns(DatabaseConnection connection, TableInfo table) throws SQLException {
		List columns = new ArrayList();
		// The empty list is attached to the table before the query runs, so rows are added in
		// place; if the query throws, the table keeps whatever columns were read so far.
		table.setColumns(columns);

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			// Rows arrive in colno order, which sets both the column order and the primary key
			// positions.
			sql.append("select cname, coltype, nulls, length, syslength, in_primary_key, default_value from SYS.SYSCOLUMNS where tname = ? order by colno");
			stmt = connection.getJdbcConnection().prepareStatement(sql.toString());
			stmt.setString(1, table.getName());

			rs = stmt.executeQuery();

			HashSet columnSet = new HashSet();
			List keyList = new ArrayList();
			// The key name comes from the table name, e.g. table "orders" gives "ordersKey". It
			// names both the key columns and the IndexInfo built after the loop.
			String indexName = table.getName() + "Key";
			int position = 1;
			while (rs.next()) {
				// skip column names that were already returned
				String name = rs.getString(1);
				// HashSet.add returns false for a name already seen, so only the first row for
				// each column name is kept.
				if (!columnSet.add(name))
					continue;

				String type = rs.getString(2);
				boolean nullable = "Y".equalsIgnoreCase(rs.getString(3));
				int length = rs.getInt(4);
				// The syslength value is passed as the scale argument of ColumnInfo3.
				int scale = rs.getInt(5);
				boolean pk = "Y".equalsIgnoreCase(rs.getString(6));
				String defaultValue = rs.getString(7);

				// Null or unknown type names map to java.sql.Types.OTHER through lookupTypeCode.
				int typeCode = this.lookupTypeCode(type);

				ColumnInfo3 column = new ColumnInfo3(name, type, length, scale, nullable, defaultValue, typeCode, false);
				columns.add(column);

				// The position counts key columns only. With columns id (key), name and code
				// (key), id gets 1 and code gets 2.
				if (pk) {
					ColumnInfo4 keyColumn = new ColumnInfo4(indexName, table.getName(), name, position, true);
					keyList.add(keyColumn);
					position++;
				}
			}

			// setPrimaryKey runs only when at least one column is flagged, so a table with no key
			// columns keeps whatever primary key it already had.
			if (!keyList.isEmpty()) {
				IndexInfo primaryKey = new IndexInfo(indexName, true, true, keyList);
				table.setPrimaryKey(primaryKey);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * Per-instance map from upper-cased native type names to java.sql.Types codes. Its initialiser
	 * creates the map before the constructor body calls initTypeCodes.
	 */
	private HashMap typeCodes = new HashMap();

	/**
	 * Keys are stored upper-cased to match lookupTypeCode, which upper-cases its input. Several
	 * names share a code; for example, datetime, smalldatetime and timestamp all map to TIMESTAMP.
	 */
	private void initTypeCodes() {
		typeCodes.put("tinyint".toUpperCase(), new Integer(java.sql.Types.TINYINT));
		typeCodes.put("image".toUpperCase(), new Integer(java.sql.Types.LONGVARBINARY));
		typeCodes.put("varbinary".toUpperCase(), new Integer(java.sql.Types.VARBINARY));
		typeCodes.put("binary".toUpperCase(), new Integer(java.sql.Types.BINARY));

		typeCodes.put("long binary".toUpperCase(), new Integer(java.sql.Types.LONGVARBINARY));

		typeCodes.put("text".toUpperCase(), new Integer(java.sql.Types.LONGVARCHAR));
		typeCodes.put("long varchar".toUpperCase(), new Integer(java.sql.Types.LONGVARCHAR));

		typeCodes.put("bit".toUpperCase(), new Integer(java.sql.Types.BIT));
		typeCodes.put("char".toUpperCase(), new Integer(java.sql.Types.CHAR));

		typeCodes.put("numeric".toUpperCase(), new Integer(java.sql.Types.NUMERIC));
		typeCodes.put("decimal".toUpperCase(), new Integer(java.sql.Types.DECIMAL));
		typeCodes.put("money".toUpperCase(), new Integer(java.sql.Types.DECIMAL));
		typeCodes.put("smallmoney".toUpperCase(), new Integer(java.sql.Types.DECIMAL));

		typeCodes.put("int".toUpperCase(), new Integer(java.sql.Types.INTEGER));
		typeCodes.put("integer".toUpperCase(), new Integer(java.sql.Types.INTEGER));
		// Unsigned smallint maps to INTEGER and unsigned int maps to BIGINT, one size up from
		// their signed forms.
		typeCodes.put("unsigned smallint".toUpperCase(), new Integer(java.sql.Types.INTEGER));
		typeCodes.put("smallint".toUpperCase(), new Integer(java.sql.Types.SMALLINT));

		typeCodes.put("bigint".toUpperCase(), new Integer(java.sql.Types.BIGINT));
		typeCodes.put("unsigned int".toUpperCase(), new Integer(java.sql.Types.BIGINT));
		typeCodes.put("unsigned bigint".toUpperCase(), new Integer(java.sql.Types.BIGINT));

		typeCodes.put("float".toUpperCase(), new Integer(java.sql.Types.DOUBLE));
		typeCodes.put("real".toUpperCase(), new Integer(java.sql.Types.REAL));

		typeCodes.put("datetime".toUpperCase(), new Integer(java.sql.Types.TIMESTAMP));
		typeCodes.put("smalldatetime".toUpperCase(), new Integer(java.sql.Types.TIMESTAMP));
		typeCodes.put("timestamp".toUpperCase(), new Integer(java.sql.Types.TIMESTAMP));

		typeCodes.put("time".toUpperCase(), new Integer(java.sql.Types.TIME));
		typeCodes.put("date".toUpperCase(), new Integer(java.sql.Types.DATE));

		typeCodes.put("varchar".toUpperCase(), new Integer(java.sql.Types.VARCHAR));
	}

	/**
	 * The match ignores case: "Long Varchar" becomes "LONG VARCHAR" and yields LONGVARCHAR. Null,
	 * or any name not in the map (including one with extra text such as a length suffix), yields
	 * Types.OTHER.
	 */
	private int lookupTypeCode(String type) {
		if (type == null) {
			return java.sql.Types.OTHER;
		}

		Integer typeCode = (Integer) typeCodes.get(type.toUpperCase());
		if (typeCode == null)
			return java.sql.Types.OTHER;

		return typeCode.intValue();
	}

	/**
	 * parses column mappings of the form "local IS foreign", separated by commas;
	 * entries without " IS " are skipped
	 */
	private boolean parseKeyColumns(ForeignKey foreignKey, String columnsText) {
		if (columnsText == null) {
			return false;
		}

		// keySequence starts at 1 and goes up by one for each pair added, so a final value above 1
		// means at least one pair was parsed.
		int keySequence = 1;

		StringTokenizer st = new StringTokenizer(columnsText, ",");
		while (st.hasMoreTokens()) {
			String columnText = st.nextToken();
			if (columnText == null) {
				continue;
			}

			int index = columnText.indexOf(" IS ");
			// index > 0 requires a local name before " IS ", and index + 4 <= length - 1 requires
			// at least one character after it. For example, "cust_id IS id" has " IS " at 7, and
			// 11 <= 12 holds, giving local "cust_id" and foreign "id". "a IS " fails the second
			// test and is skipped.
			if (index > 0 && (index + 4) <= (columnText.length() - 1)) {
				String localColumn = columnText.substring(0, index);
				String foreignColumn = columnText.substring(index + 4);
				if (localColumn != null) {
					localColumn = localColumn.trim();
				}

				if (foreignColumn != null) {
					foreignColumn = foreignColumn.trim();
				}

				// Returns false for the whole key at once. Pairs from earlier entries stay on
				// foreignKey, but both key loaders drop a key when this returns false.
				if (localColumn == null || localColumn.length() < 1 || foreignColumn == null || foreignColumn.length() < 1) {
					return false;
				}

				// The text after IS is passed next to the source table, and the text before IS
				// next to the target table, with the current keySequence as the position.
				ColumnPair columnPair = new ColumnPair(foreignKey.getSourceCatalog(), foreignKey.getTargetCatalog(), foreignKey.getSourceTable(), foreignColumn, foreignKey
						.getTargetTable(), localColumn, null, null, keySequence);
				keySequence++;

				foreignKey.addColumn(columnPair);
			}
		}

		if (keySequence > 1) {
			return true;
		}

		return false;

	}

	@Override
	public void loadExportedKeys(DatabaseConnection connection, TableInfo table) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select foreign_tname, primary_tname, role, columns ");
			sql.append("from SYS.SYSFOREIGNKEYS ");
			sql.append("where primary_tname = ?");

			stmt = connection.getJdbcConnection().prepareStatement(sql.toString());
			stmt.setString(1, table.getName());

			rs = stmt.executeQuery();

			List foreignKeyList = null;
			while (rs.next()) {
				if (foreignKeyList == null) {
					foreignKeyList = new ArrayList();
				}

				String foreignTableName = rs.getString(1);
				String localTableName = rs.getString(2);
				String foreignKeyName = rs.getString(3);
				String columnsText = rs.getString(4);

				// The role column is used for both name arguments. primary_tname is passed as the
				// local table and foreign_tname as the foreign table.
				ForeignKey foreignKey = new ForeignKey(foreignKeyName, foreignKeyName, localTableName, foreignTableName, null, null, null);
				boolean parsed = this.parseKeyColumns(foreignKey, columnsText);

				// Keys whose column text is null or yields no pair are left out of the list.
				if (parsed) {
					foreignKeyList.add(foreignKey);
				}
			}

			// The table's exported keys are replaced only when at least one key parsed; otherwise
			// any earlier value is left in place.
			if (foreignKeyList != null && !foreignKeyList.isEmpty()) {
				table.setExportedKeys(foreignKeyList);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	@Override
	public void loadImportedKeys(DatabaseConnection connection, TableInfo table) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select foreign_tname, primary_tname, role, columns ");
			sql.append("from SYS.SYSFOREIGNKEYS ");
			// Same as loadExportedKeys but matched on foreign_tname, so this table is the
			// referencing side. The ForeignKey argument order is the same, and an empty result
			// likewise leaves the imported keys unchanged.
			sql.append("where foreign_tname = ?");

			stmt = connection.getJdbcConnection().prepareStatement(sql.toString());
			stmt.setString(1, table.getName());

			rs = stmt.executeQuery();

			List foreignKeyList = null;
			while (rs.next()) {
				if (foreignKeyList == null) {
					foreignKeyList = new ArrayList();
				}

				String foreignTableName = rs.getString(1);
				String localTableName = rs.getString(2);
				String foreignKeyName = rs.getString(3);
				String columnsText = rs.getString(4);

				ForeignKey foreignKey = new ForeignKey(foreignKeyName, foreignKeyName, localTableName, foreignTableName, null, null, null);
				boolean parsed = this.parseKeyColumns(foreignKey, columnsText);

				if (parsed) {
					foreignKeyList.add(foreignKey);
				}
			}

			if (foreignKeyList != null && !foreignKeyList.isEmpty()) {
				table.setImportedKeys(foreignKeyList);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	/**
	 * Turns colnames text such as "name ASC,created DESC" into ColumnInfo4 entries numbered from
	 * 1: name gets 1 with selected TRUE, and created gets 2 with selected FALSE. Any entry without
	 * " ASC" or " DESC" after a non-empty name makes the whole result empty, so loadIndexes skips
	 * that index.
	 */
	private List parseIndexColumns(String indexName, String columnsText, String tableName, boolean unique) {
		if (columnsText == null || columnsText.length() < 1) {
			return Collections.emptyList();
		}

		List indexColumns = new ArrayList();
		StringTokenizer st = new StringTokenizer(columnsText, ",");

		int keySequence = 1;
		while (st.hasMoreTokens()) {
			String columnText = st.nextToken();
			String asc = null;
			// " ASC" is tried first; " DESC" is tried only when " ASC" is absent or sits at
			// position 0.
			int index = columnText.indexOf(" ASC");
			boolean selected = true;

			String localColumn;
			if (index > 0) {
				localColumn = columnText.substring(0, index);
			} else {
				index = columnText.indexOf(" DESC");
				if (index > 0) {
					localColumn = columnText.substring(0, index);
					selected = false;
				} else {
					return Collections.emptyList();
				}
			}

			if (localColumn != null) {
				localColumn = localColumn.trim();
			}

			if (localColumn == null || localColumn.length() < 1) {
				return Collections.emptyList();
			}

			ColumnInfo4 indexColumn = new ColumnInfo4(indexName, tableName, localColumn, keySequence, unique);
			indexColumn.setSelected(selected ? Boolean.TRUE : Boolean.FALSE);

			indexColumns.add(indexColumn);

			keySequence++;
		}

		return indexColumns;
	}

	@Override
	public void loadIndexes(DatabaseConnection connection, TableInfo table) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("select iname, indextype, colnames ");
			sql.append("from SYS.SYSINDEXES ");
			sql.append("where tname = ?");

			stmt = connection.getJdbcConnection().prepareStatement(sql.toString());
			stmt.setString(1, table.getName());

			rs = stmt.executeQuery();

			List indexList = null;
			while (rs.next()) {
				if (indexList == null) {
					indexList = new ArrayList();
				}

				// in SYSINDEXES table
				String indexName = rs.getString(1);
				String indexType = rs.getString(2);
				String columnsText = rs.getString(3);

				// Only an indextype equal to "UNIQUE constraint", ignoring case, marks the index
				// unique; any other value is non-unique.
				boolean unique = "UNIQUE constraint".equalsIgnoreCase(indexType);

				List indexColumns = this.parseIndexColumns(indexName, columnsText, table.getName(), unique);
				if (indexColumns == null || indexColumns.isEmpty()) {
					continue;
				}

				// The third IndexInfo argument is false here, whereas loadColumns passes true for
				// the primary key it builds.
				IndexInfo mate = new IndexInfo(indexName, unique, false, indexColumns);
				indexList.add(mate);
			}

			if (indexList != null && !indexList.isEmpty()) {
				table.setIndexes(indexList);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}
	}

	@Override
	public void loadCheckConstraints(DatabaseConnection connection, TableInfo table) throws SQLException {
	}

	public String getDefaultSource(SqlIdentifier identifier) throws Exception {
		return "";
	}

	/**
	 * Returns false only for Types.CHAR; every other code, including VARCHAR, counts as nullable.
	 */
	@Override
	public boolean isNullableType(int sqlType) {
		if (sqlType == java.sql.Types.CHAR)
			return false;
		return true;
	}

	@Override
	public String buildViewQuery(TableInfo table) {
		// views owned by system users are excluded
		StringBuilder sb = new StringBuilder();
		String viewName = table.getName();
		// Single quotes are doubled because the name is placed inside a quoted literal, so O'Brien
		// becomes O''Brien. A null name is appended by StringBuilder as the text null.
		if (viewName != null) {
			viewName = viewName.replace("'", "''");
		}
		sb.append("SELECT viewtext FROM SYS.SYSVIEWS where vcreator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server') and viewname = '").append(viewName).append("'");
		return sb.toString();
	}

	/**
	 * find the definition of a view
	 * 
	 * @param table the view to be defined
	 * @throws Exception
	 */
	@Override
	public String getViewDefinition(TableInfo table) throws Exception {
		String viewDefinition = "";

		int connectionId = table.getConnectionId();
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connectionId);

		DatabaseConnection connection = null;
		Statement statement = null;
		ResultSet rs = null;
		try {
			// Opens its own connection from the registry and closes it in finally, as loadTriggers
			// does.
			connection = connInfo.getConnection();
			statement = connection.getJdbcConnection().createStatement();

			rs = statement.executeQuery(this.buildViewQuery(table));
			// Only the first matching row is read. The result stays empty when no row matches and
			// becomes null if viewtext is NULL.
			if (rs.next()) {
				viewDefinition = rs.getString(1);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (connection != null) {
				connection.close();
			}
		}

		return viewDefinition;
	}

	/**
	 * The definition is cached in the procedure's alias, and any non-null alias, even an empty
	 * string, is returned without a query. The connection id is read from getPosition().
	 */
	public String getProcedureDefinition(ColumnInfo2 procedure) throws Exception {
		String definition = procedure.getAlias();
		if (definition != null) {
			return definition;
		}

		int connectionId = procedure.getPosition();
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connectionId);

		DatabaseConnection connection = null;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = connInfo.getConnection();
			StringBuffer sql = new StringBuffer();
			sql.append("select a.source, a.proc_defn from SYS.SYSPROCEDURE a, SYS.SYSUSERPERM b ");
			sql.append("where a.creator = b.user_id ");
			sql.append("and a.proc_name = ?");
			// The owner filter is added only when a schema is set, and binding parameter 2 below
			// depends on the same test. Without a schema, the first procedure row with that name
			// is used.
			if (procedure.getSchema() != null) {
				sql.append(" and b.user_name = ?");
			}

			statement = connection.getJdbcConnection().prepareStatement(sql.toString());
			statement.setString(1, procedure.getName());
			if (procedure.getSchema() != null) {
				statement.setString(2, procedure.getSchema());
			}

			rs = statement.executeQuery();

			String tempDef = "";
			if (rs.next()) {
				tempDef = rs.getString(1);
				// Falls back to proc_defn when source is empty, then rewrites a leading lowercase
				// "create" to "ALTER" as loadTriggers does.
				if (tempDef == null || tempDef.length() < 1) {
					tempDef = rs.getString(2);
				}

				if (tempDef != null && tempDef.startsWith("create")) {
					tempDef = tempDef.replaceFirst("create", "ALTER");
				}

				if (tempDef == null) {
					tempDef = "";
				}
			}

			// The alias is always stored, even as "" when no row matched, so the same procedure is
			// not queried again.
			procedure.setAlias(tempDef);

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (connection != null) {
				connection.close();
			}
		}

		return procedure.getAlias();
	}

	/**
	 * Uses the caller's connection and leaves it open, closing only the statement and the result
	 * set. Procedures come back in a new list ordered by owner and then name, with each owner
	 * stored as the procedure's schema.
	 */
	public List loadProcedures(DbObjectKind type, DatabaseConnection connection, List results) throws Exception {
		List resultList = new ArrayList();

		int connectionId = connection.getConnectionInfo().getId();
		DatabaseType2 dbType = connection.getDatabaseType();

		Statement statement = null;
		ResultSet rs = null;
		try {
			statement = connection.getJdbcConnection().createStatement();
			StringBuffer sql = new StringBuffer();

			sql.append("select creator, procname from SYS.SYSPROCS where creator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server') order by creator, procname");
			rs = statement.executeQuery(sql.toString());

			while (rs.next()) {
				String owner = rs.getString(1);
				String name = rs.getString(2);
				ColumnInfo2 procedure = new ColumnInfo2(name, connectionId, dbType);
				procedure.setSchema(owner);
				resultList.add(procedure);
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) {
					// ignore
				}
			}

			if (statement != null) {
				try {
					statement.close();
				} catch (Exception ex) {
					// ignore
				}
			}
		}

		return resultList;

	}

	public boolean supportsCatalogs() {
		return true;
	}

	public String getCatalogName(DatabaseConnection connection) throws Exception {
		return "";
	}

	@Override
	public synchronized List getDataTypes(ConnectionInfo connInfo) throws Exception {
		return sqlTypeList;
	}

	public boolean isSystemSchema(DatabaseType2 databaseType) {
		return false;
	}

}

/*
 * Produces MySQL-flavoured metadata and DDL text for a database browser: view, routine and trigger
 * definitions are read from information_schema or mysql.proc and rebuilt into CREATE statements.
 * getViewDefinition chains buildViewDefinitionQuery, formatViewDefinition and
 * buildCreateViewStatement. loadRoutines and loadTriggers each feed rows into a private builder
 * and wrap the result in ColumnInfo2 or ColumnInfo items, whose alias or description
 * getRoutineDefinition or getTriggerDefinition later returns. Reserved words and type mappings
 * live in static lists that every caller shares through the single eagerly created instance, while
 * several capability and listing methods return fixed values or empty results.
 */
package com.prisavik.sqledge.helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MySqlDdlGenerator extends DbMetadataBase {
	
	/**
	 * Upper-case keywords that the static block copies, in this order, into reservedWordList,
	 * which getReservedWords returns.
	 */
	private static String[] reservedWords = {
        "ANALYZE",
        "CHANGE",
        "CHARSET",
        "CONDITION",
        "CONTAINS",
        "COMMENT",
        "DATA",
        "DATABASE",
        "DATABASES",
        "DAY_HOUR",
        "DAY_MICROSECOND",
        "DAY_MINUTE",
        "DAY_SECOND",
        "DELAYED",
        "DISTINCTROW",
        "DIV",
        "DUAL",
        "ELSEIF",
        "ENCLOSED",
        "ESCAPED",
        "EXIT",
        "EXPLAIN",
        "FLOAT4",
        "FLOAT8",
        "FORCE",
        "FULLTEXT",
        "HIGH_PRIORITY",
        "HOUR_MICROSECOND",
        "HOUR_MINUTE",
        "HOUR_SECOND",
        "IF",
        "IGNORE",
        "INOUT",
        "INT1",
        "INT2",
        "INT3",
        "INT4",
        "INT8",
        "INTERVAL",
        "ITERATE",
        "KEYS",
        "KILL",
        "LEAVE",
        "LIMIT",
        "LINES",
        "LOCK",
        "LONG",
        "LOOP",
        "LOW_PRIORITY",
        "MIDDLEINT",
        "MINUTE_MICROSECOND",
        "MINUTE_SECOND",
        "MODIFIES",
        "NO_WRITE_TO_BINLOG",
        "OPTIMIZE",
        "OPTIONALLY",
        "PURGE",
        "RAID0",
        "READS",
        "REGEXP",
        "RENAME",
        "REQUIRE",
        "REPEAT",
        "RETURN",
        "RLIKE",
        "SCHEMAS",
        "SECOND_MICROSECOND",
        "SENSITIVE",
        "SEPARATOR",
        "SHOW",
        "SONAME",
        "SPATIAL",
        "SPECIFIC",
        "SQLEXCEPTION",
        "SQLWARNING",
        "SQL_BIG_RESULT",
        "SQL_CALC_FOUND_ROWS",
        "SQL_SMALL_RESULT",
        "SSL",
        "STARTING",
        "STRAIGHT_JOIN",
        "TERMINATED",
        "UNDO",
        "UNLOCK",
        "USE",
        "UTC_DATE",
        "UTC_TIME",
        "UTC_TIMESTAMP",
        "VARCHARACTER",
        "WHILE",
        "X509",
        "XOR",
        "YEAR_MONTH",
        "DETERMINISTIC",
        "LABEL",
        "UPGRADE",
        "UNICODE",
        "RETURNS",
        "UNTIL",
        "LEAVE",
        "ITERATE"
    };

    /**
     * Pairs each MySQL column type name with the java.sql.Types code it is reported as, and
     * several names share one code: tinyint, smallint, mediumint, bigint and bit all map to
     * Types.INTEGER, and date, datetime, timestamp, time and year all map to Types.DATE. The
     * static block copies the array into sqlTypeList for getDataTypes.
     */
    private static NamedPosition[] sqlTypes = {
        new NamedPosition("int", Types.INTEGER),
        new NamedPosition("decimal", Types.NUMERIC),
        new NamedPosition("float", Types.FLOAT),
        new NamedPosition("double", Types.DOUBLE),
        new NamedPosition("char", Types.CHAR),
        new NamedPosition("varchar", Types.VARCHAR),
        new NamedPosition("date", Types.DATE),
        new NamedPosition("datetime", Types.DATE),
        new NamedPosition("bit", Types.INTEGER),
        new NamedPosition("boolean", Types.BOOLEAN),
        new NamedPosition("tinyint", Types.INTEGER),
        new NamedPosition("smallint", Types.INTEGER),
        new NamedPosition("mediumint", Types.INTEGER),
        new NamedPosition("bigint", Types.INTEGER),
        new NamedPosition("tinytext", Types.CLOB),
        new NamedPosition("mediumtext", Types.CLOB),
        new NamedPosition("text", Types.CLOB),
        new NamedPosition("longtext", Types.CLOB),
        new NamedPosition("binary", Types.BINARY),
        new NamedPosition("varbinary", Types.VARBINARY),
        new NamedPosition("tinyblob", Types.LONGVARBINARY),
        new NamedPosition("mediumblob", Types.LONGVARBINARY),
        new NamedPosition("blob", Types.LONGVARBINARY),
        new NamedPosition("longblob", Types.LONGVARBINARY),
        new NamedPosition("nchar", Types.VARCHAR),
        new NamedPosition("nvarchar", Types.VARCHAR),
        new NamedPosition("timestamp", Types.DATE),
        new NamedPosition("time", Types.DATE),
        new NamedPosition("year", Types.DATE)
    };

	/**
	 * Raw lists filled once by the static block and returned as the same instances to every
	 * caller, so any change one caller makes to them is seen by all.
	 */
	private static List reservedWordList = new ArrayList();
	private static List sqlTypeList = new ArrayList();

	static {
		for (int i = 0; i < reservedWords.length; i++) {
			reservedWordList.add(reservedWords[i]);
		}

		for (int i = 0; i < sqlTypes.length; i++) {
			sqlTypeList.add(sqlTypes[i]);
		}
	}

	/**
	 * Created during class initialisation, after the static block has filled both lists, and never
	 * reassigned, so getInstance returns this one object.
	 */
	private static MySqlDdlGenerator instance = new MySqlDdlGenerator();

	public static MySqlDdlGenerator getInstance() {
		return instance;
	}

	public List getReservedWords() {
		return reservedWordList;
	}

	@Override
	public boolean supportsCapability(int capability) {
		// Every capability code other than 1 is reported as supported, and only code 1 returns
		// false.
		if (capability != 1) {
			return true;
		}

		return false;
	}

	@Override
	public String buildViewDefinitionQuery(TableInfo table) {
		StringBuffer query = new StringBuffer();
		// Names are lower-cased and escaped before being spliced into the literals, so schema Shop
		// with view My'View yields table_schema = 'shop' and table_name = 'my''view'.
		query.append("SELECT view_definition FROM information_schema.views where table_schema = '");
		query.append(escapeLiteral(table.getSchemaName().toLowerCase())).append("'");
		query.append(" and table_name = '").append(escapeLiteral(table.getTableName().toLowerCase())).append("'");
		
		return query.toString();
	}

	/**
	 * Doubles every single quote and backslash so the value can sit inside a single-quoted SQL
	 * literal, e.g. a'b\c becomes a''b\\c. The builder starts at the input length and grows as
	 * characters are doubled.
	 */
	private static String escapeLiteral(String value) {
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char chr = value.charAt(i);
			if (chr == '\'' || chr == '\\') {
				sb.append(chr);
			}
			sb.append(chr);
		}
		return sb.toString();
	}

	@Override
	public String getViewDefinition(TableInfo table) throws Exception {
		// Stays empty when no row matches, and in that case formatting is skipped; if the matching
		// row holds SQL NULL, the method returns null.
		String text = "";
		
		// get connection
		int connId = table.getConnectionId();
		// The connection is looked up in the registry by the table's id, and this method owns it:
		// it is released in the finally block, unlike the caller-supplied connection in
		// loadRoutines.
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connId);
		
		
    	
		DatabaseConnection dbConn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
    	try {
	    	dbConn = connInfo.getDatabaseConnection();
	    	stmt = dbConn.getJdbcConnection().createStatement();
			rs = stmt.executeQuery(buildViewDefinitionQuery(table));
			// Only the first row is read.
			if (rs.next()) {
				text = rs.getString(1);
			}
		} finally {
			// Errors while closing the result set and statement are ignored, so the connection
			// release below still runs.
			if (rs != null) {
				try { rs.close(); } catch (Exception ex) {}
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception ex) {}
			}
			if (dbConn != null) {
				dbConn.release();
			}
		}
    	
    	// build definition statement
    	if (text != null && text.length() > 0) {
    		text = formatViewDefinition(text, table);
    		text = buildCreateViewStatement(text, table);
    	}
    	
		return text;
	}

	@Override
	public String buildCreateViewStatement(String text, TableInfo table) {
		// indent continuation lines
		String defText = text.replaceAll("\n", "\n  ");
		
		// build statement
		StringBuffer sb = new StringBuffer();
		// The view name is used unqualified and unquoted; e.g. view v with text "select a\n  from
		// t" gives "create view v as \n  select a\n    from t".
		sb.append("create view ").append(table.getTableName()).append(" as \n  ");
		sb.append(defText);
		
		return sb.toString();
	}

	/**
	 * Exact prefix that formatViewDefinition looks for; text that does not start with it passes
	 * through unchanged.
	 */
	private static final String UNDEFINED_DEFINER = "/* ALGORITHM=UNDEFINED */";

	@Override
	public String formatViewDefinition(String viewDefinition, TableInfo table) {
		// strip the algorithm prefix and schema qualifiers,
		//  then break the text into lines
		if (viewDefinition != null) {
			// Only text beginning with the prefix is reformatted; any other text is returned as
			// given, and null becomes the empty string.
			if (viewDefinition.startsWith(UNDEFINED_DEFINER)) {
				viewDefinition = viewDefinition.substring(UNDEFINED_DEFINER.length());
				if (viewDefinition != null) {
					viewDefinition = viewDefinition.trim();
				}

				if (table.getSchemaName() != null && viewDefinition != null) {
					String schemaText = new StringBuilder().append("`").append(
							table.getSchemaName()).append("`.").toString();
					// Example with schema shop: "select `shop`.`t`.`a`,`shop`.`t`.`b` from
					// `shop`.`t` where x" becomes "select `t`.`a`,\n       `t`.`b`\n  from `t`\n
					// where x" after this removal and the four replacements below.
					viewDefinition = viewDefinition.replaceAll(schemaText, "");
					
					if (viewDefinition != null) {
						// Each break needs a closing backtick before the comma or spaces on both
						// sides of the lower-case keyword, so upper-case keywords or keywords
						// without surrounding spaces stay on their line.
						viewDefinition = viewDefinition.replaceAll("`,", "`,\n       ");
						viewDefinition = viewDefinition.replaceAll(" from ", "\n  from ");
						viewDefinition = viewDefinition.replaceAll(" where ", "\n where ");
						viewDefinition = viewDefinition.replaceAll(" or ", "\n    or ");
					}
				}
			}
		}

		return (viewDefinition == null) ? "" : viewDefinition;
	}

	public ExecutionPlan getExecutionPlan(String queryText, DatabaseConnection dbConn) throws Exception {
		throw new Exception("Execution plan not supported.");
	}

	public String getDdl(SqlIdentifier object) throws Exception {
		return "";
	}

	public List listDependencies(DatabaseConnection dbConn, List objectNames) throws Exception {
		return Collections.EMPTY_LIST;
	}

	public boolean supportsSchema(DatabaseType2 dbType) {
		return false;
	}

	public boolean supportsTriggers() {
		return true;
	}

	public boolean supportsPartitions() {
		return false;
	}

	public void applyConnectionSettings(DatabaseConnection dbConn, boolean updateSchemaColumnWidth) {
	}

	public boolean supportsPrivileges() {
		return false;
	}

	public boolean supportsEditing() {
		return true;
	}

	public String getRoutineDefinition(ColumnInfo2 routine) throws Exception {
		// Returns the DDL that loadRoutines stored as the item's alias, or the empty string when
		// none was stored.
		String text = routine.getAlias();
		return (text == null) ? "" : text;
	}

	public List loadRoutines(DbObjectKind objectKind, DatabaseConnection dbConn, List objectNames) throws Exception {
		List itemList = new ArrayList();

		// The caller supplies dbConn and keeps ownership of it: only the statement and result set
		// are closed here.
		int connectionId = dbConn.getConnectionInfo().getId();
		// The database name from the connection settings serves as the schema; null becomes the
		// empty string, and the value is lower-cased before it is bound to db = ?.
		String schemaName = dbConn.getSettings().getDatabaseName();
		if (schemaName == null) {
			schemaName = "";
		}		
		DatabaseType2 dbType = dbConn.getDatabaseType();

    	// list routines
    	PreparedStatement stmt = null;
    	ResultSet rs = null;
    	try {
    		StringBuffer query = new StringBuffer();
    		query.append("select name, type, language, sql_data_access, is_deterministic, ");
    		query.append("security_type, param_list, returns, body, comment ");
    		query.append("from mysql.proc ");
    		query.append("where db = ? ");
    		query.append("and type in ('FUNCTION', 'PROCEDURE') ");
    		query.append("order by name");

    		stmt = dbConn.getJdbcConnection().prepareStatement(query.toString());
    		stmt.setString(1, schemaName.toLowerCase());
    		rs = stmt.executeQuery();
    		// Rows arrive sorted by name, and each becomes one ColumnInfo2 whose alias carries the
    		// rebuilt CREATE statement.
    		while (rs.next()) {
    			String name = rs.getString(1);
    			String objectType = rs.getString(2);
    			String language = rs.getString(3);
    			String sqlDataAccess = rs.getString(4);
    			String isDeterministic = rs.getString(5);
    			String securityType = rs.getString(6);
    			String paramList = rs.getString(7);
    			String returns = rs.getString(8);
    			String body = rs.getString(9);
    			String comment = rs.getString(10);

    			// fix up params (none)
    			if (paramList == null) {
    				paramList = "";
    			}

    			// get object definition
    			String definition = buildRoutineDdl(name, objectType, paramList,
    					returns, body, "YES".equalsIgnoreCase(isDeterministic),
    					language, sqlDataAccess, securityType, comment);
    			
    			ColumnInfo2 item = new ColumnInfo2(name, connectionId, dbType);
    			item.setAlias(definition);

    			itemList.add(item);
    		}

    	} finally {
    		if (rs != null) {
    			try { rs.close(); } catch (Exception ex) {}
    		}

    		if (stmt != null) {
    			try { stmt.close(); } catch (Exception ex) {}
    		}
    	}

		return itemList;
	}

	/**
	 * Rebuilds a CREATE FUNCTION or PROCEDURE statement and emits only the clauses that differ
	 * from the defaults SQL, CONTAINS_SQL and DEFINER. Example: function f with params "x INT",
	 * returns int, deterministic, comment it's gives "CREATE FUNCTION f(x INT)\n  RETURNS int\n
	 * DETERMINISTIC\n  COMMENT 'it''s'\n" followed by the body and a semicolon.
	 */
	private String buildRoutineDdl(String routineName, String objectType, String paramList,
	String returns, String body, boolean isDeterministic, String language,
	String sqlDataAccess, String securityType, String comment) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE ").append(objectType).append(" ").append(routineName).append("(");
		sb.append(paramList).append(")\n");

		// add returns
		if (returns != null && returns.length() > 0) {
			sb.append("  RETURNS ").append(returns).append("\n");
		}
		
		// add language
		if (language != null && !"SQL".equalsIgnoreCase(language)) {
			sb.append("  LANGUAGE ").append(language).append("\n");
		}

		// add deterministic
		if (isDeterministic) {
			sb.append("  DETERMINISTIC\n");
		}

		// add sql data access
		if (sqlDataAccess != null && !"CONTAINS_SQL".equalsIgnoreCase(sqlDataAccess)) {
			// The underscored codes read from the proc table become their spaced SQL keywords, and
			// unrecognised values are written through as they are.
			if ("NO_SQL".equalsIgnoreCase(sqlDataAccess)) {
				sb.append("  NO SQL\n");
			} else if ("READS_SQL_DATA".equalsIgnoreCase(sqlDataAccess)) {
				sb.append("  READS SQL DATA\n");
			} else if ("MODIFIES_SQL_DATA".equalsIgnoreCase(sqlDataAccess)) {
				sb.append("  MODIFIES SQL DATA\n");
			} else {
				sb.append("  ").append(sqlDataAccess).append("\n");
			}
		}

		// add security type
		if (securityType != null && !"DEFINER".equalsIgnoreCase(securityType)) {
			sb.append("  SQL SECURITY ").append(securityType).append("\n");
		}

		// add comment
		if (comment != null && comment.length() > 0) {
			sb.append("  COMMENT ").append("'");
			for (int i = 0; i < comment.length(); i++) {
				char chr = comment.charAt(i);
				
				// Single quotes are doubled so the comment stays one literal; every other
				// character, backslashes included, is copied unchanged.
				if (chr == '\'') {
					sb.append("'"); // escape chr
				}
				
				sb.append(chr);
			}
			sb.append("'\n");
		}
		
		// add body
		sb.append(body);
		sb.append(";");

		return sb.toString();
	}

	public String getTriggerDefinition(ColumnInfo trigger) throws Exception {
		// Returns the DDL that loadTriggers stored as the item's description, or the empty string.
		String text = trigger.getDescription();
		return (text == null) ? "" : text;
	}

	public List loadTriggers(TableInfo table) throws Exception {
		// Triggers are cached on the table: once a list is set, later calls return it without
		// querying again.
		if (table.getTriggers() != null) {
			return table.getTriggers();
		}

		List triggers = new ArrayList();

		// get connection
		int connId = table.getConnectionId();
		String schemaName = table.getSchemaName();
		if (schemaName == null) {
			schemaName = "";
		}
		
		// The connection is looked up by the table's id and released in finally, as in
		// getViewDefinition.
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connId);
		DatabaseType2 dbType = connInfo.getDatabaseType();
		String baseTableName = table.getTableName();

		DatabaseConnection dbConn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			dbConn = connInfo.getDatabaseConnection();

			StringBuffer query = new StringBuffer();
			query.append("select trigger_name, event_manipulation, action_statement, ");
			query.append("action_orientation, action_timing from information_schema.triggers ");
			query.append("where event_object_schema = ? ");
			query.append("and event_object_table = ? ");
			query.append("order by trigger_name");

			stmt = dbConn.getJdbcConnection().prepareStatement(query.toString());
			// Both schema and table names are lower-cased before binding.
			stmt.setString(1, schemaName.toLowerCase());
			stmt.setString(2, baseTableName.toLowerCase());
			rs = stmt.executeQuery();
			while (rs.next()) {
				String triggerName = rs.getString(1);
				String eventManipulation = rs.getString(2);
				String actionStatement = rs.getString(3);
				String actionOrientation = rs.getString(4);
				String actionTiming = rs.getString(5);

				// get object definition
				String definition = buildTriggerDdl(baseTableName, triggerName,
						actionStatement, actionOrientation, actionTiming,
						eventManipulation);

				ColumnInfo item = new ColumnInfo(null, baseTableName, triggerName, connId, dbType);
				item.setDescription(definition);

				triggers.add(item);
			}

			// set triggers to table
			table.setTriggers(triggers);

		} finally {
			if (rs != null) {
				try { rs.close(); } catch (Exception ex) {}
			}

			if (stmt != null) {
				try { stmt.close(); } catch (Exception ex) {}
			}

			if (dbConn != null) {
				dbConn.release();
			}
		}

		return triggers;
	}

	/**
	 * Example: trigger audit with timing BEFORE, event INSERT on table orders and orientation ROW
	 * gives "CREATE TRIGGER audit\n  BEFORE INSERT\n  ON orders\n  FOR EACH ROW\n" followed by the
	 * action statement and a semicolon.
	 */
	private String buildTriggerDdl(String baseTableName, String triggerName,
			String actionStatement, String actionOrientation, String actionTiming,
			String eventManipulation) {
		StringBuffer sb = new StringBuffer();
		sb.append("CREATE TRIGGER ").append(triggerName).append("\n  ").append(actionTiming);
		sb.append(" ").append(eventManipulation).append("\n  ON ").append(baseTableName).append("\n");
		sb.append("  FOR EACH ").append(actionOrientation).append("\n").append(actionStatement).append(";");

		return sb.toString();
	}

	public String getTableDdl(SqlObjectDefinition object) throws Exception {
		return "";
	}

	public String getObjectDdl(SqlObjectDefinition object) throws Exception {
		return "";
	}

	public List listObjects(DatabaseConnection dbConn, List objectNames) throws Exception {
		return Collections.EMPTY_LIST;
	}

	public List listSchemaObjects(String objectTypeFilter, String schemaName,
			int connectionId, DatabaseConnection dbConn) {
		return Collections.EMPTY_LIST;
	}

	public String getServerInfo(DatabaseConnection dbConn) throws Exception {
		return "";
	}

	@Override
	public synchronized List getDataTypes(ConnectionInfo connInfo) throws Exception {
		return sqlTypeList;
	}

	public boolean isReadOnly() {
		return false;
	}
}

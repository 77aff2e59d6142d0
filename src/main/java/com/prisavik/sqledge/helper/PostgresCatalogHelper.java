/*
 * Reads PostgreSQL catalog and information_schema data over JDBC and turns it into DDL text,
 * catalog items and explain-plan nodes. Each query method builds its SQL in a StringBuffer, runs
 * it, maps each row to a SqlIdentifier, QualifiedItem or DbItem, and closes its result set and
 * statement in a finally block while ignoring close errors. Methods that receive a DatabaseSession
 * use it without closing it. getColumnDdl and listColumns instead open their own session through
 * ConnectionRegistry and close it themselves. One shared instance is reached through getInstance.
 */
package com.prisavik.sqledge.helper;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PostgresCatalogHelper extends ViewDialect {

	private static String[] RESERVED_WORDS = {
		"ABORT", "ACCESS", "AGGREGATE", "ALSO", "ANALYSE", "ANALYZE", "ARRAY", "BACKWARD", "CACHE",
		"CHECKPOINT", "CLASS", "CLUSTER", "COLLECT", "COMMENT", "COMMIT", "CONVERSION", "COPY",
		"CREATEDB", "CREATEROLE", "CREATEUSER", "CSV", "DATABASE", "DELIMITER", "DELIMITERS",
		"DISABLE", "DO", "ENABLE", "ENCODING", "ENCRYPTED", "ELSIF", "EXCLUSIVE", "EXIT", "EXPLAIN",
		"HANDLER", "HEADER", "FORCE", "FORWARD", "FREEZE", "FUNCTION", "GREATEST", "ILIKE", "IF",
		"INDEX", "INHERIT", "INHERITS", "IMMUTABLE", "IMPLICIT", "INSTEAD", "ISNULL",
		"LANCOMPILER", "LEAST", "LIMIT", "LISTEN", "LOAD", "LOCATION", "LOCK", "LOGIN", "LOCK", "LOOP",
		"MODE", "MOVE", "NEW", "NOCREATEDB", "NOCREATEROLE", "NOCREATEUSER", "NOINHERIT", "NOLOGIN",
		"NOWAIT", "NOSUPERUSER", "NOTHING", "NOTIFY", "NOTNULL", "NOWAIT", "OFF", "OFFSET", "OIDS",
		"OPERATOR", "OWNER", "PASSWORD", "PREPARED", "PCTFREE", "PRIOR", "PROCEDURAL", "PROCEDURE",
		"RAISE", "RELEASE", "REPLACE", "RETURN", "ROLLBACK", "ROW", "REINDEX", "RENAME", "RESET",
		"RULE", "QUOTE", "SET", "SETOF", "SHARE", "SHARE", "SHOW", "STABLE", "STATISTICS", "STDIN",
		"STDOUT", "STORAGE", "STRICT", "SUPERUSER", "SYSID", "TABLESPACE", "TEMP", "TEMPLATE", "TOAST",
		"THEN", "TO", "TRUNCATE", "TRUSTED", "TYPE", "UNENCRYPTED", "UNLISTEN", "USER", "UNTIL",
		"VACUUM", "VALID", "VALIDATOR", "VALUES", "VERBOSE", "VOLATILE", "WHEN", "WHILE", "WORK",
		"WRITE"
	};
	
	private static DataTypeInfo[] SQL_TYPES = {
		new DataTypeInfo("integer", Types.INTEGER), 
		new DataTypeInfo("numeric", Types.NUMERIC),
		new DataTypeInfo("real", Types.FLOAT),
		new DataTypeInfo("double precision", Types.DOUBLE),
		new DataTypeInfo("char", Types.CHAR),
		new DataTypeInfo("varchar", Types.VARCHAR),
		new DataTypeInfo("date", Types.DATE),
		new DataTypeInfo("timestamp", Types.TIMESTAMP),
		new DataTypeInfo("bit", Types.BIT),
		new DataTypeInfo("bit varying", Types.BIT),
		new DataTypeInfo("boolean", Types.BOOLEAN),
		new DataTypeInfo("smallint", Types.INTEGER),
		new DataTypeInfo("bigint", Types.INTEGER),
		new DataTypeInfo("serial", Types.INTEGER),
		new DataTypeInfo("bigserial", Types.INTEGER),
		new DataTypeInfo("text", Types.CLOB),
		new DataTypeInfo("bytea", Types.BLOB),
		new DataTypeInfo("time", Types.TIME),
		new DataTypeInfo("interval", Types.INTEGER)
	};
	
	/**
	 * Filled from the two arrays by the static block below in array order, duplicates included.
	 */
	private static List reservedWords2 = new ArrayList();
	private static List sqlTypes = new ArrayList();

	static {
		for (int i = 0; i < RESERVED_WORDS.length; i++) {
			reservedWords2.add(RESERVED_WORDS[i]);
		}
		
		for (int i = 0; i < SQL_TYPES.length; i++) {
			sqlTypes.add(SQL_TYPES[i]);
		}
	}
	
	/**
	 * Declared after the static block, so both lists are already filled when the instance is
	 * constructed.
	 */
	private static PostgresCatalogHelper INSTANCE = new PostgresCatalogHelper();
	
	public static PostgresCatalogHelper getInstance() {
		return INSTANCE;
	}
	
	@Override
	public List getSupportedTypes() {
		return reservedWords2;
	}

	@Override
	public boolean isSupportedType(int jdbcType) {
		// Every JDBC type code except Types.CHAR counts as supported.
		if (jdbcType != Types.CHAR) {
			return true;
		}
		return false;
	}

	@Override
	public String buildQuery(DbObject object) {
		String schema = object.getSchemaName();
		if (schema != null) {
			schema = schema.trim();
		}
		
		// With no usable schema the view is matched by name in any schema outside pg_catalog and
		// information_schema, so the same view name in two schemas yields two rows.
		if (SqlStrings.isEmpty(schema)) {
	        // Names go into E'' literals, where a backslash is an escape character, so
	        // escapeLiteral doubles both backslashes and single quotes before they are inserted.
	        return new StringBuffer("SELECT view_definition FROM information_schema.views ")
	        .append("where table_schema not in ('pg_catalog',  'information_schema') ")
	        .append("and table_name = E'").append(escapeLiteral(object.getName())).append("'")
	        .toString();			
		}

        return new StringBuffer("SELECT view_definition FROM information_schema.views ")
        .append("where table_schema = E'").append(escapeLiteral(schema)).append("' ")
        .append("and table_name = E'").append(escapeLiteral(object.getName())).append("'")
        .toString();
	}

	private static String escapeLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes, so the quotes added by the second replace are
		// left alone; for example O'Brien becomes O''Brien and a\b becomes a\\b.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
    /**
     * Wraps the flat list of plan lines under a level-0 root; a null or empty list gives a
     * childless root whose text says there is no plan.
     */
    private ExecutionPlan buildPlan(List list) {
		ExecutionPlan root = new ExecutionPlan(0);
		if (list == null || list.isEmpty()) {
			root.setText("No execution plan");
			return root;
		}
		
		root.setHasChildren(true);
		for (int i = 0; i < list.size(); i++) {
			root.addChild((ExecutionPlan)list.get(i));
		}

		return root;
		
	}
	
	/**
	 * Runs EXPLAIN on the given statement and turns each output line into a plan node; the
	 * statement is appended unchanged, so it must be a complete SQL statement.
	 */
	public ExecutionPlan loadNode(String statement, DatabaseSession session) throws Exception {
		List topList = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			stmt = session.getConnection().createStatement();
			StringBuffer buffer = new StringBuffer();
			buffer.append("explain ").append(statement);
			
			rs = stmt.executeQuery(buffer.toString());
			int level = 0;
			String str, cost, rows;

			while (rs.next()) {
				str = rs.getString(1);
				cost = "";
				rows = "";
				if (str != null) {
					// A line like "Seq Scan on t  (cost=0.00..35.50 rows=2550 width=4)" gives cost
					// 0.00..35.50, rows 2550 and text "Seq Scan on t"; the offsets 6 and 5 skip
					// the "(cost=" and "rows=" markers.
					int p = str.indexOf("(cost=");
					if (p > -1) {
						int q = str.indexOf("rows=", p);
						if (q > -1) {
							int r = str.indexOf("width", q);
							// All three markers must be found in order, otherwise the whole line
							// is kept as text with empty cost and rows.
							if (r > -1) {
								cost = str.substring(p + 6, q).trim();
								rows = str.substring(q + 5, r).trim();
								str = str.substring(0, p).trim();
							}
						}
					}
				}
				ExecutionPlan plan = new ExecutionPlan(level);
				plan.setText(str);
				plan.setCost(cost);
				plan.setCardinality(rows);
				topList.add(plan);
				// Each output line gets the next level, so the nth line is at level n-1 whatever
				// its indentation.
				level++;
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
		}

		return buildPlan(topList);
	}
	
	public String getColumnDdl(SqlIdentifier identifier) throws Exception {
		BigDecimal v9223372036854775807 = new BigDecimal("9223372036854775807");

		// A non-null definition is returned at once without touching the database.
		String ddl = identifier.getDefinition();
		if (ddl != null) {
			return ddl;
		}
		
		int connectionId = identifier.getConnectionId();
		DatabaseConnection connection = ConnectionRegistry.getLoadedInstance().getConnectionById(connectionId);
		DatabaseSession session = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// This method opens its own session from the registered connection, so the finally
			// block below closes it too.
			session = connection.openConnection();
			stmt = session.getConnection().createStatement();
	        StringBuffer buffer = new StringBuffer();
	        // Reads the sequence's state columns by selecting from the sequence relation itself,
	        // named by its quoted name.
	        buffer.append("select last_value, increment_by, max_value, min_value, cache_value, is_cycled, is_called from ");
	        buffer.append(identifier.getQuotedName());

	        rs = stmt.executeQuery(buffer.toString());
			// Stays empty when the query returns no row.
			ddl = "";
	        if (rs.next()) {
	        	BigDecimal last_value = rs.getBigDecimal(1);
	        	long increment_by = rs.getLong(2);
	        	BigDecimal max_value = rs.getBigDecimal(3);
	        	long min_value = rs.getLong(4);
	        	long cache_value = rs.getLong(5);
	        	boolean is_cycled = rs.getBoolean(6);
	        	boolean is_called = rs.getBoolean(7);

	        	StringBuffer sb = new StringBuffer();
	        	sb.append("CREATE SEQUENCE ").append(identifier.getQuotedName()).append(" INCREMENT BY ");
	        	sb.append(increment_by).append("\n");
	        	sb.append("  MINVALUE ").append(min_value);
	        	// The bound equals Long.MAX_VALUE, so MAXVALUE is written only for a lower
	        	// maximum; the default bigint maximum is left implicit.
	        	if (max_value.compareTo(v9223372036854775807) < 0) {
	        		sb.append(" MAXVALUE ").append(max_value);
	        	}
	        	// START WITH is emitted only for a sequence not yet called whose last_value
	        	// differs from min_value; for example min 1 and last_value 100 gives START WITH
	        	// 100.
	        	if (!is_called && last_value != null && last_value.compareTo(new BigDecimal((double)min_value)) != 0) {
	        		sb.append("\n  START WITH ").append(last_value);
	        	}
	        	// A cache of 1 is omitted, so CACHE appears only for values above 1.
	        	if (cache_value > 1) {
	        		sb.append(" CACHE ").append(cache_value);
	        	}
	        	if (is_cycled) {
	        		sb.append(" CYCLE");
	        	}
	        	
					ddl = sb.toString();
			}
	        identifier.setAlias(ddl);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
			if (session != null) {
				session.close();
			}
		}

		return identifier.getDefinition();
	}

	public List listTables(DatabaseSession session, List schemas) throws Exception {
		List list = new ArrayList();
		int connectionId = session.getPool().getConnectionId();
		SqlDialect dialect = session.getSettings();
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			// toQuotedList yields null when no schema filter applies, and that picks the else
			// branch below.
			String schemaList = toQuotedList(schemas);
	        StringBuffer buffer = new StringBuffer();
	        buffer.append("SELECT b.nspname, a.relname ");
	        buffer.append("FROM pg_class a, pg_namespace b ");
	        buffer.append("WHERE a.relnamespace = b.oid ");
	        // Relkind 'S' restricts the rows to sequences, which are returned as identifiers
	        // together with their schema.
	        buffer.append("AND a.relkind = 'S' ");
			if (schemaList != null) {
		        buffer.append("AND b.nspname in (").append(schemaList).append(") ");
			} else {
		        // Without a schema list, system schemas are left out by name pattern and
		        // information_schema by exact name.
		        buffer.append("AND b.nspname NOT LIKE 'pg_%' ");
		        buffer.append("AND b.nspname != 'information_schema' ");
			}
	        // Ordering by schema and name gives a stable list for the caller.
	        buffer.append("ORDER BY b.nspname, a.relname");

	        stmt = session.getConnection().createStatement();
	        rs = stmt.executeQuery(buffer.toString());
			while (rs.next()) {
				String schemaName = rs.getString(1);
				String table = rs.getString(2);
				SqlIdentifier identifier = new SqlIdentifier(table, connectionId, dialect);
				identifier.setSchemaName(schemaName);

				list.add(identifier);
			}

		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
		}

		return list;
	}
	
	public boolean supportsSchemas() {
		return true;
	}
	
	public boolean supportsSequences() {
		return false;
	}

	public String getIndexDdl(QualifiedItem item) throws Exception {
		// Returns the stored definition, or an empty string in place of null, without querying.
		String sql = item.getDefinition();
		return (sql == null) ? "" : sql;
	}
	
	/**
	 * Builds a map from routine specific_name to its printed parameter list such as "(a integer,
	 * OUT b mytype)", for use by loadItems.
	 */
	private HashMap loadParameterLists(DatabaseSession session, String schemaList) throws Exception {
		HashMap map = new HashMap();
		
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = session.getConnection().createStatement();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select specific_name, ordinal_position, parameter_mode, parameter_name, data_type, udt_name from information_schema.parameters ");
			if (schemaList != null) {
				buffer.append("where specific_schema in (").append(schemaList).append(") ");
			} else {
				buffer.append("where specific_schema not in ('pg_catalog',  'information_schema') ");
			}
			// Rows must arrive grouped by specific_name and ordered by position, because a group
			// is closed as soon as the name changes.
			buffer.append("order by specific_name, ordinal_position");

			rs = stmt.executeQuery(buffer.toString());
			
			String last = null;
			StringBuffer listBuffer = new StringBuffer();
			
        	while (rs.next()) {
        		String specificName = rs.getString(1);
        		if (last == null || !last.equalsIgnoreCase(specificName)) {
        			// Flushes the finished group under its name before starting the next one.
        			if (last != null) {
        				listBuffer.append(")");
        				map.put(last, listBuffer.toString());
        				listBuffer = new StringBuffer();
        			}
        			last = specificName;
            		listBuffer.append("(");
        		}
        		
        		int ordinalPosition = rs.getInt(2);
        		String parameterMode = rs.getString(3);
        		String parameterName = rs.getString(4);
        		String dataType = rs.getString(5);
        		String udtName = rs.getString(6);
        		// Positions start at 1, so only later parameters get a separating comma.
        		if (ordinalPosition > 1) {
        			listBuffer.append(", ");
        		}
        		// IN is the default mode and is left out; modes such as OUT or INOUT are written
        		// before the name.
        		if (!"IN".equalsIgnoreCase(parameterMode)) {
        			listBuffer.append(parameterMode).append(" ");
        		}
        		if (parameterName != null) {
        			listBuffer.append(parameterName).append(" ");
        		}
        		// User-defined types are shown by their udt_name, because data_type only says
        		// USER-DEFINED.
        		if ("USER-DEFINED".equalsIgnoreCase(dataType)) {
        			listBuffer.append(udtName);
        		} else {
        			listBuffer.append(dataType);
        		}
        	}
        	
			// The last group has no following name change, so it is flushed here; with no rows the
			// map stays empty.
			if (last != null) {
				listBuffer.append(")");
				map.put(last, listBuffer.toString());
			}
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
		}
		return map;
	}
	
	public List loadItems(ObjectType type, DatabaseSession session, List schemas) throws Exception {
		String schemaList = toQuotedList(schemas);
		// Parameter lists are loaded first on the same session, and that query's statement is
		// closed before the routine query starts.
		HashMap parameterMap = loadParameterLists(session, schemaList);
		List list = new ArrayList();
		int connectionId = session.getPool().getConnectionId();
		SqlDialect dialect = session.getSettings();
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
	        StringBuffer buffer = new StringBuffer();
	        buffer.append("select specific_name, routine_schema, routine_name, data_type, type_udt_name, routine_definition, external_language, ");
			buffer.append("is_deterministic, is_null_call, security_type ");
			buffer.append("from information_schema.routines ");
			if (schemaList != null) {
				buffer.append("where routine_schema in (").append(schemaList).append(") ");
			} else {
				buffer.append("where routine_schema not in ('pg_catalog',  'information_schema') ");
			}
	        buffer.append("order by routine_schema, routine_name");

	        stmt = session.getConnection().createStatement();
	        rs = stmt.executeQuery(buffer.toString());
			while (rs.next()) {
	    		String specificName = rs.getString(1);
	        	String schema = rs.getString(2);
	        	String name = rs.getString(3);
	        	String dataType = rs.getString(4);
	        	String udtName = rs.getString(5);
	        	String definition = rs.getString(6);
	        	String lang = rs.getString(7);
	        	String isDeterminisitc = rs.getString(8);
	        	String isNullCall = rs.getString(9);
	        	String securityType = rs.getString(10);
	        	
	        	String parameters = (String)parameterMap.get(specificName);
	        	// Routines without parameter rows get an empty list "()".
	        	if (parameters == null) {
	        		parameters = "()";
	        	}
	        	// Only the value YES, compared without regard to case, sets the immutable and
	        	// null-call flags, and only INVOKER avoids SECURITY DEFINER.
	        	String desc = buildFunctionDdl(schema, name, dataType, udtName, definition, lang, parameters, "YES".equalsIgnoreCase(isDeterminisitc), "YES".equalsIgnoreCase(isNullCall), "INVOKER".equalsIgnoreCase(securityType));
				QualifiedItem item = new QualifiedItem(name, connectionId, dialect);
				item.setSchema(schema);
	        	item.setDescription(desc);
				list.add(item);
			}			
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
		}
		
		return list;
	}
	
	private String buildFunctionDdl(String schema, String name, String dataType, String udtName, String definition, 
    		String lang, String parameters, boolean isDeterministic, boolean isNullCall, boolean isInvoker) {

		StringBuffer buffer = new StringBuffer();
		// The return type follows the same USER-DEFINED rule as parameters, and a trigger udt is
		// written as TRIGGER.
		String type = "USER-DEFINED".equalsIgnoreCase(dataType) ? udtName : dataType;
		if ("trigger".equalsIgnoreCase(udtName)) {
			type = "TRIGGER";
		}
		buffer.append("CREATE OR REPLACE FUNCTION ");
		// Schemas other than public (in any case) are prefixed in double quotes; public and null
		// schemas are left unqualified.
		if (schema != null && !schema.equalsIgnoreCase("public")) {
			buffer.append("\"").append(schema).append("\".");
		}
		buffer.append(name).append(parameters).append(" RETURNS ").append(type).append(" AS $$");
		if (definition != null) {
			// Skips leading spaces; if the first other character is not a newline, a newline is
			// added after $$ so the body starts on its own line.
			for (int i = 0; i < definition.length(); i++) {
				char ch = definition.charAt(i);
				if (ch != ' ') {
					if (ch != '\n') {
						buffer.append("\n");
					}
					break;
				}
			}
		}
		buffer.append(definition);
		if (definition != null && !definition.endsWith("\n")) {
			// Scans back over trailing spaces and adds a newline before the closing $$ unless the
			// last other character is already a newline; for example " BEGIN ... END; " becomes
			// "$$\n BEGIN ... END; \n$$".
			for (int i = definition.length() - 1; i >= 0; i--) {
				char ch = definition.charAt(i);
				if (ch != ' ') {
					if (ch != '\n') {
						buffer.append("\n");
					}
					break;
				}
			}
		}
		buffer.append("$$ LANGUAGE ").append(lang);
		if (isDeterministic) {
			buffer.append("\n   IMMUTABLE");
		}
		if (isNullCall) {
			buffer.append("\n   RETURNS NULL ON NULL INPUT");
		}
		if (!isInvoker) {
			buffer.append("\n   SECURITY DEFINER");
		}
		buffer.append(";");
		return buffer.toString();
	}

	public String getSchemaDdl(DatabaseSession session) throws Exception {
		return "";
	}

	@Override
	public void setSchemaVisible(DatabaseSession session, boolean visible) {
	}
	
	@Override
	public List findObjects(String connectionId, String fullName, int type,
			DatabaseSession session) {
		return Collections.EMPTY_LIST;
	}

	@Override
	public boolean isReadOnly() {
		return true;
	}

	public synchronized List getRelationships(DatabaseConnection source) throws Exception {
		return sqlTypes;		
	}

	public String getConstraintDdl(DbItem item) throws Exception {
		String ddl = item.getDefinition();
		return (ddl == null) ? "" : ddl;
	}

	public List listColumns(DbObject item) throws Exception {
		// A trigger list already stored on the item is returned without a query; a list built
		// below is stored through setChecks.
		if (item.getChecks() != null) {
			return item.getChecks();
		}
		List list = new ArrayList();
		int connectionId = item.getConnectionId();
		DatabaseConnection connection = ConnectionRegistry.getLoadedInstance().getConnectionById(connectionId);
		SqlDialect dialect = connection.getServerInfo();
		String table = item.getName();
		DatabaseSession session = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {
			session = connection.openConnection();
			StringBuffer buffer = new StringBuffer();
			buffer.append("select trigger_name, event_manipulation, action_statement, action_orientation, condition_timing from information_schema.triggers ");
			// Bind parameters carry the schema and table name, and the table name is lowercased
			// before matching.
			buffer.append("where event_object_schema = ? ");
			buffer.append("and event_object_table = ? ");
			buffer.append("order by trigger_name");

			PreparedStatement pstmt = session.getConnection().prepareStatement(buffer.toString());
			stmt = pstmt;
			pstmt.setString(1, item.getSchemaName());
			pstmt.setString(2, table.toLowerCase());
			rs = pstmt.executeQuery();
			String last = null;
			String conditionTiming = "";
			String action = "";
			String orientation = "";
			String timing = "";
			boolean insert = false;
			boolean update = false;
			boolean delete = false;
			
			while (rs.next()) {
				String name = rs.getString(1);
				// The triggers view has one row per trigger event, so rows are grouped by
				// trigger_name and a finished group becomes one DbItem.
				if (last == null || !last.equalsIgnoreCase(name)) {
					if (last != null) {
						DbItem trigger = new DbItem(null, table, last, connectionId, dialect);
						trigger.setDescription(buildTriggerDdl(item.getQuotedName(), last, action, orientation, timing, insert, update, delete));
						list.add(trigger);
					}
					last = name;
					// Only the event flags need resetting; action, orientation and timing are
					// overwritten from every row, so each group keeps the values of its last row.
					insert = false;
					update = false;
					delete = false;
				}
				
        		String event = rs.getString(2);
        		action = rs.getString(3);
        		orientation = rs.getString(4);
        		timing = rs.getString(5);
        		if ("INSERT".equalsIgnoreCase(event)) {
        			insert = true;
        		} else if ("UPDATE".equalsIgnoreCase(event)) {
        			update = true;
        		} else if ("DELETE".equalsIgnoreCase(event)) {
        			delete = true;
        		}
			}

			// Emits the final group, which no name change would otherwise flush.
			if (last != null) {
				DbItem trigger = new DbItem(null, table, last, connectionId, dialect);
				trigger.setDescription(buildTriggerDdl(item.getQuotedName(), last, action, orientation, timing, insert, update, delete));
				list.add(trigger);
			}
			item.setChecks(list);
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (Exception ex) { }
			}
			if (stmt != null) {
				try {
					stmt.close();
				} catch (Exception ex) { }
			}
			if (session != null) {
				session.close();
			}
		}
		
		return list;
	}
	
	private String buildTriggerDdl(String table, String name, String action, String orientation, String timing, boolean insert, boolean update, boolean delete) {
		// A trigger with no INSERT, UPDATE or DELETE event gets an empty description.
		if (!insert && !update && !delete) {
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TRIGGER ").append(name).append("\n");
		buffer.append("  ").append(timing);
		// Events are joined with OR in a fixed order; for example insert and delete with timing
		// BEFORE and orientation ROW gives "BEFORE INSERT OR DELETE ON tbl" and then "FOR EACH
		// ROW" followed by the action.
		if (insert) {
			buffer.append(" INSERT");
		}
		if (update) {
			buffer.append(insert ? " OR UPDATE" : " UPDATE");
		}
		if (delete) {
			buffer.append(insert || update ? " OR DELETE" : " DELETE");
		}
		buffer.append(" ON ").append(table).append("\n");
		buffer.append("  FOR EACH ").append(orientation).append(" ").append(action).append(";");

		return buffer.toString();
	}

	public boolean supportsForeignKeys() {
		return true;
	}

	public boolean isEnabled() {
		return false;
	}

	public String getViewDdl(PackageInfo column) throws Exception {
		return "";
	}

	public String getProcedureDdl(PackageInfo column) throws Exception {
		return "";
	}

	public List listObjects(DatabaseSession session, List schemas) throws Exception {
		return Collections.EMPTY_LIST;
	}

	public boolean canHandle(SqlDialect dialect) {
		return false;
	}
}

package com.prisavik.sqledge.helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DDL extraction interface for MySQL.
 */

public class MySqlDdlProvider extends ViewDialect
{
	/**
	 * Reserved words for MySQL. The static block copies them in this order into reservedWordList,
	 * which getSupportedTypes returns.
	 */
	private static String[] reservedWords4 = {"ANALYZE", "CHANGE", "CHARSET", "CONDITION", "CONTAINS", "COMMENT", "DATA", "DATABASE", "DATABASES",
		    "DAY_HOUR", "DAY_MICROSECOND", "DAY_MINUTE", "DAY_SECOND", "DELAYED", "DISTINCTROW", "DIV", "DUAL", 
		    "ELSEIF", "ENCLOSED", "ESCAPED", "EXIT", "EXPLAIN", 
		    "FLOAT4", "FLOAT8", "FORCE", 
		    "FULLTEXT", "HIGH_PRIORITY", "HOUR_MICROSECOND", "HOUR_MINUTE", "HOUR_SECOND", 
		    "IF", "IGNORE", "INOUT", "INT1", "INT2", "INT3", "INT4", "INT8", "INTERVAL", "ITERATE", 
		    "KEYS", "KILL", "LEAVE", "LIMIT", "LINES", "LOCK", "LONG", "LOOP", "LOW_PRIORITY",
		    "MIDDLEINT", "MINUTE_MICROSECOND", "MINUTE_SECOND", "MODIFIES", "NO_WRITE_TO_BINLOG", 
		    "OPTIMIZE", "OPTIONALLY", 
		    "PURGE", 
		    "RAID0", "READS", "REGEXP", "RENAME", "REQUIRE", "REPEAT", "RETURN", "RLIKE",
		    "SCHEMAS", "SECOND_MICROSECOND", "SENSITIVE", "SEPARATOR", "SHOW", "SONAME", "SPATIAL", "SPECIFIC", "SQLEXCEPTION", "SQLWARNING", "SQL_BIG_RESULT", "SQL_CALC_FOUND_ROWS",
		    "SQL_SMALL_RESULT", "SSL", "STARTING", "STRAIGHT_JOIN", "TERMINATED", 
		    "UNDO", "UNLOCK", "USE", "UTC_DATE", "UTC_TIME", "UTC_TIMESTAMP", 
		    "VARCHARACTER", 
		    "WHILE", 
		    "X509", "XOR", 
		    "YEAR_MONTH", 
		    "DETERMINISTIC", "LABEL", "UPGRADE", "UNICODE",  "RETURNS", "UNTIL", "LEAVE", "ITERATE"};

	/**
	 * Maps MySQL type names to java.sql.Types codes. Several names share one code: every integer
	 * width and bit map to INTEGER, and date, datetime, timestamp, time and year all map to DATE.
	 */
	private static DataTypeInfo[] dataTypes2 = {new DataTypeInfo("int", Types.INTEGER), new DataTypeInfo("decimal", Types.NUMERIC),
		    new DataTypeInfo("float", Types.FLOAT), new DataTypeInfo("double", Types.DOUBLE),
		    new DataTypeInfo("char", Types.CHAR), new DataTypeInfo("varchar", Types.VARCHAR),
		    new DataTypeInfo("date", Types.DATE), new DataTypeInfo("datetime", Types.DATE),
		    new DataTypeInfo("bit", Types.INTEGER), new DataTypeInfo("boolean", Types.BOOLEAN),
		    new DataTypeInfo("tinyint", Types.INTEGER), new DataTypeInfo("smallint", Types.INTEGER),
		    new DataTypeInfo("mediumint", Types.INTEGER), new DataTypeInfo("bigint", Types.INTEGER),
		    new DataTypeInfo("tinytext", Types.CLOB), new DataTypeInfo("mediumtext", Types.CLOB),
		    new DataTypeInfo("text", Types.CLOB), new DataTypeInfo("longtext", Types.CLOB),
		    new DataTypeInfo("binary", Types.BINARY), new DataTypeInfo("varbinary", Types.VARBINARY),
		    new DataTypeInfo("tinyblob", Types.LONGVARBINARY), new DataTypeInfo("mediumblob", Types.LONGVARBINARY),
		    new DataTypeInfo("blob", Types.LONGVARBINARY), new DataTypeInfo("longblob", Types.LONGVARBINARY),
		    new DataTypeInfo("nchar", Types.VARCHAR), new DataTypeInfo("nvarchar", Types.VARCHAR),
		    new DataTypeInfo("timestamp", Types.DATE), new DataTypeInfo("time", Types.DATE), new DataTypeInfo("year",  Types.DATE)};

	/**
	 * Static initializers run in textual order, so these lists must be declared after the arrays
	 * and before the static block that fills them.
	 */
	private static List reservedWordList = new ArrayList();
	private static List dataTypeList = new ArrayList();
	static
	{
		for (int i = 0; i < reservedWords4.length; i++)
		{
			reservedWordList.add(reservedWords4[i]);
		}
		
		for (int i = 0; i < dataTypes2.length; i++)
		{
			dataTypeList.add(dataTypes2[i]);
		}
	}
	
	/**
	 * Eager singleton. It is declared after the static block, so the lists are already filled when
	 * it is created.
	 */
	private static MySqlDdlProvider instance = new MySqlDdlProvider();
	/**
	 * An instance of the dialect can be obtained by this static method.
	 * @return An instance of the dialect
	 */
	public static MySqlDdlProvider getInstance()
    {
        return instance;
    }

    public MySqlDdlProvider()
    {
    }
	
	/**
	 * Gets a list of reserved words offered by this dialect.
	 * @return A List of reserved words that are used by this dialect.
	 */
	public List getSupportedTypes()
	{
		// Returns the shared static list itself, so a caller that modifies it changes it for every
		// instance.
		return reservedWordList;
	}

	public boolean isSupportedType(int ndx)
	{
		// Every index except 1 counts as supported.
		return ndx != 1;
	}
	
	/**
	 * Builds a query that can be executed against a session to retrieve a view's
	 * definition as text.
	 * @param view The view whose definition is to be retrieved.
	 * @return The query to use to retrieve the view's definition.
	 */
	public String buildQuery(DbObject view)
	{
		StringBuffer query = new StringBuffer();
		// Schema and view name are lower-cased and embedded in quoted literals. For example,
		// schema Shop and view Totals give table_schema = 'shop' and table_name = 'totals'.
		query.append("SELECT view_definition FROM information_schema.views where table_schema = '").append(view.getDescription().toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("'");
		query.append(" and table_name = '").append(view.getName().toLowerCase().replace("\\", "\\\\").replace("'", "''")).append("'");
		return query.toString();
	}
	
	/**
	 * Wraps a native representation of a create statement for a view within a "create view" statement.
	 * @param native_form The underlying definition of the view in server-specific form.
	 * @param view The view whose definition is being wrapped.
	 * @return A create statement for the view.
	 */
	public String wrapInCreateView(String native_form, DbObject view)
	{
		// Indents each continuation line by two spaces so the body lines up under "as". For
		// example, "select a\nfrom t" becomes "select a\n  from t".
		String cr_stmt = native_form.replaceAll("\n", "\n  ");
		StringBuffer stmt = new StringBuffer("create view ").append(view.getName()).append(" as \n  ").append(cr_stmt);
		return stmt.toString();
	}

	/**
	 * An opportunity to reformat or contextualize the view definition in a specific dialect.
	 * <p>The raw definition may contain an algorithm prefix and schema qualifiers, which are
	 * stripped before the definition is formatted.
	 */
	public String transformDefinition(String definition, DbObject view)
	{
		// Only a definition starting with this exact prefix is reshaped. Any other definition is
		// returned unchanged, and null becomes "".
		if (definition != null && definition.startsWith("/* ALGORITHM=UNDEFINED */"))
		{
			definition = definition.substring("/* ALGORITHM=UNDEFINED */".length());
			if (definition != null)
			{
				definition = definition.trim();
			}
			
			if (view.getDescription() != null && definition != null)
			{
				StringBuffer head = new StringBuffer("`").append(view.getDescription()).append("`.");
				// Removes the schema qualifier everywhere. For example, `shop`.`orders` becomes
				// `orders`.
				definition = definition.replace(head.toString(), "");
				
				if (definition != null)
				{
					// format the definition
					definition = definition.replaceAll("`,", "`,\n       ").replaceAll(" from ","\n  from ");
					definition = definition.replaceAll(" where ","\n where ");
					definition = definition.replaceAll(" or ","\n    or ");
				}
			}
		}
		
		return definition == null ? "" : definition;
	}

	/**
	 * Execution plans are not supported for MySQL.
	 */
	public ExecutionPlan loadNode(String sql, DatabaseSession session) throws Exception
	{
		// Always throws; callers must expect an exception instead of a plan.
		throw new Exception("Execution plan not supported.");
	}

	/**
	 * Builds the DDL statement for a column.
	 * @param column The column definition.
	 * @return An empty string.
	 * @throws Exception If an error occurs.
	 */
	public String getColumnDdl(SqlIdentifier column) throws Exception
	{
		return "";
	}

	/**
	 * Lists tables; not supported by this dialect.
	 * @param session The session to use.
	 * @param options Unused.
	 * @return An empty List.
	 * @throws Exception If an error occurred in building the list.
	 */
	public List listTables(DatabaseSession session, List options) throws Exception
	{
		// The shared immutable empty list; callers cannot add to it.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Used to identify the absence of a schema feature.
	 * @return false (MySQL lacks schemas).
	 */
	public boolean supportsSchemas()
	{
		return false;
	}

	/**
	 * Returns the stored definition of the given item.
	 * @param key The item whose definition is to be extracted.
	 * @return The definition, or an empty string if there is none.
	 * @throws Exception If an error occurs
	 */
	public String getIndexDdl(QualifiedItem key) throws Exception
	{
		String description = key.getDefinition();
		return description == null ? "" : description;
	}

	/**
	 * Gets a List of procedure and function models for the database of the session.
	 * @param type Unused.
	 * @param session The session to use.
	 * @param schemas Unused.
	 * @return A List of QualifiedItem models carrying the DDL of each routine.
	 * @throws Exception Unable to complete list.
	 */
	public List loadItems(ObjectType type, DatabaseSession session, List schemas) throws Exception
	{
		List functions = new ArrayList();
		
		int connId = session.getPool().getConnectionId();
		String schema = session.getPool().getDatabaseName();
		// A missing database name becomes "", so the query matches only rows whose db is empty.
		if (schema == null)
		{
			schema = "";
		}
		SqlDialect serverInfo = session.getSettings();
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			StringBuffer query = new StringBuffer();
			query.append("select name, type, language, sql_data_access, is_deterministic, security_type, param_list, returns, body, comment ");
			query.append("from mysql.proc ");
			query.append("where db").append(" = ? ");
			query.append("and type in ('FUNCTION', 'PROCEDURE') ");
			query.append("order by name");
			st = session.getConnection().prepareStatement(query.toString());
			// The schema is bound as a parameter and lower-cased before matching against
			// mysql.proc.db.
			st.setString(1, schema.toLowerCase());
			rs = st.executeQuery();
			while (rs.next())
			{
				String name = rs.getString(1);
				String routineType = rs.getString(2);
				String language = rs.getString(3);
				// securType holds sql_data_access and security holds security_type;
				// buildRoutineDdl expects them in that order.
				String securType = rs.getString(4);
				// Any value other than "YES" (case ignored), including null, means not
				// deterministic.
				String determ = rs.getString(5);
				String security = rs.getString(6);
				String params = rs.getString(7);
				String returns = rs.getString(8);
				String body = rs.getString(9);
				String comment = rs.getString(10);

				// A null param_list becomes "" so the header prints "()".
				if (params == null)
					params = "";
				
				String description = buildRoutineDdl(name, routineType, params, returns, body, "YES".equalsIgnoreCase(determ), language, securType, security, comment);
				QualifiedItem item = new QualifiedItem(name, connId, serverInfo);
				item.setDescription(description);
				functions.add(item);
			}
		}
		finally
		{
			// Close failures are swallowed so they cannot replace an exception from the query. The
			// result set is closed before its statement.
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception ex)
				{
				}
			}
			
			if (st != null)
			{
				try
				{
					st.close();
				}
				catch (Exception ex)
				{
				}
			}
		}
		
		return functions;
	}
	
	/**
	 * Clauses are written in the order RETURNS, LANGUAGE, DETERMINISTIC, data access, SQL
	 * SECURITY, COMMENT, body. Defaults are omitted: LANGUAGE SQL, CONTAINS_SQL and DEFINER. For
	 * example, a deterministic function f(x int) returning int gives "CREATE FUNCTION f(x int)\n
	 * RETURNS int\n  DETERMINISTIC\n" followed by the body and ";".
	 */
	private String buildRoutineDdl(String name, String type, String params, String returns, String body, boolean determ, String language,
			String securType, String security, String comment)
	{
		StringBuffer ddl = new StringBuffer();
		ddl.append("CREATE ").append(type).append(" ").append(name).append("(");
		ddl.append(params).append(")\n");
		if (returns != null && returns.length() > 0)
		{
			ddl.append("  RETURNS ").append(returns).append("\n");
		}
		
		if (language != null && !"SQL".equalsIgnoreCase(language))
		{
			ddl.append("  LANGUAGE ").append(language).append("\n");
		}
		
		if (determ)
		{
			ddl.append("  DETERMINISTIC\n");
		}
		
		if (securType != null && !"CONTAINS_SQL".equalsIgnoreCase(securType))
		{
			if ("NO_SQL".equalsIgnoreCase(securType))
			{
				ddl.append("  NO SQL\n");
			}
			else if ("READS_SQL_DATA".equalsIgnoreCase(securType))
			{
				ddl.append("  READS SQL DATA\n");
			}
			else if ("MODIFIES_SQL_DATA".equalsIgnoreCase(securType))
			{
				ddl.append("  MODIFIES SQL DATA\n");
			}
			else
			{
				// Any other data-access value is written verbatim.
				ddl.append("  ").append(securType).append("\n");
			}
		}
		
		if (security != null && !"DEFINER".equalsIgnoreCase(security))
		{
			ddl.append("  SQL SECURITY ").append(security).append("\n");
		}
		
		if (comment != null && comment.length() > 0)
		{
			ddl.append("  COMMENT ").append("'");
			// For example, the comment it's becomes COMMENT 'it''s'.
			for (int i = 0; i < comment.length(); i++)
			{
				char thisChar = comment.charAt(i);
				
				// double single quotes inside the comment literal
				if (thisChar == '\'') 
				{
					ddl.append("'");
				}
				
				ddl.append(thisChar);
			}
			ddl.append("'\n");
		}
		ddl.append(body);
		ddl.append(";");
		
		return ddl.toString();
	}

	/**
	 * @return true.
	 */
	public boolean isReadOnly()
	{
		return true;
	}
	
	/**
	 * Returns the stored definition of a constraint.
	 * @param constraint The constraint definition.
	 * @return The definition, or an empty string if there is none.
	 * @throws Exception If an error occurs.
	 */
	public String getConstraintDdl(DbItem constraint) throws Exception
	{
		String description = constraint.getDefinition();
		return description == null ? "" : description;
	}

	/**
	 * Finds all triggers defined on a table and caches them on the table.
	 * @param table The table.
	 * @return A List of the triggers defined on the table.
	 * @throws Exception If an error occurred.
	 */
	public List listColumns(DbObject table) throws Exception
	{
		// Results are cached on the table. Once set, the cache is returned without querying, even
		// when it is an empty list.
		if (table.getChecks() != null)
		{
			return table.getChecks();
		}
		
		List triggers = new ArrayList();
		
		int connId = table.getConnectionId();
		String schema = table.getDescription();
		if (schema == null)
		{
			schema = "";
		}
		
		// Opens a separate session from the connection registered under the table's id; the
		// finally block closes it.
		DatabaseConnection connector = ConnectionRegistry.getLoadedInstance().getConnectionById(connId);
		SqlDialect serverInfo = connector.getServerInfo();
		String tableName = table.getName();
		
		DatabaseSession session = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try
		{
			session = connector.openConnection();
			
			StringBuffer query = new StringBuffer();
			query.append("select trigger_name, event_manipulation, action_statement, action_orientation, action_timing from information_schema.triggers ");
			query.append("where event_object_schema").append(" = ? ");
			query.append("and event_object_table").append(" = ? ");
			query.append("order by trigger_name");
			st = session.getConnection().prepareStatement(query.toString());
			// Schema and table name are both lower-cased before matching.
			st.setString(1, schema.toLowerCase());
			st.setString(2, tableName.toLowerCase());
			rs = st.executeQuery();
			while (rs.next())
			{
				String name = rs.getString(1);
				String eventType = rs.getString(2);
				String body = rs.getString(3);
				String orient = rs.getString(4);
				String timing = rs.getString(5);

				String description = buildTriggerDdl(tableName, name, body, orient, timing, eventType);
				DbItem item = new DbItem(null, tableName, name, connId, serverInfo);
				item.setDescription(description);
				triggers.add(item);
			}
			
			// The cache is set only after every row has been read. If the query fails, nothing is
			// cached and the next call queries again.
			table.setChecks(triggers);
		}
		finally
		{
			if (rs != null)
			{
				try
				{
					rs.close();
				}
				catch (Exception ex)
				{
				}
			}
			
			if (st != null)
			{
				try
				{
					st.close();
				}
				catch (Exception ex)
				{
				}
			}
			
			if (session != null)
			{
				session.close();
			}
		}
		
		return triggers;
	}

	/**
	 * Builds a create statement for a trigger.
	 * @param table The table on which the trigger is defined.
	 * @param title The name of the trigger.
	 * @param body The body of the trigger.
	 * @param orient The action orientation, used in the FOR EACH clause.
	 * @param timing The action timing (BEFORE or AFTER).
	 * @param modification The event which causes the trigger to fire.
	 * @return A DDL statement describing the trigger.
	 */
	private String buildTriggerDdl(String table, String title, String body, String orient, String timing, String modification)
	{
		StringBuffer trigger = new StringBuffer();
		// For example: "CREATE TRIGGER t1\n  BEFORE INSERT\n  ON orders\n  FOR EACH ROW\n"
		// followed by the body and ";".
		trigger.append("CREATE TRIGGER ").append(title).append("\n");
		trigger.append("  ").append(timing).append(" ");
		trigger.append(modification);
		trigger.append("\n  ON ").append(table).append("\n");
		trigger.append("  FOR EACH ").append(orient).append("\n");
		trigger.append(body);
		trigger.append(";");
		return trigger.toString();
	}
	
	/**
	 * This dialect supports foreign keys.
	 */
	public boolean supportsForeignKeys()
	{
		return true;
	}

	public boolean isEnabled()
	{
		return false;
	}
	
	public String getViewDdl(PackageInfo view) throws Exception
	{
		return "";
	}

	public String getProcedureDdl(PackageInfo sproc) throws Exception
	{
		return "";
	}

	public List listObjects(DatabaseSession session, List objects) throws Exception
	{
		return Collections.EMPTY_LIST;
	}

	public String getSchemaDdl(DatabaseSession session) throws Exception
	{
		return "";
	}

	public List findObjects(String schemaName, String ownerName, int level, DatabaseSession session)
	{
		return Collections.EMPTY_LIST;
	}
	
	public void setSchemaVisible(DatabaseSession session, boolean visible)
	{
	}

	/**
	 * Determines if a dialect is associated with a database model.
	 * @return false.
	 */
	public boolean canHandle(SqlDialect serverInfo)
	{
		return false;
	}

	public synchronized List getRelationships(DatabaseConnection connection) throws Exception
	{
		// Returns the shared static data-type list, not relationships read from the connection.
		return dataTypeList;
	}

	/**
	 * Indicates whether the dialect considers sequences to be a supported unit.
	 * @return false.
	 */
	public boolean supportsSequences()
	{
		return false;
	}
}

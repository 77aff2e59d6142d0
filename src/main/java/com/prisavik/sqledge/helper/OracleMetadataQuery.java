/*
 * Supplies Oracle-specific answers to a dialect interface by querying the data dictionary: view
 * text, synonym and sequence DDL, procedure, function, package and trigger source, trigger lists,
 * compile errors, execution plans from PLAN_TABLE and DBMS_OUTPUT text. Most lookups read an ALL_*
 * view filtered by owner when a schema or owner is known, and the matching USER_* view otherwise.
 * Methods given a metadata object resolve its connection through ConnectionRegistry, open their
 * own session and close it in finally; methods given a DatabaseSession use it as is and close only
 * their statements and result sets. Several source lookups cache their text on the object and
 * return it on later calls.
 */
package com.prisavik.sqledge.helper;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OracleMetadataQuery extends ViewDialect
{
	/**
	 * Copied in order into reservedWordList by the static initializer; only that list, not this
	 * array, is handed out, through getSupportedTypes.
	 */
	private static String reservedWords5[] = { "AUTHID",
		    "BINARY_INTEGER",
		    "BODY",
		    "BULK",
		    "CHAR_BASE",
		    "CLUSTER",
		    "COLLECT",
		    "COMMIT",
		    "COMPRESS",
		    "CONSTANT",
		    "CURRVAL",
		    "DO",
		    "ELSIF",
		    "EXCLUSIVE",
		    "EXIT",
		    "EXTENDS",
		    "FORALL",
		    "FUNCTION",
		    "HEAP",
		    "IF",
		    "INSTEAD",
		    "INTERFACE",
		    "JAVA",
		    "LIMITED",
		    "LOCK",
		    "LOOP",
		    "MINUS",
		    "MLSLABEL",
		    "MODE",
		    "NATURALN",
		    "NEW",
		    "NEXTVAL",
		    "NOCOPY",
		    "NOWAIT",
		    "NUMBER_BASE",
		    "OCIROWID",
		    "OPAQUE",
		    "OPERATOR",
		    "OTHERS",
		    "OUT",
		    "PACKAGE",
		    "PARTITION",
		    "PCTFREE",
		    "PLS_INTEGER",
		    "POSITIVE",
		    "POSITIVEN",
		    "PRAGMA",
		    "PRIOR",
		    "PRIVATE",
		    "PROCEDURE",
		    "PUBLIC",
		    "RAISE",
		    "RANGE",
		    "RECORD",
		    "REF",
		    "RELEASE",
		    "REPLACE",
		    "RETURN",
		    "REVERSE",
		    "ROLLBACK",
		    "ROWID",
		    "ROWNUM",
		    "ROWTYPE",
		    "SEPARATE",
		    "SET",
		    "SHARE",
		    "SPACE",
		    "SQL",
		    "SQLCODE",
		    "SQLERRM",
		    "SUBTYPE",
		    "SUCCESSFUL",
		    "THEN",
		    "TO",
		    "TYPE",
		    "UID",
		    "USE",
		    "USER",
		    "VALIDATE",
		    "VALUES",
		    "WHEN",
		    "WHENEVER",
		    "WHILE",
		    "WORK",
		    "WRITE" };

	/**
	 * Pairs each Oracle type name with the java.sql.Types code it is reported as. Codes repeat:
	 * CHAR, VARCHAR2, NCHAR and NVARCHAR2 all map to VARCHAR, and all three TIMESTAMP forms map to
	 * TIMESTAMP. Copied into typeList, which getRelationships returns.
	 */
	private static DataTypeInfo oracleTypes[] = {
    	new DataTypeInfo("NUMBER", Types.NUMERIC),
    	new DataTypeInfo("CHAR", Types.VARCHAR),
    	new DataTypeInfo("VARCHAR2", Types.VARCHAR),
    	new DataTypeInfo("DATE", Types.DATE),
    	new DataTypeInfo("LONG", Types.LONGVARCHAR),
    	new DataTypeInfo("CLOB", Types.CLOB),
    	new DataTypeInfo("BLOB", Types.BLOB),
    	new DataTypeInfo("RAW", Types.BINARY),
    	new DataTypeInfo("LONG RAW", Types.LONGVARBINARY),
    	new DataTypeInfo("NCHAR", Types.VARCHAR),
    	new DataTypeInfo("NVARCHAR2", Types.VARCHAR),
    	new DataTypeInfo("NCLOB", Types.CLOB),
    	new DataTypeInfo("BINARY_FLOAT", Types.FLOAT),
    	new DataTypeInfo("BINARY_DOUBLE", Types.DOUBLE),
    	new DataTypeInfo("TIMESTAMP", Types.TIMESTAMP),
    	new DataTypeInfo("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP),
    	new DataTypeInfo("TIMESTAMP WITH LOCAL TIME ZONE", Types.TIMESTAMP),
    	new DataTypeInfo("BFILE", Types.DATALINK)
	 };

    private static List reservedWordList;
    private static List typeList;
    private static OracleMetadataQuery instance;

    static
    {
    	reservedWordList = new ArrayList();
    	for (int i = 0; i < reservedWords5.length; ++i)
    	{
    		reservedWordList.add(reservedWords5[i]);
    	}

    	typeList = new ArrayList();
    	for (int i = 0; i < oracleTypes.length; ++i)
    	{
    		typeList.add(oracleTypes[i]);
    	}

    	// Created after both lists are filled; getInstance always returns this one object, so
    	// every caller shares it and its static lists.
    	instance = new OracleMetadataQuery();
    }

    public static OracleMetadataQuery getInstance()
    {
    	return instance;
    }

    /**
     * Builds a query for a view's text: ALL_VIEWS filtered by owner and name when a schema is set,
     * otherwise USER_VIEWS by name alone. Values are inlined as literals, so each passes through
     * quoteLiteral; a name O'HARA becomes VIEW_NAME = 'O''HARA'.
     */
    public String buildQuery(DbObject obj)
    {
    	if (obj.getSchemaName() != null)
    	   return new StringBuffer("select TEXT from ALL_VIEWS WHERE OWNER = '")
    	   	  .append(quoteLiteral(obj.getSchemaName())).append("' and VIEW_NAME = '")
    	   	  .append(quoteLiteral(obj.getName())).append("'").toString();

    	return new StringBuffer("select TEXT from USER_VIEWS WHERE VIEW_NAME = '")
    	   		.append(quoteLiteral(obj.getName())).append("'").toString();
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal, e.g. A'B'C
     * becomes A''B''C; null is returned unchanged.
     */
    private static String quoteLiteral(String value)
    {
    	return (value == null ? null : value.replace("'", "''"));
    }

    /**
     * Rejects only kind 1; every other value, including zero and negatives, is reported as
     * supported.
     */
    public boolean isSupportedType(int kind)
    {
    	switch (kind)
    	{
    		case 1:
    			return false;
    	}

    	return true;
    }

    /**
     * Rebuilds CREATE SYNONYM text from ALL_SYNONYMS when a schema is set, or USER_SYNONYMS
     * otherwise, on a session opened here and closed in finally. Returns an empty string when no
     * synonym row matches; exceptions from opening or querying propagate after cleanup.
     */
    public String fetchFallbackDefinition(DbObject obj) throws Exception
    {
    	String source = "";

    	int connId = obj.getConnectionId();
    	ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
    	DatabaseConnection dc = cr.getConnectionById(connId);
    	DatabaseSession sess = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			sess = dc.openConnection();
			String syncSQL = "";

			if (obj.getSchemaName() != null)
			   syncSQL = "select * from ALL_SYNONYMS WHERE OWNER = ? and SYNONYM_NAME = ?";
		    else
		    	syncSQL = "select * from USER_SYNONYMS WHERE SYNONYM_NAME = ?";

			PreparedStatement ps = sess.getConnection().prepareStatement(syncSQL);
			stmt = ps;
			// Placeholders count from 1; the owner takes slot 1 only in the ALL_SYNONYMS form,
			// which pushes the name to slot 2.
			int idx = 1;
			if (obj.getSchemaName() != null)
				ps.setString(idx++, obj.getSchemaName());
			ps.setString(idx, obj.getName());

			rs = ps.executeQuery();
			// Only the first matching row is used.
			if (rs.next())
			{
				String tblOwner = rs.getString("TABLE_OWNER");
				String tableName = rs.getString("TABLE_NAME");
				String dbLink = rs.getString("DB_LINK");

				StringBuffer buf = new StringBuffer();

				buf.append("CREATE SYNONYM ");

				if (obj.getSchemaName() != null)
					buf.append(obj.getSchemaName()).append('.');

				buf.append(obj.getName()).append('\n');
				buf.append("  FOR ");

				// A null or empty owner or link is left out. Example: schema HR, name EMP,
				// TABLE_OWNER SCOTT, TABLE_NAME EMP, DB_LINK REMOTE gives CREATE SYNONYM HR.EMP, a
				// line break, then FOR SCOTT.EMP@REMOTE indented by two spaces.
				if (tblOwner != null && tblOwner.length() > 0)
					buf.append(tblOwner).append('.');

				buf.append(tableName);

				if (dbLink != null && dbLink.length() > 0)
					buf.append('@').append(dbLink);

				source = buf.toString();
			}
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}

    		if (sess != null)
    			sess.close();
    	}

    	return source;
    }

    // statement id used to tag this application's rows in PLAN_TABLE
    private String newStatementId()
    {
    	// The ID depends only on the application's instance ID, so every plan this instance
    	// explains reuses the same STATEMENT_ID; loadNode clears rows for it before and after each
    	// run.
    	AppInfo info = AppInfo.getInstance();
    	StringBuffer buf = new StringBuffer("SqlEdge");
    	buf.append(info.getInstanceId());
    	return buf.toString();
    }

    /**
     * Links flat plan rows into a tree and returns the root, or null for a null or empty list.
     * After sorting, a parent is fetched by list position, so a PARENT_ID acts as an index; this
     * lines up only when the sort leaves the row with ID k at position k. A row whose parent index
     * is out of range, or that points at itself, stays unattached. Example: IDs 0, 1 (parent 0)
     * and 2 (parent 1) give node 0 with child 1, which has child 2, and node 0 is returned.
     */
    private ExecutionPlan buildPlanTree(List nodes)
    {
    	if (nodes == null || nodes.isEmpty())
    		return null;

    	// Collections.sort uses ExecutionPlan's natural ordering and reorders the caller's list in
    	// place.
    	Collections.sort(nodes);

    	for(Iterator itr = nodes.iterator(); itr.hasNext(); )
    	{
    		ExecutionPlan p = (ExecutionPlan) itr.next();
    		// ID 0 is taken as the root and is never attached to a parent.
    		if (p.getId() == 0) continue;

    		int parentId = p.getParentId();
    		if (parentId >= 0 && parentId < nodes.size())
    		{
    			ExecutionPlan parentNode = (ExecutionPlan) nodes.get(parentId);
    			if (parentNode != p)
    			   parentNode.addChild(p);
    		}
    	}

    	return (ExecutionPlan) nodes.get(0);
    }

    /**
     * Removes this instance's rows from PLAN_TABLE. Oracle error 942 becomes an exception telling
     * the user to create PLAN_TABLE; any other SQLException is caught and dropped, so the caller
     * carries on.
     */
    private void deletePlanRows(Statement stmt, String statementId) throws Exception
    {
    	try
    	{
    		stmt.execute(new StringBuffer("delete PLAN_TABLE WHERE STATEMENT_ID = '")
    			 .append(statementId).append("'").toString());
    	}
    	catch (SQLException sqlEx)
    	{
    		if (sqlEx.getErrorCode() == 942)
    			throw new Exception("PLAN_TABLE does not exist. Please run Oracle script $ORACLE_HOME/rdbms/admin/utlxplan.sql to create PLAN_TABLE.");
    	}
    }

    /**
     * Explains the given SQL into PLAN_TABLE under this instance's statement ID, reads the rows
     * back as ExecutionPlan nodes and returns the root from buildPlanTree, or null when no rows
     * come back. The SQL is appended verbatim after the explain prefix. The session stays open;
     * only the statement and result set are closed here.
     */
    public ExecutionPlan loadNode(String sql, DatabaseSession sess) throws Exception
    {
    	List nodes = new ArrayList();

		Statement stmt = null;
		ResultSet rs = null;

		try
		{
			stmt = sess.getConnection().createStatement();

			String statementId = newStatementId();
			// Clearing first removes rows left under the same ID by an earlier run, which would
			// otherwise be read back as part of this plan.
			deletePlanRows(stmt, statementId);

	    	StringBuffer buf = new StringBuffer();

	    	buf.append("explain plan set STATEMENT_ID = '").append(statementId);
	    	buf.append("' for ").append(sql);

	    	stmt.execute(buf.toString());

	    	// The read sits in its own try so the rows are deleted again even when reading fails.
	    	try
	    	{
	    		rs = stmt.executeQuery(new StringBuffer("select * from PLAN_TABLE where STATEMENT_ID = '")
	    							   .append(statementId).append("'").toString());
	    		while (rs.next())
	    		{
	    			int id = rs.getInt("ID");
	    			int parentId = rs.getInt("PARENT_ID");
	    			String operation = rs.getString("OPERATION");
	    			String options = rs.getString("OPTIONS");
	    			String objectOwner = rs.getString("OBJECT_OWNER");
	    			String objectName = rs.getString("OBJECT_NAME");
	    			String optimizer = rs.getString("OPTIMIZER");
	    			// Cost and cardinality are read as strings, so an empty column reaches the
	    			// node as null rather than 0.
	    			String cost = rs.getString("COST");
	    			String cardinality = rs.getString("CARDINALITY");

	    			StringBuffer buf2 = new StringBuffer();

	    			// Node text is operation, options, owner.object and optimizer, each present
	    			// part followed by a space or dot; TABLE ACCESS, FULL, HR, EMP and ANALYZED
	    			// yield TABLE ACCESS FULL HR.EMP ANALYZED.
	    			buf2.append(operation).append(' ');

	    			if (options != null)
	    				buf2.append(options).append(' ');

	    			if (objectOwner != null && objectOwner.length() > 0)
	    				buf2.append(objectOwner).append('.');

	    			if (objectName != null)
	    				buf2.append(objectName).append(' ');

	    			if (optimizer != null)
	    				buf2.append(optimizer);

	    			ExecutionPlan p = new ExecutionPlan(id);
	    			p.setParentId(parentId);
	    			p.setText(buf2.toString());
	    			p.setCost(cost);
	    			p.setCardinality(cardinality);
	    			nodes.add(p);
	    		}
	    	}
	    	finally
	    	{
	    		deletePlanRows(stmt, statementId);
	    	}
		}
		finally
		{
			if (rs != null)
			{
				try { rs.close(); } catch (Exception e) {}
			}

			if (stmt != null)
			{
				try { stmt.close(); } catch (Exception e) {}
			}
		}

    	return buildPlanTree(nodes);
    }

    /**
     * Returns the stored definition, turning null into an empty string.
     */
    public String getColumnDdl(SqlIdentifier ident) throws Exception
    {
    	String ddl = ident.getDefinition();
    	return (ddl == null ? "" : ddl);
    }

    /**
     * Reads sequences from ALL_SEQUENCES for the listed schemas, or from USER_SEQUENCES when
     * toQuotedList gives null, ordered by owner then name. Returns one SqlIdentifier per sequence
     * with its CREATE SEQUENCE text stored as the alias. Uses the caller's session and closes only
     * its own statement and result set.
     */
    public List listTables(DatabaseSession sess, List schemas) throws Exception
    {
    	// MAX_VALUE at or above this is treated as unbounded and not written out
    	BigDecimal defaultMaxValue = new BigDecimal("999999999999999999999999998");

    	List tables = new ArrayList();
    	int connId = sess.getPool().getConnectionId();
    	SqlDialect sqlDialect = sess.getSettings();

    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
    		// A null result selects the USER_SEQUENCES branch; a non-null one is pasted straight
    		// into the IN clause.
    		String schemaNames = toQuotedList(schemas);
			stmt = sess.getConnection().createStatement();

			if (schemaNames != null)
				rs = stmt.executeQuery(new StringBuffer("select * from ALL_SEQUENCES WHERE SEQUENCE_OWNER in (")
				   .append(schemaNames).append(") ORDER BY SEQUENCE_OWNER, SEQUENCE_NAME").toString());
			else
				rs = stmt.executeQuery("select * from USER_SEQUENCES ORDER BY SEQUENCE_NAME");

			while (rs.next())
			{
				String owner = null;

				// The owner is known only in the ALL_SEQUENCES form; otherwise the identifier gets
				// a null schema.
				if (schemaNames != null)
					owner = rs.getString("SEQUENCE_OWNER");

				String sequenceName = rs.getString("SEQUENCE_NAME");
				BigDecimal minValue = rs.getBigDecimal("MIN_VALUE");
				BigDecimal maxValue = rs.getBigDecimal("MAX_VALUE");
				long incr = rs.getLong("INCREMENT_BY");
				String cycle = rs.getString("CYCLE_FLAG");
				String order = rs.getString("ORDER_FLAG");
				long cacheSize = rs.getLong("CACHE_SIZE");

				StringBuffer buf = new StringBuffer();
				buf.append("CREATE SEQUENCE ").append(sequenceName);
				buf.append(" INCREMENT BY ").append(incr).append(" START WITH ");

				// Ascending sequences start at MIN_VALUE; descending ones start at MAX_VALUE, or
				// at the unbounded constant when MAX_VALUE is null.
				if (incr > 0)
					buf.append(minValue);
				else
					buf.append(maxValue == null ? defaultMaxValue.toString() : maxValue.toString());

				// Example: INCREMENT_BY -1, MIN_VALUE 1, MAX_VALUE 100, both flags N and
				// CACHE_SIZE 20 give INCREMENT BY -1 START WITH 100, then MAXVALUE 100 and
				// MINVALUE 1 on indented lines, with no CYCLE, CACHE or ORDER clause.
				if (maxValue.compareTo(defaultMaxValue) < 0)
					buf.append("\n  MAXVALUE ").append(maxValue);

				if (incr < 0)
					buf.append("\n  MINVALUE ").append(minValue);

				// Any flag value other than N, in any case, adds the keyword; a null flag adds
				// nothing.
				if (cycle != null && !"N".equals(cycle.toUpperCase()))
					buf.append(" CYCLE");

				// A cache of 20 is left out and treated as the default; 0 is written as NOCACHE and
				// any other size as CACHE n.
				if (cacheSize == 0)
					buf.append(" NOCACHE");
				else if (cacheSize != 20)
					buf.append(" CACHE ").append(cacheSize);

				if (order != null && !"N".equals(order.toUpperCase()))
					buf.append(" ORDER");

				SqlIdentifier ident = new SqlIdentifier(sequenceName, connId, sqlDialect);
				ident.setSchemaName(owner);
				ident.setAlias(buf.toString());
				tables.add(ident);
			}
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}
    	}

		return tables;
    }

    public boolean supportsSchemas()
    {
    	return true;
    }

    /**
     * Returns the shared static reserved-word list itself, so a change made by one caller is seen
     * by every caller.
     */
    public List getSupportedTypes()
    {
    	return reservedWordList;
    }

    /**
     * Returns the definition when already set. Otherwise joins the PROCEDURE or FUNCTION source
     * lines in LINE order behind CREATE OR REPLACE, stores the text with setDescription and
     * returns getDefinition. When no source rows match, the text built is only CREATE OR REPLACE
     * and a space.
     */
    public String getIndexDdl(QualifiedItem item) throws Exception
    {
    	String source = item.getDefinition();

    	if (source != null)
    	{
    		return source;
    	}

    	int connId = item.getConnectionId();
    	ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
    	DatabaseConnection dc = cr.getConnectionById(connId);
    	DatabaseSession sess = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			sess = dc.openConnection();
			StringBuffer buf = new StringBuffer();

			if (item.getSchema() != null)
			{
					buf.append("select TEXT from ALL_SOURCE ");
					buf.append("where OWNER = ? ");
					buf.append("and NAME = ? ");
					buf.append("and (TYPE = 'PROCEDURE' or TYPE = 'FUNCTION') ORDER BY LINE");
			}
			else
			{
					buf.append("select TEXT from USER_SOURCE ");
					buf.append("where NAME = ?");
					buf.append(" and (TYPE = 'PROCEDURE' or TYPE = 'FUNCTION') ORDER BY LINE");
			}

			PreparedStatement ps = sess.getConnection().prepareStatement(buf.toString());
			stmt = ps;
			int idx = 1;
			if (item.getSchema() != null)
				ps.setString(idx++, item.getSchema());
			ps.setString(idx, item.getName());

			rs = ps.executeQuery();

			StringBuffer codebuf = new StringBuffer("CREATE OR REPLACE ");

			while (rs.next())
			{
				// Rows are appended with no separator between them.
				codebuf.append(rs.getString(1));
			}

			source = codebuf.toString();
			item.setDescription(source);
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}

    		if (sess != null)
    			sess.close();
    	}

        return item.getDefinition();
    }

    /**
     * Lists procedures and functions from ALL_OBJECTS for the given owners, or from USER_OBJECTS
     * otherwise, as QualifiedItems in query order; an item is made invisible only when its STATUS
     * is INVALID, ignoring case.
     */
    public List loadItems(ObjectType objType, DatabaseSession sess, List schemas) throws Exception
    {
    	List objects = new ArrayList();
    	int connId = sess.getPool().getConnectionId();
    	SqlDialect sqlDialect = sess.getSettings();

    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
    		String names = toQuotedList(schemas);

			stmt = sess.getConnection().createStatement();

			if (names != null)
				rs = stmt.executeQuery(new StringBuffer("select * from ALL_OBJECTS WHERE OWNER in (").append(names)
										.append(") and (OBJECT_TYPE = 'PROCEDURE' or OBJECT_TYPE = 'FUNCTION')").toString());
			else
				rs = stmt.executeQuery("select * from USER_OBJECTS WHERE OBJECT_TYPE = 'PROCEDURE' or OBJECT_TYPE = 'FUNCTION'");

			while (rs.next())
			{
				String owner = null;

				if (names != null)
					owner = rs.getString("OWNER");

				String objName = rs.getString("OBJECT_NAME");
				String status = rs.getString("STATUS");
				QualifiedItem item = new QualifiedItem(objName, connId, sqlDialect);
				item.setSchema(owner);
				item.setVisible(!("INVALID".equalsIgnoreCase(status)));

				objects.add(item);
			}
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}
    	}

		return objects;
    }

    public boolean isReadOnly()
    {
    	return true;
    }

    /**
     * Builds CREATE OR REPLACE TRIGGER text for one trigger and returns the definition instead
     * when already set. The item's name serves as the owner, its schema as the table name and its
     * qualifier as the trigger name; with no owner USER_TRIGGERS is read instead of ALL_TRIGGERS.
     */
    public String getConstraintDdl(DbItem item) throws Exception
    {
    	String source = item.getDefinition();

    	if (source != null)
    	{
    		return source;
    	}

    	int connId = item.getConnectionId();
    	ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
    	DatabaseConnection dc = cr.getConnectionById(connId);
    	String owner = item.getName();
    	DatabaseSession sess = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			sess = dc.openConnection();
			StringBuffer buf = new StringBuffer();

			if (owner != null)
			{
					buf.append("select TRIGGER_BODY, TABLE_OWNER, DESCRIPTION, WHEN_CLAUSE from ALL_TRIGGERS ");
					buf.append("where OWNER = ? ");
					buf.append("and TABLE_NAME = ? ");
					buf.append("and TRIGGER_NAME = ?");
			}
			else
			{
					buf.append("select TRIGGER_BODY, TABLE_OWNER, DESCRIPTION, WHEN_CLAUSE from USER_TRIGGERS ");
					buf.append("where TABLE_NAME = ?");
					buf.append(" and TRIGGER_NAME = ?");
			}

			PreparedStatement ps = sess.getConnection().prepareStatement(buf.toString());
			stmt = ps;
			int idx = 1;
			if (owner != null)
				ps.setString(idx++, owner);
			// Table name and trigger name follow the optional owner, so they take slots 2 and 3
			// with an owner and 1 and 2 without.
			ps.setString(idx++, item.getSchema());
			ps.setString(idx, item.getQualifier());

			rs = ps.executeQuery();

			while (rs.next())
			{
				String body = rs.getString(1);
				String tableOwner = rs.getString(2);
				String realName = rs.getString(3);
				String condition = rs.getString(4);

				// With no owner every row is kept; otherwise the item's owner must match the table
				// owner, ignoring case. The first kept row wins.
				if (owner != null && owner.compareToIgnoreCase(tableOwner) != 0)
					continue;

				StringBuffer codebuf = new StringBuffer();

				// DESCRIPTION supplies the trigger header and TRIGGER_BODY the code; a non-empty
				// WHEN_CLAUSE goes between them inside WHEN ( ) followed by a line break.
				codebuf.append("CREATE OR REPLACE TRIGGER ").append(realName);
				if (condition != null && condition.length() > 0)
					codebuf.append("WHEN (").append(condition).append(")\n");

				codebuf.append(body);
				source = codebuf.toString();
				break;
			}
			// Stored even when no row was kept, in which case source is still null and null is
			// returned.
			item.setDescription(source);
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}

    		if (sess != null)
    			sess.close();
    	}

        return source;
    }

    /**
     * Lists a table's triggers as DbItems, caches the list with setChecks and returns the cached
     * list on later calls. The owner is the object's schema, or failing that the connection's
     * default schema; only when both are null is USER_TRIGGERS used. Each trigger's status and the
     * status of its object are joined in from the objects view.
     */
    public List listColumns(DbObject obj) throws Exception
    {
    	if (obj.getChecks() != null)
    		return obj.getChecks();

    	List columns = new ArrayList();
    	int connId = obj.getConnectionId();
    	ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
    	DatabaseConnection dc = cr.getConnectionById(connId);
    	SqlDialect dialect = dc.getServerInfo();
    	String owner = dc.getDefaultSchema();
    	if (obj.getSchemaName() != null)
    	    owner = obj.getSchemaName();

    	String tableName = obj.getName();
    	// For kind 2 objects marked complete, the owner and table come from the comment and
    	// default value fields instead of schema and name.
    	if (obj.getKind() == 2 && obj.isComplete())
    	{
    		owner = obj.getComment();
    		tableName = obj.getDefaultValue();
    	}

    	DatabaseSession sess = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			sess = dc.openConnection();
			StringBuffer buf = new StringBuffer();

			if (owner != null)
			{
					buf.append("select A.TRIGGER_NAME, A.OWNER, A.STATUS, B.STATUS from ALL_TRIGGERS A, ALL_OBJECTS B ");
					buf.append(" where A.TABLE_OWNER = ? ");
					buf.append(" and A.TABLE_NAME = ? ");
					buf.append(" and A.OWNER = B.OWNER ");
					buf.append(" and A.TRIGGER_NAME = B.OBJECT_NAME ");
					buf.append(" and B.OBJECT_TYPE = 'TRIGGER'");
			}
			else
			{
					buf.append("select A.TRIGGER_NAME, A.TABLE_OWNER, A.STATUS, B.STATUS from USER_TRIGGERS A, USER_OBJECTS B ");
					buf.append(" where A.TABLE_NAME = ? ");
					buf.append(" and A.TRIGGER_NAME = B.OBJECT_NAME ");
					buf.append(" and B.OBJECT_TYPE = 'TRIGGER'");
			}

			PreparedStatement ps = sess.getConnection().prepareStatement(buf.toString());
			stmt = ps;
			int idx = 1;
			if (owner != null)
				ps.setString(idx++, owner);
			ps.setString(idx, tableName);

			rs = ps.executeQuery();

			while (rs.next())
			{
				String tname = rs.getString(1);
				String tableOwner = rs.getString(2);
				String tstatus = rs.getString(3);
				String ostatus = rs.getString(4);
				// When an owner is known, rows whose table owner differs,
				// ignoring case, are skipped.
				if (owner != null)
				{
					if (owner == null ||
	    	  			owner.compareToIgnoreCase(tableOwner) != 0)
	    			continue;
				}

	    		DbItem item = new DbItem(tableOwner, tableName, tname, connId, dialect);
	    		// Visible means the trigger is ENABLED; selected means its object is not INVALID,
	    		// both ignoring case.
	    		item.setVisible("ENABLED".equalsIgnoreCase(tstatus));
	    		item.setSelected(!("INVALID".equalsIgnoreCase(ostatus)));
	    		columns.add(item);
			}
			// Cached even when empty; an empty list is non-null, so later calls return it without
			// querying again.
			obj.setChecks(columns);
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}

    		if (sess != null)
    			sess.close();
    	}

    	return columns;
    }

    public boolean supportsForeignKeys()
    {
    	return true;
    }

    public boolean isEnabled()
    {
    	return true;
    }

    /**
     * Fetches package specification text through the shared loader.
     */
    public String getProcedureDdl(PackageInfo info) throws Exception
    {
    	return fetchPackageSource(info, true);
    }

    /**
     * Fetches package body text through the shared loader.
     */
    public String getViewDdl(PackageInfo info) throws Exception
    {
    	return fetchPackageSource(info, false);
    }

    /**
     * Loads package spec (spec true) or body source, caching it in the default value field for a
     * spec and the comment field for a body, and returns the cached text when already set. The
     * connection ID comes from getLength, the owner from getName and the package name from
     * getDataType; with no owner USER_SOURCE is read. Lines are joined in LINE order behind CREATE
     * OR REPLACE.
     */
    private String fetchPackageSource(PackageInfo info, boolean spec) throws Exception
    {
    	String source = (spec ? info.getDefaultValue() : info.getComment());

    	if (source != null)
    	{
    		return source;
    	}

    	int connId = info.getLength();
    	ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
    	DatabaseConnection dc = cr.getConnectionById(connId);
    	DatabaseSession sess = null;
    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			sess = dc.openConnection();
			StringBuffer buf = new StringBuffer();

			if (info.getName() != null)
			{
					buf.append("select TEXT from ALL_SOURCE ");
					buf.append("where OWNER = ? ");
					buf.append("and NAME = ?");
			}
			else
			{
					buf.append("select TEXT from USER_SOURCE ");
					buf.append("where NAME = ?");
			}

			if (spec)
				buf.append(" and TYPE = 'PACKAGE' ORDER BY LINE");
			else
				buf.append(" and TYPE = 'PACKAGE BODY' ORDER BY LINE");

			PreparedStatement ps = sess.getConnection().prepareStatement(buf.toString());
			stmt = ps;
			int idx = 1;
			if (info.getName() != null)
				ps.setString(idx++, info.getName());
			ps.setString(idx, info.getDataType());

			rs = ps.executeQuery();

			StringBuffer codebuf = new StringBuffer("CREATE OR REPLACE ");

			while (rs.next())
			{
				codebuf.append(rs.getString(1));
			}

			source = codebuf.toString();

			// Once stored, a second call for the same part returns this text without opening a
			// session.
			if (spec)
				info.setDefaultValue(source);
			else
				info.setComment(source);
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}

    		if (sess != null)
    			sess.close();
    	}

    	return source;
    }

    /**
     * Lists packages from ALL_OBJECTS or USER_OBJECTS, merging the PACKAGE and PACKAGE BODY rows
     * of one owner and name into a single PackageInfo, kept in first-seen order.
     */
    public List listObjects(DatabaseSession sess, List schemas) throws Exception
    {
    	List objects = new ArrayList();
    	int connId = sess.getPool().getConnectionId();
    	SqlDialect sqlDialect = sess.getSettings();

    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			stmt = sess.getConnection().createStatement();
    		String names = toQuotedList(schemas);
    		String sql = "";

    		if (names != null)
				sql = new StringBuffer("select * from ALL_OBJECTS WHERE OWNER in (").append(names)
							.append(") and (OBJECT_TYPE = 'PACKAGE' OR OBJECT_TYPE = 'PACKAGE BODY')").toString();
			else
				sql = "select * from USER_OBJECTS WHERE OBJECT_TYPE = 'PACKAGE' OR OBJECT_TYPE = 'PACKAGE BODY'";

    		rs = stmt.executeQuery(sql);

    		Map map = new HashMap();

    		while (rs.next())
    		{
    			String owner = null;

				if (names != null)
					owner = rs.getString("OWNER");

				String objName = rs.getString("OBJECT_NAME");
				String objType = rs.getString("OBJECT_TYPE");
				String status = rs.getString("STATUS");

				// The key is owner.name in the ALL form and the bare name otherwise, so same-named
				// packages under different owners stay separate.
				String stringKey = (owner == null ? objName : new StringBuffer(owner).append('.').append(objName).toString());

				PackageInfo item = (PackageInfo) map.get(stringKey);

				if (item == null)
				{
					item = new PackageInfo(owner, objName, connId, sqlDialect);
					map.put(stringKey, item);
					objects.add(item);
				}
				// A spec row sets nullable and a body row sets primary key, each true unless
				// STATUS is INVALID. Example: HR.PKG with a VALID spec and an INVALID body gives
				// one item with nullable true and primary key false; with no body row, primary key
				// is never set.
				if (objType.equals("PACKAGE"))
					item.setNullable(!("INVALID".equalsIgnoreCase(status)));
				else
					item.setPrimaryKey(!("INVALID".equalsIgnoreCase(status)));
    		}
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}
    	}

        return objects;
    }

    public boolean supportsSequences()
    {
    	return true;
    }

    /**
     * Reads compile errors for a named object from ALL_ERRORS or USER_ERRORS as CompileErrors
     * ordered by SEQUENCE, upper-casing owner and name before binding. A null name or any
     * SQLException yields Collections.EMPTY_LIST, which cannot be modified; otherwise a new,
     * possibly empty, list is returned.
     */
    public List findObjects(String owner, String procName, int procType, DatabaseSession sess)
    {
    	if (procName == null) return Collections.EMPTY_LIST;
    	if (owner != null)
    	    owner = owner.toUpperCase();

    	procName = procName.toUpperCase();

    	Statement stmt = null;
    	ResultSet rs = null;

    	try
    	{
			StringBuffer buf = new StringBuffer();

			if (owner != null)
			{
					buf.append("select LINE, POSITION, TEXT from all_errors ");
					buf.append("where OWNER = ? ");
					buf.append("and NAME = ?");
			}
			else
			{
					buf.append("select LINE, POSITION, TEXT from user_errors ");
					buf.append("where NAME = ?");
			}
            // procType 5 limits rows to type PACKAGE and 6 to PACKAGE BODY; any other value adds
            // no TYPE filter, so errors of every type with that name come back.
            if (procType == 5)
				buf.append(" and TYPE = 'PACKAGE' ");
			else if (procType == 6)
				buf.append(" and TYPE = 'PACKAGE BODY' ");

			buf.append(" order by SEQUENCE");

			PreparedStatement ps = sess.getConnection().prepareStatement(buf.toString());
			stmt = ps;
			int idx = 1;
			if (owner != null)
				ps.setString(idx++, owner);
			ps.setString(idx, procName);

    		rs = ps.executeQuery();
    		List errors = new ArrayList();
    		while (rs.next())
    		{
    			int line = rs.getInt(1);
    			int position = rs.getInt(2);
    			String text = rs.getString(3);

    			errors.add(new CompileError(line, position, text));
    		}

    		return errors;
    	}
    	catch (SQLException sqlEx)
    	{
    		return Collections.EMPTY_LIST;
    	}
    	finally
    	{
    		if (rs != null)
    		{
    			try { rs.close(); } catch (Exception e) {}
    		}

    		if (stmt != null)
    		{
    			try { stmt.close(); } catch (Exception e) {}
    		}
    	}
    }

    /**
     * Drains DBMS_OUTPUT by calling get_line repeatedly on the caller's session, appending each
     * non-null line with a newline. The loop ends when the status out-parameter is non-zero or
     * after 100000 calls. On SQLException the message text is returned as the result rather than
     * thrown.
     */
    public String getSchemaDdl(DatabaseSession sess) throws Exception
    {
    	StringBuffer buf = new StringBuffer();
    	CallableStatement stmt = null;
    	try
    	{
			stmt = sess.getConnection().prepareCall("{call dbms_output.get_line(?, ?)}");

			stmt.registerOutParameter(1, Types.VARCHAR);
			stmt.registerOutParameter(2, Types.INTEGER);

			for (int i = 0; i < 100000; ++i)
			{
				stmt.execute();
				String line = stmt.getString(1);
				int status = stmt.getInt(2);

				if (line != null)
					buf.append(line).append('\n');

				if (status != 0) break;
			}

			return buf.toString();
        }
        catch (SQLException sqlEx)
        {
        	return sqlEx.getMessage();
        }
        finally
        {
        	if (stmt != null)
        	{
        		try { stmt.close(); } catch (Exception ex) {}
        	}
        }
    }

    /**
     * Turns DBMS_OUTPUT on or off for the session, using the session's pinned flag to track the
     * current state; a call that matches that state does nothing.
     */
    public void setSchemaVisible(DatabaseSession sess, boolean b) throws Exception
    {
        if (sess.isPinned() == b) return;

        Statement stmt = null;
    	try
    	{
			stmt = sess.getConnection().createStatement();

			if (b == true)
			   stmt.execute("begin dbms_output.enable(); end;");
			else
			   stmt.execute("begin dbms_output.disable; end;");

			// Set only after the statement succeeds, so a failure leaves the tracked state
			// unchanged.
			sess.setPinned(b);
        }
        finally
        {
        	if (stmt != null)
        	{
        		try { stmt.close(); } catch (Exception ex) {}
        	}
        }
    }

    /**
     * Returns the shared static Oracle type list itself; synchronized guards only this call, not
     * later use of the list.
     */
    public synchronized List getRelationships(DatabaseConnection dc) throws Exception
    {
    	return typeList;
    }

    /**
     * Accepts any argument, null included, without inspecting it.
     */
    public boolean canHandle(SqlDialect info)
    {
    	return true;
    }
}

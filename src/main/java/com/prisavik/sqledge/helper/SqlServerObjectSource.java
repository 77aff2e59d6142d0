/*
 * Supplies SQL text and object lists for a database dialect by querying the sysobjects and
 * syscomments catalog tables; most capability and DDL methods return fixed values or empty
 * results. A single shared instance is created in a static initializer. fetchDefinition,
 * listColumns, getIndexDdl and getConstraintDdl each look up a DatabaseConnection in
 * ConnectionRegistry by the item's connection id, open a session, run a query built by
 * concatenation with escaped names, and close everything in finally. loadItems uses the caller's
 * session instead. Definition text stored across several syscomments rows is concatenated in
 * colid, colid2 order and then trimmed.
 */
package com.prisavik.sqledge.helper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SqlServerObjectSource extends ViewDialect
{
	// reserved words
	private static String[] reservedWords = new String[]{
		"PERCENT",
		"FILE",
		"BACKUP",
		"FREETEXT", "FREETEXTTABLE",
		"REPLICATION", "RESTORE", "ROWGUIDCOL", "IDENTITYCOL",
		"CONTAINS", "CONTAINSTABLE",
		"CONVERT", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
		"TOP",
		"NOCHECK",
		"DENY", "OFF", "UPDATETEXT",
		"USE", "DISTRIBUTED", "OPENDATASOURCE",
		"DOUBLE", "OPENQUERY", "OPENROWSET", "OPENXML",
		"PROC"
	};
	
	// data types and their jdbc type codes
	private static DataTypeInfo[] sqlTypeArray = new DataTypeInfo[]{
		// exact numerics
		new DataTypeInfo("int", Types.INTEGER),
		new DataTypeInfo("decimal", Types.DECIMAL),
		new DataTypeInfo("float", Types.FLOAT),
		new DataTypeInfo("real", Types.FLOAT),
		new DataTypeInfo("double precision", Types.DOUBLE),
		new DataTypeInfo("money", Types.DECIMAL),
		// character strings
		new DataTypeInfo("char", Types.CHAR),
		new DataTypeInfo("varchar", Types.VARCHAR),
		// datetime
		new DataTypeInfo("date", Types.DATE),
		new DataTypeInfo("datetime", Types.TIMESTAMP),
		// other numerics
		new DataTypeInfo("bit", Types.BOOLEAN),
		new DataTypeInfo("tinyint", Types.INTEGER),
		new DataTypeInfo("smallint", Types.INTEGER),
		new DataTypeInfo("bigint", Types.INTEGER),
		new DataTypeInfo("smallmoney", Types.FLOAT),
		// blobs
		new DataTypeInfo("text", Types.CLOB),
		new DataTypeInfo("binary", Types.BINARY),
		new DataTypeInfo("varbinary", Types.VARBINARY),
		new DataTypeInfo("image", Types.LONGVARBINARY),
		// national character strings
		new DataTypeInfo("nchar", Types.VARCHAR),
		new DataTypeInfo("nvarchar", Types.VARCHAR),
		// other datetime
		new DataTypeInfo("smalldatetime", Types.TIMESTAMP),
		new DataTypeInfo("timestamp", Types.TIMESTAMP),
		new DataTypeInfo("time", Types.TIME)
	};
	
	private static List reservedWordList = new ArrayList();
	private static List sqlTypeList = new ArrayList();
	
	/**
	 * Static initializers run in textual order, so both arrays are already filled when this block
	 * copies them into the lists.
	 */
	static 
	{
		for (int i = 0; i < reservedWords.length; i++)
		{
			reservedWordList.add(reservedWords[i]);
		}
		for (int i = 0; i < sqlTypeArray.length; i++)
		{
			sqlTypeList.add(sqlTypeArray[i]);
		}		
	}
	
	private static SqlServerObjectSource instance;
	static { instance = new SqlServerObjectSource(); }

	public static SqlServerObjectSource getInstance() { return instance; }
	
	/*
	 * Double single quotes so a name can be embedded in a string literal
	 */
	private static String escapeLiteral(String value)
	{
		// Example: O'Brien becomes O''Brien; a null name stays null, and StringBuffer.append then
		// writes the text null.
		return value == null ? null : value.replace("'", "''");
	}
	
	public List getSupportedTypes()
	{
		// Returns the static list itself, so any change a caller makes is seen by all later
		// callers.
		return reservedWordList;
	}

	public boolean isEnabled()
	{
		// These are fixed answers: the dialect is disabled, and neither sequences nor schemas are
		// supported.
		return false;
	}

	public boolean supportsSequences()
	{
		return false;
	}

	public boolean supportsSchemas()
	{
		return false;
	}

	public boolean isSupportedType(int type)
	{
		// True for every type code except 1.
		return type != 1;
	}
	
	public String buildQuery(DbObject item)
	{
		// For a view named v1 the query ends with b.name = 'v1' and b.type = 'V', and it is
		// ordered so the stored chunks come back in sequence.
		StringBuffer sb = new StringBuffer();
		
		sb.append("select a.text from syscomments a, sysobjects b ");
		sb.append("where a.id = b.id ");
		sb.append(" and b.name = '").append(escapeLiteral(item.getName())).append("' ");
		sb.append("and b.type = 'V' order by a.colid asc, a.colid2 asc");
		
		return sb.toString();
	}

	public String fetchDefinition(DbObject item) throws Exception
	{
		String result = "";

		// get a connection
		int connectionId = item.getConnectionId();
		// The session is opened from the connection registered under the item's id and closed in
		// finally.
		ConnectionRegistry cm = ConnectionRegistry.getLoadedInstance();
		DatabaseConnection dc = cm.getConnectionById(connectionId);
		DatabaseSession con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			// open connection
			con = dc.openConnection();
			
			// create statement
			stmt = con.getConnection().createStatement();
			
			// query text from database
			rs = stmt.executeQuery(buildQuery(item));
			
			// start buffer
			StringBuffer result2 = new StringBuffer();
			
			// fetch the definition text
			boolean hadExpandError = false;			
			while (rs.next())
			{
				String temp = rs.getString(1);
				if (temp != null)
				{
					// Once any row contains this marker the flag stays set, so that row and every
					// later row shorter than 254 characters gets a trailing space; a 10-character
					// row after the marker adds 11 characters.
					if (temp.indexOf("--Adaptive Server has expanded all '*'") >= 0)
						hadExpandError = true;
					result2.append(temp);
					if (hadExpandError)
					{
						if (temp.length() < 254)
							result2.append(" ");
					}						
				}
			}

			// do some cleanup
			result = result2.toString();
			if (result != null)
			{				
				result = result.trim();
			}
			
			// normalize the sql text
			return SqlTextProcessor.getInstance().normalizeSql(result);	
		}
		finally
		{
			// Close failures of the result set and statement are ignored, so they cannot replace
			// an exception from the query; an exception from con.close still propagates.
			if (rs != null)
			{
				try { rs.close(); }
			    catch (Exception e) {}
			}
			if (stmt != null)
			{
				try { stmt.close(); }
			    catch (Exception e) {}
			}
			if (con != null)
				con.close();		
		}
	}

	public ExecutionPlan loadNode(String query, DatabaseSession con) throws Exception
	{
		// Always throws, for any query and session.
		throw new Exception("Execution plan not supported.");
	}

	public String getViewDdl(PackageInfo item) throws Exception
	{
		return "";
	}	

	public String getProcedureDdl(PackageInfo item) throws Exception
	{
		return "";	
	}

	public String getSchemaDdl(DatabaseSession con) throws Exception
	{
		return "";	
	}
	
	public void setSchemaVisible(DatabaseSession con, boolean visible)
	{
		// this does nothing
	}
	
	public List listTables(DatabaseSession con, List result) throws Exception
	{
		// Ignores result and returns the shared immutable empty list, so a caller must not add to
		// what comes back; listObjects and findObjects behave the same way.
		return Collections.EMPTY_LIST;
	}

	public List listObjects(DatabaseSession con, List result) throws Exception
	{
		return Collections.EMPTY_LIST;
	}
	
	public List findObjects(String name,String type, int limit, DatabaseSession con)
	{
		return Collections.EMPTY_LIST;
	}

	public String getColumnDdl(SqlIdentifier col) throws Exception
	{
		return "";
	}

	public List listColumns(DbObject constraint) throws Exception
	{
		// short-cut
		if (constraint.getChecks() != null)
			return constraint.getChecks();
		
		// list
		List result = new ArrayList();
		
		// lets fetch out some info from the item
		int connectionId = constraint.getConnectionId();
		// The connection's server info becomes the dialect stored in every DbItem built below.
		ConnectionRegistry cm = ConnectionRegistry.getLoadedInstance();
		DatabaseConnection cn = cm.getConnectionById(connectionId);
		SqlDialect dt = cn.getServerInfo();
		String schema = constraint.getSchemaName();
		String name = constraint.getName();
		
		// prepare
		DatabaseSession con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			// open connection
			con = cn.openConnection();
			
			// create statement
			stmt = con.getConnection().createStatement();
			
			// now build a query
			StringBuffer sb = new StringBuffer();
			// Selects the names of TR objects whose deltrig column holds the id of the object
			// named by the constraint, sorted by name.
			sb.append("select a.name from sysobjects a, sysobjects b ");
			sb.append("where a.type = 'TR' ");
			sb.append("and a.deltrig = b.id ");
			sb.append("and b.name = '").append(escapeLiteral(name)).append("' ");
			sb.append("order by a.name");
				
			// run query
			rs = stmt.executeQuery(sb.toString());
			
			// fetch the trigger names
			while (rs.next())
			{
				// Each DbItem keeps the schema, the object name and this name. The whole list is
				// then stored through setChecks even when it is empty, and the short-cut above
				// returns getChecks whenever that is non-null.
				String itemName = rs.getString(1);
			
				// add entry
				result.add(new DbItem(schema,name,itemName,connectionId,dt));
			}
			
			// ok
			constraint.setChecks(result);
			
			// finish
			return result;		
		}
		finally
		{
			if (rs != null)
			{
				try { rs.close(); }
			    catch (Exception e) {}				
			}
			if (stmt != null)
			{
				try { stmt.close(); }
			    catch (Exception e) {}
			}
			if (con != null)
				con.close();
		}
	}

	public List loadItems(ObjectType type, DatabaseSession con,List list)
		throws Exception
	{
		// list
		List result = new ArrayList();
		
		// lets fetch out some info from the session
		int connectionId = con.getPool().getConnectionId();
		// The connection id comes from the session's pool and the dialect from its settings.
		SqlDialect dt = con.getSettings();

		// prepare
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			// create statement
			stmt = con.getConnection().createStatement();
			
			// now build a query
			String query = "select name from sysobjects where (type = 'P' or type = 'FN' or type = 'IF' or type = 'TF') order by name";
				
			// run query
			rs = stmt.executeQuery(query);
			
			// fetch the procedure and function names
			while (rs.next())
			{
				// Each name whose type is P, FN, IF or TF becomes a QualifiedItem.
				String constraint = rs.getString(1);
				
				// add entry
				result.add(new QualifiedItem(constraint,connectionId,dt));
			}
			
			// finish
			return result;		
		}
		finally
		{
			// Only the result set and statement are closed here; the session belongs to the caller
			// and stays open.
			if (rs != null)
			{
				try { rs.close(); }
			    catch (Exception e) {}				
			}
			if (stmt != null)
			{
				try { stmt.close(); }
			    catch (Exception e) {}
			}
		}
	}

	public synchronized List getRelationships(DatabaseConnection con)
		throws Exception
	{
		// Returns the static data type list itself, whatever connection is passed.
		return sqlTypeList;
	}

	public String getIndexDdl(QualifiedItem item) throws Exception
	{
		// see if we have a persistent description
		String def = item.getDefinition();
		// A non-null definition is returned without touching the database.
		if (def != null)
			return def;

		// get a connection
		int connectionId = item.getConnectionId();
		ConnectionRegistry cm = ConnectionRegistry.getLoadedInstance();
		DatabaseConnection dc = cm.getConnectionById(connectionId);
		DatabaseSession con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			// open connection
			con = dc.openConnection();
			
			// create statement
			stmt = con.getConnection().createStatement();
			
			// query text from database
			StringBuffer query = new StringBuffer();
			query.append("select a.text from syscomments a, sysobjects b ");
			query.append("where a.id = b.id ");
			query.append(" and b.name = '").append(escapeLiteral(item.getName())).append("' ");
			// Matches the same four object types that loadItems lists, using the item's escaped
			// name.
			query.append("and (b.type = 'P' or b.type = 'FN' or b.type = 'IF' or b.type = 'TF') order by a.colid asc, a.colid2 asc");
			rs = stmt.executeQuery(query.toString());
			
			// start buffer
			StringBuffer result2 = new StringBuffer();

			// fetch the definition text
			while (rs.next())
			{
				String temp = rs.getString(1);
				if (temp != null)
					result2.append(temp);
			}

			String result = result2.toString();
			if (result != null)
				result = result.trim();
			// The trimmed text is stored with setDescription, and the method then returns
			// getDefinition rather than the local string; an object with no rows stores an empty
			// string.
			item.setDescription(result);
		}
		finally
		{
			if (rs != null)
			{
				try { rs.close(); }
			    catch (Exception e) {}
			}
			if (stmt != null)
			{
				try { stmt.close(); }
			    catch (Exception e) {}
			}
			if (con != null)
				con.close();		
		}

		// done
		return item.getDefinition();
	}

	public String getConstraintDdl(DbItem constraint) throws Exception
	{
		// see if we have a persistent description
		String def = constraint.getDefinition();
		if (def != null)
			return def;

		// get a connection
		int connectionId = constraint.getConnectionId();
		ConnectionRegistry cm = ConnectionRegistry.getLoadedInstance();
		DatabaseConnection dc = cm.getConnectionById(connectionId);
		DatabaseSession con = null;
		ResultSet rs = null;
		Statement stmt = null;
		
		try
		{
			// open connection
			con = dc.openConnection();
			
			// create statement
			stmt = con.getConnection().createStatement();
			
			// query text from database
			StringBuffer query = new StringBuffer();
			query.append("select a.text from syscomments a, sysobjects b ");
			query.append("where a.id = b.id ");
			// Looks up the object by the item's qualifier rather than its name, restricted to type
			// TR.
			query.append(" and b.name = '").append(escapeLiteral(constraint.getQualifier())).append("' ");
			query.append("and b.type = 'TR' order by a.colid asc, a.colid2 asc");
			rs = stmt.executeQuery(query.toString());
			
			// start buffer
			StringBuffer result2 = new StringBuffer();

			// fetch the definition text
			while (rs.next())
			{
				String temp = rs.getString(1);
				if (temp != null)
					result2.append(temp);
			}

			String result = result2.toString();
			if (result != null)
				result = result.trim();
			constraint.setDescription(result);
		}
		finally
		{
			if (rs != null)
			{
				try { rs.close(); }
			    catch (Exception e) {}
			}
			if (stmt != null)
			{
				try { stmt.close(); }
			    catch (Exception e) {}
			}
			if (con != null)
				con.close();		
		}

		// done
		return constraint.getDefinition();
	}

	/**
	 * These are fixed answers: foreign keys are supported, the dialect is read-only, and canHandle
	 * is false for every dialect.
	 */
	public boolean supportsForeignKeys()
	{
		return true;
	}

	public boolean isReadOnly()
	{
		return true;
	}

	public boolean canHandle(SqlDialect dt)
	{
		return false;
	}

}

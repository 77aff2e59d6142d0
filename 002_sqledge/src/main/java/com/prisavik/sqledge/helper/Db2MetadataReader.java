/*
 * Reads Db2 catalog views (SYSCAT) over JDBC to list sequences, routines, triggers and aliases,
 * and rebuilds their DDL or source text. A static initializer copies the keyword and data-type
 * arrays into lists and creates the one shared instance that getInstance returns. loadSequences,
 * loadRoutines and loadTables use a DatabaseConnection owned by the caller and close only their
 * statement and result set. loadViewSource, loadRoutineSource and loadTriggers look up a
 * ConnectionInfo in ConnectionRegistry by id, take a connection and release it in finally. Loaded
 * text is cached on the returned objects: sequence DDL and routine source in the alias, trigger
 * text in the description, and the trigger list on the table, where the source getters later read
 * it.
 */
package com.prisavik.sqledge.helper;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Db2MetadataReader extends DbMetadataBase {

	/**
	 * Reserved words exposed through the keywords list built in the static initializer.
	 */
	private static String[] KEYWORDS = {
			"CACHE",
			"CURRENT_DATE",
			"CURRENT_TIME",
			"CURRENT_TIMESTAMP",
			"ENCRYPTION",
			"ENDING",
			"EXPLAIN",
			"INCLUSIVE",
			"MAINTAINED",
			"MATERIALIZED",
			"NEXTVAL",
			"INSERT",
			"PADDED",
			"PARTITIONED",
			"PARTITIONING",
			"PREVVAL",
			"QUERY",
			"REFRESH",
			"ROWSET",
			"SUMMARY",
			"VOLATILE",
			"XMLELEMENT",
			"LEFT",
			"RIGHT",
			"TRIM",
			"POSITION"};
	
	/**
	 * Pairs each Db2 type name with a java.sql.Types constant, and several names share one
	 * constant: SMALLINT and BIGINT both map to INTEGER, while CLOB, DBCLOB, LONG VARCHAR map to
	 * CLOB.
	 */
	private static NamedPosition[] DATA_TYPES = {
			new NamedPosition("INT", Types.INTEGER),
			new NamedPosition("DECIMAL", Types.NUMERIC),
			new NamedPosition("FLOAT", Types.FLOAT),
			new NamedPosition("REAL", Types.FLOAT),
			new NamedPosition("DOUBLE", Types.DOUBLE),
			new NamedPosition("CHAR", Types.CHAR),
			new NamedPosition("VARCHAR", Types.VARCHAR),
			new NamedPosition("DATE", Types.DATE),
			new NamedPosition("TIMESTAMP", Types.TIMESTAMP),
			new NamedPosition("BLOB", Types.BLOB),
			new NamedPosition("CLOB", Types.CLOB),
			new NamedPosition("DBCLOB", Types.CLOB),
			new NamedPosition("GRAPHIC", Types.BINARY),
			new NamedPosition("VARGRAPHIC", Types.VARBINARY),
			new NamedPosition("LONG VARGRAPHIC", Types.BLOB),
			new NamedPosition("SMALLINT", Types.INTEGER),
			new NamedPosition("BIGINT", Types.INTEGER),
			new NamedPosition("LONG VARCHAR", Types.CLOB),
			new NamedPosition("TIME", Types.TIME)
	};
	
	/**
	 * getKeywords and getCatalogObjects return these static lists themselves, so a caller that
	 * modifies a returned list changes it for every later caller.
	 */
	private static List keywords = new ArrayList();
	private static List dataTypes = new ArrayList();
	private static Db2MetadataReader INSTANCE;
	
	/**
	 * Leaves an open where clause ending in a space, so loadSequences can append "and SEQSCHEMA "
	 * followed by one of the two suffixes below.
	 */
	private static final String GET_SEQUENCES_QUERY =
			"select A.SEQSCHEMA, A.SEQNAME, A.INCREMENT, A.START, A.MAXVALUE, A.MINVALUE, " +
			"A.CYCLE, A.CACHE, A.ORDER, B.TYPENAME " +
			"from SYSCAT.SEQUENCES A, SYSCAT.DATATYPES B " +
			"where A.DATATYPEID = B.TYPEID ";
	/**
	 * The %s receives the string returned by schemaFilter, placed inside IN (...); results come
	 * back in SEQID order.
	 */
	private static final String GET_SEQUENCES_QUERY_SUFFIX =
			"IN (%s) " +
			"order by A.SEQID";
	/**
	 * Used when no schema list is given. The same excluded-schema list is repeated inline in
	 * loadRoutines and loadTables, so a change must be made in all three places.
	 */
	private static final String GET_SEQUENCES_QUERY_SUFFIX2 =
			"NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', 'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') " +
			"order by A.SEQID";
	
	/**
	 * The %s takes a whole predicate, either IN (...) or NOT IN (...); rows whose ORIGIN is S or T
	 * are left out.
	 */
	private static final String GET_ROUTINES_QUERY =
			"select ROUTINESCHEMA, ROUTINENAME, VALID " +
			"from SYSCAT.ROUTINES " +
			"where ROUTINESCHEMA %s " +
			"and ORIGIN NOT IN ('S', 'T') ORDER BY ROUTINESCHEMA, ROUTINENAME";

	/**
	 * The trailing space lets loadRoutineSource append its where clause directly.
	 */
	private static final String GET_ROUTINE_SOURCE_QUERY =
			"select TEXT " +
			"from SYSCAT.ROUTINES ";
	
	private static final String GET_TRIGGERS_QUERY =
			"select TRIGNAME, VALID, TEXT from SYSCAT.TRIGGERS ";
	
	/**
	 * Selects only rows whose TYPE is 'A' and leaves the where clause open for loadTables to
	 * append a schema predicate.
	 */
	private static final String GET_TABLES_QUERY =
			"select TABSCHEMA, TABNAME, TYPE, BASE_TABSCHEMA, BASE_TABNAME " +
			"from SYSCAT.TABLES " +
			"where (TYPE = 'A') ";

	static {
		for (int i = 0; i < KEYWORDS.length; i++) {
		    keywords.add(KEYWORDS[i]);
		}
		for (int i = 0; i < DATA_TYPES.length; i++) {
		    dataTypes.add(DATA_TYPES[i]);
		}

		// Created after both lists are filled, since the static block runs after the field
		// initializers above.
		INSTANCE = new Db2MetadataReader();
	}
	
	public static Db2MetadataReader getInstance() {
		return INSTANCE;
	}

	public List getKeywords() {
		return keywords;
	}


	@Override
	public boolean supportsFeature(int featureId) {
		// Returns true for every feature id except 1.
		if (featureId != 1) {
			return true;
		}
		return false;
	}

	@Override
	public String buildViewSourceQuery(TableInfo view) {
		StringBuffer sql = new StringBuffer();	      	  
		sql.append("select TEXT from SYSCAT.VIEWS ");
		sql.append("where VIEWSCHEMA = '").append(escapeLiteral(view.getSchema())).append("' ");
		sql.append("and VIEWNAME = '").append(escapeLiteral(view.getName())).append("' ");
		sql.append("order by SEQNO");
		return sql.toString();
	}
	
    @Override
    public String loadViewSource(TableInfo view) throws Exception {
        Statement stmt = null;
        ConnectionInfo connInfo = null;
        ResultSet rs = null;
        DatabaseConnection conn = null;
        String source = "";
        int connId = view.getConnectionId();
        connInfo = ConnectionRegistry.getInstance().findConnectionById(connId);

        try {
            // The connection taken here is released in finally, even when the query or formatting
            // throws.
            conn = connInfo.getDatabaseConnection();  
            stmt = conn.getJdbcConnection().createStatement();                
            rs = stmt.executeQuery(buildViewSourceQuery(view));
            StringBuffer formattedSource = new StringBuffer();
            // Fragments are appended with no separator and null fragments are skipped; with no
            // rows the source stays empty.
            while (rs.next()) {
                String line = rs.getString(1);
                if (line != null)
                	formattedSource.append(line);
            }
            source = formattedSource.toString();
			if (source != null) {
				source = source.trim();
            }
            // The joined text is trimmed before formatting, so leading and trailing blanks never
            // reach SqlFormatter.
            return SqlFormatter.getInstance().format(source);         	  
        } finally {	
            if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
	        if (conn != null)
	            conn.release();	            	            
        }
    }
	
	@Override
	public String getCreateAliasDdl(TableInfo alias) throws Exception {
		// Only alias-type objects produce DDL; anything else yields an empty string. Example:
		// schema S, name A, base schema B, base name T gives "CREATE ALIAS S.A\n  FOR B.T", and a
		// null schema drops its "S." prefix.
		if (alias.getType() == TableInfo.ALIAS_TYPE) {
		    StringBuffer ddl = new StringBuffer("CREATE ALIAS ");
		    
		    if (alias.getSchema() != null) {
		    	ddl.append(alias.getSchema()).append(".");
		    }
		    
		    ddl.append(alias.getName()).append("\n  FOR ");
		    
		    if (alias.getBaseSchema() != null) {
		    	ddl.append(alias.getBaseSchema()).append(".");
		    }

		    ddl.append(alias.getBaseName());
		    return ddl.toString();
		}
		return "";
	}

	public ExecutionPlan getExecutionPlan(String sql, DatabaseConnection conn) throws Exception {
		// Always throws, in line with supportsPlans returning false.
		throw new Exception("Execution plan not supported.");
	}

	public String getSequenceSource(SqlIdentifier sequence) throws Exception {
		// Returns the DDL that loadSequences stored in the alias, or an empty string when none is
		// set.
		String source = sequence.getAlias();
		if (source == null) {
			source = "";
		}
		return source;
	}
	
	public List loadSequences(DatabaseConnection conn, List schemaList) throws Exception {
		// Threshold for the MAXVALUE clause: a maximum below Integer.MAX_VALUE (2147483647) is
		// printed, anything at or above it becomes NO MAXVALUE.
		BigDecimal maxValNoMax = new BigDecimal(Integer.MAX_VALUE);
	    List seqList = new ArrayList();
		String sql;
		int connId = conn.getConnectionInfo().getId();
		DatabaseType dbType = conn.getDatabaseType();
		
		Statement stmt = null;
		ResultSet rs = null;
		try {	
			// A null result means no schema list was given, so the system-schema exclusion suffix
			// is used instead.
			String specifiedSchemaList = schemaFilter(schemaList);
			stmt = conn.getJdbcConnection().createStatement();
			StringBuffer sqlBuf = new StringBuffer();
		    sqlBuf.append(GET_SEQUENCES_QUERY);
		    if (specifiedSchemaList != null) {
		    	sqlBuf.append("and SEQSCHEMA ").append(String.format(GET_SEQUENCES_QUERY_SUFFIX, specifiedSchemaList));
		    } else {
		    	sqlBuf.append("and SEQSCHEMA ").append(GET_SEQUENCES_QUERY_SUFFIX2);
		    }
		    sql = sqlBuf.toString();
			rs = stmt.executeQuery(sql);  
		
			// Columns are read by an incrementing counter, so their order must match the select
			// list in GET_SEQUENCES_QUERY.
			while (rs.next()) {
				int column = 1;
				String schema = rs.getString(column++);
				if (schema != null) {
					schema = schema.trim();
				}
				String seqName = rs.getString(column++);
				BigDecimal increment = rs.getBigDecimal(column++);
				BigDecimal start = rs.getBigDecimal(column++);
				BigDecimal max = rs.getBigDecimal(column++);
				BigDecimal min = rs.getBigDecimal(column++);
				String cycleStr = rs.getString(column++);
				long cache = rs.getLong(column++);
				String orderStr = rs.getString(column++);
				String dataType = rs.getString(column++);
				// CYCLE and ORDER are true only for Y in either case; any other value, including
				// null, gives false.
				boolean cycle = "Y".equalsIgnoreCase(cycleStr);
				boolean order = "Y".equalsIgnoreCase(orderStr);
				
				StringBuffer ddl = new StringBuffer();
				ddl.append("CREATE SEQUENCE ").append(schema).append(".").append(seqName);
				// INTEGER adds no AS clause; any other type does, e.g. BIGINT appends "\n  AS
				// BIGINT".
				if (!"INTEGER".equalsIgnoreCase(dataType)) {
					ddl.append("\n  AS ").append(dataType);
				}
				if (start != null) {
					ddl.append("\n  START WITH ").append(start.toString());
				}
				
				if (increment != null) {
					ddl.append("\n  INCREMENT BY ").append(increment.toString());
				}
				
				if (min != null) {
					ddl.append("\n  MINVALUE ").append(min.toString());
				}
				// Example: a max of 1000 compares below 2147483647 and prints MAXVALUE 1000, while
				// a max of exactly 2147483647 compares equal and prints NO MAXVALUE.
				if (max.compareTo(maxValNoMax) < 0) {
					ddl.append("\n  MAXVALUE ").append(max);
				} else {
					ddl.append("\n  NO MAXVALUE");
				}
				if (cycle) {
					ddl.append("\n  CYCLE");
				} else {
					ddl.append("\n  NO CYCLE");
				}
				// A cache of 0 or 1 becomes NO CACHE, and a cache of 20 adds no clause at all.
				if (cache == 0 || cache == 1) {
					ddl.append("\n  NO CACHE");
				} else if (cache != 20) {
					ddl.append("\n  CACHE ").append(cache);
				}
				if (order) {
					ddl.append("\n  ORDER");
				}
				
				// The built DDL is kept in the alias, where getSequenceSource reads it back.
				SqlIdentifier seq = new SqlIdentifier(seqName, connId, dbType);
				seq.setSchema(schema);
				seq.setAlias(ddl.toString());
				seqList.add(seq);
			} // endwhile
			
			return seqList;
		} finally {	
	        if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
		}
	}

	public List loadPackages(DatabaseConnection conn, List schemaList) throws Exception {
		// Collections.EMPTY_LIST is immutable, so callers that add to the result get
		// UnsupportedOperationException.
		return Collections.EMPTY_LIST;
	}

	public List loadProcedureParameters(String schemaName,
			String dbName,
			int parmType,
			DatabaseConnection conn) {
		return Collections.EMPTY_LIST;
	}

	public String getCatalogQuery(DatabaseConnection conn) throws Exception {
		return "";
	}
	
	public void configureConnection(DatabaseConnection conn, boolean autocommit) {
		// nothing to do
	}

	@Override
	public synchronized List getCatalogObjects(ConnectionInfo connInfo) throws Exception {
		// Hands out the shared static data-type list itself, not a copy.
		return dataTypes;
	}
	
	public boolean isSchemaVisible(DatabaseType type) {
		// make all kinds visible
		return true;
	}
	


	public boolean supportsRoutines() {
		return true;
	}
	
    public List loadRoutines(DbObjectKind objectKind,
    		DatabaseConnection conn,
    		List schemaList) throws Exception {
	    // Each routine becomes a ColumnInfo2 whose visible flag records whether Db2 reports it
	    // VALID.
	    List routineList = new ArrayList();
		String sql;
		int connId = conn.getConnectionInfo().getId();
		DatabaseType dbType = conn.getDatabaseType();
		
		Statement stmt = null;
		ResultSet rs = null;
		try {	
			String specifiedSchemaList = schemaFilter(schemaList);
			stmt = conn.getJdbcConnection().createStatement();
			StringBuffer sqlBuf = new StringBuffer();
			String schemaFilter;
			// With a schema list the filter is IN (...), otherwise the fixed system schemas are
			// excluded.
			if (specifiedSchemaList != null) {
				schemaFilter = "IN (" + specifiedSchemaList + ") ";
		    } else {
		    	schemaFilter = "NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', 'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') ";
		    }
			
		    sqlBuf.append(String.format(GET_ROUTINES_QUERY, schemaFilter));
		    sql = sqlBuf.toString();
			rs = stmt.executeQuery(sql);  
		
			while (rs.next()) {
				int column = 1;
				String schema = rs.getString(column++);
				if (schema != null) {
					schema = schema.trim();
				}
				String routineName = rs.getString(column++);
				String valid = rs.getString(column++);
				// Any VALID value other than Y in either case, including null, marks the routine
				// as not visible.
				boolean isValid = "Y".equalsIgnoreCase(valid);
				
				ColumnInfo2 routine = new ColumnInfo2(routineName, connId, dbType);
				routine.setSchema(schema);
				routine.setVisible(isValid);
				
				routineList.add(routine);
			} // endwhile
			
			return routineList;
		} finally {	
	        if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
		}
    }

    public String loadRoutineSource(ColumnInfo2 routine) throws Exception {
        ConnectionInfo connInfo = null;
        Statement stmt = null;
        ResultSet rs = null;
        DatabaseConnection conn = null;

        // A non-null alias, including the empty string set when no row matched, returns at once,
        // so each routine is queried at most once unless its TEXT was null.
        String source = routine.getAlias();
        if (source != null) {
        	return source;
        }

        // The routine's position value is used as the connection id for the registry lookup.
        int connId = routine.getPosition();
        connInfo = ConnectionRegistry.getInstance().findConnectionById(connId);

        try {
            conn = connInfo.getDatabaseConnection();  
            stmt = conn.getJdbcConnection().createStatement();      
            StringBuffer sqlBuf = new StringBuffer();
            sqlBuf.append(GET_ROUTINE_SOURCE_QUERY);
            sqlBuf.append("where ROUTINESCHEMA = '").append(escapeLiteral(routine.getSchema())).append("' ");
            sqlBuf.append("and ROUTINENAME = '").append(escapeLiteral(routine.getName())).append("' ");
            rs = stmt.executeQuery(sqlBuf.toString());
            
            // Only the first matching row is read. A null TEXT leaves the alias unset, so this
            // call returns null and the next call queries again.
            if (rs.next()) {
            	source =  rs.getString(1);
            	if (source != null) {
	            	routine.setAlias(source.trim());
            	}
            } else {
            	routine.setAlias("");
            }
       } finally {	
            if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
	        if (conn != null)
	            conn.release();	            	            
	
        }
		
        return routine.getAlias();      	  
    }

    public boolean supportsTriggers() {
    	return true;
    }
    
    public String getTriggerSource(ColumnInfo trigger) throws Exception {
		// Reads the text that loadTriggers stored in the description, or an empty string when none
		// is set.
		String source = trigger.getDescription();
		if (source == null) {
			source = "";
		}
		return source;
	}

	public List loadTriggers(TableInfo table) throws Exception {
		// A cached list, even an empty one, is returned without querying. The cache is set only
		// after the loop finishes, so a failed query leaves it unset.
		if (table.getTriggers() != null) {
			return table.getTriggers();
		}
		
	    List trigList = new ArrayList();
		String sql;
		int connId = table.getConnectionId();
		ConnectionInfo connInfo = ConnectionRegistry.getInstance().findConnectionById(connId);
		DatabaseType dbType = connInfo.getDatabaseType();

		Statement stmt = null;
		ResultSet rs = null;
		DatabaseConnection conn = null;
		String tableName = table.getName();
		try {	
			conn = connInfo.getDatabaseConnection(); 
			stmt = conn.getJdbcConnection().createStatement();
			StringBuffer sqlBuf = new StringBuffer();
			sqlBuf.append(GET_TRIGGERS_QUERY);
			sqlBuf.append("where TABSCHEMA = '").append(escapeLiteral(table.getSchema())).append("' ");
			sqlBuf.append("and TABNAME = '").append(escapeLiteral(tableName)).append("' ");
			sql = sqlBuf.toString(); 
			rs = stmt.executeQuery(sql);

			while (rs.next()) {
				int column = 1;
				String trigName = rs.getString(column++);
				String valid = rs.getString(column++);
				String text = rs.getString(column++);
				
				ColumnInfo trigger = new ColumnInfo(table.getSchema(), tableName, trigName, connId, dbType);
				trigger.setDescription(text);
				// The selected flag carries whether Db2 reports the trigger VALID.
				trigger.setSelected("Y".equalsIgnoreCase(valid));
				trigList.add(trigger);
			} // endwhile

			table.setTriggers(trigList);
			return trigList;
		} finally {	
	        if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
	        if (conn != null)
	            conn.release();	            	            
		}
	}

    @Override
    public boolean supportsTables() {
    	return true;
    }
    		
    /**
	 * Load the aliases for the specified schemas into the provided list.
	 * 
	 * @param conn connection to be used to query data
	 * @param schema the schema to load, or null for all non-system schemas
	 * @param objList the list to store the aliases
	 */
	@Override
	public void loadTables(DatabaseConnection conn, String schema, List loaded, List loading, List objList) throws SQLException {
		// The caller keeps ownership of conn; each matching row is appended to objList.
		int connId = conn.getConnectionInfo().getId();
		DatabaseType dbType = conn.getDatabaseType();
		
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.getJdbcConnection().createStatement();
		    StringBuffer sql = new StringBuffer();
		    sql.append(GET_TABLES_QUERY);
		    if (schema != null) {
		    	// A given schema is escaped and matched exactly; a null schema excludes the system
		    	// schemas instead.
		    	sql.append("and TABSCHEMA = '").append(escapeLiteral(schema)).append("' ");
		    }  else {
		    	sql.append("and TABSCHEMA NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', 'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') ");
		    }
		    
		    sql.append("order by TYPE");
			rs = stmt.executeQuery(sql.toString());
			
			while (rs.next()) {
				int column = 1;
				String objSchema = rs.getString(column++);
				String objName = rs.getString(column++);
				String baseObjType = rs.getString(column++);
				String baseObjSchema = rs.getString(column++);
				if (baseObjSchema != null) {
					baseObjSchema = baseObjSchema.trim();
				}
				String baseObjName = rs.getString(column++);

				if (objSchema != null) {
					objSchema = objSchema.trim();
				}

				TableInfo obj = new TableInfo(connId, null, objSchema, objName, null, 2, dbType);
				// Rows with type A become aliases carrying their trimmed base schema and base
				// name, which getCreateAliasDdl later prints.
				if ("A".equalsIgnoreCase(baseObjType)) {
					obj.setBaseSchema(baseObjSchema);
					obj.setBaseName(baseObjName);
					obj.setType(TableInfo.ALIAS_TYPE);
				} else {
					obj.setType(TableInfo.TABLE_TYPE);
				}
				objList.add(obj);
			}
		} finally {	
	        if (rs != null) {
	            try { rs.close(); } catch(Exception doNothing) {}
	        }
	        if (stmt != null) {
	            try { stmt.close(); } catch(Exception doNothing) {}
	        }
		}
	}

    public boolean supportsIndexes() {
    	return true;
    }

	public String getDropSql(SqlObjectDefinition objDef) throws Exception {
		// No drop statement is generated; callers always receive an empty string.
		return "";
	}
	
	public String getCreateSql(SqlObjectDefinition objDef) throws Exception {
		// No create statement is generated; callers always receive an empty string.
		return "";
	}

	public boolean supportsSequences() {
		return true;
	}

	public boolean supportsPlans() {
		return false;
	}

	/**
	 * Doubles single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeLiteral(Object value) {
		// String.valueOf turns null into the text "null". Example: O'Brien becomes O''Brien, which
		// reads back as O'Brien inside single quotes.
		return String.valueOf(value).replace("'", "''");
	}
}

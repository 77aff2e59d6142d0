/*
 * Supplies dialect-specific behaviour to the DbMetadataBase framework through one shared instance.
 * It holds a fixed reserved-word list and type table, answers feature flags, and runs catalog
 * queries against DOMAIN views that turn procedures, functions, triggers, synonyms and sequences
 * into metadata objects. Most catalog methods run SQL on a caller-supplied connection and leave it
 * open; getTriggers instead borrows a connection from ConnectionRegistry and releases it itself.
 * The definition or DDL text is stored on each object: alias for routines and sequences,
 * description for triggers, sqlText for synonyms. The get...Body methods later read the routine,
 * trigger and sequence text back.
 */
package com.prisavik.sqledge.helper;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DialectHelper extends DbMetadataBase{
	/**
	 * Copied into the words list at class load; every entry is upper case, so List.contains on
	 * that list matches only upper-case input.
	 */
	private static String[] reservedWords = {
		"DOUBLE", "GET_OBJECTNAME", "GET_SCHEMA", "HEXTORAW", "LONGFILE",
		"LOWER", "SERIAL", "TIME", "TIMESTAMP", "TRANSLATE", "UID", "UPPER", 
		"UTCDATE", "UTCDIFF", "ADDRESS", "ADD_MONTHS", "ALTERIN", "ANALYZE", 
		"ANSI", "APPEND", "ARCHIVE", "AUTO", "AUTOSAVE", "BACKUP_PAGES", "BAD", 
		"BEGINLOAD", "BEGINPROC", "BLOCK", "BLOCKSIZE", "BREAK", "BUFFER", 
		"BUFFERPOOL", "BWHIERARCHY", "CACHE", "CACHELIMIT", "CACHES", 
		"CANCEL", "CATCH", "CHECKPOINT", "CLEAR", "CLUSTER", "COMMENT", 
		"COMPUTE", "CONFIG", "CONTAINER", "COSTLIMIT", "COSTWARNING", 
		"CREATEIN", "CURRENT_DATE", "CURRENT_SCHEMA", "CURRENT_TIME", 
		"CURRENT_TIMESTAMP", "CURRVAL", "DATA", "DAYS", "DB2", "DBA", 
		"DBPROC", "DBPROCEDURE", "DB_ABOVE_LIMIT", "DB_BELOW_LIMIT", "DEBUG", 
		"DEFAULTCODE", "DEGREE", "DEVICE", "DIAGNOSE", "DIMENSION", "DISABLE", 
		"DIV", "DO", "DROPIN", "DSETPASS", "DUPLICATES", "DYNAMIC", "EDITPROC", 
		"ENABLE", "ENDLOAD", "ENDPROC", "ERROR", "ESTIMATE", "EUR", "EVENT", 
		"EXCLUSIVE", "EXPLAIN", "EXPLICIT", "EXTENDED", "FACT", "FILE", "FLUSH", 
		"FORCE", "FORMAT", "FREEPAGE", "FVERSION", "HIGH", "HOLD", "HOURS", 
		"IDENTIFIED", "IF", "IMPLICIT", "INDEXNAME", "INFO", "INIT", "INITRANS", 
		"INOUT", "INPROC", "INSTANCE", "INSTR", "ISO", "JAVA", "JIS", "LABEL", 
		"LAST_DAY", "LOAD", "LOCK", "LOGFULL", "LOGWRITER", "LOG_ABOVE_LIMIT", 
		"LOW", "MAXTRANS", "MEDIANAME", "MEDIUM", "MICROSECONDS", "MIGRATE", 
		"MINUS", "MINUTES", "MODE", "MONITOR", "MONTHS", "MONTHS_BETWEEN", 
		"NAME", "NEW", "NEW_TIME", "NEXTVAL", "NEXT_DAY", "NLSSORT", 
		"NLS_DATE_FORMAT", "NLS_DATE_LANGUAGE", "NLS_LANGUAGE", "NLS_SORT", 
		"NOCACHE", "NOCYCLE", "NOLOG", "NOMAXVALUE", "NOMINVALUE", "NOORDER", 
		"NOREWIND", "NORMAL", "NOSORT", "NOWAIT", "NUMBER", "NVL", "OBID", 
		"OPTIMISTIC", "OPTIMIZE", "ORACLE", "OVERWRITE", "PACKAGE", "PAGE", 
		"PAGES", "PARAM", "PARSE", "PARSEID", "PASSWORD", "PCTFREE", "PCTUSED", 
		"PERCENT", "PING", "PIPE", "POS", "PRIV", "PROC", "PSM", "QUICK", 
		"RANGE", "RAW", "RAWTOHEX", "REGISTER", "REMOTE", "REMOVE", "RENAME", 
		"REPLICATION", "RESOURCE", "RESTORE", "RESUME", "RETURN", "RETURNS", 
		"REUSE", "ROWNUM", "SAME", "SAMPLE", "SAPR3", "SAVE", "SECONDS", 
		"SELECTIVITY", "SERVERDB", "SHARE", "SHUTDOWN", "SNAPSHOT", "SOUNDS", 
		"SQLID", "SQLMODE", "STANDARD", "STANDBY", "STARTPOS", "STAT", "STATIC", 
		"STOP", "STORAGE", "SUBPAGES", "SUBTRANS", "SUSPEND", "SWITCH", 
		"SYNCHRONIZE", "SYSDATE", "TABID", "TABLESPACE", "TAKEOVER", "TAPE", 
		"TEMP", "TIMEOUT", "TOPIC", "TO_CHAR", "TO_DATE", "TO_NUMBER", "TRACE", 
		"TRY", "TYPE", "UNLOAD", "UNLOCK", "UNTIL", "UNUSED", "USA", "USERID", 
		"VALIDPROC", "VARCHAR2", "VERIFY", "VERSION", "VOLUME", "VSIZE", 
		"VTRACE", "WAIT", "WHILE", "WRITER", "YEARS"};

	/**
	 * Type names paired with java.sql.Types codes and exposed through getDataTypes; for example,
	 * FIXED is reported as NUMERIC and LONG as CLOB.
	 */
	private static NamedPosition[] sqlTypes = {
		new NamedPosition("BOOLEAN", Types.BOOLEAN),  
		new NamedPosition("SMALLINT", Types.SMALLINT),  
		new NamedPosition("INT", Types.INTEGER),  
		new NamedPosition("FIXED", Types.NUMERIC), 
		new NamedPosition("FLOAT", Types.FLOAT),  
	 	new NamedPosition("CHAR", Types.CHAR), 
	 	new NamedPosition("VARCHAR", Types.VARCHAR), 
	 	new NamedPosition("LONG", Types.CLOB),  
	 	new NamedPosition("DATE", Types.DATE),	
	 	new NamedPosition("TIME", Types.TIME), 
		new NamedPosition("TIMESTAMP", Types.TIMESTAMP)
	 };

	/**
	 * Shared mutable list that getWords returns directly, so a caller that modifies it changes it
	 * for every later caller.
	 */
	private static List words = new ArrayList();

	/**
	 * Shared list of NamedPosition entries that getDataTypes returns directly on every call.
	 */
	private static List types = new ArrayList();
		

	static{
		// Fills both lists in array order. This block sits before the one that creates the
		// instance, and static initializers run in textual order, so both lists are filled before
		// the instance exists.
		int i;
		for(i = 0; i < reservedWords.length; i++){
			words.add(reservedWords[i]);
		}
		for(i = 0; i < sqlTypes.length; i++){
			types.add(sqlTypes[i]);
		}
	}

	/**
	 * Created once at class load; getInstance never makes another.
	 */
	private static DialectHelper instance;

	static{
		instance = new DialectHelper();
	}

	/**
	 * Gets DialectHelper instance
	 */
	public static DialectHelper getInstance(){
		return instance;
	}


	public java.util.List getWords(){
		return words;
	}

	/**
	 * Whether the given option is supported.
	 */
	@Override
	public boolean supportsOption(int option){
		// Every option code except 1 is reported as supported: 1 gives false, while 0 or 2 give
		// true.
		if (option != 1) return true;
		return false;
	}


	/**
	 * Returns the query that gets view DDL. 
	 */
	@Override
	public String getViewDefinitionQuery(TableInfo view){
		// Schema and view names have their quotes doubled by escapeLiteral before they go into the
		// literals; for example, view O'Brien becomes viewname = 'O''Brien'.
		StringBuffer buf = new StringBuffer();
		buf.append("select definition FROM DOMAIN.VIEWDEFS where schemaname = '").append(escapeLiteral(view.getSchemaName())).append("'");
		buf.append(" and viewname = '").append(escapeLiteral(view.getName())).append("'");
		return buf.toString();
	}

	/**
	 * Doubles single quotes so the value can be used inside an SQL string literal.
	 */
	private static String escapeLiteral(String value){
		// Null passes through as null, and StringBuffer.append then writes the text null between
		// the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Normalizes the text of the SQL clause acquired, for example, the SQL clause contained in the view definition.
	 */
	@Override
	public String normalizeViewDefinition(String select_txt, TableInfo view){
		// Returns the input unchanged, including null.
		return select_txt;
	}


	/**
	 *  view definition format. 
	 */
	@Override
	public String formatViewDefinition(String definition, TableInfo view){
		if (definition == null) return definition;
		// Looks for a column list that closes and is followed by a line starting with AS; offset
		// must be positive, so a match at index 0 leaves the text as is.
		int offset = definition.indexOf(")\nAS");
		if (offset > 0){
			// Worked case: "CREATE VIEW V (A,B)\nAS SELECT A,\nB FROM T" gives left "CREATE VIEW V
			// (A,B) AS\n  " and ret " SELECT A,\nB FROM T".
			String left = definition.substring(0, offset) + ") AS\n  ";
			String ret = definition.substring(offset + ")\nAS".length());
			// Continuing the example, trimming and the first replace give "SELECT A,\n       B
			// FROM T". The second replace indents every line by two more spaces, so column
			// continuations end up nine spaces in, under the SELECT list.
			if (ret != null) ret = ret.trim().replaceAll(",\n", ",\n       ").replaceAll("\n", "\n  ");
			return left + ret;
		}
		return definition;
	}


	/**
	 * Always throws, so callers get an exception instead of a plan for this dialect.
	 */
	public ExecutionPlan explainPlan(String sql, DatabaseConnection conn) throws Exception{
		throw new Exception("Execution plan not supported.");
	}


	/**
	 * Returns the body script of the routine. 
	 */
	public String getRoutineBody(ColumnInfo2 routine) throws Exception{
		// Reads the definition that fillRoutines stored in the alias; a null definition yields an
		// empty string.
		String body = routine.getAlias(); //sql text stored in alias
		return body==null?"":body;
	}

	/**
	 * Obtains routine info of a database connection. 
	 */
	public java.util.List getRoutines(DbObjectKind kind, DatabaseConnection conn, java.util.List systemSchemaNames) throws Exception{
		java.util.List routines = new ArrayList();
		
		int connid = conn.getConnectionInfo().getId();
		String owner = conn.getConnectionInfo().getSchema();
		if (owner == null) owner = "";

		DatabaseType2 dbType = conn.getDatabaseType();
		
		// The name list from getNamesExcept is placed inside both IN clauses exactly as returned,
		// so its formatting determines the query text.
		String schemaNames = this.getNamesExcept(systemSchemaNames);

		StringBuffer buf = new StringBuffer();
		buf.append("select SCHEMANAME, DBPROCNAME, DEFINITION from DOMAIN.DBPROCEDURES ");
		buf.append("where SCHEMANAME in (").append(schemaNames).append(") ");

		// Procedures are added first and functions go into the same list. The final sort mixes
		// them by ColumnInfo2's natural ordering; Collections.sort throws ClassCastException if
		// that type is not Comparable.
		this.fillRoutines(conn, buf.toString(), routines, connid, dbType, schemaNames);
		
		buf = new StringBuffer();
		buf.append("select SCHEMANAME, FUNCTIONNAME, DEFINITION from DOMAIN.FUNCTIONS ");
		buf.append("where SCHEMANAME in (").append(schemaNames).append(") ");

		this.fillRoutines(conn, buf.toString(), routines, connid, dbType, schemaNames);
		
		Collections.sort(routines);
		return routines;
	}
	


	/**
	 * Adds one ColumnInfo2 per row to the caller's list. It closes its own statement and result
	 * set, ignoring any close errors, but leaves the connection open for the caller. If the query
	 * fails, the SQLException propagates after cleanup, and rows already added stay in the list.
	 */
	private void fillRoutines(DatabaseConnection conn, String sql, java.util.List routines, int connid, 
		DatabaseType2 dbType, String schemaNames) throws SQLException{
		Statement stmt = null;
		ResultSet rs = null;
		try{
			stmt = conn.getJdbcConnection().createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()){
				String schemaname = rs.getString(1);
				String name = rs.getString(2);
				String definition = rs.getString(3);

				// Column 2 holds the procedure or function name, because both queries put it
				// second.
				ColumnInfo2 routine = new ColumnInfo2(name, connid, dbType);
				routine.setSchema(schemaname);
				routine.setAlias(definition);
				routines.add(routine);
			}
		}finally{
			if (rs != null) try{rs.close();}catch(Exception e){}
			if (stmt != null) try{stmt.close();}catch(Exception e){}
		}
	}
	

	/**
	 * Whether routine bodies are supported.
	 */
	public boolean supportsRoutineBodies(){
		return true;
	}
	
	/**
	 * Returns the script of the trigger. 
	 */
	public String getTriggerBody(ColumnInfo trigger) throws Exception{
		// Returns the trimmed definition that getTriggers stored as the description, or an empty
		// string when there is none.
		String body = trigger.getDescription();
		return body==null?"":body;
	}


	/**
	 * Fetch trigger info for a table.
	 */
	public List getTriggers(TableInfo table) throws Exception{
		// Triggers are cached on the TableInfo, so any non-null list short-circuits the query,
		// even an empty one.
		List result = table.getTriggers();
		if (result != null) return result;

		result = new ArrayList();
		int connid = table.getConnectionId();
		String owner = table.getOwner();
		if (owner == null) owner = "";

		// Looks the connection up by id; this method owns what getConnection returns and releases
		// it in the finally block.
		ConnectionInfo conn_info = ConnectionRegistry.getInstance().findConnectionById(connid);
		DatabaseType2 dbType = conn_info.getDatabaseType();

		String tableName = table.getName();
		
		DatabaseConnection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			conn = conn_info.getConnection();

			StringBuffer buf = new StringBuffer();
			buf.append("select TRIGGERNAME, DEFINITION from DOMAIN.TRIGGERS ");
			buf.append("where SCHEMANAME = ? ");
			buf.append("and TABLENAME = ? ");
			buf.append("order by TRIGGERNAME");

			stmt = conn.getJdbcConnection().prepareStatement(buf.toString());
			// Schema and table names are bound as parameters, so no quote escaping is needed here.
			stmt.setString(1, table.getSchemaName());
			stmt.setString(2, tableName);

			rs = stmt.executeQuery();
			while (rs.next()){
				String name = rs.getString(1);
				String text = rs.getString(2);
				if (text != null) text = text.trim();

				// Each trigger becomes a ColumnInfo built from a null first argument, the table
				// name and the trigger name; only the description carries the trigger text.
				ColumnInfo column = new ColumnInfo(null, tableName, name, connid, dbType);
				column.setDescription(text);
				result.add(column);
			}
			// The list is cached only after every row is read. If the query throws, nothing is
			// cached and the next call queries again.
			table.setTriggers(result);
		}finally{
			if (rs != null) try{rs.close();}catch(Exception e){}
			if (stmt != null) try{stmt.close();}catch(Exception e){}
			// Released on both success and failure, after the statement and result set are closed.
			if (conn != null) conn.release();
		}

		return result;
	}


	

	/**
	 * Whether triggers are supported.
	 */
	public boolean supportsTriggers(){
		return true;
	}


	public boolean supportsSchemas(){
		return false;
	}


	public String getDropOptions(SqlObjectDefinition def) throws Exception{
		return "";
	}

	public String getCreateOptions(SqlObjectDefinition def) throws Exception{
		return "";
	}

	
	public List getPrivileges(DatabaseConnection conn, List excludedSchemas) throws Exception{
		// Collections.EMPTY_LIST is immutable, so a caller that tries to add to it gets
		// UnsupportedOperationException.
		return Collections.EMPTY_LIST;
	}

	public boolean supportsIndexes(){
		return false;
	}
	
	public List getIndexes(String schemaName, String tablename, int connid, DatabaseConnection conn){
		return Collections.EMPTY_LIST;
	}
	

	public String getCommentSql(DatabaseConnection conn) throws Exception{
		return "";
	}
	
	public void applySession(DatabaseConnection conn, boolean autocommit){
		//do nothing as of now.
	}

	@Override
	public synchronized List getDataTypes(ConnectionInfo conn_info) throws Exception{
		// Returns the same shared list whatever conn_info is passed.
		return types;
	}
	
	
	@Override
	public boolean isCaseSensitive(){
		return true;
	}
	

	@Override
	public void fillSynonyms(DatabaseConnection conn, String scheme, java.util.List result, java.util.List excludedSchemas, java.util.List synonymNames) 
		throws SQLException{
		
		// The caller's synonymNames list is cleared first, so afterwards it holds only the
		// synonyms of the requested schema.
		synonymNames.clear();
	
		int connid = conn.getConnectionInfo().getId();
		DatabaseType2 dbType = conn.getDatabaseType();

		PreparedStatement stmt = null;
		ResultSet rs = null;

		try{
			StringBuffer buf = new StringBuffer();
			buf.append("SELECT T.TABLENAME, S.TABLESCHEMANAME, S.TABLENAME ");
			buf.append("FROM DOMAIN.TABLES T, DOMAIN.SYNONYMS S ");
			buf.append("WHERE T.SCHEMANAME = ? ");
			buf.append("AND T.TYPE = 'SYNONYM' ");
			// Only synonyms whose privilege text contains SEL are listed.
			buf.append("AND T.PRIVILEGES LIKE '%SEL%' ");
			buf.append("AND S.SYNONYMNAME = T.TABLENAME ");
			buf.append("ORDER BY T.TABLENAME");

			stmt = conn.getJdbcConnection().prepareStatement(buf.toString());
			stmt.setString(1, scheme);

			rs = stmt.executeQuery();

			while (rs.next()){
				String t_name = rs.getString(1);
				String o_name  = rs.getString(2);
				String sy_name = rs.getString(3);

				// Each synonym is a TableInfo in the requested schema; owner and synonymName
				// record the schema and table it points to.
				TableInfo info = new TableInfo(connid, null, scheme, t_name, null, 2, dbType);
				info.setOwner(o_name);
				info.setSynonymName(sy_name);
				info.setKind(TableInfo.SYNONYM_KIND);
				
				StringBuffer buf_ = new StringBuffer(60);
				// For example, scheme APP, t_name S1, o_name BASE and sy_name T1 give "CREATE
				// SYNONYM APP.S1\n  FOR BASE.T1".
				buf_.append("CREATE SYNONYM ").append(scheme).append(".").append(t_name).append("\n");
				buf_.append("  FOR ").append(o_name).append(".").append(sy_name);
				info.setSqlText(buf_.toString());
				synonymNames.add(info);
			}
		}finally{
			if (rs != null) try{rs.close();}catch(Exception e){}
			if (stmt != null) try{stmt.close();}catch(Exception e){}
		}	

	}


	public boolean acceptsServer(DatabaseType2 type){
		return true;
	}


	/**
	 * Reads back the DDL that getSequences built; a sequence with no stored DDL yields an empty
	 * string.
	 */
	public String getSequenceBody(SqlIdentifier sequence) throws Exception{
		String ddl = sequence.getAlias(); //Sequence DDL SQL cached in alias
		return ddl==null?"":ddl;
	}


	public List getSequences(DatabaseConnection conn, List excludedSchemaNames) throws Exception{
		//default maximum sequence value; MAXVALUE is only written when below it
		BigDecimal max_bd = new BigDecimal("999999999999999999999999998");
		
		List result = new ArrayList();
		
		int connid = conn.getConnectionInfo().getId();
		DatabaseType2 dbType = conn.getDatabaseType();

		Statement stmt = null;
		ResultSet rs = null;

		try{
			// Excluded schema names go through getNamesExcept, the same helper getRoutines uses,
			// and the result fills the IN clause.
			String except_schemes = this.getNamesExcept(excludedSchemaNames);

			StringBuffer buf = new StringBuffer();
			buf.append("SELECT SCHEMANAME, SEQUENCE_NAME, MIN_VALUE, MAX_VALUE, INCREMENT_BY, CYCLE_FLAG, ORDER_FLAG, CACHE_SIZE ");
			buf.append("FROM DOMAIN.SEQUENCES ");
			buf.append("WHERE SCHEMANAME in (").append(except_schemes).append(") ");
			buf.append("ORDER BY SCHEMANAME, SEQUENCE_NAME");

			stmt = conn.getJdbcConnection().createStatement();
			rs = stmt.executeQuery(buf.toString());

			while (rs.next()){
				String schema = rs.getString("SCHEMANAME");
				String name = rs.getString("SEQUENCE_NAME");
				// getLong returns 0 for SQL NULL, so a null MIN_VALUE, INCREMENT_BY or CACHE_SIZE
				// shows up as 0 in the DDL.
				long min_ = rs.getLong("MIN_VALUE");
				BigDecimal max = rs.getBigDecimal("MAX_VALUE");
				long inc = rs.getLong("INCREMENT_BY");
				String cyc = rs.getString("CYCLE_FLAG");
				String order = rs.getString("ORDER_FLAG");
				long cache	= rs.getLong("CACHE_SIZE");

				StringBuffer buf_ = new StringBuffer();
				// Worked row: APP, SEQ1, min 1, max null, inc 1, cycle N, order N, cache 20 yields
				// "CREATE SEQUENCE APP.SEQ1 INCREMENT BY 1 START WITH 1\n  MINVALUE 1".
				buf_.append("CREATE SEQUENCE ").append(schema).append(".").append(name);
				buf_.append(" INCREMENT BY ").append(inc).append(" START WITH ");
				// Sequences with a positive increment start at MIN_VALUE; an increment of 0 or
				// below starts at MAX_VALUE. For example, inc -1 with a null MAX_VALUE gives START
				// WITH 999999999999999999999999998.
				if (inc > 0){
					buf_.append(min_);
				}
				else{
					buf_.append(max==null?max_bd.toString():max.toString());
				}
				// MAXVALUE is left out when MAX_VALUE is null or not below max_bd, while MINVALUE
				// is always written.
				if (max != null && max.compareTo(max_bd) < 0) buf_.append("\n  MAXVALUE ").append(max);
				buf_.append("\n  MINVALUE ").append(min_);

				// Flags are compared to N ignoring case: null or N leaves the keyword out, and any
				// other value adds it.
				if (cyc != null && !"N".equals(cyc.toUpperCase())) buf_.append(" CYCLE");
				// A cache size of 20 adds nothing, 50 adds " CACHE 50", and 0 (which includes a
				// NULL column) adds " CACHE 0".
				if (cache != 20) buf_.append(" CACHE ").append(cache);
				if (order != null && !"N".equals(order.toUpperCase())) buf_.append(" ORDER");
				
				// The DDL is stored in the alias, where getSequenceBody reads it.
				SqlIdentifier si = new SqlIdentifier(name, connid, dbType);
				si.setSchema(schema);
				si.setAlias(buf_.toString());
				result.add(si);
			}
		}finally{
			if (rs != null) try{rs.close();}catch(Exception e){}
			if (stmt != null) try{stmt.close();}catch(Exception e){}
		}	
		
		return result;
	}


	public boolean supportsSequences(){
		return true;
	}
}

/*
 * Oracle-specific metadata fetcher that reads the data dictionary views and turns their rows into
 * DDL text, source text, plan trees and info objects. Each query uses the ALL_ views filtered by
 * owner when an owner is known, and otherwise the USER_ views of the connected user. Methods given
 * only an info object look up the connection through ConnectionRegistry by its id and release it
 * in their finally block. Methods handed a DatabaseConnection use it without releasing it. Fetched
 * source, trigger lists and DDL are stored back on the info objects, so later calls return the
 * stored value without querying again.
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
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * One shared instance is created in a static block and returned by getInstance. Its reserved-word
 * and data-type lists are static and built once when the class loads.
 */
public class OracleMetadataFetcher extends DbMetadataBase
{
    /**
     * Copied into reservedWordList at class load; getReservedWords exposes the words in this
     * order.
     */
    private static String [] reservedWordNames = {"AUTHID", "BINARY_INTEGER",
    "BODY", "BULK", "CHAR_BASE", "CLUSTER", "COLLECT", "COMMIT", "COMPRESS",
    "CONSTANT", "CURRVAL", "DO", "ELSIF", "EXCLUSIVE", "EXIT", "EXTENDS",
    "FORALL", "FUNCTION", "HEAP", "IF", "INSTEAD", "INTERFACE", "JAVA",
    "LIMITED", "LOCK", "LOOP", "MINUS", "MLSLABEL", "MODE", "NATURALN", "NEW",
    "NEXTVAL", "NOCOPY", "NOWAIT", "NUMBER_BASE", "OCIROWID", "OPAQUE",
    "OPERATOR", "OTHERS", "OUT", "PACKAGE", "PARTITION", "PCTFREE",
    "PLS_INTEGER", "POSITIVE", "POSITIVEN", "PRAGMA", "PRIOR", "PRIVATE",
    "PROCEDURE", "PUBLIC", "RAISE", "RANGE", "RECORD", "REF", "RELEASE",
    "REPLACE", "RETURN", "REVERSE", "ROLLBACK", "ROWID", "ROWNUM", "ROWTYPE",
    "SEPARATE", "SET", "SHARE", "SPACE", "SQL", "SQLCODE", "SQLERRM",
    "SUBTYPE", "SUCCESSFUL", "THEN", "TO", "TYPE", "UID", "USE", "USER",
    "VALIDATE", "VALUES", "WHEN", "WHENEVER", "WHILE", "WORK", "WRITE"};
    
    /**
     * Each entry pairs an Oracle type name with a java.sql.Types code, and several names share a
     * code: CHAR, VARCHAR2, NCHAR and NVARCHAR2 all map to Types.VARCHAR, and the three TIMESTAMP
     * variants all map to Types.TIMESTAMP.
     */
    private static NamedPosition [] dataTypeDefs = {
    	new NamedPosition("NUMBER", Types.NUMERIC),
    	new NamedPosition("CHAR", Types.VARCHAR),
    	new NamedPosition("VARCHAR2", Types.VARCHAR),
    	new NamedPosition("DATE", Types.DATE),
    	new NamedPosition("LONG", Types.LONGVARCHAR),
    	new NamedPosition("CLOB", Types.CLOB),
    	new NamedPosition("BLOB", Types.BLOB),
    	new NamedPosition("RAW", Types.BINARY),
    	new NamedPosition("LONG RAW", Types.LONGVARBINARY),
    	new NamedPosition("NCHAR", Types.VARCHAR),
    	new NamedPosition("NVARCHAR2", Types.VARCHAR),
    	new NamedPosition("NCLOB", Types.CLOB),
    	new NamedPosition("BINARY_FLOAT", Types.FLOAT),
    	new NamedPosition("BINARY_DOUBLE", Types.DOUBLE),
    	new NamedPosition("TIMESTAMP", Types.TIMESTAMP),
    	new NamedPosition("TIMESTAMP WITH TIME ZONE", Types.TIMESTAMP),
    	new NamedPosition("TIMESTAMP WITH LOCAL TIME ZONE", Types.TIMESTAMP),
    	new NamedPosition("BFILE", Types.DATALINK),
    };
    
    /**
     * These lists are filled once by the static block below. getReservedWords and getDataTypes
     * return these same list objects rather than copies, so any change a caller makes is seen by
     * every later caller.
     */
    private static List reservedWordList = new ArrayList();
    private static List dataTypeList = new ArrayList();

    /**
     * Static blocks run in textual order, so both lists are already filled by the time the later
     * block creates the instance.
     */
    static
    {
    	for (int i=0; i<reservedWordNames.length; i++)
    	{
    		reservedWordList.add(reservedWordNames[i]);
    	}
    	
    	for (int i=0; i<dataTypeDefs.length; i++)
    	{
    		dataTypeList.add(dataTypeDefs[i]);
    	}
    }
    
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static OracleMetadataFetcher instance;
    static
    {
        instance = new OracleMetadataFetcher();
    }
    
    public static OracleMetadataFetcher getInstance()
    {
        return instance;
    }
    
    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal; for example
     * O'BRIEN becomes O''BRIEN. A null input returns null.
     */
    private static String quoteLiteral( String value )
    {
        return (value == null)? null : value.replace( "'", "''" );
    }
    
    /**
     * Returns SQL text for the caller to run; nothing is executed here. For owner HR and view V1
     * the result is: select TEXT from ALL_VIEWS WHERE OWNER = 'HR' and VIEW_NAME = 'V1'.
     */
    @Override
    public String viewQuery(TableInfo tInfo)
    {
    	if (tInfo.getOwner() != null)
    	{
        	return "select TEXT from ALL_VIEWS WHERE OWNER = '" 
        	+ quoteLiteral( tInfo.getOwner() ) + "' and VIEW_NAME = '" 
        	+ quoteLiteral( tInfo.getName() ) +"'";
    	}
    	else
    	{
    		// Without an owner, only views of the connected user are searched.
    		return "select TEXT from USER_VIEWS WHERE VIEW_NAME = '" 
        	+ quoteLiteral( tInfo.getName() ) +"'";
    	}
    }

    /**
     * Mode 1 is the only value answered with false; every other mode value falls through to true.
     */
    @Override
    public boolean supportsMode( int mode )
    {
        switch( mode )
        {
        case 1:
            return false;
        default:
            break;
        }
        return true;
    }
    
    /**
     * Binds owner and name as parameters and builds DDL from the first matching row only; if
     * nothing matches, the empty string is returned. Example: synonym HR.EMP_SYN pointing to
     * HR.EMPLOYEES over link REMOTE yields "CREATE SYNONYM HR.EMP_SYN", a newline, then "  FOR
     * HR.EMPLOYEES@REMOTE".
     */
    @Override
    public String getSynonymDdl( TableInfo tInfo ) throws Exception
    {
        String synonymDdl = "";

        int connId = tInfo.getConnectionId();
        ConnectionRegistry cr = ConnectionRegistry.getInstance();
        ConnectionInfo ci = cr.findConnectionById( connId );

        DatabaseConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = ci.getConnection();

            PreparedStatement ps = null;
            if (tInfo.getOwner() != null)
            {
                ps = conn.getJdbcConnection().prepareStatement(
                    "select * from ALL_SYNONYMS WHERE OWNER = ? and SYNONYM_NAME = ?" );
                // The prepared statement is kept in stmt so the finally block closes it whichever
                // branch ran.
                stmt = ps;
                ps.setString( 1, tInfo.getOwner() );
                ps.setString( 2, tInfo.getName() );
            }
            else
            {
                ps = conn.getJdbcConnection().prepareStatement(
                    "select * from USER_SYNONYMS WHERE SYNONYM_NAME = ?" );
                stmt = ps;
                ps.setString( 1, tInfo.getName() );
            }

            rs = ps.executeQuery();

            if( rs.next())
            {
                String tableOwner = rs.getString( "TABLE_OWNER" );
                String tableName = rs.getString( "TABLE_NAME" );
                String dbLink = rs.getString( "DB_LINK" );

                StringBuffer sb = new StringBuffer();
                sb.append( "CREATE SYNONYM " );
                if (tInfo.getOwner() != null)
                {
                    sb.append( tInfo.getOwner()).append( "." );
                }
                sb.append( tInfo.getName()).append( "\n" );
                sb.append( "  FOR " );

                // The owner prefix and the @link suffix are each added only when the column is
                // non-null and non-empty; the table name is always written.
                if( tableOwner != null && tableOwner.length() > 0 )
                {
                    sb.append( tableOwner ).append( "." );
                }

                sb.append( tableName );

                if( dbLink != null && dbLink.length() > 0 )
                {
                    sb.append( "@" ).append( dbLink );
                }

                synonymDdl = sb.toString();
            }
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            // This connection came from the registry here, so it is released here even when the
            // query throws.
            if( conn != null )
            {
                conn.release();
            }
        }

        return synonymDdl;
    }
    
    /**
     * Built only from the application version, so every call in one run returns the same id. That
     * is why explainPlan deletes PLAN_TABLE rows with this id both before and after reading its
     * own.
     */
    private String newStatementId()
    {
        AppVersion ver = AppVersion.getInstance();
        return "SqlEdge" + ver.getVersion(); 
    }
    
    /**
     * Returns null for a null or empty list; otherwise it returns the first element after sorting,
     * so it relies on ExecutionPlan ordering that puts the root first. Each parent id is used
     * directly as a list index. The lookup therefore finds the right parent only when every step's
     * sorted position equals its id, as with ids 0..n-1. Example: ids 0,1,2 with parents -,0,1
     * attach step 1 under element 0 and step 2 under element 1.
     */
    private ExecutionPlan buildPlanTree( List all )
    {
        if( all == null || all.isEmpty() )
        {
            return null;
        }
        
        Collections.sort( all );
        
        ListIterator it = all.listIterator();
        while( it.hasNext() )
        {
            ExecutionPlan step = (ExecutionPlan)it.next();
            
            // The root is skipped because its PARENT_ID is SQL NULL, which getInt reads as 0, and
            // that would otherwise make it its own child.
            if( step.getId() == 0 )
            {
                // root
                continue;
            }
            
            int parentIdx = step.getParentId();
            // A parent id outside the list leaves that step unattached instead of throwing
            // IndexOutOfBoundsException.
            if( parentIdx >= 0 && parentIdx < all.size() )
            {
                ExecutionPlan parent = (ExecutionPlan)all.get( parentIdx );
                // Guards against attaching a step to itself when its parent index points back at
                // its own position.
                if( parent == step )
                {
                    continue;
                }
                
                parent.addChild( step );
            }
        }
        
        return (ExecutionPlan)all.get( 0 );
    }
    
    /**
     * The statement id is concatenated into the literal as is. A SQLException with error code 942
     * is rethrown as an Exception that explains how to create PLAN_TABLE, matching its message;
     * any other SQLException is swallowed, so a failed delete does not stop the caller.
     */
    private void deletePlanRows( Statement stmt, String stmtId ) 
    throws Exception
    {
        try
        {
            String sql = "delete PLAN_TABLE WHERE STATEMENT_ID = '" 
                + stmtId + "'";
            stmt.execute( sql );
        }
        catch( SQLException se )
        {
            if( se.getErrorCode() == 942 )
            {
                throw new Exception( "PLAN_TABLE does not exist. Please run Oracle script $ORACLE_HOME/rdbms/admin/utlxplan.sql to create PLAN_TABLE." );
            }
        }
    }
    
    /**
     * The order of steps matters: clear old rows for the shared id, run EXPLAIN PLAN on the
     * caller's SQL, read the rows back, then clear them again. Last, the statement is closed and
     * the tree is built from the collected steps. The caller owns the connection, so it is not
     * released here.
     */
    public ExecutionPlan explainPlan( String sql, DatabaseConnection conn ) 
    throws Exception
    {
        List all = new ArrayList();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = conn.getJdbcConnection().createStatement();
            
            String stmtId = newStatementId();
            // Clearing first keeps leftover rows from an earlier run under the same id from mixing
            // into this plan.
            deletePlanRows( stmt, stmtId );
            
            StringBuffer sb = new StringBuffer();
            sb.append( "explain plan set " )
                .append( "STATEMENT_ID = '" )
                .append( stmtId );
            // The caller's SQL is appended verbatim after "for", so it must be one complete
            // statement without a terminator the server rejects.
            sb.append( "' for " ).append( sql );
            
            sql = sb.toString();
            stmt.execute( sql );
            
            // The inner finally deletes the plan rows even if the select or row reading fails. It
            // is reached only after EXPLAIN PLAN succeeded.
            try
            {
                sql = "select * from PLAN_TABLE where STATEMENT_ID = '" 
                    + stmtId + "'";

                rs = stmt.executeQuery( sql );
                
                while( rs.next() )
                {
                    int planId = rs.getInt( "ID" );
                    int parentId = rs.getInt( "PARENT_ID" );
                    String operation = rs.getString( "OPERATION" );
                    String options = rs.getString( "OPTIONS" );
                    String objOwner = rs.getString( "OBJECT_OWNER" );
                    String objName = rs.getString( "OBJECT_NAME" );
                    String optimizer = rs.getString( "OPTIMIZER" );
                    // COST and CARDINALITY are read as strings, so a SQL NULL stays null instead
                    // of becoming 0.
                    String cost = rs.getString( "COST" );
                    String cardinality = rs.getString( "CARDINALITY" );
                    
                    // The pieces are joined into one label. For example, operation TABLE ACCESS,
                    // options FULL, owner HR, object EMP and optimizer ANALYZED give "TABLE ACCESS
                    // FULL HR.EMP ANALYZED". Null parts are left out with their separators.
                    StringBuffer operSb = new StringBuffer();
                    operSb.append( operation ).append( " " );
                    if( options != null )
                    {
                        operSb.append( options ).append( " " );
                    }
                    
                    if( objOwner != null && objOwner.length() > 0 )
                    {
                        operSb.append( objOwner ).append( "." );
                    }
                    
                    if( objName != null )
                    {
                        operSb.append( objName ).append( " " );
                    }
                    
                    if( optimizer != null )
                    {
                        operSb.append( optimizer );
                    }
                    
                    ExecutionPlan plan = new ExecutionPlan( planId );
                    plan.setParentId( parentId );
                    plan.setOperation( operSb.toString());
                    plan.setCost( cost );
                    plan.setCardinality( cardinality );
                    
                    all.add( plan );
                }
            }
            finally
            {
                deletePlanRows( stmt, stmtId );                
            }
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
        }
        
        // Runs after the statement is closed; an empty result gives a null plan.
        return buildPlanTree( all );
    }
    
    /**
     * The CREATE SEQUENCE text was built by fetchSequences and stored in the identifier's alias,
     * so no query is made; an identifier without one yields the empty string.
     */
    public String getSequenceDdl( SqlIdentifier sId ) throws Exception
    {
        // sequence source is pulled at the same time.
        return (sId.getAlias() == null)? "" : sId.getAlias();
    }
    
    /**
     * When the base class builds no schema IN list, USER_SEQUENCES is read and the owner on each
     * result stays null; otherwise ALL_SEQUENCES is read for the listed owners. Each row becomes a
     * SqlIdentifier carrying its DDL in the alias, in owner then name order.
     */
    public List fetchSequences( DatabaseConnection conn, List reqSchemas ) 
    throws Exception
    {
        // A MAX_VALUE at or above this is not written out as MAXVALUE.
        final BigDecimal seqHigh = new BigDecimal( "999999999999999999999999998" );
        
        List all = new ArrayList();
        
        ConnectionInfo connInfo = conn.getConnectionInfo();
        int connId = connInfo.getId();
        DatabaseType2 dbType = conn.getDatabaseType();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            // A null result from buildSchemaInList selects the USER_SEQUENCES branch below.
            String schemaPattern = buildSchemaInList( reqSchemas );
            
            stmt = conn.getJdbcConnection().createStatement();
            String sql = null;
            
            if( schemaPattern != null )
            {
                sql = "select * from ALL_SEQUENCES WHERE SEQUENCE_OWNER in (" 
                    + schemaPattern + ") "
                    + "ORDER BY SEQUENCE_OWNER, SEQUENCE_NAME";

                rs = stmt.executeQuery( sql );
            }
            else
            {
                sql = "select * from USER_SEQUENCES ORDER BY SEQUENCE_NAME";
                rs = stmt.executeQuery( sql );
            }
            
            while( rs.next() )
            {
                // The owner is read only in the ALL_SEQUENCES branch, because USER_SEQUENCES is
                // queried without that column being used.
                String owner = null;
                
                if( schemaPattern != null )
                {
                    owner = rs.getString( "SEQUENCE_OWNER" );
                }
                
                String seqName = rs.getString( "SEQUENCE_NAME" );
                BigDecimal minVal = rs.getBigDecimal( "MIN_VALUE" );
                BigDecimal maxVal = rs.getBigDecimal( "MAX_VALUE" );
                long incr = rs.getLong( "INCREMENT_BY" );
                String cycleFlag = rs.getString( "CYCLE_FLAG" );
                String orderFlag = rs.getString( "ORDER_FLAG" );
                long cacheSize = rs.getLong( "CACHE_SIZE" );
                
                StringBuffer sb = new StringBuffer();
                sb.append( "CREATE SEQUENCE " ).append( seqName );
                sb.append( " INCREMENT BY " ).append( incr );
                sb.append( " START WITH " );
                
                // An ascending sequence starts at MIN_VALUE. Any other increment starts at
                // MAX_VALUE, or at seqHigh when MAX_VALUE is null. Example: increment -1,
                // MIN_VALUE 1, MAX_VALUE 100 gives "START WITH 100", then "MAXVALUE 100" and
                // "MINVALUE 1" on following lines.
                if( incr > 0 )
                {
                    sb.append( minVal );
                }
                else
                {
                    sb.append( (maxVal == null)? seqHigh.toString() : maxVal.toString());
                }
                
                // Example: increment 1, MIN_VALUE 1 and MAX_VALUE 999999999999999999999999999
                // exceed seqHigh, so no MAXVALUE is written. With CYCLE_FLAG N, CACHE_SIZE 20 and
                // ORDER_FLAG N the whole text is "CREATE SEQUENCE S INCREMENT BY 1 START WITH 1".
                if( maxVal != null && maxVal.compareTo( seqHigh ) < 0 )
                {
                    sb.append( "\n" ).append( "  MAXVALUE " ).append( maxVal );
                }
                
                // MINVALUE is written only for descending sequences; for ascending ones the value
                // already appears as START WITH.
                if( incr < 0 )
                {
                    sb.append( "\n" ).append( "  MINVALUE " ).append( minVal );
                }
                
                // Any non-null flag other than N, compared in upper case, adds CYCLE; a null flag
                // adds nothing.
                if( cycleFlag != null && ! "N".equals( cycleFlag.toUpperCase()))
                {
                    sb.append( " CYCLE" );
                }
                
                // 20 is the server's default cache size, so it is omitted. A value of 0 is
                // written out as "NOCACHE", and any other value as "CACHE n".
                if( cacheSize == 0 )
                {
                    sb.append( " NOCACHE" );
                }
                else if( cacheSize != 20 )
                {
                    sb.append( " CACHE " ).append( cacheSize );
                }
                
                if( orderFlag != null && ! "N".equals( orderFlag.toUpperCase()))
                {
                    sb.append( " ORDER" );
                }
                
                // The DDL is stored in the alias field, which getSequenceDdl later returns.
                SqlIdentifier sId = new SqlIdentifier( seqName, connId, dbType );
                sId.setSchema( owner );
                sId.setAlias( sb.toString());
                
                all.add( sId );
            }
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
        }
        return all;
    }
    
    public boolean supportsSequences()
    {
        return true;
    }

    /**
     * Returns the shared static list itself, in the order of reservedWordNames.
     */
    public List getReservedWords() 
    {
        return reservedWordList;
    }
    
    /**
     * Returns the stored source when present. Otherwise it reads the TEXT rows of the procedure or
     * function in LINE order and concatenates them after "CREATE OR REPLACE ". The result is
     * stored on pInfo before it is returned. If no rows match, the stored source is just "CREATE
     * OR REPLACE ".
     */
    public String getProcedureSource( ProcedureInfo pInfo ) throws Exception
    {
        String source = pInfo.getSource();
        if( source != null )
        {
            return source;
        }
        
        int connId = pInfo.getConnectionId();

        ConnectionRegistry cr = ConnectionRegistry.getInstance();
        ConnectionInfo ci = cr.findConnectionById( connId );

        DatabaseConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            conn = ci.getConnection();
            stmt = conn.getJdbcConnection().createStatement();

            StringBuffer sb = new StringBuffer();
            
            if( pInfo.getOwner() != null )
            {
                sb.append( "select TEXT from ALL_SOURCE " );
                sb.append( "where OWNER = ? " );
                
                sb.append( "and NAME = ? " );
                
                sb.append( "and (TYPE = 'PROCEDURE' or TYPE = 'FUNCTION')" );
                
                sb.append( " ORDER BY LINE" );
            }
            else
            {
                sb.append( "select TEXT from USER_SOURCE where " );
                sb.append( "NAME = ?" );
                
                sb.append( " and (TYPE = 'PROCEDURE' or TYPE = 'FUNCTION')" )
                    .append( " ORDER BY LINE" );
            }

            // The plain statement is closed before stmt is reassigned to the prepared one, so the
            // finally block closes the statement that is actually open.
            stmt.close();
            PreparedStatement ps = conn.getJdbcConnection().prepareStatement( sb.toString());
            stmt = ps;
            // Parameter positions shift with the branch: the owner takes position 1 when present,
            // and the name takes position 2 in that case, otherwise 1.
            int idx = 1;
            if( pInfo.getOwner() != null )
            {
                ps.setString( idx++, pInfo.getOwner() );
            }
            ps.setString( idx, pInfo.getName() );
            rs = ps.executeQuery();

            StringBuffer procSb = new StringBuffer( "CREATE OR REPLACE " );

            while( rs.next() )
            {
                procSb.append( rs.getString( 1 ));
            }

            pInfo.setSource( procSb.toString());
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }

            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }

            if( conn != null )
            {
                conn.release();
            }
        }
        
        return pInfo.getSource();
    }
    
    /**
     * Lists procedures and functions as ProcedureInfo objects in the order the query returns them.
     * Owners come from ALL_OBJECTS when a schema list is built, and stay null on the USER_OBJECTS
     * path.
     */
    public List fetchProcedures( DbObjectKind ts, DatabaseConnection conn, 
    List reqSchemas ) 
    throws Exception
    {
        List all = new ArrayList();
        
        ConnectionInfo connInfo = conn.getConnectionInfo();
        int connId = connInfo.getId();
        DatabaseType2 dbType = conn.getDatabaseType();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            String schemaPattern = buildSchemaInList( reqSchemas );
            
            stmt = conn.getJdbcConnection().createStatement();

            String sql = null;
            
            if( schemaPattern != null )
            {
                sql = "select * from ALL_OBJECTS WHERE OWNER in (" 
                    + schemaPattern + ") "
                    + "and (OBJECT_TYPE = 'PROCEDURE' or OBJECT_TYPE = 'FUNCTION')";
                rs = stmt.executeQuery( sql );
            }
            else
            {
                sql = "select * from USER_OBJECTS WHERE "
                    + "OBJECT_TYPE = 'PROCEDURE' or OBJECT_TYPE = 'FUNCTION'";
                rs = stmt.executeQuery( sql );
            }
            
            while( rs.next() )
            {
                String owner = null;
                if( schemaPattern != null )
                {
                    owner = rs.getString( "OWNER" );
                }
                String procName = rs.getString( "OBJECT_NAME" );
                String status = rs.getString( "STATUS" );
                
                ProcedureInfo pInfo = new ProcedureInfo( procName, connId, dbType );
                pInfo.setOwner( owner );
                // Only a STATUS of INVALID, in any case, marks the object invalid; VALID or a null
                // status counts as valid.
                pInfo.setValid( ! "INVALID".equalsIgnoreCase( status ));

                all.add( pInfo );
            }
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
        }
        
        return all;
    }
    
    public boolean supportsProcedures()
    {
        return true;
    }
    
    /**
     * The ColumnInfo passed here stands for a trigger: its table name and its own name are bound
     * as query parameters. The first accepted row is turned into "CREATE OR REPLACE TRIGGER " +
     * DESCRIPTION, then "WHEN (cond)" plus a newline when a when clause exists, then TRIGGER_BODY.
     */
    public String getTriggerSource( ColumnInfo ti )
    throws Exception
    {
        String source = ti.getSource();
        if( source != null )
        {
            return source;
        }
        
        int connId = ti.getConnectionId();

        ConnectionRegistry cr = ConnectionRegistry.getInstance();
        ConnectionInfo ci = cr.findConnectionById( connId );

        String owner = ti.getOwner();
        DatabaseConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = ci.getConnection();
            stmt = conn.getJdbcConnection().createStatement();

            StringBuffer sb = new StringBuffer();
            if( owner != null )
            {
                sb.append( "select TRIGGER_BODY, TABLE_OWNER, " )
                    .append( "DESCRIPTION, WHEN_CLAUSE from ALL_TRIGGERS " );
                
                sb.append( "where OWNER = ? " );
                
                sb.append( "and TABLE_NAME = ? " );
               
                sb.append( "and TRIGGER_NAME = ?" );
            }
            else
            {
                sb.append( "select TRIGGER_BODY, TABLE_OWNER, " )
                    .append( "DESCRIPTION, WHEN_CLAUSE from USER_TRIGGERS where " );
                
                sb.append( "TABLE_NAME = ?" );
                
                sb.append( " and TRIGGER_NAME = ?" );
            }
            
            String sqlText = sb.toString();
            stmt.close();
            PreparedStatement ps = conn.getJdbcConnection().prepareStatement( sqlText );
            stmt = ps;
            // Bind order follows the SQL text: owner (if any), then table name, then trigger name.
            int idx = 1;
            if( owner != null )
            {
                ps.setString( idx++, owner );
            }
            ps.setString( idx++, ti.getTableName() );
            ps.setString( idx, ti.getName() );
            rs = ps.executeQuery();
            
            while( rs.next() )
            {
                String trigDef = rs.getString( 1 );
                String tabOwner = rs.getString( 2 );
                String desc = rs.getString( 3 );
                String whenClause = rs.getString( 4 );
                
                // With no owner, every row is accepted. With an owner,
                // that owner must match TABLE_OWNER ignoring case, and the SQL has already
                // required it to match the trigger owner too. The first accepted row wins.
                if( owner == null 
                || (owner != null && owner.compareToIgnoreCase( tabOwner ) == 0) )
                {
                    sb = new StringBuffer();
                    sb.append( "CREATE OR REPLACE TRIGGER " ).append( desc );
                    
                    if( whenClause != null && whenClause.length() > 0 )
                    {
                        sb.append( "WHEN (" ).append( whenClause ).append( ")\n" );
                    }
                    
                    sb.append( trigDef );
                    source = sb.toString();
                    break;
                }
            }
            
            // If no row was accepted, source stays null and null is stored, so the next call
            // queries again.
            ti.setSource( source );
            return source;
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }

            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }

            if( conn != null )
            {
                conn.release();
            }
        }
    }
    
    /**
     * Returns the stored list when one exists. The owner starts as the connection's default owner,
     * is replaced by the table's own owner if set, and for table type 2 with a target is replaced
     * by the target's owner and name. The USER_ views are therefore used only when none of these
     * gives an owner.
     */
    public List fetchTriggers( TableInfo tInfo )
    throws Exception
    {
        if( tInfo.getTriggers() != null )
        {
            return tInfo.getTriggers();
        }
        
        List all = new ArrayList();
        
        int connId = tInfo.getConnectionId();
        
        ConnectionRegistry cr = ConnectionRegistry.getInstance();
        ConnectionInfo ci = cr.findConnectionById( connId );
        
        DatabaseType2 dbType = ci.getDatabaseType();
        String owner = ci.getDefaultOwner();
        String tabName = tInfo.getName();
        
        if( tInfo.getOwner() != null )
        {
            owner = tInfo.getOwner();;
        }
        // a synonym takes the triggers of the table it refers to
        if( tInfo.getTableType() == 2
        && tInfo.hasTarget())
        {
            owner = tInfo.getTargetOwner();
            tabName = tInfo.getTargetName();
        }
        
        DatabaseConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            conn = ci.getConnection();
            stmt = conn.getJdbcConnection().createStatement();
            
            String sql = null;
            StringBuffer sb = new StringBuffer();
            
            // This query binds TABLE_OWNER, but column 2 is the trigger owner A.OWNER, and the
            // loop below keeps only rows whose trigger owner equals the table owner.
            if( owner != null )
            {
                sb.append( "select A.TRIGGER_NAME, A.OWNER, A.STATUS, " )
                    .append( "B.STATUS from ALL_TRIGGERS A, ALL_OBJECTS B " );
                sb.append( " where A.TABLE_OWNER = ? " );
                sb.append( " and A.TABLE_NAME = ? " );
                sb.append( " and A.OWNER = B.OWNER " );
                sb.append( " and A.TRIGGER_NAME = B.OBJECT_NAME " );
                sb.append( " and B.OBJECT_TYPE = 'TRIGGER'" );
            }
            else
            {
                // Here column 2 is TABLE_OWNER, but the owner is null on this path, so every row
                // is kept.
                sb.append( "select A.TRIGGER_NAME, A.TABLE_OWNER, A.STATUS, " )
                    .append( "B.STATUS from USER_TRIGGERS A, USER_OBJECTS B " );
                sb.append( " where A.TABLE_NAME = ? " );
                sb.append( " and A.TRIGGER_NAME = B.OBJECT_NAME " );
                sb.append( " and B.OBJECT_TYPE = 'TRIGGER'" );
            }
            
            sql = sb.toString();
            stmt.close();
            PreparedStatement ps = conn.getJdbcConnection().prepareStatement( sql );
            stmt = ps;
            int idx = 1;
            if( owner != null )
            {
                ps.setString( idx++, owner );
            }
            ps.setString( idx, tabName );
            rs = ps.executeQuery();
            
            while( rs.next() )
            {
                String trigName = rs.getString( 1 );
                String trigOwner = rs.getString( 2 );
                String trigStatus = rs.getString( 3 );
                String trigBodyStatus = rs.getString( 4 );
                
                // Rows are compared without regard to case; a row whose owner does not match is
                // dropped, not reported.
                if( owner == null 
                || (owner != null && owner.compareToIgnoreCase( trigOwner ) == 0) )
                {
                    ColumnInfo ti = new ColumnInfo( 
                        trigOwner, tabName, trigName, 
                        connId, dbType );
                    
                    // Enabled only for status ENABLED; valid unless the object status is INVALID,
                    // so a null status counts as valid.
                    ti.setEnabled( "ENABLED".equalsIgnoreCase( trigStatus ));
                    ti.setValid( ! "INVALID".equalsIgnoreCase( trigBodyStatus ));
                    
                    all.add( ti );
                }
            }
            
            // An empty list is stored as well, so a table with no triggers is not queried again.
            tInfo.setTriggers( all );
            return all;
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            if( conn != null )
            {
                conn.release();
            }
        }
    }
    
    public boolean supportsTriggers()
    {
        return true;
    }
    
    public boolean supportsViews()
    {
        return true;
    }
    
    public String getPackageSpec( SqlObjectDefinition sod )
    throws Exception
    {
        return buildPackageSource( sod, true );
    }

    public String getPackageBody( SqlObjectDefinition sod )
    throws Exception
    {
        return buildPackageSource( sod, false );
    }
    
    /**
     * Shared by getPackageSpec and getPackageBody. The spec flag picks which stored source to
     * check, which TYPE to query (PACKAGE or PACKAGE BODY), and which setter stores the result.
     * The TEXT rows are concatenated in LINE order after "CREATE OR REPLACE "; no matching rows
     * leave only that prefix, which is still stored.
     */
    private String buildPackageSource( 
        SqlObjectDefinition sod,
        boolean spec )
    throws Exception
    {
        String source = (spec)? sod.getSpecSource() : sod.getBodySource();
        if( source != null )
        {
            return source;
        }
        
        int connId = sod.getConnectionId();

        ConnectionRegistry cr = ConnectionRegistry.getInstance();
        ConnectionInfo ci = cr.findConnectionById( connId );

        DatabaseConnection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            conn = ci.getConnection();
            stmt = conn.getJdbcConnection().createStatement();

            StringBuffer sb = new StringBuffer();
            
            if( sod.getOwner() != null )
            {
                sb.append( "select TEXT from ALL_SOURCE " );
                sb.append( "where OWNER = ? " );
                
                sb.append( "and NAME = ?" );
            }
            else
            {
                sb.append( "select TEXT from USER_SOURCE where " );
                sb.append( "NAME = ?" );
            }
            
            if( spec )
            {
                sb.append( " and TYPE = 'PACKAGE' ORDER BY LINE" );
            }
            else
            {
                sb.append( " and TYPE = 'PACKAGE BODY' ORDER BY LINE" );
            }

            // The plain statement is closed before the prepared one replaces it, so only one
            // statement is left for the finally block to close.
            stmt.close();
            PreparedStatement ps = conn.getJdbcConnection().prepareStatement( sb.toString());
            stmt = ps;
            int idx = 1;
            if( sod.getOwner() != null )
            {
                ps.setString( idx++, sod.getOwner() );
            }
            ps.setString( idx, sod.getName() );
            rs = ps.executeQuery();

            StringBuffer sourceSb = new StringBuffer( "CREATE OR REPLACE " );

            while( rs.next() )
            {
                sourceSb.append( rs.getString( 1 ));
            }

            source = sourceSb.toString();
            if( spec )
            {
                sod.setSpecSource( source );
            }
            else
            {
                sod.setBodySource( source );
            }
            
            return source;
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }

            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }

            if( conn != null )
            {
                conn.release();
            }
        }
    }
    
    /**
     * The dictionary returns one row per PACKAGE and one per PACKAGE BODY, so rows are merged
     * through a map keyed by owner.name, or by the bare name when no owner was read. Example:
     * HR.PKG with a VALID spec row and an INVALID body row yields one SqlObjectDefinition with
     * specValid true and bodyValid false. The list keeps first-seen order.
     */
    public List fetchPackages( DatabaseConnection conn, List reqSchemas ) 
    throws Exception
    {
        List all = new ArrayList();
        
        ConnectionInfo connInfo = conn.getConnectionInfo();
        int connId = connInfo.getId();
        DatabaseType2 dbType = conn.getDatabaseType();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = conn.getJdbcConnection().createStatement();
            String schemaPattern = buildSchemaInList( reqSchemas );
            
            String sql = null;
            
            if( schemaPattern != null )
            {
                sql = "select * from ALL_OBJECTS WHERE OWNER in (" 
                    + schemaPattern + ") "
                    + "and (OBJECT_TYPE = 'PACKAGE' OR OBJECT_TYPE = 'PACKAGE BODY')";
            }
            else
            {
                sql = "select * from USER_OBJECTS WHERE "
                    + "OBJECT_TYPE = 'PACKAGE' OR OBJECT_TYPE = 'PACKAGE BODY'";
            }
                
            rs = stmt.executeQuery( sql );
            
            Map m = new HashMap();
            
            while( rs.next() )
            {
                String owner = null;
                if( schemaPattern != null )
                {
                    owner = rs.getString( "OWNER" );
                }
                
                String packageName = rs.getString( "OBJECT_NAME" );
                String objType = rs.getString( "OBJECT_TYPE" );
                String status = rs.getString( "STATUS" );
                
                String objKey = (owner == null)? packageName : (owner + "." + packageName);
                SqlObjectDefinition sod = (SqlObjectDefinition)m.get( objKey );
                
                if( sod == null )
                {
                    sod = new SqlObjectDefinition( 
                        owner, packageName, connId, dbType );
                    m.put( objKey, sod );
                    all.add( sod );
                }
                
                // Only the exact string PACKAGE sets spec validity; any other OBJECT_TYPE sets
                // body validity.
                if( objType.equals( "PACKAGE" ))
                {
                    sod.setSpecValid( ! "INVALID".equalsIgnoreCase( status ));
                }
                else
                {
                    sod.setBodyValid( ! "INVALID".equalsIgnoreCase( status ));
                }
            }
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
            
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                    // ignore
                }
            }
        }
        
        return all;
    }
    
    public boolean supportsPackages()
    {
        return true;
    }
    
    /**
     * Returns an empty list for a null name or on any SQLException. Otherwise it returns one
     * ParseError per error row, in SEQUENCE order. Names are uppercased before binding to match
     * how the dictionary stores unquoted identifiers.
     */
    public List fetchCompileErrors( 
        String owner, String objName, int objType,
        DatabaseConnection conn )
    {
        if( objName == null )
        {
            return Collections.EMPTY_LIST;
        }
        
        if( owner != null )
        {
            owner = owner.toUpperCase();
        }
        objName = objName.toUpperCase();
        
        Statement stmt = null;
        ResultSet rs = null;
        
        try
        {
            stmt = conn.getJdbcConnection().createStatement();
            StringBuffer sb = new StringBuffer();
            
            if( owner != null )
            {
                sb.append( "select LINE, POSITION, TEXT from all_errors " );
                sb.append( "where OWNER = ? " );
                sb.append( "and NAME = ?" );
            }
            else
            {
                sb.append( "select LINE, POSITION, TEXT from user_errors " );
                sb.append( "where NAME = ?" );
            }
            
            // objType 5 limits rows to TYPE PACKAGE and 6 to PACKAGE BODY; any other value adds no
            // TYPE filter, so errors of every type with that name are returned.
            if( objType == 5 )
            {
                sb.append( " and TYPE = 'PACKAGE' " );
            }
            else if( objType == 6 )
            {
                sb.append( " and TYPE = 'PACKAGE BODY' " );
            }
            
            sb.append( " order by SEQUENCE" );
            
            stmt.close();
            PreparedStatement ps = conn.getJdbcConnection().prepareStatement( sb.toString());
            stmt = ps;
            int idx = 1;
            if( owner != null )
            {
                ps.setString( idx++, owner );
            }
            ps.setString( idx, objName );
            rs = ps.executeQuery();
            
            List errorList = new ArrayList();
            while( rs.next())
            {
                int pkgLine = rs.getInt( 1 );
                int pkgOffset = rs.getInt( 2 );
                String text = rs.getString( 3 );
                errorList.add( new ParseError( 
                    pkgLine, pkgOffset, text ));
            }
            
            return errorList;
        }
        catch( SQLException e )
        {
        }
        finally
        {
            if( rs != null )
            {
                try
                {
                    rs.close();
                }
                catch( Exception e )
                {
                }
            }
    
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }
        }
        
        // Reached only after a caught SQLException, since the successful path returns errorList
        // from inside the try block.
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Calls dbms_output.get_line repeatedly, appending each non-null line with a newline. It stops
     * when the status out-parameter is non-zero or after 100000 calls. On a SQLException the error
     * message is returned in place of the output, so callers cannot tell the two apart by type.
     */
    public String readDbmsOutput( DatabaseConnection conn )
    throws Exception
    {
        StringBuffer sb = new StringBuffer();
        CallableStatement stmt = null;

        try
        {
            stmt = conn.getJdbcConnection().prepareCall( "{call dbms_output.get_line(?, ?)}" );
            stmt.registerOutParameter( 1, Types.VARCHAR );
            stmt.registerOutParameter( 2, Types.INTEGER );

            for( int i = 0; i < 100000; i++ )
            {
                stmt.execute();
                String line = stmt.getString( 1 );
                int status = stmt.getInt( 2 );

                if( line != null )
                {
                    sb.append( line ).append( "\n" );
                }

                if( status != 0 )
                {
                    break;
                }
            }
        }
        catch( SQLException e )
        {
            return e.getMessage();
        }
        finally
        {
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }
        }

        return sb.toString();
    }

    /**
     * Returns at once when the connection's recorded flag already matches. The flag is updated
     * only after the block executes without throwing, so a failed call leaves the recorded state
     * unchanged.
     */
    public void setDbmsOutputEnabled(
        DatabaseConnection conn, 
        boolean enabled )
    throws Exception
    {
        if( conn.isDbmsOutputEnabled() == enabled )
        {
            return;
        }
        
        Statement stmt = null;

        try
        {
            stmt = conn.getJdbcConnection().createStatement();

            if( enabled )
            {
                stmt.execute( "begin dbms_output.enable(); end;" );
            }
            else
            {
                stmt.execute( "begin dbms_output.disable; end;" );
            }
            
            conn.setDbmsOutputEnabled( enabled );
        }
        finally
        {
            if( stmt != null )
            {
                try
                {
                    stmt.close();
                }
                catch( Exception e )
                {
                }
            }
        }
    }

	/**
	 * Returns the same shared static list whatever cInfo is passed.
	 */
	@Override
	public synchronized List getDataTypes( ConnectionInfo cInfo ) throws Exception 
	{
		return dataTypeList;
	}
	
	/**
	 * Owners are supported for every database type passed in.
	 */
	public boolean supportsOwner( DatabaseType2 dbType )
	{
		return true;
	}
}

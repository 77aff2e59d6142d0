/*
 * Supplies database metadata by querying the system catalog tables sysobjects and syscomments over
 * JDBC. A single shared instance is built in the static initializer, after the reserved-word and
 * data-type lists are filled. The loaders for view, procedure and trigger source resolve a
 * ConnectionInfo by id through ConnectionRegistry and open a connection. They join syscomments
 * rows in colid order and trim the text. In finally they close the result set and statement and
 * release the connection. Procedure, trigger and trigger-list results are cached on the object
 * passed in. Many other capabilities answer with empty strings, empty lists, false, or an
 * exception.
 */
package com.prisavik.sqledge.helper;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * SQL Server metadata functions.
 *
 *
 */
public class SqlServerMetadata extends DbMetadataBase
{
    /**
     * Reserved words handed out through getReservedWords once the static block has copied them
     * into a list.
     */
    private static String[] RESERVED_WORDS = {"PERCENT", "FILE", "BACKUP", "FREETEXT",
        "FREETEXTTABLE", "REPLICATION", "RESTORE",
        "ROWGUIDCOL", "IDENTITYCOL", "CONTAINS", "CONTAINSTABLE", "CONVERT",
        "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "TOP",
        "NOCHECK", "DENY", "OFF", "UPDATETEXT", "USE", "DISTRIBUTED",
        "OPENDATASOURCE", "DOUBLE", "OPENQUERY", "OPENROWSET", "OPENXML", "PROC"};

    /**
     * Each entry pairs a type name with a java.sql.Types code. Several names share a code:
     * tinyint, smallint and bigint all map to INTEGER, nchar and nvarchar map to VARCHAR, and
     * datetime, smalldatetime and timestamp map to TIMESTAMP.
     */
    private static NamedPosition[] DATA_TYPES = {new NamedPosition("int", Types.INTEGER),
           new NamedPosition("decimal", Types.DECIMAL),
           new NamedPosition("float", Types.FLOAT),
           new NamedPosition("real", Types.FLOAT),
           new NamedPosition("double precision", Types.DOUBLE),
           new NamedPosition("money", Types.DECIMAL),
           new NamedPosition("char", Types.CHAR),
           new NamedPosition("varchar", Types.VARCHAR),
           new NamedPosition("date", Types.DATE),
           new NamedPosition("datetime", Types.TIMESTAMP),
           new NamedPosition("bit", Types.BOOLEAN),
           new NamedPosition("tinyint", Types.INTEGER),
           new NamedPosition("smallint", Types.INTEGER),
           new NamedPosition("bigint", Types.INTEGER),
           new NamedPosition("smallmoney", Types.FLOAT),
           new NamedPosition("text", Types.CLOB),
           new NamedPosition("binary", Types.BINARY),
           new NamedPosition("varbinary", Types.VARBINARY),
           new NamedPosition("image", Types.LONGVARBINARY),
           new NamedPosition("nchar", Types.VARCHAR),
           new NamedPosition("nvarchar", Types.VARCHAR),
           new NamedPosition("smalldatetime", Types.TIMESTAMP),
           new NamedPosition("timestamp", Types.TIMESTAMP),
           new NamedPosition("time", Types.TIME)};
        
    private static List reservedWords = new ArrayList();
    private static List dataTypes = new ArrayList();
    /**
     * Assigned last in the static block, so the lists are already filled when the instance is
     * constructed.
     */
    private static SqlServerMetadata INSTANCE;
    static
    {
        for (int x=0; x<RESERVED_WORDS.length; x++)
            reservedWords.add(RESERVED_WORDS[x]);

        for (int i = 0; i < DATA_TYPES.length; i++)
            dataTypes.add(DATA_TYPES[i]);

        INSTANCE = new SqlServerMetadata();
    }

    public static SqlServerMetadata getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the shared static list itself, so every caller sees the same list object.
     */
    public List getReservedWords()
    {
        return reservedWords;
    }

    // Doubles single quotes so that a name can be embedded in a SQL string literal.
    private static String quoteLiteral(String value)
    {
        // A null name gives null, which StringBuffer.append writes as the four characters null.
        // For example, O'Brien becomes O''Brien.
        if (value == null)
            return null;
        return value.replace("'", "''");
    }

    //-----------------------------------------------------------------------------------
    /**
     * Determine if this is a system object type.
     * @param type
     * @return  True if it is a system object type
     */
    @Override
    public boolean isSystemObjectType(int type)
    {
        // Only type code 1 counts as non-system; every other value, including 0 and negatives,
        // returns true.
        if (type == 1)
            return false;
        return true;
    }

    //-----------------------------------------------------------------------------------
    /**
     * Gets the select statement to retrieve the view source.
     * @param table
     * @return
     */
    @Override
    public String getViewQuery(TableInfo table)
    {
        // Type 'V' limits the match to views. Ordering by colid, then colid2, puts the stored
        // source chunks back in sequence. For a table named emp the filter reads b.name = 'emp'
        // and b.type = 'V'.
        StringBuffer query = new StringBuffer();
        query.append("select a.text from syscomments a, sysobjects b ");
        query.append("where a.id = b.id ");
        query.append(" and b.name = '").append(quoteLiteral(table.getName())).append("' ");
        query.append("and b.type = 'V' order by a.colid asc, a.colid2 asc");
        return query.toString();
    }

    //-----------------------------------------------------------------------------------
    /**
     * Gets the view's source text.
     * @param table
     * @return
     */
    @Override
    public String getViewText(TableInfo table) throws Exception
    {
        String viewText = "";

        // Look up the connection.
        int connectionId = table.getConnectionId();
        // A new connection is opened for every call, and finally releases it whether the query
        // succeeds or throws.
        ConnectionInfo connectionInfo = ConnectionRegistry.getInstance()
            .findConnectionById(connectionId);

        DatabaseConnection dbConn = null;
        Statement s = null;
        ResultSet rs = null;
        try
        {
            dbConn = connectionInfo.openConnection();

            s = dbConn.getConnection().createStatement();
            rs = s.executeQuery(getViewQuery(table));

            StringBuffer buffer = new StringBuffer();
            // Once any row contains the marker text, that row and every later row shorter than 254
            // characters get a trailing space. Rows of 254 characters or more are joined
            // unchanged. The flag is never reset, so an 80-character row after the marker gets a
            // space.
            boolean hasExpandedAll = false;
            String str;
            while (rs.next())
            {
                str = rs.getString(1);
                if (str != null)
                {
                    if (str.indexOf("--Adaptive Server has expanded all '*'") >= 0)
                        hasExpandedAll = true;
                    buffer.append(str);
                    if (hasExpandedAll && str.length() < 254)
                        buffer.append(" ");
                }
            }
            viewText = buffer.toString();

            if (viewText != null)
                viewText = viewText.trim();

            // Format the code
            SqlFormatter formatter = SqlFormatter.getInstance();
            // The trimmed text goes through the shared SqlFormatter. finally still closes the
            // resources after this return value is computed.
            return formatter.format(viewText);
        }
        finally
        {
            // Close failures are swallowed so that one failing close neither skips the others nor
            // replaces an exception thrown by the query.
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex3)
                {
                }
            }
            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
            if (dbConn != null)
            {
                dbConn.release();
            }
        }
    }

    /**
     * Always throws, for any query or connection.
     */
    public ExecutionPlan getExecutionPlan(String query, DatabaseConnection c) throws Exception
    {
        throw new Exception("Execution plan not supported.");
    }

    /**
     * Returns an empty string for every object; getDependencies, getAlterScript, getCreateScript,
     * getIndexes, listColumns and getServerVersion are likewise fixed empty answers.
     */
    public String getSourceText(SqlIdentifier object) throws Exception
    {
        return "";
    }

    public List getDependencies(DatabaseConnection conn, List lstPrimaryKeys) throws Exception
    {
        return Collections.EMPTY_LIST;
    }

    /**
     * Schemas, catalogs and indexes are reported unsupported, while procedures and triggers are
     * reported supported.
     */
    public boolean isSchemaSupported()
    {
        return false;
    }

    //-----------------------------------------------------------------------------------
    /**
     * Loads the procedure's source text.
     * @param procedure
     * @return
     */
    public String loadProcedureText(ColumnInfo2 procedure) throws Exception
    {
        // Check if the procedure source text has already been loaded.
        // If so, then return it immediately.
        String procedureText = procedure.getSourceText();
        // Any non-null cached text, including an empty string, skips the query. A procedure with
        // no syscomments rows is stored as "" and is not queried again.
        if (procedureText != null)
            return procedureText;

        // Look up the connection.
        int connectionId = procedure.getConnectionId();
        ConnectionInfo connectionInfo = ConnectionRegistry.getInstance()
            .findConnectionById(connectionId);

        DatabaseConnection dbConn = null;
        Statement s = null;
        ResultSet rs = null;
        try
        {
            // Unlike listProcedures, this method opens and releases its own connection, taken from
            // the procedure's connection id.
            dbConn = connectionInfo.openConnection();

            s = dbConn.getConnection().createStatement();
            StringBuffer query = new StringBuffer();
            query.append("select a.text from syscomments a, sysobjects b ");
            query.append("where a.id = b.id ");
            query.append(" and b.name = '").append(quoteLiteral(procedure.getName())).append("' ");
            // Procedures (P) and functions (FN, IF, TF) load through this method.
            query.append("and (b.type = 'P' or b.type = 'FN' or b.type = 'IF' or b.type = 'TF') order by a.colid asc, a.colid2 asc");
            rs = s.executeQuery(query.toString());

            StringBuffer buffer = new StringBuffer();
            String str;
            while (rs.next())
            {
                str = rs.getString(1);
                if (str != null)
                    buffer.append(str);
            }
            procedureText = buffer.toString();
            if (procedureText != null)
                procedureText = procedureText.trim();
            // The text is cached only if the query completes; if it throws, nothing is stored and
            // the next call queries again.
            procedure.setSourceText(procedureText);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex3)
                {
                }
            }
            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
            if (dbConn != null)
            {
                dbConn.release();
            }
        }
        // Returns what the procedure now holds rather than the local variable.
        return procedure.getSourceText();
    }

    /**
     * Lists all procedures and functions.
     *
     * @param dbConn Used to execute the query
     * @return List   A list of ColumnInfo2 objects
     */
    public List listProcedures(DbObjectKind dbObjectKind, DatabaseConnection dbConn, List lstTables)
            throws Exception
    {
        // Uses the caller's connection and does not release it; only the statement and result set
        // are closed here. Every row becomes a ColumnInfo2 tagged with the connection's id and
        // database type, in name order.
        List lstProcedures = new ArrayList();

        int connectionId = dbConn.getConnectionInfo().getId();
        DatabaseType2 dbType = dbConn.getDatabaseType();

        Statement s = null;
        ResultSet rs = null;
        try
        {
            s = dbConn.getConnection().createStatement();
            // Selects the same object types that loadProcedureText accepts: 'P', 'FN', 'IF' and
            // 'TF'.
            rs = s.executeQuery("select name from sysobjects where (type = 'P' or type = 'FN' or type = 'IF' or type = 'TF') order by name");
            while (rs.next())
            {
                String procName = rs.getString(1);
                lstProcedures.add(new ColumnInfo2(procName, connectionId, dbType));
            }
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex3)
                {
                }
            }
            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
        }
        return lstProcedures;
    }

    public boolean supportsProcedures()
    {
        return true;
    }

    public String loadTriggerText(ColumnInfo trigger) throws Exception
    {
        // Check if the trigger source text has already been loaded.
        // If so, then return it immediately.
        String triggerText = trigger.getSourceText();
        // Uses the same caching rule as loadProcedureText: a non-null value, including an empty
        // string, returns at once.
        if (triggerText != null)
            return triggerText;

        // Look up the connection.
        int connectionId = trigger.getConnectionId();
        ConnectionInfo connectionInfo = ConnectionRegistry.getInstance().findConnectionById(connectionId);

        DatabaseConnection dbConn = null;
        Statement s = null;
        ResultSet rs = null;
        try
        {
            dbConn = connectionInfo.openConnection();

            s = dbConn.getConnection().createStatement();
            StringBuffer query = new StringBuffer();
            query.append("select a.text from syscomments a, sysobjects b ");
            query.append("where a.id = b.id ");
            query.append(" and b.name = '").append(quoteLiteral(trigger.getName())).append("' ");
            // Type 'TR' limits the match to triggers with that name.
            query.append("and b.type = 'TR' order by a.colid asc, a.colid2 asc");
            rs = s.executeQuery(query.toString());

            StringBuffer buffer = new StringBuffer();
            String str;
            while (rs.next())
            {
                str = rs.getString(1);
                if (str != null)
                    buffer.append(str);
            }
            triggerText = buffer.toString();
            if (triggerText != null)
                triggerText = triggerText.trim();
            trigger.setSourceText(triggerText);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex3)
                {
                }
            }
            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
            if (dbConn != null)
            {
                dbConn.release();
            }
        }
        return trigger.getSourceText();
    }

    /**
     * Lists all triggers defined on the given table.
     *
     * @param table the table the triggers belong to
     * @return List   A list of ColumnInfo objects
     */
    public List listTriggers(TableInfo table) throws Exception
    {
        // A non-null list is returned even when empty. Because an empty result is stored too, a
        // table without triggers is queried only once, unless the query throws before setTriggers
        // runs.
        if (table.getTriggers() != null)
            return table.getTriggers();

        List lstTriggers = new ArrayList();

        // Look up the connection.
        int connectionId = table.getConnectionId();
        ConnectionInfo connectionInfo = ConnectionRegistry.getInstance()
            .findConnectionById(connectionId);
        DatabaseType2 dbType = connectionInfo.getDatabaseType();

        String tableSchema = table.getSchema();
        String tableName = table.getName();
        DatabaseConnection dbConn = null;
        Statement s = null;
        ResultSet rs = null;
        try
        {
            dbConn = connectionInfo.openConnection();

            s = dbConn.getConnection().createStatement();
            StringBuffer query = new StringBuffer();
            // sysobjects is joined with itself: the rows aliased a are triggers, and b is the
            // table, linked through a.deltrig = b.id. The match uses the table name only, while
            // the schema is used just when building each ColumnInfo.
            query.append("select a.name from sysobjects a, sysobjects b ");
            query.append("where a.type = 'TR' ");
            query.append("and a.deltrig = b.id ");
            query.append("and b.name = '").append(quoteLiteral(tableName)).append("' ");
            query.append("order by a.name");
            rs = s.executeQuery(query.toString());
            while (rs.next())
            {
                String procName = rs.getString(1);
                lstTriggers.add(new ColumnInfo(tableSchema, tableName, procName, connectionId, dbType));
            }

            // The list is cached on the table only after every row has been read.
            table.setTriggers(lstTriggers);
        }
        finally
        {
            if (rs != null)
            {
                try
                {
                    rs.close();
                }
                catch (Exception ex3)
                {
                }
            }
            if (s != null)
            {
                try
                {
                    s.close();
                }
                catch (Exception ex2)
                {
                }
            }
            if (dbConn != null)
            {
                dbConn.release();
            }
        }
        return lstTriggers;
    }

    public boolean supportsTriggers()
    {
        return true;
    }

    public boolean supportsCatalogs()
    {
        return false;
    }

    public String getAlterScript(SqlObjectDefinition tableDefinition) throws Exception
    {
        return "";
    }

    public String getCreateScript(SqlObjectDefinition tableDefinition) throws Exception
    {
        return "";
    }

    public List getIndexes(DatabaseConnection dbConn, List lstDependTables) throws Exception
    {
        return Collections.EMPTY_LIST;
    }

    public boolean supportsIndexes()
    {
        return false;
    }

    public List listColumns(String tableSchema, String tableName, int connectionId, DatabaseConnection dbConn)
    {
        return Collections.EMPTY_LIST;
    }

    public String getServerVersion(DatabaseConnection dbConn) throws Exception
    {
        return "";
    }

    /**
     * Does nothing for either value of useExecutionPlan.
     */
    public void applyOption(DatabaseConnection dbConn, boolean useExecutionPlan)
    {
    }

    /**
     * Ignores the connection and returns the shared static type list built from DATA_TYPES.
     */
    @Override
    public synchronized List getDataTypes(ConnectionInfo connectionInfo) throws Exception
    {
        return dataTypes;
    }

    /**
     * Returns false for every database type.
     */
    public boolean supportsDatabase(DatabaseType2 dbType)
    {
        return false;
    }
}

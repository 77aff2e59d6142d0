/*
 * Builds DB2 catalog queries against the SYSCAT views and turns the rows into model objects and
 * DDL text: joined view text, alias and sequence CREATE statements, routine text, routine lists
 * and trigger lists. Two static lists are filled from fixed arrays when the class loads and are
 * handed out by getSupportedTypes and getRelationships, while getInstance exposes one shared
 * object. applyTableChanges and fetchFallbackDefinition work as a pair: the first stores alias
 * targets on DbObject entries and the second turns them back into CREATE ALIAS text. buildQuery
 * supplies the SQL that fetchDefinition runs, and listColumns caches triggers on the DbObject so
 * later calls skip the query.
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

/**
 * Catalog queries and DDL text for DB2, read from the SYSCAT views. Methods that receive a
 * DatabaseSession close only their statement and result set and leave the session to the caller. Methods
 * that open their own session through ConnectionRegistry close it.
 */
public class Db2MetadataProvider extends ViewDialect {

    /**
     * Copied in this order into reservedWords3 by the static block, and returned through
     * getSupportedTypes.
     */
    private static String [] reservedWordNames = {
        "CACHE", "CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP",
        "ENCRYPTION", "ENDING", "EXPLAIN", "INCLUSIVE", "MAINTAINED", 
        "MATERIALIZED", "NEXTVAL", "INSERT", "PADDED", "PARTITIONED", 
        "PARTITIONING", "PREVVAL", "QUERY", "REFRESH", "ROWSET", "SUMMARY",
        "VOLATILE", "XMLELEMENT",
        "LEFT", "RIGHT", "TRIM", "POSITION"
    };

    /**
     * Several names share one JDBC code: SMALLINT, BIGINT and INT all map to Types.INTEGER, and
     * CLOB, DBCLOB and LONG VARCHAR all map to Types.CLOB.
     */
    private static DataTypeInfo [] dataTypeEntries = {
        new DataTypeInfo("INT",              Types.INTEGER),
        new DataTypeInfo("DECIMAL",          Types.NUMERIC),
        new DataTypeInfo("FLOAT",            Types.FLOAT),
        new DataTypeInfo("REAL",             Types.FLOAT),
        new DataTypeInfo("DOUBLE",           Types.DOUBLE),
        new DataTypeInfo("CHAR",             Types.CHAR),
        new DataTypeInfo("VARCHAR",          Types.VARCHAR),
        new DataTypeInfo("DATE",             Types.DATE),
        new DataTypeInfo("TIMESTAMP",        Types.TIMESTAMP),
        new DataTypeInfo("BLOB",             Types.BLOB),
        new DataTypeInfo("CLOB",             Types.CLOB),
        new DataTypeInfo("DBCLOB",           Types.CLOB),
        new DataTypeInfo("GRAPHIC",          Types.BINARY),
        new DataTypeInfo("VARGRAPHIC",       Types.VARBINARY),
        new DataTypeInfo("LONG VARGRAPHIC",  Types.BLOB),
        new DataTypeInfo("SMALLINT",         Types.INTEGER),
        new DataTypeInfo("BIGINT",           Types.INTEGER),
        new DataTypeInfo("LONG VARCHAR",     Types.CLOB),
        new DataTypeInfo("TIME",             Types.TIME)
    };

    /**
     * Filled from the arrays above in the static block. The arrays must stay declared before that
     * block, or they would still be null when it runs.
     */
    private static List reservedWords3 = new ArrayList();
    /**
     * Returned by getRelationships as the same list object on every call.
     */
    private static List dataTypes = new ArrayList();

    static {
        // Both loops keep array order and add every entry as it is, so a name listed twice would
        // appear twice in the list.
        for (int i = 0; i < reservedWordNames.length; i++) {
            reservedWords3.add(reservedWordNames[i]);
        }
        for (int i = 0; i < dataTypeEntries.length; i++) {
            dataTypes.add(dataTypeEntries[i]);
        }
    }

    // singleton instance
    private static Db2MetadataProvider instance = new Db2MetadataProvider();

    /**
     * The instance field is initialized after the static block has run, so the object returned
     * here always sees both lists filled.
     */
    public static Db2MetadataProvider getInstance() {
        return instance;
    }

    // doubles apostrophes so a value can be placed inside a quoted SQL literal
    private static String escapeLiteral(String value) {
        // For example O'HARA becomes O''HARA, so the literal closes only where the query intends.
        // A null stays null, and StringBuffer.append then writes the text null into the query.
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public List getSupportedTypes() {
        // Returns the shared static list itself, so a caller that changes it changes it for every
        // later call.
        return reservedWords3;
    }

    /**
     * Only id 1 gives false; every other value, including zero and negative ids, gives true.
     */
    @Override
    public boolean isSupportedType(int id) {
        switch (id) {
        case 1:
            return false;
        default:
            return true;
        }
    }

    @Override
    public String buildQuery(DbObject vw) {
        // For schema S and view V the result is "select TEXT from SYSCAT.VIEWS where VIEWSCHEMA =
        // 'S' and VIEWNAME = 'V' order by SEQNO".
        StringBuffer buf = new StringBuffer();
        buf.append("select TEXT from SYSCAT.VIEWS ");
        buf.append("where VIEWSCHEMA = '").append(escapeLiteral(vw.getSchemaName())).append("' ");
        buf.append("and VIEWNAME = '").append(escapeLiteral(vw.getName())).append("' ");
        // Long view text is split over several rows; SEQNO order lets fetchDefinition join the
        // pieces correctly.
        buf.append("order by SEQNO");
        return buf.toString();
    }

    @Override
    public String fetchDefinition(DbObject vw) throws Exception {
        String message = "";
        // The object's connection id selects the registered connection, and a new session is
        // opened from it for this call only.
        int cid = vw.getConnectionId();
        ConnectionRegistry registry = ConnectionRegistry.getLoadedInstance();
        DatabaseConnection conn = registry.getConnectionById(cid);
        DatabaseSession connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = conn.openConnection();
            statement = connection.getConnection().createStatement();
            rs = statement.executeQuery(buildQuery(vw));
            StringBuffer buf = new StringBuffer();
            // Null pieces are skipped, and the joined text is trimmed before normalizing.
            while (rs.next()) {
                String value = rs.getString(1);
                if (value != null) {
                    buf.append(value);
                }
            }
            message = buf.toString();
            if (message != null) {
                message = message.trim();
            }
            // When no rows match, an empty string is normalized and returned, so a missing view
            // gives no error.
            return SqlTextProcessor.getInstance().normalizeSql(message);
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
            // Unlike the result set and statement, an exception from closing the session is not
            // caught, so it leaves this method.
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public String fetchFallbackDefinition(DbObject vw) throws Exception {
        // Only alias entries from applyTableChanges are KIND_PRIMARY; there, comment holds the
        // base schema and defaultValue the base name. For example alias S.A on T.B gives "CREATE
        // ALIAS S.A\n  FOR T.B". Other kinds give an empty string.
        if (vw.getScope() == DbObject.KIND_PRIMARY) {
            StringBuffer buf = new StringBuffer();
            buf.append("CREATE ALIAS ");
            // A null schema leaves the alias name unqualified, so alias A on T.B gives "CREATE
            // ALIAS A\n  FOR T.B"; a null base schema likewise drops the "T." part.
            if (vw.getSchemaName() != null) {
                buf.append(vw.getSchemaName()).append(".");
            }
            buf.append(vw.getName()).append("\n  FOR ");
            if (vw.getComment() != null) {
                buf.append(vw.getComment()).append(".");
            }
            buf.append(vw.getDefaultValue());
            return buf.toString();
        } else {
            return "";
        }
    }

    @Override
    public ExecutionPlan loadNode(String planSql, DatabaseSession connection)
                             throws Exception {
        // Always throws, so callers cannot get a plan for this dialect.
        throw new Exception("Execution plan not supported.");
    }

    @Override
    public String getColumnDdl(SqlIdentifier column) throws Exception {
        // No query is run; a null definition gives an empty string.
        String message = column.getDefinition();
        return (message != null ? message : "");
    }

    @Override
    public List listTables(DatabaseSession connection, List schemas) 
            throws Exception {
        // A MAXVALUE below Integer.MAX_VALUE is written out; 2147483647 or larger becomes NO
        // MAXVALUE. For example 1000 gives "MAXVALUE 1000".
        BigDecimal max = new BigDecimal(Integer.MAX_VALUE);
        List entries = new ArrayList();
        // The session's pool connection id and settings are passed to each SqlIdentifier built
        // below.
        int ownerId = connection.getPool().getConnectionId();
        SqlDialect dialect = connection.getSettings();
        Statement statement = null;
        ResultSet rs = null;
        try {
            String sname = toQuotedList(schemas);
            statement = connection.getConnection().createStatement();
            StringBuffer buf = new StringBuffer();
            buf.append("select A.SEQSCHEMA, A.SEQNAME, A.INCREMENT, A.START, ");
            buf.append("A.MAXVALUE, A.MINVALUE, A.CYCLE, A.CACHE, A.ORDER, ");
            buf.append("B.TYPENAME ");
            buf.append("from SYSCAT.SEQUENCES A, SYSCAT.DATATYPES B ");
            buf.append("where A.DATATYPEID = B.TYPEID ");
            // A null list from toQuotedList means no schema filter was given, so the known system
            // schemas are left out instead.
            if (sname != null) {
                buf.append("and SEQSCHEMA IN (").append(sname).append(") ");
            } else {
                buf.append("and SEQSCHEMA NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', ");
                buf.append("'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') ");
            }
            // Sorting by SEQID keeps the returned list in the order of the catalog's sequence ids,
            // not by name.
            buf.append("order by A.SEQID");
            rs = statement.executeQuery(buf.toString());
            while (rs.next()) {
                // The schema is trimmed because it becomes part of the qualified name in the
                // generated DDL.
                String schemaName = rs.getString(1);
                if (schemaName != null) {
                    schemaName = schemaName.trim();
                }
                String seqName = rs.getString(2);
                BigDecimal incVal = rs.getBigDecimal(3);
                BigDecimal startVal = rs.getBigDecimal(4);
                BigDecimal maxVal = rs.getBigDecimal(5);
                BigDecimal minVal = rs.getBigDecimal(6);
                String cycleVal = rs.getString(7); 
                // JDBC getLong returns 0 for SQL NULL, so a missing CACHE value ends up as NO
                // CACHE below.
                long cacheVal = rs.getLong(8);
                String orderVal = rs.getString(9);
                String typeName = rs.getString(10);
                // A null, or any text other than Y in some case, counts as false, which gives NO
                // CYCLE and leaves out ORDER.
                boolean cycle = "Y".equalsIgnoreCase(cycleVal);
                boolean order = "Y".equalsIgnoreCase(orderVal);
                StringBuffer alias = new StringBuffer();
                // For example BIGINT sequence S.SEQ1 with start 1, increment 1, min 1, max
                // 9223372036854775807, cycle N, cache 20 and order N gives "CREATE SEQUENCE
                // S.SEQ1\n  AS BIGINT\n  START WITH 1\n  INCREMENT BY 1\n  MINVALUE 1\n  NO
                // MAXVALUE\n  NO CYCLE". The sequence name is used untrimmed.
                alias.append("CREATE SEQUENCE ").append(schemaName);
                alias.append(".").append(seqName); 
                // INTEGER sequences get no AS clause; any other type name from SYSCAT.DATATYPES is
                // written out.
                if (!"INTEGER".equalsIgnoreCase(typeName)) {
                    alias.append("\n  AS ").append(typeName);
                }
                if (startVal != null) {
                    alias.append("\n  START WITH ").append(startVal.toString());
                }
                if (incVal != null) {
                    alias.append("\n  INCREMENT BY ").append(incVal.toString());
                }
                if (minVal != null) {
                    alias.append("\n  MINVALUE ").append(minVal.toString());
                }
                if (maxVal.compareTo(max) < 0) {
                    alias.append("\n  MAXVALUE ").append(maxVal);
                } else {
                    alias.append("\n  NO MAXVALUE");
                }
                if (cycle) {
                    alias.append("\n  CYCLE");
                } else {
                    alias.append("\n  NO CYCLE");
                }
                // A cache of 0 or 1 becomes NO CACHE and a cache of 20 adds no clause. Any other
                // value is written out, so 50 gives "CACHE 50".
                if (cacheVal == 0 || cacheVal == 1) {
                    alias.append("\n  NO CACHE");
                } else if (cacheVal != 20) {
                    alias.append("\n  CACHE ").append(cacheVal);
                }
                if (order) {
                    alias.append("\n  ORDER");
                }
                // The finished CREATE SEQUENCE text is stored with setAlias, and the schema is
                // stored separately from the name.
                SqlIdentifier item = new SqlIdentifier(seqName, ownerId,
                                                       dialect);
                item.setSchemaName(schemaName);
                item.setAlias(alias.toString());
                entries.add(item);
            }
            return entries;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public boolean supportsSchemas() {
        return true;
    }

    @Override
    public String getIndexDdl(QualifiedItem ix) throws Exception {
        // A definition already on the item is returned without querying.
        String message = ix.getDefinition();
        if (message != null) {
            return message;
        }
        // From here the method opens and closes its own session, as fetchDefinition does, instead
        // of taking one from the caller.
        int cid = ix.getConnectionId();
        ConnectionRegistry registry = ConnectionRegistry.getLoadedInstance();
        DatabaseConnection conn = registry.getConnectionById(cid);
        DatabaseSession connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = conn.openConnection();
            statement = connection.getConnection().createStatement();
            StringBuffer buf = new StringBuffer();
            buf.append("select TEXT from SYSCAT.ROUTINES ");
            buf.append("where ROUTINESCHEMA = '").append(escapeLiteral(ix.getSchema())).append("' ");
            buf.append("and ROUTINENAME = '").append(escapeLiteral(ix.getName())).append("' ");
            // The query has no ORDER BY, so when several routines share a schema and name, the row
            // used is whichever the database returns first.
            rs = statement.executeQuery(buf.toString());
            // Only the first matching routine row is used. No row stores an empty text, while a
            // null TEXT leaves the description unchanged.
            if (rs.next()) {
                message = rs.getString(1);
                if (message != null) {
                    ix.setDescription(message.trim()); 
                }
            } else {
                ix.setDescription(""); 
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
            if (connection != null) {
                connection.close();
            }
        }
        // The result is read back from the item through getDefinition rather than taken from the
        // fetched text directly.
        return ix.getDefinition();
    }

    @Override
    public List loadItems(ObjectType type, DatabaseSession connection, List schemas) 
            throws Exception {
        List items = new ArrayList();
        int ownerId = connection.getPool().getConnectionId();
        SqlDialect dialect = connection.getSettings();
        Statement statement = null;
        ResultSet results = null;
        try {
            String sname = toQuotedList(schemas);
            statement = connection.getConnection().createStatement();
            StringBuffer buf = new StringBuffer();
            buf.append("select ROUTINESCHEMA, ROUTINENAME, VALID ");
            buf.append("from SYSCAT.ROUTINES ");
            if (sname != null) {
                buf.append("where ROUTINESCHEMA IN (").append(sname).append(") ");
            } else {
                buf.append("where ROUTINESCHEMA NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', ");
                buf.append("'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') ");
            }
            // Routines with ORIGIN 'S' or 'T' are left out of the list.
            buf.append("and ORIGIN NOT IN ('S', 'T') ");
            // Rows come sorted by schema and then name, and the returned list keeps that order.
            buf.append("ORDER BY ROUTINESCHEMA, ROUTINENAME");
            results = statement.executeQuery(buf.toString());
            while (results.next()) {
                // Only the schema is trimmed; the routine name is used as returned.
                String schema = results.getString(1);
                if (schema != null) {
                    schema = schema.trim();
                }
                String value = results.getString(2);
                String visible = results.getString(3);
                QualifiedItem item = new QualifiedItem(value, ownerId,
                        dialect);
                item.setSchema(schema);
                // A VALID value of "Y" (any case) marks the routine visible.
                item.setVisible("Y".equalsIgnoreCase(visible));
                items.add(item);
            }
            return items;
        } finally {
            if (results != null) {
                try {
                    results.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public boolean supportsSequences() {
        return true;
    }

    @Override
    public String getConstraintDdl(DbItem ct) throws Exception {
        String message = ct.getDefinition();
        return (message != null ? message : "");
    }

    @Override
    public List listColumns(DbObject obj) throws Exception {
        // Triggers are cached on the object via setChecks. Any non-null list, even an empty one,
        // is returned without a new query.
        if (obj.getChecks() != null) {
            return obj.getChecks();
        }
        List entries = new ArrayList();
        int cid = obj.getConnectionId();
        ConnectionRegistry registry = ConnectionRegistry.getLoadedInstance();
        DatabaseConnection conn = registry.getConnectionById(cid);
        // No session is open yet, so the dialect is taken from the connection's server info.
        SqlDialect dialect = conn.getServerInfo();
        String entryId = obj.getName();
        DatabaseSession connection = null;
        Statement statement = null;
        ResultSet rs = null;
        try {
            connection = conn.openConnection();
            statement = connection.getConnection().createStatement();
            StringBuffer buf = new StringBuffer();
            buf.append("select TRIGNAME, VALID, TEXT from SYSCAT.TRIGGERS ");
            buf.append("where TABSCHEMA = '").append(escapeLiteral(obj.getSchemaName())).append("' ");
            buf.append("and TABNAME = '").append(escapeLiteral(entryId)).append("' ");
            rs = statement.executeQuery(buf.toString());
            while (rs.next()) {
                String seqName = rs.getString(1);
                String validity = rs.getString(2);
                String value = rs.getString(3);
                // Each trigger item carries the table's schema and name, the trigger name, the
                // connection id and that dialect.
                DbItem tr = new DbItem(obj.getSchemaName(), entryId, 
                        seqName, cid, dialect);
                tr.setDescription(value);
                // A VALID value of "Y" marks the trigger selected.
                tr.setSelected("Y".equalsIgnoreCase(validity));
                entries.add(tr);
            }
            // The cache is set only after every row was read, so if the query fails getChecks
            // stays null and the next call queries again.
            obj.setChecks(entries);
            return entries;
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    @Override
    public boolean supportsForeignKeys() {
        return true;
    }

    @Override
    public boolean hasDefaultSchema() {
        return true;
    }

    @Override
    public String getViewDdl(PackageInfo pi) throws Exception {
        return "";
    }

    @Override
    public String getProcedureDdl(PackageInfo pi) throws Exception {
        return "";
    }

    @Override
    public List listObjects(DatabaseSession connection, List schemas)
            throws Exception {
        // Collections.EMPTY_LIST cannot be modified, so a caller that tries to add to the result
        // gets an UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    @Override
    public boolean isReadOnly() {
        return false;
    }

    @Override
    public List findObjects(String schemaName, String objectName,
                            int objectType, DatabaseSession connection)
           {
        // Returns the same unmodifiable empty list, whatever the arguments.
        return Collections.EMPTY_LIST;
    }

    @Override
    public String getSchemaDdl(DatabaseSession owner) throws Exception {
        return "";
    }

    @Override
    public void setSchemaVisible(DatabaseSession connection, boolean value) { }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void applyTableChanges(DatabaseSession connection, String schemaName, 
            List eventTypes, List insertResult, List deleteResult)
            throws SQLException {
        // Found aliases are appended to the caller's deleteResult; entries already in it are kept.
        int ownerId = connection.getPool().getConnectionId();
        SqlDialect dialect = connection.getSettings();
        Statement statement = null;
        ResultSet rs = null;
        try {
            statement = connection.getConnection().createStatement();
            StringBuffer buf = new StringBuffer();
            buf.append("select TABSCHEMA, TABNAME, TYPE, BASE_TABSCHEMA, BASE_TABNAME ");
            buf.append("from SYSCAT.TABLES ");
            // Only alias rows are fetched. Each one is added to deleteResult with its trimmed base
            // schema in comment and its base name in defaultValue, which fetchFallbackDefinition
            // reads back.
            buf.append("where (TYPE = 'A') ");
            if (schemaName != null) {
                // A given schema is matched exactly after escaping. A null schema instead leaves
                // out the system schemas listed below.
                buf.append("and TABSCHEMA = '").append(escapeLiteral(schemaName)).append("' ");
            } else {
                buf.append("and TABSCHEMA NOT IN ('SQLJ', 'SYSCAT', 'SYSCATV82', ");
                buf.append("'SYSIBM', 'SYSFUN', 'SYSTOOLS', 'SYSPROC', 'SYSSTAT') ");
            }
            buf.append("order by TYPE");
            rs = statement.executeQuery(buf.toString());
            while (rs.next()) {
                String sname = rs.getString(1);
                String tname = rs.getString(2);
                String ttype = rs.getString(3);
                // The base schema and owning schema are trimmed; the alias name and base name are
                // used as returned.
                String subSchema = rs.getString(4);
                if (subSchema != null) {
                    subSchema = subSchema.trim();
                }
                String subName = rs.getString(5);
                if (sname != null) {
                    sname = sname.trim();
                }
                DbObject entry = new DbObject(ownerId, null, 
                        sname, tname, null, 2, dialect);
                // Only this branch sets the comment, default value and KIND_PRIMARY scope that
                // fetchFallbackDefinition needs to produce DDL.
                if ("A".equalsIgnoreCase(ttype)) {
                    entry.setComment(subSchema);
                    entry.setDefaultValue(subName);
                    entry.setScope(DbObject.KIND_PRIMARY);
                } else {
                    entry.setScope(DbObject.KIND_FOREIGN);
                }
                deleteResult.add(entry);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {}
            }
            if (statement != null) {
                try {
                    statement.close();
                } catch (Exception e) {}
            }
        }
    }

    @Override
    public synchronized List getRelationships(DatabaseConnection conn) 
            throws Exception {
        // The connection argument is not consulted, so every call gets the same shared list; a
        // caller that changes it changes it for every later call.
        return dataTypes;
    }

    @Override
    public boolean canHandle(SqlDialect dialect) {
        // Returns true for every dialect passed in, including null.
        return true;
    }

}

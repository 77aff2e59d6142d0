/*
 * Supplies catalog queries and DDL text for a database whose system views sit under DOMAIN,
 * through one shared instance built in the static initializer. Most query methods build an SQL
 * string, with schema and name values escaped by escapeLiteral, and run it on a Statement from a
 * DatabaseSession. Each row becomes a QualifiedItem, DbItem, DbObject or SqlIdentifier, and the
 * ResultSet and Statement are closed in a finally block that ignores close errors. loadItems and
 * listTables filter on a schema list from toQuotedList, and listColumns opens its own session and
 * caches its result on the table. Many remaining methods return fixed values or empty results.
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
 * Helper class for listing database objects.
 */
public class SchemaObjectLister extends ViewDialect {
    /**
     * Copied in order into keywordList by the static initializer; getSupportedTypes hands that
     * list out.
     */
    static private String[] keywords = { "DOUBLE", "GET_OBJECTNAME", "GET_SCHEMA", "HEXTORAW",
            "LONGFILE", "LOWER", "SERIAL", "TIME", "TIMESTAMP", "TRANSLATE", "UID", "UPPER",
            "UTCDATE", "UTCDIFF", "ADDRESS", "ADD_MONTHS", "ALTERIN", "ANALYZE", "ANSI", "APPEND",
            "ARCHIVE", "AUTO", "AUTOSAVE", "BACKUP_PAGES", "BAD", "BEGINLOAD", "BEGINPROC",
            "BLOCK", "BLOCKSIZE", "BREAK", "BUFFER", "BUFFERPOOL", "BWHIERARCHY", "CACHE",
            "CACHELIMIT", "CACHES", "CANCEL", "CATCH", "CHECKPOINT", "CLEAR", "CLUSTER", "COMMENT",
            "COMPUTE", "CONFIG", "CONTAINER", "COSTLIMIT", "COSTWARNING", "CREATEIN",
            "CURRENT_DATE", "CURRENT_SCHEMA", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURRVAL",
            "DATA", "DAYS", "DB2", "DBA", "DBPROC", "DBPROCEDURE", "DB_ABOVE_LIMIT",
            "DB_BELOW_LIMIT", "DEBUG", "DEFAULTCODE", "DEGREE", "DEVICE", "DIAGNOSE", "DIMENSION",
            "DISABLE", "DIV", "DO", "DROPIN", "DSETPASS", "DUPLICATES", "DYNAMIC", "EDITPROC",
            "ENABLE", "ENDLOAD", "ENDPROC", "ERROR", "ESTIMATE", "EUR", "EVENT", "EXCLUSIVE",
            "EXPLAIN", "EXPLICIT", "EXTENDED", "FACT", "FILE", "FLUSH", "FORCE", "FORMAT",
            "FREEPAGE", "FVERSION", "HIGH", "HOLD", "HOURS", "IDENTIFIED", "IF", "IMPLICIT",
            "INDEXNAME", "INFO", "INIT", "INITRANS", "INOUT", "INPROC", "INSTANCE", "INSTR", "ISO",
            "JAVA", "JIS", "LABEL", "LAST_DAY", "LOAD", "LOCK", "LOGFULL", "LOGWRITER",
            "LOG_ABOVE_LIMIT", "LOW", "MAXTRANS", "MEDIANAME", "MEDIUM", "MICROSECONDS", "MIGRATE",
            "MINUS", "MINUTES", "MODE", "MONITOR", "MONTHS", "MONTHS_BETWEEN", "NAME", "NEW",
            "NEW_TIME", "NEXTVAL", "NEXT_DAY", "NLSSORT", "NLS_DATE_FORMAT", "NLS_DATE_LANGUAGE",
            "NLS_LANGUAGE", "NLS_SORT", "NOCACHE", "NOCYCLE", "NOLOG", "NOMAXVALUE", "NOMINVALUE",
            "NOORDER", "NOREWIND", "NORMAL", "NOSORT", "NOWAIT", "NUMBER", "NVL", "OBID",
            "OPTIMISTIC", "OPTIMIZE", "ORACLE", "OVERWRITE", "PACKAGE", "PAGE", "PAGES", "PARAM",
            "PARSE", "PARSEID", "PASSWORD", "PCTFREE", "PCTUSED", "PERCENT", "PING", "PIPE", "POS",
            "PRIV", "PROC", "PSM", "QUICK", "RANGE", "RAW", "RAWTOHEX", "REGISTER", "REMOTE",
            "REMOVE", "RENAME", "REPLICATION", "RESOURCE", "RESTORE", "RESUME", "RETURN",
            "RETURNS", "REUSE", "ROWNUM", "SAME", "SAMPLE", "SAPR3", "SAVE", "SECONDS",
            "SELECTIVITY", "SERVERDB", "SHARE", "SHUTDOWN", "SNAPSHOT", "SOUNDS", "SQLID",
            "SQLMODE", "STANDARD", "STANDBY", "STARTPOS", "STAT", "STATIC", "STOP", "STORAGE",
            "SUBPAGES", "SUBTRANS", "SUSPEND", "SWITCH", "SYNCHRONIZE", "SYSDATE", "TABID",
            "TABLESPACE", "TAKEOVER", "TAPE", "TEMP", "TIMEOUT", "TOPIC", "TO_CHAR", "TO_DATE",
            "TO_NUMBER", "TRACE", "TRY", "TYPE", "UNLOAD", "UNLOCK", "UNTIL", "UNUSED", "USA",
            "USERID", "VALIDPROC", "VARCHAR2", "VERIFY", "VERSION", "VOLUME", "VSIZE", "VTRACE",
            "WAIT", "WHILE", "WRITER", "YEARS" };

    /**
     * Each entry pairs a type name with a java.sql.Types code. INT maps to INTEGER, and LONG
     * maps to CLOB.
     */
    static private DataTypeInfo[] sqlTypes = {
            new DataTypeInfo("BOOLEAN", Types.BOOLEAN), new DataTypeInfo("SMALLINT", Types.SMALLINT),
            new DataTypeInfo("INT", Types.INTEGER), new DataTypeInfo("FIXED", Types.NUMERIC),
            new DataTypeInfo("FLOAT", Types.FLOAT), new DataTypeInfo("CHAR", Types.CHAR),
            new DataTypeInfo("VARCHAR", Types.VARCHAR), new DataTypeInfo("LONG", Types.CLOB),
            new DataTypeInfo("DATE", Types.DATE), new DataTypeInfo("TIME", Types.TIME),
            new DataTypeInfo("TIMESTAMP", Types.TIMESTAMP) };

    /**
     * Filled once at class load, and the same ArrayList is returned to every caller, so a caller
     * that edits it changes it for all.
     */
    static private List keywordList = new ArrayList();

    /**
     * Holds the sqlTypes entries in order and is what getRelationships returns.
     */
    static private List typeList = new ArrayList();

    static private SchemaObjectLister instance = null;

    static {
        for (int i = 0; i < keywords.length; i++) {
            keywordList.add(keywords[i]);
        }
        for (int i = 0; i < sqlTypes.length; i++) {
            typeList.add(sqlTypes[i]);
        }
        // Built after both lists are filled; getInstance returns this one object to every caller.
        instance = new SchemaObjectLister();
    }

    public static SchemaObjectLister getInstance() {
        return instance;
    }

    // doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Returns the reserved-word list, not the type entries in typeList.
     */
    public List getSupportedTypes() {
        return keywordList;
    }

    /**
     * Accepts every object type except the value 1.
     */
    public boolean isSupportedType(int objectType) {
        if (objectType != 1) {
            return true;
        }
        return false;
    }

    /**
     * Reads the stored view text from DOMAIN.VIEWDEFS for one schema and view; a view named O'V
     * yields the clause viewname = 'O''V'.
     */
    public String buildQuery(DbObject object) {
        StringBuffer sql = new StringBuffer();

        sql.append("select definition");
        sql.append(" FROM DOMAIN" + ".VIEWDEFS");
        sql.append(" where schemaname = '" + escapeLiteral(object.getSchemaName()) + "'");
        sql.append(" and viewname = '" + escapeLiteral(object.getName()) + "'");

        return sql.toString();
    }

    /*
     * Returns the view definition as is.
     */
    public String wrapInCreateView(String definition, DbObject object) {
        return definition;
    }

    /*
     * Transform SQL definition to be displayable.
     */
    public String transformDefinition(String definition, DbObject object) {
        // insert line feeds and indentation
        int pos;
        // Acts only when ")\nAS" is found past the first character, since pos must be above 0. For
        // "CREATE VIEW V (A, B)\nAS SELECT A,\nB FROM T" the result is "CREATE VIEW V (A, B) AS\n
        // SELECT A,\n         B FROM T".
        if (definition != null && (pos = definition.indexOf(")\nAS")) > 0) {
            String firstPart = definition.substring(0, pos) + ") AS\n  ";
            String remainder = definition.substring(pos + ")\nAS".length());
            if (remainder != null) {
                // A comma at a line end first gets seven spaces, then every line break gets two
                // more, so continued select-list lines end up indented nine spaces and other lines
                // two.
                remainder = remainder.trim().replaceAll(",\n", ",\n       ").replaceAll("\n",
                        "\n  ");
            }
            return firstPart + remainder;
        }
        return definition;
    }

    /**
     * Always throws, so callers receive an exception rather than a plan.
     */
    public ExecutionPlan loadNode(String plan, DatabaseSession session) throws Exception {
        throw new Exception("Execution plan not supported.");
    }

    public String getIndexDdl(QualifiedItem index) throws Exception {
        // A null definition becomes an empty string, so callers never get null back.
        String ddl = index.getDefinition();
        if (ddl == null) {
            ddl = "";
        }
        return ddl;
    }

    /**
     * Gathers procedures from DOMAIN.DBPROCEDURES and functions from DOMAIN.FUNCTIONS into one
     * list, then sorts the combined result.
     */
    public List loadItems(ObjectType type, DatabaseSession session, List qualifiedTables)
            throws Exception {
        List children = new ArrayList();

        int connectionId = session.getPool().getConnectionId();
        String dbName = session.getPool().getDatabaseName();
        if (dbName == null) {
            dbName = "";
        }
        SqlDialect settings = session.getSettings();

        // The same quoted schema list feeds both queries below.
        String quotedSchemas = toQuotedList(qualifiedTables);

        StringBuffer sql = new StringBuffer();
        sql.append("select SCHEMANAME, DBPROCNAME, DEFINITION");
        sql.append(" from DOMAIN.DBPROCEDURES ");
        sql.append("where SCHEMANAME in (");
        sql.append(quotedSchemas);
        sql.append(") ");

        queryRoutines(session, sql.toString(), children, connectionId, settings, quotedSchemas);

        sql = new StringBuffer();
        sql.append("select SCHEMANAME, FUNCTIONNAME, DEFINITION");
        sql.append(" from DOMAIN.FUNCTIONS ");
        sql.append("where SCHEMANAME in (");
        sql.append(quotedSchemas);
        sql.append(") ");

        queryRoutines(session, sql.toString(), children, connectionId, settings, quotedSchemas);

        // Uses the items' natural ordering, so with two or more items QualifiedItem must be
        // Comparable or the sort throws ClassCastException.
        Collections.sort(children);

        return children;
    }

    /**
     * Expects result columns in the order schema, name, definition; each row is appended to the
     * caller's list, so both calls from loadItems add to the same list.
     */
    private void queryRoutines(DatabaseSession session, String sql, List children, int connectionId,
            SqlDialect settings, String quotedSchemas) throws SQLException {
        Statement stmt = null;
        ResultSet rs = null;

        try {
            stmt = session.getConnection().createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String schema = rs.getString(1);
                String name = rs.getString(2);
                String definition = rs.getString(3);
                QualifiedItem item = new QualifiedItem(name, connectionId, settings);
                item.setSchema(schema);
                item.setDescription(definition);
                children.add(item);
            }
        } finally {
            // The result set is closed before its statement, and close failures are swallowed so
            // they cannot replace an exception thrown by the query.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isEnabled() {
        return true;
    }

    public String getConstraintDdl(DbItem constraint) throws Exception {
        String ddl = constraint.getDefinition();
        if (ddl == null) {
            ddl = "";
        }
        return ddl;
    }

    public List listColumns(DbObject table) throws Exception {
        // A cached list is returned as is, so the trigger query runs only until setChecks stores a
        // list; an empty result is cached too.
        if (table.getChecks() != null) {
            return table.getChecks();
        }

        List checks = new ArrayList();
        int connectionId = table.getConnectionId();
        String schema = table.getDescription();

        if (schema == null) {
            schema = "";
        }

        // Looks up the connection by the table's id and opens a new session just for this query;
        // that session is closed in the finally block.
        DatabaseConnection conn = ConnectionRegistry.getLoadedInstance().getConnectionById(connectionId);
        SqlDialect settings = conn.getServerInfo();
        String tableName = table.getName();

        DatabaseSession session = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            session = conn.openConnection();
            stmt = session.getConnection().createStatement();

            StringBuffer query = new StringBuffer();
            query.append("select TRIGGERNAME, DEFINITION");
            query.append(" from DOMAIN.TRIGGERS ");
            query.append("where SCHEMANAME = '");
            query.append(escapeLiteral(table.getSchemaName()));
            query.append("' ");
            query.append("and TABLENAME = '");
            query.append(escapeLiteral(tableName));
            query.append("' ");
            query.append("order by TRIGGERNAME");

            // Rows arrive sorted by trigger name; each becomes a DbItem with a null first
            // argument, the table name and the trigger name, holding the trimmed definition.
            rs = stmt.executeQuery(query.toString());
            while (rs.next()) {
                String checkName = rs.getString(1);
                String ddl = rs.getString(2);
                if (ddl != null) {
                    ddl = ddl.trim();
                }
                DbItem check = new DbItem(null, tableName, checkName, connectionId, settings);
                check.setDescription(ddl);
                checks.add(check);
            }

            // Stored only after every row is read; if the query throws, nothing is cached and the
            // next call queries again.
            table.setChecks(checks);

        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }

            // The session is closed last, after the result set and statement that depend on it.
            if (session != null) {
                session.close();
            }
        }

        return checks;
    }

    public boolean supportsSchemas() {
        return true;
    }

    public boolean isReadOnly() {
        return false;
    }

    /**
     * Returns an empty string for any argument.
     */
    public String getViewDdl(PackageInfo column) throws Exception {
        return "";
    }

    public String getProcedureDdl(PackageInfo column) throws Exception {
        return "";
    }

    /**
     * Collections.EMPTY_LIST is immutable, so a caller that tries to add to it gets
     * UnsupportedOperationException.
     */
    public List listObjects(DatabaseSession session, List qualifiedTables) throws Exception {
        return Collections.EMPTY_LIST;
    }

    public boolean supportsSequences() {
        return false;
    }

    public List findObjects(String schema, String objectName, int objectType, DatabaseSession session) {
        return Collections.EMPTY_LIST;
    }

    public String getSchemaDdl(DatabaseSession session) throws Exception {
        return "";
    }

    public void setSchemaVisible(DatabaseSession session, boolean visible) {
    }

    /**
     * Returns the shared type list for any connection; the connection argument is not read.
     */
    public synchronized List getRelationships(DatabaseConnection conn) throws Exception {
        return typeList;
    }

    public boolean hasDefaultSchema() {
        return true;
    }

    /**
     * Fills newTables with one DbObject per synonym in the given schema whose privileges text
     * contains SEL, joined to DOMAIN.SYNONYMS to find what it points to.
     */
    public void applyTableChanges(DatabaseSession session, String schema, List tables, List itemRenames,
            List newTables) throws SQLException {
        // Cleared first, so if the query fails the caller's list is left empty or only partly
        // filled.
        newTables.clear();
        int connectionId = session.getPool().getConnectionId();
        SqlDialect settings = session.getSettings();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = session.getConnection().createStatement();

            StringBuffer query = new StringBuffer();
            query.append("SELECT T.TABLENAME, S.TABLESCHEMANAME, S.TABLENAME ");
            query.append("FROM DOMAIN.TABLES T, DOMAIN.SYNONYMS S ");
            query.append("WHERE T.SCHEMANAME = '").append(escapeLiteral(schema)).append("' ");
            query.append("AND T.TYPE = 'SYNONYM' ");
            query.append("AND T.PRIVILEGES LIKE '%SEL%' ");
            query.append("AND S.SYNONYMNAME = T.TABLENAME ");
            query.append("ORDER BY T.TABLENAME");

            rs = stmt.executeQuery(query.toString());

            while (rs.next()) {
                String synonym = rs.getString(1);
                String ownerSchema = rs.getString(2);
                String ownerTable = rs.getString(3);

                DbObject table = new DbObject(connectionId, null, schema, synonym, null,
                        2, settings);
                // The target schema and table are kept through setComment and setDefaultValue, and
                // the generated CREATE SYNONYM text through setSourceName.
                table.setComment(ownerSchema);
                table.setDefaultValue(ownerTable);
                table.setScope(DbObject.KIND_PRIMARY);

                StringBuffer definition = new StringBuffer(60);
                // For synonym EMP in schema APP pointing at HR.EMPLOYEES the text is "CREATE
                // SYNONYM APP.EMP\n  FOR HR.EMPLOYEES".
                definition.append("CREATE SYNONYM ").append(schema).append(".").append(synonym)
                        .append("\n");
                definition.append("  FOR ").append(ownerSchema).append(".").append(ownerTable);
                table.setSourceName(definition.toString());

                newTables.add(table);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }

            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean canHandle(SqlDialect settings) {
        return true;
    }

    public String getColumnDdl(SqlIdentifier column) throws Exception {
        String ddl = column.getDefinition();
        if (ddl == null) {
            ddl = "";
        }
        return ddl;
    }

    public List listTables(DatabaseSession session, List qualifiedTables) throws Exception {
        // Marks an unset maximum: a descending sequence with no MAX_VALUE starts here, and a
        // MAX_VALUE at or above it is not written out.
        final BigDecimal maxDefault = new BigDecimal("999999999999999999999999998");
        List tables = new ArrayList();
        int connectionId = session.getPool().getConnectionId();
        SqlDialect settings = session.getSettings();

        Statement stmt = null;
        ResultSet rs = null;
        try {
            String quotedSchemas = toQuotedList(qualifiedTables);

            StringBuffer sql = new StringBuffer();

            // Rows are ordered by schema and then sequence name, so the returned list follows that
            // order.
            sql
                    .append("SELECT SCHEMANAME, SEQUENCE_NAME, MIN_VALUE, MAX_VALUE, INCREMENT_BY, CYCLE_FLAG, ORDER_FLAG, CACHE_SIZE ")
                    .append("FROM ")
                    .append("DOMAIN.SEQUENCES ")
                    .append("WHERE SCHEMANAME in (").append(quotedSchemas).append(") ").append(
                            "ORDER BY SCHEMANAME, SEQUENCE_NAME");

            stmt = session.getConnection().createStatement();
            rs = stmt.executeQuery(sql.toString());

            while (rs.next()) {
                String schema = rs.getString("SCHEMANAME");
                String sequenceName = rs.getString("SEQUENCE_NAME");
                // getLong returns 0 for SQL NULL, so a missing increment or cache size reads as 0.
                // The minimum of a descending sequence does not fit a long.
                BigDecimal minValue = rs.getBigDecimal("MIN_VALUE");
                BigDecimal maxValue = rs.getBigDecimal("MAX_VALUE");
                long incrementBy = rs.getLong("INCREMENT_BY");
                String cycleFlag = rs.getString("CYCLE_FLAG");
                String orderFlag = rs.getString("ORDER_FLAG");
                long cacheSize = rs.getLong("CACHE_SIZE");

                StringBuffer definition = new StringBuffer();
                definition.append("CREATE SEQUENCE ").append(schema).append(".").append(
                        sequenceName);
                definition.append(" INCREMENT BY ").append(incrementBy).append(" START WITH ");

                // A positive increment starts at MIN_VALUE; zero or a negative increment starts at
                // MAX_VALUE, or at maxDefault when that is null.
                if (incrementBy > 0) {
                    definition.append(minValue);
                } else {
                    definition.append(maxValue == null ? maxDefault.toString() : maxValue
                            .toString());
                }

                // For increment 1, min 1, max 100, cycle N, cache 20 and order N the text becomes
                // "CREATE SEQUENCE APP.S INCREMENT BY 1 START WITH 1\n  MAXVALUE 100\n  MINVALUE
                // 1".
                if (maxValue != null && maxValue.compareTo(maxDefault) < 0) {
                    definition.append("\n");
                    definition.append("  MAXVALUE ").append(maxValue);
                }
                definition.append("\n");
                definition.append("  MINVALUE ").append(minValue);
                // Any flag other than N in either case, such as Y, adds CYCLE; a null flag adds
                // nothing. The ORDER flag below follows the same rule.
                if (cycleFlag != null && !"N".equals(cycleFlag.toUpperCase())) {
                    definition.append(" CYCLE");
                }
                // A cache size of 20 is left out; any other value is written, including 0 from a
                // NULL column, which gives CACHE 0.
                if (cacheSize != 20) {
                    definition.append(" CACHE ").append(cacheSize);
                }
                if (orderFlag != null && !"N".equals(orderFlag.toUpperCase())) {
                    definition.append(" ORDER");
                }

                SqlIdentifier sequence = new SqlIdentifier(sequenceName, connectionId, settings);
                sequence.setSchemaName(schema);
                // The finished CREATE SEQUENCE text is stored on the identifier through setAlias.
                sequence.setAlias(definition.toString());
                tables.add(sequence);
            }
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                }
            }
            if (stmt != null) {
                try {
                    stmt.close();
                } catch (Exception e) {
                }
            }
        }

        return tables;
    }

    public boolean supportsForeignKeys() {
        return true;
    }
}

/*
 * Generates a CREATE VIEW statement from "table.column" strings and a list of DbObject tables on
 * one connection. buildSql caches its result in the sql field until clearSql empties it. Each
 * table gets an alias from its position in the list, and both the select items and the FROM
 * entries use those aliases. Join conditions are gathered for every pair of tables, both from the
 * relations each table holds and from DbSchemaCache lookups. getColumnNames produces strings in
 * the form columns is expected to hold, and isValid and supportsViews check the connection's
 * dialect.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ViewSqlBuilder {

    private DatabaseConnection dbObject;
    private String schema;
    private boolean modified = false;

    private String name = "";
    /**
     * Holds "table.column" strings, where the column part may be "*"; setColumns replaces the list
     * and buildSql reads it.
     */
    private List columns = new ArrayList();
    private String sql = "";

    /**
     * getTables hands out this list itself, so callers fill it in place, and each table's position
     * in it decides its alias.
     */
    private List tables = new ArrayList();

    public ViewSqlBuilder(DatabaseConnection dbObject, String schema) {
        this.dbObject = dbObject;
        this.schema = schema;
    }

    public String getOwnerName() {
        return dbObject.getConnectionName();
    }

    public String getSchemaOrEmpty() {
        return (schema == null) ? "" : schema;
    }

    public String getSchema() {
        return schema;
    }

    public boolean hasSchema() {
        if (schema != null) {
            return true;
        } else {
            return false;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DatabaseConnection getDbObject() {
        return dbObject;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public boolean isModified() {
        return modified;
    }

    public void setColumns(ArrayList columns) {
        this.columns = columns;
    }

    public List getColumns() {
        return columns;
    }

    public void clearColumns() {
        // Clears in place, which also empties any list passed earlier to setColumns, since that is
        // the same object.
        this.columns.clear();
    }

    @SuppressWarnings("unchecked")
    public List getColumnNames() throws Exception {
        ArrayList list = new ArrayList();
        List tables = getTables();
        if ((tables == null) || (tables.isEmpty())) {
            return list;
        }

        Iterator walker = tables.iterator();

        while (walker.hasNext()) {
            DbObject table = (DbObject) walker.next();
            String tableName = table.getName();

            List columns = table.getItems();
            // A table without columns contributes nothing, not even its "table.*" entry.
            if ((columns == null) || (columns.isEmpty())) {
                continue;
            }

            // For example, table ORDERS with columns ID and QTY adds "ORDERS.*", "ORDERS.ID" and
            // "ORDERS.QTY", the same form buildSql splits at the first dot.
            list.add(tableName + ".*");
            for (int i = 0; i < columns.size(); i++) {
                ColumnDefinition info = (ColumnDefinition) columns.get(i);
                list.add(tableName + "." + info.getName());
            }
        }
        return list;
    }

    public void clearSql() {
        sql = "";
    }

    public List getTables() {
        return tables;
    }

    /**
     * Constructs an SQL statement.
     * 
     * @return A CREATE VIEW statement
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public String buildSql() throws Exception {
        // A cached statement is returned unchanged even if columns or tables changed since it was
        // built; clearSql must be called to force a rebuild.
        if (!SqlStrings.isEmpty(sql)) {
            return sql;
        }

        sql = "";

        // With no columns or no tables the empty string is returned and nothing is cached, so the
        // next call tries again.
        if ((columns == null) || (columns.isEmpty())) {
            return sql;
        }

        List tables = getTables();
        if ((tables == null) || (tables.isEmpty())) {
            return sql;
        }

        // The dialect from the connection drives all quoting below; any exception from
        // getServerInfo propagates out of buildSql.
        SqlDialect dbInfo = dbObject.getServerInfo();

        // The view name is built by IdentifierQuoter from the builder's schema and name for this
        // dialect.
        String qualifiedName = IdentifierQuoter.qualifiedName(schema, name, dbInfo);

        // This local buffer shadows the sql field, which is set only once the whole statement is
        // built.
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE VIEW ").append(qualifiedName).append(" AS\n");

        sql.append("  SELECT  ");

        boolean first = true;
        Iterator walker = columns.iterator();
        while (walker.hasNext()) {
            String name = (String) walker.next(); // <tableName>.<columnName>
            // Splits at the first dot, so "ORDERS.ID" gives table ORDERS and column ID; a string
            // with no dot, or one starting with a dot, is skipped.
            int end = name.indexOf(".");
            if (end <= 0) {
                continue;
            }

            // first stays true until an item is actually appended, so skipped entries never leave
            // a leading comma.
            String item = buildSelectItem(name.substring(0, end), name.substring(end + 1), tables, first, dbInfo);
            if (item == null) {
                continue;
            }

            sql.append(item);
            first = false;
        }

        // The FROM clause, and any WHERE joins, start on a new line after the select list.
        String from = buildFromClause(tables, dbInfo);
        sql.append("\n").append(from);
        this.sql = sql.toString();

        return this.sql;
    }

    private String buildSelectItem(String tableName, String columnName, List tables, boolean first, SqlDialect dbInfo) {
        // Returns null when tableName is not in the list; otherwise returns the aliased column,
        // preceded by a comma and line break unless it is the first item.
        int index = 0;
        // Takes the first table whose name equals tableName, so two tables of the same name in
        // different schemas both resolve to the earlier position.
        for (index = 0; index < tables.size(); index++) {
            String name = ((DbObject) tables.get(index)).getName();
            if (name.equals(tableName)) {
                break;
            }
        }
        // A table name not found in the list drops that column from the select list.
        if (index >= tables.size()) {
            return null;
        }

        StringBuffer buffer = new StringBuffer();
        if (!first) {
            buffer.append(",\n          ");
        }

        buffer.append(getAliasFor(index)).append(".");
        // For example, with ORDERS at position 1, "ORDERS.ID" becomes B. plus the quoted ID, while
        // "ORDERS.*" becomes B.* with the star left unquoted.
        buffer.append(("*".equals(columnName)) ? "*" : IdentifierQuoter.quoteIdentifier(columnName, dbInfo));
        return buffer.toString();
    }

    /**
     * Get the alias for the table at the specified index position.
     * 
     * @param index The position of the table
     * @return The alias
     */
    private String getAliasFor(int index) {
        if (index < 26) {
            // Positions 0 to 25 map to letters A to Z, since 65 is the character code of 'A';
            // index 2 gives "C".
            return Character.toString((char) (65 + index));
        }
        // From position 26 on, the alias is "A" plus the number, so index 30 gives "A30", which
        // cannot clash with the single-letter aliases.
        return new StringBuffer("A").append(index).toString();
    }

    /**
     * Builds the join condition for a given table relation.
     * 
     * @param relation TableRelation structure
     * @param masterIndex master table position
     * @param foreignIndex foreign table position
     * @param dbInfo defined SqlDialect object for the existing database
     * @return join condition string ( i.e. "A"."CustId" = "B"."CustId" ), or null if the relation has no columns
     */
    private String buildJoinCondition(TableRelation relation, int masterIndex, int foreignIndex, SqlDialect dbInfo) {
        StringBuffer buffer = new StringBuffer();

        // A relation without column pairs yields null so that callers skip it.
        List columns = relation.getColumns();
        if ((columns == null) || (columns.isEmpty())) {
            return null;
        }

        String masterAlias = getAliasFor(masterIndex);
        String foreignAlias = getAliasFor(foreignIndex);

        // Each column pair adds masterAlias.column = foreignAlias.refColumn, joined by AND; pairs
        // (ID, ORDER_ID) and (REGION, REGION) at positions 0 and 1 give A.ID = B.ORDER_ID AND
        // A.REGION = B.REGION, each identifier passed through IdentifierQuoter.
        for (int i = 0; i < columns.size(); i++) {
            ColumnMapping column = (ColumnMapping) columns.get(i);
            if (i > 0) {
                buffer.append(" AND ");
            }

            buffer.append(masterAlias).append(".");
            buffer.append(IdentifierQuoter.quoteIdentifier(column.getColumn(), dbInfo));
            buffer.append(" = ");

            buffer.append(foreignAlias).append(".");
            buffer.append(IdentifierQuoter.quoteIdentifier(column.getRefColumn(), dbInfo));
        }

        return buffer.toString();
    }

    @SuppressWarnings("unchecked")
    private boolean matchesRelation(int id, String schemaName, String tableName, DbObject dbObject) {
        // A relation matches a table only when the connection id and the table name both agree
        // exactly.
        if (id != dbObject.getConnectionId()) {
            return false;
        }

        if (!tableName.equals(dbObject.getName())) {
            return false;
        }

        // With schema support, a schemaName that SqlStrings treats as empty matches only a table
        // with a null schema, and any other schemaName must equal the table's schema; without
        // schema support the schema is not compared.
        if (dbObject.getDatabaseInfo().hasSchemaSupport()) {
            if ((SqlStrings.isEmpty(schemaName) && (dbObject.getSchemaName() == null))
                    || (!SqlStrings.isEmpty(schemaName) && (dbObject.getSchemaName() != null) && schemaName.equals(dbObject.getSchemaName()))) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Builds WHERE condition for a pair of table structures.
     * 
     * @param masterTable DbObject structure
     * @param masterIndex position of the master table
     * @param foreignTable DbObject structure
     * @param foreignIndex position of the foreign table
     * @return WHERE string
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    private String buildWhereCondition(DbObject masterTable, int masterIndex, DbObject foreignTable, int foreignIndex, SqlDialect dbInfo) throws Exception {
        // Gathers every condition linking the two tables from four sources and joins them with
        // AND; null means no link was found.
        boolean gotOne = false;
        StringBuffer buffer = new StringBuffer();

        // An incoming relation on masterTable has foreignTable as its master, so the two positions
        // are passed swapped: the relation's columns go on foreignTable's alias and its referenced
        // columns on masterTable's alias.
        List incomings = masterTable.getIncoming();
        if ((incomings != null) && (!incomings.isEmpty())) {
            Iterator walker = incomings.iterator();
            while (walker.hasNext()) {
                TableRelation incoming = (TableRelation) walker.next();
                if (matchesRelation(masterTable.getConnectionId(), incoming.getMasterSchema(), incoming.getMasterTable(), foreignTable)) {
                    String condition = buildJoinCondition(incoming, foreignIndex, masterIndex, dbInfo); // be careful of the index order
                    if (condition == null) {
                        continue;
                    }

                    if (gotOne) {
                        buffer.append(" AND ");
                    } else {
                        gotOne = true;
                    }

                    buffer.append(condition);
                }
            }
        }

        // An outgoing relation points from masterTable to foreignTable, so the positions are
        // passed in their natural order.
        List outgoings = masterTable.getOutgoing();
        if ((outgoings != null) && (!outgoings.isEmpty())) {
            Iterator walker = outgoings.iterator();
            while (walker.hasNext()) {
                TableRelation outgoing = (TableRelation) walker.next();
                if (matchesRelation(masterTable.getConnectionId(), outgoing.getForeignSchema(), outgoing.getForeignTable(), foreignTable)) {
                    String condition = buildJoinCondition(outgoing, masterIndex, foreignIndex, dbInfo);
                    if (condition == null) {
                        continue;
                    }

                    if (gotOne) {
                        buffer.append(" AND ");
                    } else {
                        gotOne = true;
                    }

                    buffer.append(condition);
                }
            }
        }

        // The shared schema cache is also searched by this builder's connection id and
        // masterTable's schema and name, and is given the relation lists already read from the
        // table.
        DbSchemaCache store = DbSchemaCache.getInstance();

        // from foreign object
        List fromDetails = store.findByDetail(dbObject.getConnectionId(), masterTable.getSchemaName(), masterTable.getName(), incomings);
        if ((fromDetails != null) && (!fromDetails.isEmpty())) {
            Iterator walker = fromDetails.iterator();
            while (walker.hasNext()) {
                TableRelation detail = (TableRelation) walker.next();
                // Cached detail relations are matched on their table id rather than masterTable's
                // connection id, and use the same swapped positions as incoming relations.
                if (matchesRelation(detail.getTableId(), detail.getMasterSchema(), detail.getMasterTable(), foreignTable)) {
                    String condition = buildJoinCondition(detail, foreignIndex, masterIndex, dbInfo); // be careful of the index order
                    if (condition == null) {
                        continue;
                    }

                    if (gotOne) {
                        buffer.append(" AND ");
                    } else {
                        gotOne = true;
                    }

                    buffer.append(condition);
                }
            }
        }

        // from master object
        List fromMasters = store.findByMaster(dbObject.getConnectionId(), masterTable.getSchemaName(), masterTable.getName(), outgoings);
        if ((fromMasters != null) && (!fromMasters.isEmpty())) {
            Iterator walker = fromMasters.iterator();
            while (walker.hasNext()) {
                TableRelation master = (TableRelation) walker.next();
                // Cached master relations are matched on their key id and use the natural
                // positions, as outgoing relations do.
                if (matchesRelation(master.getKeyId(), master.getForeignSchema(), master.getForeignTable(), foreignTable)) {
                    String condition = buildJoinCondition(master, masterIndex, foreignIndex, dbInfo);
                    if (condition == null) {
                        continue;
                    }

                    if (gotOne) {
                        buffer.append(" AND ");
                    } else {
                        gotOne = true;
                    }

                    buffer.append(condition);
                }
            }
        }

        if (gotOne) {
            return buffer.toString();
        }

        return null;
    }

    /**
     * Builds FROM clause for the SELECT statement.
     * 
     * @param tables list of selected tables
     * @return FROM string
     * @throws Exception
     */
    private String buildFromClause(List tables, SqlDialect dbInfo) throws Exception {
        StringBuffer buffer = new StringBuffer("    FROM  ");

        // Each table is listed once as its qualified name plus its position alias, such as ORDERS
        // A, matching the aliases used in the select list.
        for (int index = 0; index < tables.size(); index++) {
            DbObject dbObject = (DbObject) tables.get(index);

            if (index > 0) {
                buffer.append(",\n          ");
            }

            buffer.append(IdentifierQuoter.qualifiedName(dbObject.getSchemaName(), dbObject.getName(), dbInfo));
            buffer.append(" ");
            buffer.append(getAliasFor(index));
        }

        // Every pair of positions i and j with i less than j is checked once; with three tables
        // that is (0,1), (0,2) and (1,2).
        if (tables.size() > 1) {
            // Here gotOne means the WHERE keyword has not yet been written: the first condition
            // opens WHERE, and each later one adds AND.
            boolean gotOne = true;
            for (int masterIndex = 0; masterIndex < (tables.size() - 1); masterIndex++) {
                DbObject masterTable = (DbObject) tables.get(masterIndex);
                for (int foreignIndex = (masterIndex + 1); foreignIndex < tables.size(); foreignIndex++) {
                    DbObject foreignTable = (DbObject) tables.get(foreignIndex);

                    String condition = buildWhereCondition(masterTable, masterIndex, foreignTable, foreignIndex, dbInfo);
                    // A pair with no relation adds no condition, so unrelated tables are cross
                    // joined.
                    if (condition == null) {
                        continue;
                    }

                    if (gotOne) {
                        buffer.append("\n   WHERE  ");
                        gotOne = false;
                    } else {
                        buffer.append("\n     AND  ");
                    }
                    buffer.append(condition);
                }
            }
        }

        return buffer.toString();
    }

    /**
     * Is the database connection valid for this builder ?
     */
    public boolean isValid() {
        // Any exception makes the connection invalid, including the NullPointerException when no
        // handler is found for the dialect.
        try {
            SqlDialect server = dbObject.getServerInfo();
            if (server == null) {
                return false;
            }

            DialectHandler generator = DialectResolver.getInstance().getDialect(server);
            return generator.canHandle(server);

        } catch (Exception error) {
            return false;
        }
    }

    /**
     * Does the active database support Views ?
     */
    public boolean supportsViews() {
        try {
            SqlDialect server = dbObject.getServerInfo();
            if (server == null) {
                return false;
            }

            // Views count as supported only when isDb2 returns true for the server.
            return server.isDb2();

        } catch (Exception error) {
            return false;
        }
    }
}

/*
 * Reads SQL Anywhere system catalog tables over JDBC and turns the rows into the plugin's object
 * model. A static block builds the upper-cased reserved-word list, the data-type list and the
 * shared instance. The per-table loaders (dropTable, truncateTable, renameTable, alterTable) each
 * run one prepared query on the caller's open session and store the result on the DbObject passed
 * in. listColumns and getIndexDdl instead open their own connection through ConnectionRegistry and
 * close it when done. Private helpers parse catalog text columns into column mappings and index
 * columns, and typeCodes maps catalog type names to java.sql.Types codes.
 */
package com.prisavik.sqledge.helper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * SQL Anywhere specific implementation.
 *
 */

public class SqlAnywhereMetadata extends ViewDialect {
   /**
    * Reserved words in mixed case. The static block upper-cases each one into keywords.
    */
   private static String[] reservedWords7 = {
      "address",
      "client",
      "new",
      "ahead",
      "escapes",
      "every",
      "nonclustered",
      "exclusive",
      "notfound",
      "send",
      "sent",
      "explain",
      "setting",
      "offset",
      "signal",
      "old",
      "autoincrement",
      "sqlca",
      "optimizer",
      "format",
      "bind",
      "block",
      "sqlwarning",
      "statistics",
      "cache",
      "strip",
      "subscribe",
      "plan",
      "subscription",
      "hold",
      "synchronization",
      "textptr",
      "comment",
      "confirm",
      "include",
      "publication",
      "publish",
      "publisher",
      "consolidate",
      "purge",
      "put",
      "quotes",
      "type",
      "received",
      "data",
      "recompile",
      "reference",
      "datatype",
      "unload",
      "referencing",
      "use",
      "labels",
      "leave",
      "reopen",
      "replicate",
      "rereceive",
      "delimited",
      "list",
      "resend",
      "load",
      "reset",
      "resignal",
      "variables",
      "resolve",
      "dictionary",
      "verify",
      "loop",
      "result",
      "resume",
      "returns",
      "dynamic",
      "deterministic",
      "if",
      "endif",
      "do",
      "SETS",
      "JAVA",
      "URL",
      "HEADER",
      "SOAPHEADER",
      "NAMESPACE",
      "CERTIFICATE",
      "CLIENTPORT",
      "PROXY"
   };

   /**
    * Type names paired with java.sql.Types codes. They are copied into typeList and returned by
    * getRelationships.
    */
   private static DataTypeInfo[] jdbcTypes = {
      new DataTypeInfo("INT", Types.INTEGER),
      new DataTypeInfo("DECIMAL", Types.NUMERIC),
      new DataTypeInfo("FLOAT", Types.FLOAT),
      new DataTypeInfo("REAL", Types.FLOAT),
      new DataTypeInfo("DOUBLE", Types.DOUBLE),
      new DataTypeInfo("CHAR", Types.CHAR),
      new DataTypeInfo("VARCHAR", Types.VARCHAR),
      new DataTypeInfo("DATE", Types.DATE),
      new DataTypeInfo("TIMESTAMP", Types.TIMESTAMP),
      new DataTypeInfo("BINARY", Types.BINARY),
      new DataTypeInfo("LONG BINARY", Types.LONGVARBINARY),
      new DataTypeInfo("SMALLINT", Types.INTEGER),
      new DataTypeInfo("LONG VARCHAR", Types.CLOB),
      new DataTypeInfo("TIME", Types.TIME)
   };


   private static List keywords = new ArrayList();
   private static List typeList = new ArrayList();
   private static SqlAnywhereMetadata instance = null;

   /**
    * Returns the instance built in the static block, which is set once the class has been
    * initialised.
    */
   public static SqlAnywhereMetadata getInstance() {
      return instance;
   }


   public boolean canHandle(SqlDialect sqlDialect) {
     return false;
   }

   /**
    * Returns the shared, upper-cased reserved-word list itself, not a copy.
    */
   public List getSupportedTypes() {
      return keywords;
   }


   static {
      // Static initialisers run in textual order. So keywords, typeList and the null assignment to
      // instance have all run before this loop, and the instance created at the end stays set.
      for (int i = 0; i < reservedWords7.length; i++) {
         keywords.add(reservedWords7[i].toUpperCase());
      }
      for (int i = 0; i < jdbcTypes.length; i++) {
         typeList.add(jdbcTypes[i]);
      }
      instance = new SqlAnywhereMetadata();
   }

   /**
    * Instance field initialisers, including the typeCodes map declared further down, run before
    * this body. That is why initTypeCodes can fill the map here. Each instance gets its own map.
    */
   public SqlAnywhereMetadata() {
      super();
      initTypeCodes();
   }


    public boolean isEnabled() {
      return false;
    }


   /**
    * Returns the item's stored definition, or an empty string when none is set. No database call
    * is made.
    */
   public String getConstraintDdl(DbItem ic) throws Exception {
      String ddl = ic.getDefinition();
      if (ddl == null) {
         ddl = "";
      }
      return ddl;
   }

   /**
    * Returns the stored definition when one exists. Otherwise it looks up the procedure text by
    * name (and by owner when a schema is set), stores it on the item and returns it.
    */
   public String getIndexDdl(QualifiedItem qi) throws Exception {
      String ddl = qi.getDefinition();
      if (ddl != null) {
         return ddl;
      }
      int connId = qi.getConnectionId();
      // Opens a separate connection from the registered DatabaseConnection with this id. The
      // finally block closes it.
      DatabaseConnection dc = ConnectionRegistry.getLoadedInstance().getConnectionById(connId);
      DatabaseSession conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         conn = dc.openConnection();
         StringBuffer strb = new StringBuffer();
         strb.append("select a.source, a.proc_defn from SYS.SYSPROCEDURE a, SYS.SYSUSERPERM b ");
         strb.append("where a.creator = b.user_id ");
         strb.append("and a.proc_name = ?");
         // The owner filter and its second parameter are added under the same test, so parameter
         // indexes match whether or not a schema is set.
         if (qi.getSchema() != null) {
            strb.append(" and b.user_name = ?");
         }

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, qi.getName());
         if (qi.getSchema() != null) {
            stmt.setString(2, qi.getSchema());
         }
         rs = stmt.executeQuery();

         String proc = "";
         // Only the first matching row is used. The source column is preferred, with proc_defn as
         // the fallback when source is null or empty. Text starting with lower-case "create" has
         // that word replaced once, so "create procedure p" becomes "ALTER procedure p", while
         // "CREATE ..." is left as is. With no row, the empty string is stored.
         if (rs.next()) {
            proc = rs.getString(1);
            if (proc == null || proc.length() < 1) {
               proc = rs.getString(2);
            }
            if (proc != null && proc.startsWith("create")) {
               proc = proc.replaceFirst("create", "ALTER");
            }
            if (proc == null) {
               proc = "";
            }
         }

         // The text is stored with setDescription, and the value returned at the end is read back
         // through getDefinition.
         qi.setDescription(proc);

      } finally {
         // Close failures on the result set and statement are swallowed, so they cannot replace an
         // exception thrown by the query.
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
         if (conn != null) {
            conn.close();
         }
      }

      return qi.getDefinition();
   }

   public String getViewDdl(PackageInfo ic) throws Exception {
      return "";
   }

   public String getProcedureDdl(PackageInfo ic) throws Exception {
      return "";
   }

   /**
    * Always throws; supportsExecutionPlan reports false.
    */
   public ExecutionPlan loadNode(String planTxt, DatabaseSession sess) throws Exception {
      throw new Exception("Execution plan not supported.");
   }

   public boolean supportsExecutionPlan() {
      return false;
   }


   /**
    * Returns the shared list of DataTypeInfo entries from jdbcTypes. The connection argument is
    * not used.
    */
   public synchronized List getRelationships(DatabaseConnection conn) throws Exception {
      return typeList;

   }

   public List listObjects(DatabaseSession sess, List schemaList) throws Exception {
      return Collections.EMPTY_LIST;
   }

   public List listTables(DatabaseSession sess, List schemaList) throws Exception {
      return Collections.EMPTY_LIST;
   }

   /**
    * Returns a table's trigger definitions as DbItems. A non-null getChecks result is returned
    * without any query.
    */
   public List listColumns(DbObject propSheet) throws Exception {
      if (propSheet.getChecks() != null) {
         return propSheet.getChecks();
      }
      List list = new ArrayList();
      int id = propSheet.getConnectionId();
      DatabaseConnection dc = ConnectionRegistry.getLoadedInstance().getConnectionById(id);
      SqlDialect si = dc.getServerInfo();
      String tableName = propSheet.getName();
      String creator = propSheet.getSchemaName();
      DatabaseSession conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         conn = dc.openConnection();

         StringBuffer strb = new StringBuffer();
         strb.append("select trigger_name, a.source, a.trigger_defn ");
         strb.append("from SYS.SYSTRIGGER a, SYS.SYSTABLE b ");
         strb.append("where a.table_id = b.table_id ");
         // Only triggers whose foreign_table_id is null are listed. The owner is resolved from its
         // user name through the subquery.
         strb.append("and a.foreign_table_id IS NULL ");
         strb.append("and b.creator = (SELECT user_id from SYS.SYSUSERPERM where user_name = ?) ");
         strb.append("and b.table_name = ? ");
         strb.append("order by trigger_name");

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, creator);
         stmt.setString(2, tableName);
         rs = stmt.executeQuery();
         while (rs.next()) {
            String trigName = rs.getString(1);
            String srcDef = rs.getString(2);
            // Same text selection as in getIndexDdl: source first, trigger_defn when source is
            // empty, and a leading lower-case "create" becomes "ALTER".
            if (srcDef == null || srcDef.length() < 1) {
               srcDef = rs.getString(3);
            }

            if (srcDef != null && srcDef.startsWith("create")) {
               srcDef = srcDef.replaceFirst("create", "ALTER");
            }
            if (srcDef == null) {
               srcDef = "";
            }

            // Each trigger becomes a DbItem named after the trigger and tied to the table,
            // connection and dialect, with its text as the description.
            DbItem ic = new DbItem(null, tableName, trigName, id, si);
            ic.setDescription(srcDef);
            list.add(ic);
         }

		// The list is stored on the DbObject even when it is empty.
		propSheet.setChecks(list);


		// Returning inside try still runs the finally block, which closes the result set,
		// statement and connection.
		return list;

	} finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
         if (conn != null) {
            conn.close();
         }
      }

   }

   public String getColumnDdl(SqlIdentifier seb) throws Exception {
      return "";
   }

   public boolean supportsForeignKeys() {
      return true;
   }

   public boolean supportsSequences() {
      return false;
   }

   /**
    * Only code 1 is reported as unsupported; every other value is accepted.
    */
   public boolean isSupportedType(int gridType) {
      switch (gridType) {
         case 1:
            return false;
         default:
            return true;
      }
   }

   /**
    * Builds a literal query rather than a prepared one, so single quotes in the name are doubled:
    * O'Brien becomes 'O''Brien'. A null name becomes the text "null" through String.valueOf. Views
    * owned by the four listed users are excluded.
    */
   public String buildQuery(DbObject propSheet) {
      StringBuffer strb = new StringBuffer();
      strb.append("SELECT viewtext FROM SYS.SYSVIEWS where vcreator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server') and viewname = '").append(String.valueOf(propSheet.getName()).replace("'", "''")).append("'");
      return strb.toString();
   }


   public String wrapInCreateView(String viewText, DbObject propSheet) {
      return viewText;
   }



   public void setSchemaVisible(DatabaseSession sess, boolean visible) {

   }

   public List findObjects(String schema, String item, int objType, DatabaseSession sess) {
      return Collections.EMPTY_LIST;
   }


   public boolean supportsRename() {
      return true;
   }

   public boolean isReadOnly() {
      return true;
   }

   public String getSchemaDdl(DatabaseSession dbSess) throws Exception {
      return "";
   }

   /**
    * Sorts each catalog entry of the non-excluded owners into the caller's lists by its tabletype,
    * compared ignoring case: TABLE goes in with kind 1, SYNONYM with 2 and VIEW with 0. Other
    * types are dropped. The schema argument does not enter the query, and the session's connection
    * is used but not closed.
    */
   public void applyTableChanges(DatabaseSession sess, String schema, List tables, List views, List synonyms) throws SQLException {
      int connId = sess.getPool().getConnectionId();
      SqlDialect info = sess.getSettings();
      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = sess.getConnection().createStatement();
         rs = stmt.executeQuery("select creator, tname, tabletype from SYS.SYSCATALOG where creator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server')");

         while (rs.next()) {
            String owner = rs.getString(1);
            String name = rs.getString(2);
            String tableType = rs.getString(3);
            if ("TABLE".equalsIgnoreCase(tableType)) {
               tables.add(new DbObject(connId, null, owner, name, null, 1, info));
            } else if ("SYNONYM".equalsIgnoreCase(tableType)) {
               synonyms.add(new DbObject(connId, null, owner, name, null, 2, info));
            } else if ("VIEW".equalsIgnoreCase(tableType)) {
               views.add(new DbObject(connId, null, owner, name, null, 0, info));
            }
         }
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }
   }

   /**
    * Returns one QualifiedItem per procedure of a non-excluded owner, ordered by owner and then
    * name, each with its owner set as the schema. Neither parent nor schemaList enters the query.
    */
   public List loadItems(ObjectType parent, DatabaseSession sess, List schemaList) throws Exception {
      List list = new ArrayList();
      int connId = sess.getPool().getConnectionId();
      SqlDialect info = sess.getSettings();
      Statement stmt = null;
      ResultSet rs = null;
      try {
         stmt = sess.getConnection().createStatement();
         rs = stmt.executeQuery("select creator, procname from SYS.SYSPROCS where creator not in ('SYS', 'dbo', 'rs_systabgroup', 'ml_server') order by creator, procname");

         while (rs.next()) {
            String schema = rs.getString(1);
            String name = rs.getString(2);
            QualifiedItem qi = new QualifiedItem(name, connId, info);
            qi.setSchema(schema);
            list.add(qi);
         }
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }
      return list;
   }


   /**
    * Loads a table's columns and primary key into the DbObject. The item list is attached before
    * the query runs, so after a failure it holds the columns read so far.
    */
   public void dropTable(DatabaseSession conn, DbObject propSheet) throws SQLException {
      List items = new ArrayList();
      propSheet.setItems(items);
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         StringBuffer strb = new StringBuffer();
         strb.append("select cname, coltype, nulls, length, syslength, in_primary_key, default_value from SYS.SYSCOLUMNS ");
         // Rows are filtered only by table name, so same-named tables of several owners can return
         // a column name more than once. dupSet keeps the first row for each name in colno order.
         strb.append("where tname = ? order by colno");

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, propSheet.getName());
         rs = stmt.executeQuery();

         HashSet dupSet = new HashSet();
         List pkList = new ArrayList();
         // Primary-key columns are numbered in column order under the index name table+"Key". For
         // example, ORDERS with key columns id and line gives ORDERSKey, with id at 1 and line at
         // 2.
         String indexName = new StringBuffer(String.valueOf(propSheet.getName())).append("Key").toString();
         int pkSeq = 1;
         while (rs.next()) {
            int pos = 1;
            String colName = rs.getString(pos++);
			if (!dupSet.add(colName)) {
               continue;
            }
            String colType = rs.getString(pos++);
            String tmp2 = rs.getString(pos++);
            boolean nullable = "Y".equalsIgnoreCase(tmp2);
            // The length column becomes the precision and syslength becomes the scale.
            int prec = rs.getInt(pos++);
            int scale = rs.getInt(pos++);

            String tmp3 = rs.getString(pos++);
            boolean pk = "Y".equalsIgnoreCase(tmp3);
            String defaultValue = rs.getString(pos++);
            // Unknown or null type names map to Types.OTHER through typeCodeOf.
            int tc  = typeCodeOf(colType);

            ColumnDefinition ci2 = new ColumnDefinition(colName, colType, prec, scale, nullable, defaultValue, tc, false);
            items.add(ci2);
            if (pk) {
               ObjectDescriptor od = new ObjectDescriptor(indexName, propSheet.getName(), colName, pkSeq++, true);
               pkList.add(od);
            }
         }

         // A key index is attached only when at least one column is flagged. It is built with both
         // flags true, whereas alterTable passes false as the second flag for ordinary indexes.
         if (!pkList.isEmpty()) {
            DbIndex dbIndex = new DbIndex(indexName, true, true, pkList);
            propSheet.setOwner(dbIndex);
         }
      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }

   }


   /**
    * Collects the foreign keys in which this table is the primary side and stores them as outgoing
    * relations. Nothing is set when no key parses.
    */
   public void truncateTable(DatabaseSession conn, DbObject propSheet) throws SQLException {
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         StringBuffer strb = new StringBuffer();
         strb.append("select foreign_tname, primary_tname, role, columns from SYS.SYSFOREIGNKEYS ");
         strb.append("where primary_tname = ?");

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, propSheet.getName());
         rs = stmt.executeQuery();

         List relList = null;
         while (rs.next()) {
            // The list is created on the first row, so it stays null for a table with no such
            // keys.
            if (relList == null) {
               relList = new ArrayList();
            }

            int pos = 1;
            String ftn = rs.getString(pos++);
            String ptn = rs.getString(pos++);
            String role = rs.getString(pos++);
            String cols = rs.getString(pos++);

            // The role name fills both of the first two constructor slots; the column pairs come
            // from the columns text.
            TableRelation tr = new TableRelation(role, role, ptn, ftn, null, null, null);

            if (parseColumnMappings(tr, cols)) {
               relList.add(tr);
            }
         }

         if (relList != null && !relList.isEmpty()) {
            propSheet.setOutgoing(relList);
         }

      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }
   }

   /**
    * Parses the columns text as comma-separated pairs of the form "a IS b" and adds one
    * ColumnMapping per pair, numbered from 1. For example, "cust_id IS id,region IS code" gives
    * two mappings and returns true. A token without " IS " (case-sensitive, spaces included) is
    * skipped. A side that is blank after trimming returns false at once, even if earlier pairs
    * were added. Null text also returns false.
    */
   private boolean parseColumnMappings(TableRelation tr, String s) {
      if (s == null) {
         return false;
      }
      StringTokenizer tokens = new StringTokenizer(s, ",");
      int i = 1;
      while (tokens.hasMoreTokens()) {
         String col = tokens.nextToken();
         if (col == null) {
            continue;
         }
         int idx = col.indexOf(" IS ");
         // idx > 0 requires text before the separator, and idx + 4 <= length - 1 requires at least
         // one character after it.
         if (idx > 0 && idx + 4 <= col.length() - 1) {
            String masterTable = col.substring(0, idx);
            String foreignTable = col.substring(idx + 4);

            if (masterTable != null) {
               masterTable = masterTable.trim();
            }
            if (foreignTable != null) {
               foreignTable = foreignTable.trim();
            }
            if (masterTable == null || masterTable.length() < 1) {
               return false;
            }
            if (foreignTable == null || foreignTable.length() < 1) {
               return false;
            }
            // The text after " IS " goes in the fourth slot and the text before it in the sixth,
            // each beside the relation's master and foreign table names.
            ColumnMapping cm = new ColumnMapping(tr.getCatalog(), tr.getAlias(), tr.getMasterTable(), foreignTable, tr.getForeignTable(), masterTable,
                                                 null, null, i++);
            tr.addColumn(cm);
         }
      }

      // i starts at 1 and rises with each mapping, so this is true only when at least one pair was
      // added.
      return i > 1;
   }

   /**
    * Mirror of truncateTable keyed on the foreign side: keys in which this table holds the foreign
    * key are stored as incoming relations.
    */
   public void renameTable(DatabaseSession conn, DbObject propSheet) throws SQLException {
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         StringBuffer strb = new StringBuffer();
         strb.append("select foreign_tname, primary_tname, role, columns from SYS.SYSFOREIGNKEYS ");
         strb.append("where foreign_tname = ?");

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, propSheet.getName());
         rs = stmt.executeQuery();

         List relList = null;
         while (rs.next()) {
            if (relList == null) {
               relList = new ArrayList();
            }

            int pos = 1;
            String ftn = rs.getString(pos++);
            String ptn = rs.getString(pos++);
            String role = rs.getString(pos++);
            String cols = rs.getString(pos++);

            TableRelation tr = new TableRelation(role, role, ptn, ftn, null, null, null);

            if (parseColumnMappings(tr, cols)) {
               relList.add(tr);
            }
         }

         if (relList != null && !relList.isEmpty()) {
            propSheet.setIncoming(relList);
         }

      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }
   }

   /**
    * Turns colnames text such as "id ASC,created DESC" into ObjectDescriptors at positions 1 and
    * 2, with checked set to TRUE for ascending and FALSE for descending. Each token must contain "
    * ASC" or " DESC" after a non-empty name. A single token that does not makes the whole result
    * an empty list, as does null or empty text.
    */
   private List parseIndexColumns(String indexName, String cols, String tblName, boolean unique) {
      if (cols == null || cols.length() < 1) {
         return Collections.EMPTY_LIST;
      }
      List list = new ArrayList();
      StringTokenizer st = new StringTokenizer(cols, ",");
      int pos = 1;
      while (st.hasMoreTokens()) {
         boolean asc = true;
         String tok = st.nextToken();
         String colName = null;
         int idx = tok.indexOf(" ASC");
         if (idx > 0) {
            colName = tok.substring(0, idx);
            asc = true;
         } else {
            idx = tok.indexOf(" DESC");
            if (idx > 0) {
               colName = tok.substring(0, idx);
               asc = false;
            } else {
               return Collections.EMPTY_LIST;
            }
         }
         if (colName != null) {
            colName = colName.trim();
         }
         if (colName == null || colName.length() < 1) {
            return Collections.EMPTY_LIST;
         }
         ObjectDescriptor od = new ObjectDescriptor(indexName, tblName, colName, pos++, unique);
         od.setChecked(asc ? Boolean.TRUE : Boolean.FALSE);
         list.add(od);
      }

      return list;
   }


   /**
    * Loads the table's indexes from SYSINDEXES by table name and stores them as related items. An
    * index counts as unique only when its type equals "UNIQUE constraint", ignoring case. Indexes
    * whose column text does not parse are left out.
    */
   public void alterTable(DatabaseSession conn, DbObject propSheet) throws SQLException {
      PreparedStatement stmt = null;
      ResultSet rs = null;

      try {
         StringBuffer strb = new StringBuffer();
         strb.append("select iname, indextype, colnames from SYS.SYSINDEXES ");
         strb.append("where tname = ?");

         stmt = conn.getConnection().prepareStatement(strb.toString());
         stmt.setString(1, propSheet.getName());
         rs = stmt.executeQuery();

         List indexList = null;
         while (rs.next()) {
            if (indexList == null) {
               indexList = new ArrayList();
            }

            int pos = 1;
            String idxName = rs.getString(pos++);
            String idxType = rs.getString(pos++);
            String cols = rs.getString(pos++);

            boolean u = "UNIQUE constraint".equalsIgnoreCase(idxType);

            List ud = parseIndexColumns(idxName, cols, propSheet.getName(), u);
            if (ud != null && !ud.isEmpty()) {
               DbIndex di = new DbIndex(idxName, u, false, ud);
               indexList.add(di);
            }

         }

         if (indexList != null && !indexList.isEmpty()) {
            propSheet.setRelated(indexList);
         }

      } finally {
         if (rs != null) {
            try {
               rs.close();
            } catch (Exception err) {}
         }
         if (stmt != null) {
            try {
               stmt.close();
            } catch (Exception err) {}
         }
      }
   }

   public void createTable(DatabaseSession conn, DbObject propSheet) throws SQLException {
   }

   /**
    * Keys are stored upper-cased so that typeCodeOf, which upper-cases its argument, matches names
    * in any case. Several names share a code; money and smallmoney, for example, both map to
    * DECIMAL.
    */
   private void initTypeCodes() {
      typeCodes.put("tinyint".toUpperCase(), new Integer(Types.TINYINT));
      typeCodes.put("image".toUpperCase(), new Integer(Types.LONGVARBINARY));
      typeCodes.put("varbinary".toUpperCase(), new Integer(Types.VARBINARY));
      typeCodes.put("binary".toUpperCase(), new Integer(Types.BINARY));
      typeCodes.put("long binary".toUpperCase(), new Integer(Types.LONGVARBINARY));
      typeCodes.put("text".toUpperCase(), new Integer(Types.LONGVARCHAR));
      typeCodes.put("long varchar".toUpperCase(), new Integer(Types.LONGVARCHAR));
      typeCodes.put("bit".toUpperCase(), new Integer(Types.BIT));
      typeCodes.put("char".toUpperCase(), new Integer(Types.CHAR));
      typeCodes.put("numeric".toUpperCase(), new Integer(Types.NUMERIC));
      typeCodes.put("decimal".toUpperCase(), new Integer(Types.DECIMAL));
      typeCodes.put("money".toUpperCase(), new Integer(Types.DECIMAL));
      typeCodes.put("smallmoney".toUpperCase(), new Integer(Types.DECIMAL));
      typeCodes.put("int".toUpperCase(), new Integer(Types.INTEGER));
      typeCodes.put("integer".toUpperCase(), new Integer(Types.INTEGER));
      typeCodes.put("unsigned smallint".toUpperCase(), new Integer(Types.INTEGER));
      typeCodes.put("smallint".toUpperCase(), new Integer(Types.SMALLINT));
      typeCodes.put("bigint".toUpperCase(), new Integer(Types.BIGINT));
      typeCodes.put("unsigned int".toUpperCase(), new Integer(Types.BIGINT));
      typeCodes.put("unsigned bigint".toUpperCase(), new Integer(Types.BIGINT));
      typeCodes.put("float".toUpperCase(), new Integer(Types.DOUBLE));
      typeCodes.put("real".toUpperCase(), new Integer(Types.REAL));
      typeCodes.put("datetime".toUpperCase(), new Integer(Types.TIMESTAMP));
      typeCodes.put("smalldatetime".toUpperCase(), new Integer(Types.TIMESTAMP));
      typeCodes.put("timestamp".toUpperCase(), new Integer(Types.TIMESTAMP));
      typeCodes.put("time".toUpperCase(), new Integer(Types.TIME));
      typeCodes.put("date".toUpperCase(), new Integer(Types.DATE));
      typeCodes.put("varchar".toUpperCase(), new Integer(Types.VARCHAR));
   }

   private HashMap typeCodes = new HashMap();

   /**
    * Looks up a type name ignoring case: "Varchar" finds VARCHAR and returns Types.VARCHAR. A null
    * or unlisted name, such as "xml", returns Types.OTHER.
    */
   private int typeCodeOf(String typeName) {
      if (typeName == null) {
         return Types.OTHER;
      }
      Integer type = (Integer) typeCodes.get(typeName.toUpperCase());
      if (type == null) {
         return Types.OTHER;
      }
      return type.intValue();
   }

}

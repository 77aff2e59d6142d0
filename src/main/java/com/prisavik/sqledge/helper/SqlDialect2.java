/*
 * A DialectHandler in which almost every operation does nothing. DDL getters return "", listing
 * methods return an empty list, capability checks return false, modifying methods have empty
 * bodies and loadNode throws. Only two methods do real work. isReservedWord checks against
 * keywords loaded when the object is constructed. getRelationships reads the database's type list
 * from JDBC metadata once and caches it. getInstance returns one shared instance, although the
 * constructor is public.
 */
package com.prisavik.sqledge.helper;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class SqlDialect2 implements DialectHandler {

    public SqlDialect2() {
        super();
        // Safe to call here: instance field initializers, including the keywords set declared
        // further down, run before the constructor body.
        loadKeywords();
    }

    /**
     * Created when the class initializes, so FilterDefaults.KEYWORDS is read at that point.
     */
    private static SqlDialect2 INSTANCE = new SqlDialect2();
    public static SqlDialect2 getInstance() {
        return INSTANCE;
    }

    public String getColumnDdl(SqlIdentifier column) throws Exception {
        return "";
    }

    public String getTableDdl(DbObject table) {
        return "";
    }

    public String getIndexDdl(QualifiedItem index) throws Exception {
        return "";
    }

    public String getViewDdl(PackageInfo column) throws Exception {
        return "";
    }

    public String getConstraintDdl(DbItem dalItem) throws Exception {
        return "";
    }

    public String getProcedureDdl(PackageInfo column) throws Exception {
        return "";
    }

    public String getSchemaDdl(DatabaseSession schema) throws Exception {
        return "";
    }


    /**
     * Returns null, not an empty list, so callers must check for null.
     */
    public List getSupportedTypes() {
        return null;
    }

    public boolean isSupportedType(int typeId) {
        return false;
    }

    public List listObjects(DatabaseSession session, List objTypes) throws Exception {
        return Collections.EMPTY_LIST;
    }

    public List listTables(DatabaseSession dbSession, List filters) throws Exception {
        return Collections.EMPTY_LIST;
    }

    public List loadItems(ObjectType type, DatabaseSession dbSession, List filters) throws Exception {
        return Collections.EMPTY_LIST;
    }
  
    public boolean isEnabled() {
        return false;
    }

    public boolean supportsSchemas() {
        return false;
    }
    public boolean hasDefaultSchema() {
        return false;
    }
    /**
     * The match ignores case, because both the stored keywords and the word are lower-cased:
     * "Select" and "SELECT" give the same answer. Null gives false.
     */
    public boolean isReservedWord(String word) { 
        if (word == null) return false;
        return keywords.contains(word.toLowerCase());
    }
    public boolean supportsSequences() { return false; }
    
    /**
     * Filled only by loadKeywords; keywords that differ only in case collapse into one entry.
     */
    private HashSet keywords = new HashSet();
    
    private void loadKeywords() {
        for (int i=0; i < FilterDefaults.KEYWORDS.length; i++) {
            keywords.add(FilterDefaults.KEYWORDS[i].toLowerCase());
        }
    }

    public void applyTableChanges(DatabaseSession dbSession, String schemaName, List drops, List adds, List alters) throws SQLException {
    }

    public void createTable(DatabaseSession dbSession, DbObject table) throws SQLException {
    }

    public void alterTable(DatabaseSession dbSession, DbObject table) throws SQLException {
    }

    public void dropTable(DatabaseSession dbSession, DbObject table) throws SQLException {
    }

    public void renameTable(DatabaseSession dbSession, DbObject table) throws SQLException {
    }

    public void truncateTable(DatabaseSession dbSession, DbObject table) throws SQLException {
    }

    public boolean supportsRename() {
        return false;
    }

    public boolean supportsForeignKeys() {
        return false;
    }
    
    
    public boolean isReadOnly() {
        return false;
    }
    /**
     * Once filled, this cached list is returned for every later call, whichever connection is
     * passed.
     */
    private List typeInfoCache = null;

    /**
     * Loads the data types reported by the database once and caches them.
     */
    public synchronized List getRelationships(DatabaseConnection connection) throws Exception {
        if (typeInfoCache == null) {
            // The cache is set only after the query completes. A failure leaves it unset, so a
            // later call queries again.
            List types = new ArrayList();
        
		DatabaseSession dbSession = null;
		try {
			// A session is opened for each load attempt and closed in the outer finally, even when
			// the metadata query throws.
			dbSession = connection.openConnection();
			DatabaseMetaData dmd = dbSession.getConnection().getMetaData();
			ResultSet rs = dmd.getTypeInfo();
			try {
				while (rs.next()) {
				    String typeName = rs.getString("TYPE_NAME");
				    int dataType = rs.getInt("DATA_TYPE");
				    // Rows without a type name are skipped. getInt returns 0 when DATA_TYPE is SQL
				    // NULL.
				    if (typeName == null) continue;
				    types.add(new DataTypeInfo(typeName, dataType));
				}
			} finally {
			    // Errors from closing the result set are ignored so they cannot hide the original
			    // outcome.
			    if (rs != null) try { rs.close(); } catch(Exception e) {}
			}
			
			typeInfoCache = types;
		} finally {
		    if (dbSession != null) dbSession.close();
		}
        }
        return typeInfoCache;
    }

	public boolean canHandle(SqlDialect dialect) {
		return false;
	}

	public List findObjects(String schemaName, String filter, int type, DatabaseSession session) {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Always throws, whatever identifier is given.
	 */
	public ExecutionPlan loadNode(String identifier, DatabaseSession dbSession) throws Exception {
		throw new Exception("Execution plan not supported.");
	}

	public List listColumns(DbObject element) throws Exception {
		return Collections.EMPTY_LIST;
	}

	public void setSchemaVisible(DatabaseSession session, boolean visible) {
		
	}

}

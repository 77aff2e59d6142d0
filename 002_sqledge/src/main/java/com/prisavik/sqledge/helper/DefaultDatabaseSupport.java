/*
 * Supplies a fallback DatabaseOperations whose methods mostly do nothing: boolean checks answer
 * false, SQL builders return empty strings, most list queries return an empty immutable list, and
 * loadTable always throws. Only two methods do real work. isValidName checks a name against a
 * lowercase keyword set that the constructor fills from DefaultFilters.keywords. resolveNodes
 * reads the driver's type information once, through a connection obtained from ConnectionInfo, and
 * caches the list for every later call.
 */
package com.prisavik.sqledge.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Default implementation of DatabaseOperations.
 */
public class DefaultDatabaseSupport implements DatabaseOperations {
	
	/**
	 * Shared instance built when the class loads; the public constructor still allows separate
	 * instances, each with its own keyword set.
	 */
	private static DefaultDatabaseSupport INSTANCE = new DefaultDatabaseSupport();
		
	static public DefaultDatabaseSupport getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Field initializers run before the constructor body, so the keyword set already exists when
	 * loadKeywords fills it.
	 */
	public DefaultDatabaseSupport() {
		loadKeywords();
	}
	
	public String buildCreateSql(TableInfo table) {
		return "";
	}
    
	public boolean supports(int operation) {

		return false;
	}
	
	public boolean isConnected() {

		return false;
	}

	public boolean isOpen() {

		return false;
	}

	public boolean isReadOnly() {

		return false;
	}

	public boolean supportsBatch() {

		return false;
	}

	public boolean isAutoCommit() {

		return false;
	}

	public boolean isDirty() {

		return false;
	}

	public boolean isValid() {

		return false;
	}
	
	public void updateRecord(DatabaseConnection conn, TableInfo table) throws SQLException {
	}

	public void deleteRecord(DatabaseConnection conn, TableInfo table) throws SQLException {
	}

	public void createObject(DatabaseConnection conn, TableInfo table) throws SQLException {
	}

	public void dropObject(DatabaseConnection conn, TableInfo table) throws SQLException {
	}

	public void insertRecord(DatabaseConnection conn, TableInfo table) throws SQLException {
	}
    
	/**
	 * This always throws, so callers must handle an exception rather than expect a plan.
	 */
	public ExecutionPlan loadTable(String fullName, DatabaseConnection conn) throws Exception {
        throw new Exception("Execution plan not supported.");		
    }
	
	public void saveTable(DatabaseConnection conn, String fullName, List columns, List indexesToAdd, List indexesToDrop) throws SQLException {
	}

	private HashSet keywords = new HashSet();
	
	/**
	 * Keywords are stored lowercase so the lookup in isValidName ignores case; entries that differ
	 * only in case collapse into one element.
	 */
	private void loadKeywords() {
		for (int i = 0; i < DefaultFilters.keywords.length; i++) {
			keywords.add(DefaultFilters.keywords[i].toLowerCase());
		}
	}
	
	/** Keywords or not. **/
	public boolean isValidName(String objName) { 
		if (objName == null) {
			return false;
		}
		// Returns true only when the lowercased name is one of the keywords, so "SELECT" and
		// "select" give the same answer.
		return keywords.contains(objName.toLowerCase()); 
	}

	public List findMatches(String schemaName, String ownerName, int type, DatabaseConnection connection) {
		return Collections.EMPTY_LIST;
	}	
	

	public void setTableFlag(DatabaseConnection conn, boolean replace) { 
	}

	public List listKeys(DatabaseConnection conn, List parents) throws Exception {
		return Collections.EMPTY_LIST;
	}

	public List listColumns(DatabaseConnection conn, List parents) throws Exception {
		return Collections.EMPTY_LIST;
	}
	
	public List queryRows(DbObjectKind kind, DatabaseConnection conn, List parents) throws Exception {
		return Collections.EMPTY_LIST;
	}
	
	public List listIndexes(TableInfo parent) throws Exception { 
		return Collections.EMPTY_LIST;
	}
		
	/**
	 * Not any schemas supported. 
	 * Returns null.
	 */
	public List listSchemas() { return null; }
	
	public String getDefinition(DatabaseConnection connection) throws Exception {
		return "";
	}

	public String buildSelectSql(SqlIdentifier identifier) throws Exception {
		return "";
	}

	public String buildDropSql(ColumnInfo column) throws Exception {
		return "";
	}

	public String buildInsertSql(ColumnInfo2 column) throws Exception {
		return "";
	}

	public String buildAlterSql(SqlObjectDefinition definition) throws Exception {
		return "";
	}

	public String buildRenameSql(SqlObjectDefinition definition) throws Exception {
		return "";
	}
	
    private List typeInfoCache = null;
	    
    /**
     * Synchronized so concurrent first callers run the metadata query only once. Every later call
     * returns the same list object, so a change one caller makes to it is seen by all.
     */
    public synchronized List resolveNodes(ConnectionInfo cInfo) throws Exception {
        // The cache is assigned only after the query completes, so a failure leaves it unset
        // and a later call queries again.
        if (typeInfoCache == null) {
            List types = new ArrayList();
            
            DatabaseConnection conn = null;
            try {
                conn = cInfo.getConnection();
                // Each row of the driver's type information becomes one entry, pairing the type
                // name with its java.sql.Types code.
                ResultSet rs = conn.getJdbcConnection().getMetaData().getTypeInfo();
                try
                {
                    while (rs.next()) {
                        String typeName = rs.getString("TYPE_NAME");
                        int nType = rs.getInt("DATA_TYPE");
                        // Rows with no type name are skipped rather than stored with a null name.
                        if (typeName == null) continue;
            
                        types.add(new NamedPosition(typeName, nType));
                    }
                }
                finally
                {
                    
                    // The result set is closed before the outer finally closes the connection; an
                    // error while closing it is swallowed so the connection still gets closed.
                    if (rs != null) {
                        try { rs.close(); } catch(Exception ignore) {}
                    }
                }
            }
            finally
            {
                if (conn != null) conn.close();
            }
            typeInfoCache = types;
        }
        
        return typeInfoCache;
    }

	public boolean canHandle(DatabaseType2 productInfo) {
		return false;
	}
}

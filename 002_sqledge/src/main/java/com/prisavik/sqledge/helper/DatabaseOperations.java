/*
 * Declares what a database back end provides to the editor: creating and dropping objects,
 * changing records, saving an edited table, building SQL text for create, alter, drop, rename,
 * select and insert, listing schemas, indexes, keys, columns and rows, and reporting connection
 * and capability flags. Implementations report failures by throwing SQLException or plain
 * Exception, as each signature declares.
 */
package com.prisavik.sqledge.helper;

import java.sql.SQLException;
import java.util.List;

public interface DatabaseOperations
{
   /**
    * The object and record operations declare SQLException, while the lookup and SQL-building
    * methods further down declare plain Exception, so callers of those must catch more broadly.
    */
   void createObject(DatabaseConnection conn, TableInfo table) throws SQLException;
	
   void dropObject(DatabaseConnection conn, TableInfo table) throws SQLException;
   
   void insertRecord(DatabaseConnection conn, TableInfo table) throws SQLException;
	
   void updateRecord(DatabaseConnection conn, TableInfo table) throws SQLException;
	
   void deleteRecord(DatabaseConnection conn, TableInfo table) throws SQLException;
     
   /**
    * Lists here are raw types, so callers must cast each element they read.
    */
   List listSchemas();
	
   boolean isReadOnly();
	
   boolean isAutoCommit();
	
   boolean supportsBatch();
   
   void saveTable(DatabaseConnection conn, String tableName, List fields, List originalFields, List recordChanges) throws SQLException;
   
   boolean supports(int testTemplateTypeID);

   List findMatches(String thePattern, String theQuery, int theQueryContext, DatabaseConnection dbAccess);

   List listIndexes(TableInfo theTableDef) throws Exception;

   String getDefinition(DatabaseConnection dbConnection) throws Exception;
   
   List queryRows(DbObjectKind kind, DatabaseConnection theDBAccess, List theFields) throws Exception;
   
   List listKeys(DatabaseConnection theDBAccess, List theFields) throws Exception;
  
   List listColumns(DatabaseConnection theDBAccess, List theFields) throws Exception;
   
   List resolveNodes(ConnectionInfo theNode) throws Exception;
  
   void setTableFlag(DatabaseConnection dbAccess, boolean isCommit) throws Exception;
   
   ExecutionPlan loadTable(String tableIdentifier, DatabaseConnection dbAccess) throws Exception;
   
   String buildAlterSql(SqlObjectDefinition theObject) throws Exception;

   String buildCreateSql(TableInfo theTableDef) throws Exception;

   String buildDropSql(ColumnInfo colInfo) throws Exception;

   String buildRenameSql(ColumnInfo2 theNode) throws Exception;

   String buildSelectSql(SqlIdentifier theNode) throws Exception;

   String buildInsertSql(ColumnInfo2 id) throws Exception;

   boolean isDirty();

   boolean isOpen();

   boolean isValid();

   boolean isConnected();

   boolean canHandle(DatabaseType2 condition);

   boolean isValidName(String name);
}

/*
 * Declares the operations one database engine's handler supplies: capability checks, DDL text
 * generation for tables, columns, indexes, constraints, procedures, views and schemas, metadata
 * listing and loading through a DatabaseSession, and table create, alter, rename, truncate and
 * drop. canHandle lets a caller pick the handler that matches a session's SqlDialect.
 */
package com.prisavik.sqledge.helper;

import java.sql.SQLException;
import java.util.List;

/**
 * Interface for differentiating SQL transform routines based on RDBMS engine.
 */
public interface DialectHandler
{
 	public boolean isEnabled();

	/**
	 * Item types are passed as int codes; getSupportedTypes returns them as a List.
	 */
	public boolean isSupportedType(int dbitem_type);
	public List getSupportedTypes();

	public String getIndexDdl(QualifiedItem item) throws Exception;
	public String getColumnDdl(SqlIdentifier column) throws Exception;
	public String getConstraintDdl(DbItem constraint) throws Exception; // if generating DDL for a constraint

	public String getTableDdl(DbObject tableElement) throws Exception;
	public String getProcedureDdl(PackageInfo schemaElement) throws Exception;
	public String getViewDdl(PackageInfo schemaElement) throws Exception;
	public String getSchemaDdl(DatabaseSession connection) throws Exception;
	public void setSchemaVisible(DatabaseSession connection, boolean visible) throws Exception;
	
	public boolean canHandle(SqlDialect dialect); // whether session dbms is this type

	public List listColumns(DbObject tableElement) throws Exception;
	public List listTables(DatabaseSession connection, List filters) throws Exception;
	public List listObjects(DatabaseSession connection, List filters) throws Exception;
	public List loadItems(ObjectType itemtype, DatabaseSession connection, List schemas) throws Exception;
	/**
	 * Unlike the other lookup methods this one declares no checked exception, so implementations
	 * cannot throw checked exceptions to the caller.
	 */
	public List findObjects(String schemaName, String objectNames, int objectType, DatabaseSession connection);
	
	public ExecutionPlan loadNode(String sParentName, DatabaseSession session) throws Exception;

 	/**
 	 * The table-changing methods declare only SQLException, while the DDL and listing methods
 	 * declare Exception.
 	 */
 	public void applyTableChanges(DatabaseSession connection, String name, List attributeList, List indexList, List constraintList) throws SQLException;

	public boolean supportsSequences();
	public boolean supportsSchemas();
	public boolean hasDefaultSchema();
	public boolean isReservedWord(String s);
	public boolean supportsRename();
	public boolean supportsForeignKeys();
	public boolean isReadOnly();
	
	public void createTable(DatabaseSession connection, DbObject tableNode) throws SQLException;
	public void dropTable(DatabaseSession connection, DbObject tableNode) throws SQLException;

	public void alterTable(DatabaseSession connection, DbObject tableNode) throws SQLException;
	public void renameTable(DatabaseSession connection, DbObject tableNode) throws SQLException;
	public void truncateTable(DatabaseSession connection, DbObject tableNode) throws SQLException;
	
	/**
	 * Takes a DatabaseConnection rather than the DatabaseSession used by the other methods.
	 */
	public List getRelationships(DatabaseConnection connection) throws Exception;
}

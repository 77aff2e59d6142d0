/*
 * Picks a shared implementation of DatabaseOperations for a database from its reported product
 * name and major version. A single eager instance serves all callers through getInstance.
 * createAdapter tests the name against a fixed sequence of checks, returns the singleton of the
 * first match, and falls back to a default singleton when none match.
 */
package com.prisavik.sqledge.helper;

public class DatabaseAdapterFactory {
	public static final int MODE_DEFAULT = 0;
	public static final int MODE_SECOND = 1;
	public static final int MODE_THIRD = 2;
	public static final int MODE_FOURTH = 4;
	
	public static final int MAX_LIMIT = 1000;
	
	private static DatabaseAdapterFactory instance = new DatabaseAdapterFactory();
	
	public static DatabaseAdapterFactory getInstance() {
		return instance;
	}
	
	/**
	 * Each name test calls equalsIgnoreCase on the constant, so a null product name passes every
	 * earlier check without error and reaches the null-guarded DB2 prefix test.
	 */
	public DatabaseOperations createAdapter(DatabaseType2 type) {
		String productName = type.getProductName();
		int major = type.getMajorVersion();
		
		if("Oracle".equalsIgnoreCase(productName)) {
			return OracleMetadataFetcher.getInstance();
		}
		
		if("PostgreSQL".equalsIgnoreCase(productName)) {
			return PostgreSqlMetadata.getInstance();
		}
		
		if("SQL Anywhere".equalsIgnoreCase(productName)) {
			return SqlAnywhereMetadata.getInstance();
		}
		
		if("Microsoft SQL Server".equalsIgnoreCase(productName)) {
			return MicrosoftSqlServerMetadata.getInstance();
		}
		
		// MySQL below major version 5, for example 4, skips this branch and ends at the default
		// unless isSapDb is true.
		if("MySQL".equalsIgnoreCase(productName)
		  && major >= 5) {
			return MySqlDdlGenerator.getInstance();
		}
		
		if("Adaptive Server Enterprise".equalsIgnoreCase(productName)) {
			return SqlServerMetadata.getInstance();
		}
		
		// Unlike the checks above, this prefix test is case-sensitive, so any name starting with
		// "DB2" matches.
		if(productName != null && productName.startsWith("DB2")) {
			return Db2MetadataReader.getInstance();
		}
		
		if(type.isSapDb()) {
			return DialectHelper.getInstance();
		}
		
		return DefaultDatabaseSupport.getInstance();
	}
}

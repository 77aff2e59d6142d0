package com.prisavik.sqledge.helper;

/**
 * Resolves SQL dialect for various JDBC providers.
 */
public class DialectResolver {
	/**
	 * One eagerly created shared instance.
	 */
	private static DialectResolver INSTANCE = new DialectResolver();
	/**
	 * Each non-zero flag is a single bit (1, 2, 4), so flags can be combined with | and tested
	 * with &.
	 */
	public static final int FLAG_NONE = 0;
	public static final int FLAG_FIRST = 1;
	public static final int FLAG_SECOND = 2;
	public static final int FLAG_FOURTH = 4;
	public static final int LIMIT_1000 = 1000;
	public static DialectResolver getInstance() {
		return INSTANCE;
	}

	/**
	 * Checks run in order. Names match case-insensitively, except DB2, which is a case-sensitive
	 * prefix match. A null product name matches none of the names and reaches the isSapDb check.
	 */
	public DialectHandler getDialect(SqlDialect ci) {
		String name = ci.getProductName();
		int platformVersion = ci.getMajorVersion();
		if ("Oracle".equalsIgnoreCase(name)) {
			return OracleMetadataQuery.getInstance();
		} else if ("PostgreSQL".equalsIgnoreCase(name)) {
			return PostgresCatalogHelper.getInstance();
		} else if ("SQL Anywhere".equalsIgnoreCase(name)) {
			return SqlAnywhereMetadata.getInstance();
		} else if ("Microsoft SQL Server".equalsIgnoreCase(name)) {
			return SqlServerProvider.getInstance();
		} else if ("MySQL".equalsIgnoreCase(name) && platformVersion >= 5) {
			return MySqlDdlProvider.getInstance();
		} else if ("Adaptive Server Enterprise".equalsIgnoreCase(name)) {
			return SqlServerObjectSource.getInstance();
		} else if (name != null && name.startsWith("DB2")) {
			return Db2MetadataProvider.getInstance();
		} else if (ci.isSapDb()) {
			return SchemaObjectLister.getInstance();
		} else {
			// anything else, including MySQL before version 5
			return SqlDialect2.getInstance();
		}
	}
}

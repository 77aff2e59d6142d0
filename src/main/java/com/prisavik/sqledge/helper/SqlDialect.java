/*
 * Classifies a database product by name and version into flags, once, in the constructor, and
 * answers dialect questions from those flags: whether schemas apply, which schemas hold system
 * objects and which schema is the default. copy rebuilds the same flags from the stored name and
 * versions.
 */
package com.prisavik.sqledge.helper;

import java.util.HashSet;

public class SqlDialect {
    private String productName;
    private int majorVersion;
    private int minorVersion;
    private boolean oracle;
    private boolean sqlServer9OrLater;
    private boolean postgres;
    private boolean db2;
    private boolean mysql;
    private boolean sqlServer;
    private boolean sqlAnywhere;
    private boolean adaptiveServer;
    private boolean sapDb;

    public SqlDialect(String name, int major, int minor) {
        productName = name;
        majorVersion = major;
        minorVersion = minor;

        // Products are matched by exact name ignoring case, except DB2, which matches any name
        // starting with "DB2" with case kept, so "DB2/NT" counts but "db2" does not. A null name
        // leaves every flag false.
        oracle = "Oracle".equalsIgnoreCase(name);
        // SQL Server counts here only from major version 9: version 8 sets sqlServer but not this
        // flag.
        sqlServer9OrLater = "Microsoft SQL Server".equalsIgnoreCase(name) && major >= 9;
        postgres = "PostgreSQL".equalsIgnoreCase(name);
        db2 = name != null && name.startsWith("DB2");
        mysql = "MySQL".equalsIgnoreCase(name);
        sqlServer = "Microsoft SQL Server".equalsIgnoreCase(name);
        sqlAnywhere = "SQL Anywhere".equalsIgnoreCase(name);
        adaptiveServer = "Adaptive Server Enterprise".equalsIgnoreCase(name);
        sapDb = "SAP DB".equalsIgnoreCase(name);
    }

    public String getProductName() {
        return productName;
    }

    public int getMajorVersion() {
        return majorVersion;
    }

    public int getMinorVersion() {
        return minorVersion;
    }

    public boolean isOracle() {
        return oracle;
    }

    /**
     * True for Oracle, SQL Server 9 or later, PostgreSQL, DB2 and SAP DB; MySQL, SQL Anywhere,
     * Adaptive Server and earlier SQL Server get false.
     */
    public boolean hasSchemaSupport() {
        if (oracle || sqlServer9OrLater || postgres || db2 || sapDb)
            return true;
        return false;
    }

    public boolean isSqlServer9OrLater() {
        return sqlServer9OrLater;
    }

    public boolean isPostgres() {
        return postgres;
    }

    public boolean isDb2() {
        return db2;
    }

    public boolean isMySql() {
        return mysql;
    }

    public SqlDialect copy() {
        return new SqlDialect(productName, majorVersion, minorVersion);
    }

    /**
     * Schema names treated as system-owned for Oracle, matched after upper-casing the schema and
     * held in a set for constant-time lookup.
     */
    private static String[] SYSTEM_SCHEMA_NAMES = { "ADAMS", "BLAKE", "CLARK", "CTXSYS", "DBSNMP", "JONES",
            "MDSYS", "MTSSYS", "ORDPLUGINS", "ORDSYS", "OUTLN", "SCOTT", "SYS", "SYSTEM" };

    private static HashSet SYSTEM_SCHEMAS = new HashSet();
    static {
        for (int i = 0; i < SYSTEM_SCHEMA_NAMES.length; i++) {
            SYSTEM_SCHEMAS.add(SYSTEM_SCHEMA_NAMES[i]);
        }
    }

    /**
     * Only the first matching product branch applies. For Oracle, a schema containing "$", a
     * schema in the fixed set, or an object name containing "==" marks a system object, and a null
     * schema skips the schema tests. Other products check only the schema, ignoring case; a null
     * schema gives false, as does any product not listed. Example: SQL Server 9 with schema "SYS"
     * returns true, while version 8 returns false.
     */
    public boolean isSystemObject(String schemaName, String objectName) {
        if (oracle) {
            if (schemaName != null) {
                if (schemaName.indexOf("$") > -1)
                    return true;
                if (SYSTEM_SCHEMAS.contains(schemaName.toUpperCase()))
                    return true;
            }
            if (objectName != null && objectName.indexOf("==") >= 0)
                return true;
            return false;
        } else if (sqlServer9OrLater) {
            if ("sys".equalsIgnoreCase(schemaName) || "INFORMATION_SCHEMA".equalsIgnoreCase(schemaName))
                return true;
        } else if (db2) {
            if ("SQLJ".equalsIgnoreCase(schemaName) || "SYSCAT".equalsIgnoreCase(schemaName)
                    || "SYSCATV82".equalsIgnoreCase(schemaName) || "SYSIBM".equalsIgnoreCase(schemaName)
                    || "SYSFUN".equalsIgnoreCase(schemaName) || "SYSTOOLS".equalsIgnoreCase(schemaName)
                    || "SYSPROC".equalsIgnoreCase(schemaName) || "SYSSTAT".equalsIgnoreCase(schemaName))
                return true;
        } else if (postgres) {
            if ("pg_catalog".equalsIgnoreCase(schemaName) || "INFORMATION_SCHEMA".equalsIgnoreCase(schemaName))
                return true;
        } else if (sapDb) {
            if ("SYSINFO".equalsIgnoreCase(schemaName) || "DOMAIN".equalsIgnoreCase(schemaName)
                    || "OMS".equalsIgnoreCase(schemaName))
                return true;
        }
        return false;
    }

    public String getDefaultSchema() {
        if (sqlServer9OrLater)
            return "dbo";
        if (postgres)
            return "public";
        return "";
    }

    public boolean isSqlServer() {
        return sqlServer;
    }

    public boolean isSqlAnywhere() {
        return sqlAnywhere;
    }

    public boolean isAdaptiveServer() {
        return adaptiveServer;
    }

    public boolean isSapDb() {
        return sapDb;
    }

    /** True where getDefaultSchema names a schema: SQL Server 9+ and PostgreSQL. */
    public boolean usesDefaultSchema() {
        return getDefaultSchema().length() > 0;
    }

    /** DB2 and SAP DB scripts go through SqlParser4, whose grammar knows their procedure bodies. */
    public boolean usesOwnParser() {
        return db2 || sapDb;
    }

    /** None of the products told apart here takes a script as one statement. */
    public boolean treatsScriptAsOneStatement() {
        return false;
    }
}

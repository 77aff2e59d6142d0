/*
 * Describes a database product by name and version and derives fixed flags from them at
 * construction, which callers use for schema support, the default schema and hiding system
 * objects. Product names are compared ignoring case, except DB2, which matches any name starting
 * with "DB2" exactly as written. copy builds a new instance from the same three values.
 */
package com.prisavik.sqledge.helper;

import java.util.HashSet;

public class DatabaseType2 {

    private String productName;
    
    private int versionMajor;
    
    private int versionMinor;
    
    private boolean oracle;
    
    private boolean sqlServer2005OrLater;
    
    private boolean postgres;
    
    private boolean db2;
    
    private boolean mySql;
    
    private boolean microsoftSqlServer;
    
    private boolean sqlAnywhere;
    
    private boolean adaptiveServer;
    
    private boolean sapDb;
    
    public DatabaseType2(String productName, int versionMajor, int versionMinor) {
        this.productName = productName;
        this.versionMajor = versionMajor;
        this.versionMinor = versionMinor;
        
        oracle = "Oracle".equalsIgnoreCase(productName);
        // Needs both the product name and a major version of at least 9: major 9 gives true and
        // major 8 false, while microsoftSqlServer below is true for both.
        sqlServer2005OrLater = "Microsoft SQL Server".equalsIgnoreCase(productName) && versionMajor >= 9;
        postgres = "PostgreSQL".equalsIgnoreCase(productName);
        // The null check is needed because startsWith is called on the name; the equalsIgnoreCase
        // calls accept null.
        db2 = productName != null && productName.startsWith("DB2");
        mySql = "MySQL".equalsIgnoreCase(productName);
        microsoftSqlServer  = "Microsoft SQL Server".equalsIgnoreCase(productName);
        sqlAnywhere = "SQL Anywhere".equalsIgnoreCase(productName);
        adaptiveServer = "Adaptive Server Enterprise".equalsIgnoreCase(productName);
        sapDb = "SAP DB".equalsIgnoreCase(productName);
    }

    public String getProductName() {
        return productName;
    }

    public int getMajorVersion() {
        return versionMajor;
    }

    public int getMinorVersion() {
        return versionMinor;
    }
    
    public boolean isOracle() {
        return oracle;
    }

    /**
     * MySQL, SQL Server below major version 9 and any unrecognized product report false.
     */
    public boolean usesSchemas() {
        return oracle || sqlServer2005OrLater || postgres || db2 || sapDb;
    }

    public boolean isSqlServer2005OrLater() {
        return sqlServer2005OrLater;
    }

    public boolean isPostgres() {
        return postgres;
    }

    public boolean isDb2() {
        return db2;
    }

    public boolean isMySql() {
        return mySql;
    }

    public DatabaseType2 copy() {
        return new DatabaseType2(productName, versionMajor, versionMinor); 
    }
    
    /**
     * Oracle owners hidden from object lists; compared after upper-casing the owner.
     */
    private static String[] SYSTEM_USERS = {
        "ADAMS", "BLAKE", "CLARK", "CTXSYS", "DBSNMP", "JONES", "MDSYS", "MTSSYS", "ORDPLUGINS", 
        "ORDSYS", "OUTLN", "SCOTT", "SYS", "SYSTEM"
    };
    
    private static HashSet SYSTEM_USER_SET = new HashSet();
    static {
        for (int i = 0; i < SYSTEM_USERS.length; i++)
            SYSTEM_USER_SET.add(SYSTEM_USERS[i]);
    }

    /**
     * Oracle is decided entirely in its own branch; for other products each set flag's schema list
     * is checked in turn, and anything else is not a system object. On Oracle, owner "scott"
     * returns true, as does any owner containing "$" or any name containing "==".
     */
    public boolean isSystemObject(String owner, String name) {
        if (oracle) {
            // exclude objects whose owner contains '$'
            if (owner != null) {
                if (owner.indexOf("$") > -1)
                    return true;
                
                // exclude objects created for sample or system usage
                if (SYSTEM_USER_SET.contains(owner.toUpperCase()))
                    return true;
            }

            // exclude objects whose name contains "=="
            if (name != null && name.indexOf("==") >= 0)
                return true;
            
            return false;
        }
        if (sqlServer2005OrLater) {
            // exclude all objects in 'sys' and 'INFORMATION_SCHEMA' schemas
            if ("sys".equalsIgnoreCase(owner) || "INFORMATION_SCHEMA".equalsIgnoreCase(owner))
                return true;
        }
        if (db2) {
            // exclude system objects in SQLJ, SYSCAT, SYSCATV82, SYSIBM, SYSFUN, SYSTOOLS, SYSPROC, SYSSTAT schemas
            if ("SQLJ".equalsIgnoreCase(owner) ||
                "SYSCAT".equalsIgnoreCase(owner) ||
                "SYSCATV82".equalsIgnoreCase(owner) ||
                "SYSIBM".equalsIgnoreCase(owner) ||
                "SYSFUN".equalsIgnoreCase(owner) ||
                "SYSTOOLS".equalsIgnoreCase(owner) ||
                "SYSPROC".equalsIgnoreCase(owner) ||
                "SYSSTAT".equalsIgnoreCase(owner))
                return true;
        }
        if (postgres) {
            // exclude system objects in "pg_catalog", "INFORMATION_SCHEMA" schemas
            if ("pg_catalog".equalsIgnoreCase(owner) ||
                    "INFORMATION_SCHEMA".equalsIgnoreCase(owner))
                return true;
        }
        if (sapDb) {
            if ("SYSINFO".equalsIgnoreCase(owner) ||
                    "DOMAIN".equalsIgnoreCase(owner) ||
                    "OMS".equalsIgnoreCase(owner))
                return true;
        }
        return false;
    }

    /**
     * Empty string for every product other than SQL Server 2005 or later and PostgreSQL.
     */
    public String getDefaultSchema() {
        if (sqlServer2005OrLater)
            return "dbo";
        if (postgres)
            return "public";
        return "";
    }

    public boolean isMicrosoftSqlServer() {
        return microsoftSqlServer;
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
}

/*
 * Holds the fallback word lists as interface constants, so any class that implements the interface
 * can name KEYWORDS and the other arrays without qualifying them. The lists overlap, so one word
 * may sit in several of them: INSERT, LEFT, RIGHT and SPACE are both keywords and functions, BIT
 * and CHARACTER are both keywords and type names, and CHAR is both a function and a type name.
 */
package com.prisavik.sqledge.helper;

/**
 * Default word lists, used while no connection has supplied its own: the SQL-92 reserved words,
 * the aggregate functions, the JDBC escape functions and the common type names.
 */
public interface FilterDefaults {

    /**
     * Upper case and in alphabetical order. Names joined by an underscore, such as TIMEZONE_HOUR,
     * are single entries.
     */
    public static final String[] KEYWORDS = { "ABSOLUTE", "ACTION", "ADD", "ALL", "ALLOCATE",
            "ALTER", "AND", "ANY", "ARE", "AS", "ASC", "ASSERTION", "AT", "AUTHORIZATION", "BEGIN",
            "BETWEEN", "BIT", "BOTH", "BY", "CASCADE", "CASCADED", "CASE", "CAST", "CATALOG",
            "CHARACTER", "CHECK", "CLOSE", "COLLATE", "COLLATION", "COLUMN", "COMMIT", "CONNECT",
            "CONNECTION", "CONSTRAINT", "CONSTRAINTS", "CONTINUE", "CONVERT", "CORRESPONDING",
            "CREATE", "CROSS", "CURRENT", "CURSOR", "DEALLOCATE", "DECLARE", "DEFAULT", "DEFERRABLE",
            "DEFERRED", "DELETE", "DESC", "DESCRIBE", "DESCRIPTOR", "DIAGNOSTICS", "DISCONNECT",
            "DISTINCT", "DOMAIN", "DROP", "ELSE", "END", "ESCAPE", "EXCEPT", "EXCEPTION", "EXEC",
            "EXECUTE", "EXISTS", "EXTERNAL", "FALSE", "FETCH", "FIRST", "FOR", "FOREIGN", "FOUND",
            "FROM", "FULL", "GET", "GLOBAL", "GO", "GOTO", "GRANT", "GROUP", "HAVING", "IDENTITY",
            "IMMEDIATE", "IN", "INDICATOR", "INITIALLY", "INNER", "INPUT", "INSENSITIVE", "INSERT",
            "INTERSECT", "INTERVAL", "INTO", "IS", "ISOLATION", "JOIN", "KEY", "LANGUAGE", "LAST",
            "LEADING", "LEFT", "LEVEL", "LIKE", "LOCAL", "MATCH", "MODULE", "NAMES", "NATIONAL",
            "NATURAL", "NEXT", "NO", "NOT", "NULL", "OF", "ON", "ONLY", "OPEN", "OPTION", "OR",
            "ORDER", "OUTER", "OUTPUT", "OVERLAPS", "PAD", "PARTIAL", "PREPARE", "PRESERVE",
            "PRIMARY", "PRIOR", "PRIVILEGES", "PROCEDURE", "PUBLIC", "READ", "REFERENCES",
            "RELATIVE", "RESTRICT", "REVOKE", "RIGHT", "ROLLBACK", "ROWS", "SCHEMA", "SCROLL",
            "SECTION", "SELECT", "SESSION", "SET", "SIZE", "SOME", "SPACE", "SQL", "SQLCODE",
            "SQLERROR", "SQLSTATE", "TABLE", "TEMPORARY", "THEN", "TIMEZONE_HOUR",
            "TIMEZONE_MINUTE", "TO", "TRAILING", "TRANSACTION", "TRANSLATE", "TRANSLATION", "TRUE",
            "UNION", "UNIQUE", "UNKNOWN", "UPDATE", "USAGE", "USING", "VALUE", "VALUES", "VIEW",
            "WHEN", "WHENEVER", "WHERE", "WITH", "WORK", "WRITE", "ZONE" };

    /**
     * The five aggregates, kept apart from the scalar functions below.
     */
    public static final String[] BUILTIN_FUNCTIONS = { "AVG", "COUNT", "MAX", "MIN", "SUM" };

    /**
     * Ordered by group rather than by alphabet: numeric functions from ABS to TRUNCATE, string
     * functions from ASCII to UCASE, date and time functions from CURDATE to YEAR, then DATABASE,
     * IFNULL and USER, then the standard SQL functions and the CURRENT_ and _USER names.
     */
    public static final String[] DEFAULT_FUNCTIONS = { "ABS", "ACOS", "ASIN", "ATAN", "ATAN2",
            "CEILING", "COS", "COT", "DEGREES", "EXP", "FLOOR", "LOG", "LOG10", "MOD", "PI",
            "POWER", "RADIANS", "RAND", "ROUND", "SIGN", "SIN", "SQRT", "TAN", "TRUNCATE", "ASCII",
            "CHAR", "CONCAT", "DIFFERENCE", "INSERT", "LCASE", "LEFT", "LENGTH", "LOCATE", "LTRIM",
            "REPEAT", "REPLACE", "RIGHT", "RTRIM", "SOUNDEX", "SPACE", "SUBSTRING", "UCASE",
            "CURDATE", "CURTIME", "DAYNAME", "DAYOFMONTH", "DAYOFWEEK", "DAYOFYEAR", "HOUR",
            "MINUTE", "MONTH", "MONTHNAME", "NOW", "QUARTER", "SECOND", "TIMESTAMPADD",
            "TIMESTAMPDIFF", "WEEK", "YEAR", "DATABASE", "IFNULL", "USER", "COALESCE", "NULLIF",
            "UPPER", "LOWER", "TRIM", "POSITION", "EXTRACT", "CURRENT_DATE", "CURRENT_TIME",
            "CURRENT_TIMESTAMP", "CURRENT_USER", "SESSION_USER", "SYSTEM_USER" };

    /**
     * These are type names, whatever the field name says. The order is mostly but not fully
     * alphabetical, since DECIMAL comes before DEC.
     */
    public static final String[] DEFAULT_LITERALS = { "BIGINT", "BINARY", "BIT", "BLOB", "BOOLEAN",
            "CHAR", "CHARACTER", "CLOB", "DATE", "DECIMAL", "DEC", "DOUBLE", "FLOAT", "INT",
            "INTEGER", "LONGVARBINARY", "LONGVARCHAR", "NCHAR", "NUMERIC", "NVARCHAR", "REAL",
            "SMALLINT", "TIME", "TIMESTAMP", "TINYINT", "VARBINARY", "VARCHAR" };
}

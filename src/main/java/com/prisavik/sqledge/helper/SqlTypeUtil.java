/*
 * Static helpers that normalise JDBC type codes reported by a driver, classify them as string,
 * large-object or long types, and read character columns from a ResultSet with an optional length
 * cap. mapSqlType first turns CLOB and BLOB reported as OTHER into proper LOB codes, then applies
 * per-dialect corrections, and the predicates classify the resulting code.
 */
package com.prisavik.sqledge.helper;

import java.io.Reader;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.Types;

/**
 * Helpers for JDBC type codes and reading character columns
 */
public class SqlTypeUtil {
	
	public static final int MAX_STRING_LENGTH = 255;
	public static final int MAX_LONG_STRING_LENGTH = 4000;
	public static final int MAX_TEXT_LENGTH = 1000;
	
	/**
	 * For example, a MySQL column with code DATE and type name "year" comes back as SMALLINT. With
	 * a null dialect, only the OTHER-to-LOB rule applies.
	 */
	public static int mapSqlType(int sqlType, String typeName, SqlDialect dialect) {
		if (sqlType == Types.OTHER) {
			if ("CLOB".equalsIgnoreCase(typeName) ||
					"NCLOB".equalsIgnoreCase(typeName)) {
				return Types.CLOB;
			} else if ("BLOB".equalsIgnoreCase(typeName)) {
				return Types.BLOB;
			}
		}
		
		if (dialect == null) {
			return sqlType;
		}

		if (dialect.isMySql()) {
			if (sqlType == Types.DATE && "year".equalsIgnoreCase(typeName)) {
				return Types.SMALLINT;
			} else if ("bit".equalsIgnoreCase(typeName)) {
				return Types.BIT;
			} else if ("BIT".equals(typeName)) {
				return Types.BOOLEAN;
			}
		} else if (dialect.isPostgres()) {
			if ("bit".equals(typeName) || "varbit".equals(typeName)) {
				return Types.BIT;
			} else if ("bool".equalsIgnoreCase(typeName)) {
				return Types.BOOLEAN;
			} else if ("text".equalsIgnoreCase(typeName)) {
				return Types.LONGVARCHAR;
			} else if ("interval".equalsIgnoreCase(typeName)) {
				return Types.STRUCT;
			}
		} else if (dialect.isSqlAnywhere() || dialect.isAdaptiveServer()) {
			// For SQL Anywhere and Adaptive Server, every BIT code becomes BOOLEAN whatever the
			// type name is.
			if (sqlType == Types.BIT) {
				return Types.BOOLEAN;				
			}
		}
		
		return sqlType;
	}
	
	public static boolean isLobType(int sqlType) {
		return sqlType == Types.CLOB || sqlType == Types.BLOB;
	}
	
	public static boolean isStringType(int sqlType) {
		switch(sqlType) {
			case Types.CHAR :
			case Types.VARCHAR :
			case Types.LONGVARCHAR :
			case Types.CLOB :
				return true;
		}
		return false;
	}
	
	public static boolean isClobType(int sqlType) {
		switch(sqlType) {
			case Types.LONGVARCHAR :
			case Types.CLOB :
				return true;
		}
		return false;
	}
	
	public static boolean isLongType(int sqlType) {
		switch(sqlType) {
			case Types.LONGVARCHAR :
			case Types.CLOB :
			case Types.LONGVARBINARY :
				return true;
		}
		return false;		
	}
	
	/**
	 * A maxChars of zero or less means no limit. For a CLOB with a positive limit, the text comes
	 * straight from getSubString starting at position 1. A null CLOB or a null stream yields an
	 * empty string.
	 */
	public static String readStringColumn(ResultSet rs, int col, int type, int maxChars) throws Exception {
		Reader in = null;
		try {
			if (type == Types.CLOB) {
				Clob clob = rs.getClob(col); 
				if (clob == null) {
					return "";
				} else if (maxChars > 0) {
					return clob.getSubString(1, maxChars);
				}
				in = clob.getCharacterStream();
			} else {
				in = rs.getCharacterStream(col);
			}
			if (in == null) {
				return "";
			}
			StringBuffer sb = new StringBuffer(1024);
			char[] tmp = new char[1024];
			int charsRead;
			// Reads in 1024-char blocks and stops once the cap is reached. With maxChars 1500, two
			// reads may gather up to 2048 chars, which are then trimmed to 1500 below.
			while ((charsRead = in.read(tmp, 0, tmp.length)) != -1) {
				sb.append(tmp, 0, charsRead);
				if (maxChars > 0 && sb.length() >= maxChars) {
					break;
				}
			}
			if (maxChars > 0 && sb.length() > maxChars) {
				return sb.substring(0, maxChars);
			}
			return sb.toString();
		} finally {
			if (in != null) {
				// Failures on close are swallowed so they never replace the returned value or an
				// exception from the read.
				try {
					in.close();
				} catch (Exception e) {}
			}
		}
	}

	/**
	 * Cuts the text to its first 255 characters. Null and shorter strings pass through unchanged.
	 */
	public static String truncateToMax(String text) {
		if (text != null && text.length() > MAX_STRING_LENGTH) {
			return text.substring(0, MAX_STRING_LENGTH);
		}
		return text;
	}
}

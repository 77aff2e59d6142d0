/*
 * Holds a fixed catalogue of supported database kinds, each pairing an integer type code with a
 * display name, a default port and a JDBC driver class name, and builds JDBC connection URLs from
 * those codes. The static list is filled once when the class loads. Each entry's list position
 * comes from its place in the list, not from its type code, so indexOfType and typeAt translate
 * between a code and that position (type 5 sits at position 3). Lookups scan the list in order and
 * fall back to -1, 1000 or an empty string when nothing matches.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseType {
	private int type;
	private String name;
	private String defaultPort;
	private String driverClass;
	
	/**
	 * Shared by every static method. Entry order is the display order and does not follow the type
	 * codes; each code appears once, so the first match in a scan is the only match.
	 */
	private static List types = new ArrayList();
	static {
		types.add(new DatabaseType(0,
				"Oracle (thin driver)", "1521", "oracle.jdbc.driver.OracleDriver"));
		types.add(new DatabaseType(3,
				"Oracle (oci driver)", "1521", "oracle.jdbc.driver.OracleDriver"));
		types.add(new DatabaseType(1,
				"Microsoft SQL Server 2000", "1433", "com.microsoft.jdbc.sqlserver.SQLServerDriver"));
		types.add(new DatabaseType(5,
				"Microsoft SQL Server 2005", "1433", "com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		types.add(new DatabaseType(2,
				"MySQL", "3306", "org.gjt.mm.mysql.Driver"));
		types.add(new DatabaseType(4,
				"PostgreSQL", "5432", "org.postgresql.Driver"));
		types.add(new DatabaseType(9,
				"Sybase SQL Anywhere (jConnect 5.x)", "2638", "com.sybase.jdbc2.jdbc.SybDriver"));
		types.add(new DatabaseType(6,
				"Sybase SQL Anywhere (jConnect 6.x)", "2638", "com.sybase.jdbc3.jdbc.SybDriver"));
		types.add(new DatabaseType(7,
				"Sybase Adaptive Server Enterprise (jConnect 6.x)", "5000", "com.sybase.jdbc3.jdbc.SybDriver"));
		types.add(new DatabaseType(8,
				"DB2 (universal type 4 driver)", "50000", "com.ibm.db2.jcc.DB2Driver"));
		types.add(new DatabaseType(10,
				"MaxDB", "7210", "com.sap.dbtech.jdbc.DriverSapDB"));
		// Catch-all entry with an empty port and driver, so driverClassOf and defaultPortOf return
		// an empty string for it, just as they do for an unknown code.
		types.add(new DatabaseType(1000,
				"Other", "", ""));
	}
	
	public DatabaseType(int type, String name, String defaultPort, String driverClass) {
		this.type = type;
		this.name = name;
		this.defaultPort = defaultPort;
		this.driverClass = driverClass;
	}
	
	public int getType() {
		return type;
	}
	
	public String getName() {
		return name;
	}
	
	public String getDefaultPort() {
		return this.defaultPort;
	}

	public String getDriverClass() {
		return this.driverClass;
	}

	/**
	 * データベースの設定リストを取得する。
	 */
	public static List getAll() {
		// Returns the shared list itself, so any change a caller makes to it alters every later
		// lookup.
		return types;
	}
	
	/**
	 * 指定したタイプと同じタイプのリスト上の位置を取得する。見つからない場合は -1。
	 */
	public static int indexOfType(int type) {
		// Returns the first position whose code matches; for example type 2 (MySQL) is found at
		// position 4.
		for (int i = 0; i < DatabaseType.types.size(); ++i) {
			DatabaseType dbType = ((DatabaseType)DatabaseType.types.get(i));
			if (dbType.getType() == type) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * 指定したリスト上の位置にあるデータベースタイプを取得する。範囲外の場合は 1000 (Other)。
	 */
	public static int typeAt(int index) {
		// Any position outside the list, including -1 from indexOfType, maps to the Other code
		// 1000.
		if ((index >= 0) && (index < DatabaseType.types.size()))
			return ((DatabaseType)DatabaseType.types.get(index)).getType();
		return 1000;
	}
	
	
	/**
	 * 指定したデータベースのタイプに応じたドライバクラス名を取得する。
	 */
	public static String driverClassOf(int type) {
		for (int i = 0; i < DatabaseType.types.size(); i++) {
			DatabaseType dbType = (DatabaseType) DatabaseType.types.get(i);
			if (dbType.getType() == type) {
				return dbType.getDriverClass();
			}
		}
		return "";
	}

	/**
	 * 指定したデータベースのタイプに応じたデフォルトポート番号を取得する。
	 */
	public static String defaultPortOf(int type) {
		for (int i = 0; i < DatabaseType.types.size(); i++) {
			DatabaseType dbType = (DatabaseType) DatabaseType.types.get(i);
			if (dbType.getType() == type) {
				return dbType.getDefaultPort();
			}
		}
		return "";
	}	

	/**
	 * データベースのタイプに応じた JDBC 接続 URL を組み立てる。未対応のタイプは空文字列。
	 */
	public static String buildUrl(int dbType, String host, String port, String database) {
		String url = "";
		StringBuffer buf = new StringBuffer(100);
		if (dbType == 0) {
			buf.append("jdbc:oracle:thin:@").append(host);
			buf.append(":").append(port).append(":").append(database);
			url = buf.toString();
		} else if (dbType == 3) {
			// The OCI form uses only the host; the port and database arguments are ignored.
			buf.append("jdbc:oracle:oci8:@").append(host);
			url = buf.toString();
		} else if (dbType == 1) {
			buf.append("jdbc:microsoft:sqlserver://").append(host);
			buf.append(":").append(port).append(";SelectMethod=cursor;DatabaseName=")
			.append(database);
			url = buf.toString();
		} else if (dbType == 5) {
			buf.append("jdbc:sqlserver://").append(host);
			buf.append(":").append(port).append(";SelectMethod=cursor;DatabaseName=")
			.append(database);
			url = buf.toString();
		} else if (dbType == 2) {
			buf.append("jdbc:mysql://").append(host);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		} else if (dbType == 4) {
			buf.append("jdbc:postgresql://").append(host);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		} else if ((dbType == 9)
				|| (dbType == 6)
				|| (dbType == 7)) {
			// The three Sybase codes share one URL format.
			buf.append("jdbc:sybase:Tds:").append(host);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		} else if (dbType == 8) {
			buf.append("jdbc:db2://").append(host);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		} else if (dbType == 10) {
			buf.append("jdbc:sapdb://").append(host);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		return url;
	}
}

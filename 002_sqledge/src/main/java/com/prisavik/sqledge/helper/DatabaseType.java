/*
 * Keeps a fixed, ordered list of driver entries, each with a type id, display name, default port
 * and driver class, plus static lookups over that list and a URL builder keyed by type id. List
 * order is independent of the ids, so indexOfType and getTypeIdAt convert between a list position
 * and an id. Lookups by id scan the list from the start and fall back to -1, 1000 or an empty
 * string when nothing matches.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * JDBC driver information per database type
 */
public class DatabaseType
{
	private int typeId;
	private String name;
	private String defaultPort;
	private String driverClass;

	/**
	 * One shared list, filled once in the static block; getTypes returns this same list, so any
	 * change made through it affects every lookup.
	 */
	private static List types;
	static
	{
		// The order of these adds defines the indices used by indexOfType and getTypeIdAt, and ids
		// do not follow it: id 3 sits at index 1 and id 1 at index 2.
		types = new ArrayList();
		types.add(new DatabaseType(0, "Oracle (thin driver)", "1521", "oracle.jdbc.driver.OracleDriver"));
		types.add(new DatabaseType(3, "Oracle (oci driver)", "1521", "oracle.jdbc.driver.OracleDriver"));
		types.add(new DatabaseType(1, "Microsoft SQL Server 2000", "1433", "com.microsoft.jdbc.sqlserver.SQLServerDriver"));
		types.add(new DatabaseType(5, "Microsoft SQL Server 2005", "1433", "com.microsoft.sqlserver.jdbc.SQLServerDriver"));
		types.add(new DatabaseType(2, "MySQL", "3306", "org.gjt.mm.mysql.Driver"));
 		types.add(new DatabaseType(4, "PostgreSQL", "5432", "org.postgresql.Driver"));
 		types.add(new DatabaseType(9, "Sybase SQL Anywhere (jConnect 5.x)", "2638", "com.sybase.jdbc2.jdbc.SybDriver"));
  		types.add(new DatabaseType(6, "Sybase SQL Anywhere (jConnect 6.x)", "2638", "com.sybase.jdbc3.jdbc.SybDriver"));
		types.add(new DatabaseType(7, "Sybase Adaptive Server Enterprise (jConnect 6.x)", "5000", "com.sybase.jdbc3.jdbc.SybDriver"));
		types.add(new DatabaseType(8, "DB2 (universal type 4 driver)", "50000", "com.ibm.db2.jcc.DB2Driver"));
		types.add(new DatabaseType(10, "MaxDB", "7210", "com.sap.dbtech.jdbc.DriverSapDB"));
		// Id 1000 has an empty port and driver class, the same values the lookups below return for
		// an unknown id.
		types.add(new DatabaseType(1000, "Other", "", ""));
	}
	
	public DatabaseType(int typeId, String name, String defaultPort, String driverClass)
	{
		this.typeId = typeId;
		this.name = name;
		this.defaultPort = defaultPort;
		this.driverClass = driverClass;
	}

	public int getTypeId()
	{
		return typeId;
	}

	public String getName()
	{
		return name;
	}
	
	public String getDefaultPort()
	{
		return defaultPort;
	}
	
	public String getDriverClass()
	{
		return driverClass;
	}
	
	
	public static List getTypes()
	{
		return types;
	}

	/**
	 * Returns the list position of the first entry with this id, or -1 if there is none; for
	 * example, id 5 gives 3.
	 */
	public static int indexOfType(int id)
	{
		for (int i = 0; i < types.size(); i++)
		{
			DatabaseType type = (DatabaseType) types.get(i);
			if (type.getTypeId() == id)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Inverse of indexOfType; any index outside the list yields 1000, the id of the last entry.
	 */
	public static int getTypeIdAt(int idx)
	{
		if (idx >= 0 && idx < types.size())
		{
			DatabaseType type = (DatabaseType) types.get(idx);
			return type.getTypeId();
		}
		else
		{
			return 1000;
		}
	}
	
	/**
	 * An unknown id returns an empty string rather than null, just like id 1000's own driver
	 * class.
	 */
	public static String getDriverClassFor(int dbType)
	{
		for (int i = 0; i < types.size(); i++)
		{
			DatabaseType type = (DatabaseType) types.get(i);
			if (type.getTypeId() == dbType)
			{
				return type.getDriverClass();
			}
		}
		
		return "";
	}
	
	public static String getDefaultPortFor(int dbType)
	{
		for (int i = 0; i < types.size(); i++)
		{
			DatabaseType type = (DatabaseType) types.get(i);
			if (type.getTypeId() == dbType)
			{
				return type.getDefaultPort();
			}
		}
		
		return "";
	}

	/**
	 * build url for database 
	 */
	public static String buildUrl(int dbType, String server, String port, String database)
	{
		String url = "";
		StringBuffer buf = new StringBuffer(100);
		if (dbType == 0)
		{
			// SID
			buf.append("jdbc:oracle:thin:@").append(server);
			// Type 0 puts a colon, not a slash, before the database:
			// "jdbc:oracle:thin:@db1:1521:main".
			buf.append(":").append(port).append(":").append(database);
			url = buf.toString();
		}
		else if (dbType == 3)
		{
			// OCI only uses the server
			buf.append("jdbc:oracle:oci8:@").append(server);
			url = buf.toString();
		}
		else if (dbType == 1)
		{
			buf.append("jdbc:microsoft:sqlserver://").append(server);
			buf.append(":").append(port).append(";SelectMethod=cursor;DatabaseName=").append(database);
			url = buf.toString();
		}
		else if (dbType == 5)
		{
			buf.append("jdbc:sqlserver://").append(server);
			buf.append(":").append(port).append(";SelectMethod=cursor;DatabaseName=").append(database);
			url = buf.toString();
		}
		else if (dbType == 2)
		{
			buf.append("jdbc:mysql://").append(server);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		else if (dbType == 4)
		{
			buf.append("jdbc:postgresql://").append(server);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		else if (dbType == 9 || dbType == 6 || dbType == 7)
		{
			buf.append("jdbc:sybase:Tds:").append(server);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		else if (dbType == 8)
		{
			buf.append("jdbc:db2://").append(server);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		else if (dbType == 10)
		{
			buf.append("jdbc:sapdb://").append(server);
			buf.append(":").append(port).append("/").append(database);
			url = buf.toString();
		}
		
		// Ids with no branch, including 1000, get an empty string.
		return url;
	}
}

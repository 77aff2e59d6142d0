package com.prisavik.sqledge.helper;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

/**
 * The live PostgreSQL of the tests (pg.url, pg.user, pg.password; localhost defaults) as the
 * program holds it. Behind the licence gate: DatabaseConnection.openConnection verifies the
 * licence, connects, and wraps the connection with the server info read from its metadata; here
 * that info is put in the connection definition and the session is wrapped the same way.
 */
final class LivePostgres {

	static final String URL = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres");
	static final String USER = System.getProperty("pg.user", "postgres");
	static final String PASSWORD = System.getProperty("pg.password", "postgres");

	static Connection jdbc() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	static DatabaseConnection connection() throws Exception {
		DatabaseConnection pool = new DatabaseConnection(1, "pg", "org.postgresql.Driver", URL, USER, PASSWORD, 0);
		Connection con = jdbc();
		DatabaseMetaData md = con.getMetaData();
		Field f = DatabaseConnection.class.getDeclaredField("serverInfo");
		f.setAccessible(true);
		f.set(pool, new SqlDialect(md.getDatabaseProductName(), md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion()));
		con.close();
		return pool;
	}

	static DatabaseSession session(DatabaseConnection pool) throws Exception {
		return new DatabaseSession(pool, jdbc(), 1, pool.getServerInfo());
	}
}

package com.prisavik.sqledge.helper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;

/**
 * The live PostgreSQL of the tests (pg.url, pg.user, pg.password; localhost defaults) as the
 * program holds it. Behind the licence gate: DatabaseConnection.openConnection asks the JDBC
 * provider registry, which verifies the licence, for the driver; past it, the driver's connection
 * is wrapped with the server info read from its metadata. The connection here opens its sessions
 * that way.
 */
final class LivePostgres {

	static final String URL = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres");
	static final String USER = System.getProperty("pg.user", "postgres");
	static final String PASSWORD = System.getProperty("pg.password", "postgres");

	static Connection jdbc() throws Exception {
		return DriverManager.getConnection(URL, USER, PASSWORD);
	}

	static DatabaseConnection connection() {
		return new DatabaseConnection(1, "pg", "org.postgresql.Driver", URL, USER, PASSWORD, 0) {
			public DatabaseSession openConnection() throws Exception {
				Connection con = jdbc();
				DatabaseMetaData md = con.getMetaData();
				return new DatabaseSession(this, con, 1, new SqlDialect(md.getDatabaseProductName(),
						md.getDatabaseMajorVersion(), md.getDatabaseMinorVersion()));
			}
		};
	}

	/** A session of a new connection definition, as an editor holds it after "Open Connection". */
	static DatabaseSession session() throws Exception {
		return connection().openConnection();
	}
}

package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A script run on a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults) the way
 * the SQL editor's job runs it: split by the processor, each statement executed by QueryExecutor
 * into its own result.
 */
public class QueryExecutorTest {

	private Connection con;
	private DatabaseSession session;

	@Before
	public void open() throws Exception {
		String url = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres");
		String user = System.getProperty("pg.user", "postgres");
		String password = System.getProperty("pg.password", "postgres");
		con = DriverManager.getConnection(url, user, password);
		// wrapped as DatabaseConnection.openConnection wraps the connection its driver returns
		DatabaseMetaData md = con.getMetaData();
		SqlDialect info = new SqlDialect(md.getDatabaseProductName(), md.getDatabaseMajorVersion(),
				md.getDatabaseMinorVersion());
		DatabaseConnection pool = new DatabaseConnection(1, "pg", "org.postgresql.Driver", url, user, password, 0);
		session = new DatabaseSession(pool, con, 1, info);
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop table if exists sqledge_d6_item");
		con.close();
	}

	@Test
	public void runsScriptAndReadsRows() throws Exception {
		String script = "drop table if exists sqledge_d6_item;\n"
				+ "create table sqledge_d6_item (id integer, name varchar(20));\n"
				+ "insert into sqledge_d6_item values (1, 'one'), (2, 'two;2');\n"
				+ "select id, name from sqledge_d6_item order by id";
		List statements = SqlTextProcessor.getInstance().getStatements(script, session.getSettings());
		assertEquals(4, statements.size());
		DbContext result = null;
		for (int i = 0; i < statements.size(); i++) {
			result = new DbContext(((SqlStatement) statements.get(i)).getSql());
			IStatus status = new QueryExecutor().runStatement(new NullProgressMonitor(), session, result, true, true);
			assertEquals(IStatus.OK, status.getSeverity());
		}
		assertEquals(2, result.getRowCount());
		assertEquals("id", result.getColumnNames()[0]);
		assertEquals("2", result.getRow(1).getFormattedValue(0));
		assertEquals("two;2", result.getRow(1).getFormattedValue(1));
	}
}

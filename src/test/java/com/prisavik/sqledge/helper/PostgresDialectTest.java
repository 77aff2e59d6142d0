package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The PostgreSQL dialect on a live server (pg.url, pg.user, pg.password; localhost defaults): the
 * resolver picks it from the connection's product name, it lists a sequence made over plain JDBC,
 * and it turns EXPLAIN output into a plan tree.
 */
public class PostgresDialectTest {

	private static final String SCHEMA = "sqledge_d5";

	private Connection con;
	private DatabaseSession session;
	private DialectHandler dialect;

	@Before
	public void open() throws Exception {
		String url = System.getProperty("pg.url", "jdbc:postgresql://localhost:5432/postgres");
		String user = System.getProperty("pg.user", "postgres");
		String password = System.getProperty("pg.password", "postgres");
		con = DriverManager.getConnection(url, user, password);
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		st.execute("create table " + SCHEMA + ".item (id integer primary key)");
		st.execute("create sequence " + SCHEMA + ".item_seq");
		st.close();
		// wrapped as DatabaseConnection.openConnection wraps the connection its driver returns
		DatabaseMetaData md = con.getMetaData();
		SqlDialect info = new SqlDialect(md.getDatabaseProductName(), md.getDatabaseMajorVersion(),
				md.getDatabaseMinorVersion());
		DatabaseConnection pool = new DatabaseConnection(1, "pg", "org.postgresql.Driver", url, user, password, 0);
		session = new DatabaseSession(pool, con, 1, info);
		dialect = DialectResolver.getInstance().getDialect(info);
	}

	@After
	public void close() throws Exception {
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.close();
		con.close();
	}

	@Test
	public void resolvesPostgresAndListsSequences() throws Exception {
		assertTrue(dialect instanceof PostgresCatalogHelper);
		List sequences = dialect.listTables(session, Collections.singletonList(SCHEMA));
		assertEquals(1, sequences.size());
		SqlIdentifier sequence = (SqlIdentifier) sequences.get(0);
		assertEquals("item_seq", sequence.getName());
		assertEquals(SCHEMA + ".item_seq", sequence.getQualifiedName());
		assertEquals(1, sequence.getConnectionId());
	}

	@Test
	public void explainBecomesPlanTree() throws Exception {
		ExecutionPlan root = dialect.loadNode("select * from " + SCHEMA + ".item", session);
		// the root only holds the lines, so the plan view shows them in its place
		assertTrue(root.showsChildrenOnly());
		ExecutionPlan scan = (ExecutionPlan) root.getChildList().get(0);
		assertTrue(scan.getColumnText(0), scan.getColumnText(0).startsWith("Seq Scan on item"));
		assertTrue(scan.getColumnText(1), scan.getColumnText(1).indexOf("..") > 0);
		assertTrue(scan.getColumnText(2), Integer.parseInt(scan.getColumnText(2)) > 0);
	}
}

package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The PostgreSQL dialect on a live server (pg.url, pg.user, pg.password; localhost defaults): the
 * resolver picks it from the connection's product name, and it lists a sequence made over plain
 * JDBC. (Its EXPLAIN plan tree is checked where the SQL job asks for it, in SqlExecuteJobTest.)
 */
public class PostgresDialectTest {

	private static final String SCHEMA = "sqledge_d5";

	private Connection con;
	private DatabaseSession session;
	private DialectHandler dialect;

	@Before
	public void open() throws Exception {
		session = LivePostgres.session();
		con = session.getConnection();
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		st.execute("create sequence " + SCHEMA + ".item_seq");
		st.close();
		dialect = DialectResolver.getInstance().getDialect(session.getSettings());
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
}

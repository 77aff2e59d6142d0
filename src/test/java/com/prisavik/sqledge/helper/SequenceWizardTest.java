package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A sequence defined in the sequence wizard's model, created on a live PostgreSQL as the
 * properties page runs it on Finish.
 */
public class SequenceWizardTest {

	private static final String SCHEMA = "sqledge_r4s";

	private Connection con;

	@Before
	public void open() throws Exception {
		con = LivePostgres.jdbc();
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.createStatement().execute("create schema " + SCHEMA);
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.close();
	}

	@Test
	public void createsSequenceOnPostgres() throws Exception {
		// as DbTableView.createSequence builds the model for a sequence under schema SCHEMA
		SequenceDefinition model = new SequenceDefinition(LivePostgres.connection(), SCHEMA);
		// what SequenceNamePage and SequencePropertiesPage store
		model.setSchemaName("item_seq");
		model.setStart(new Long(100));
		model.setIncrement(new Long(5));
		model.setMaxValue(new Long(110));
		model.setCycle(true);
		String sql = model.buildCreateSql();
		assertEquals("CREATE SEQUENCE sqledge_r4s.item_seq \n MAXVALUE 110\n START 100\n INCREMENT 5\n CYCLE ", sql);

		DatabaseSession db = model.getOwner().openConnection();
		try {
			db.executeStatement(sql);
		} finally {
			db.close();
		}
		ResultSet rs = con.createStatement().executeQuery("select nextval('" + SCHEMA + ".item_seq'), nextval('"
				+ SCHEMA + ".item_seq'), nextval('" + SCHEMA + ".item_seq'), nextval('" + SCHEMA + ".item_seq')");
		rs.next();
		assertEquals(100, rs.getInt(1));
		assertEquals(105, rs.getInt(2));
		assertEquals(110, rs.getInt(3));
		// cycles back to the minimum, 1 for an ascending sequence
		assertEquals(1, rs.getInt(4));
	}
}

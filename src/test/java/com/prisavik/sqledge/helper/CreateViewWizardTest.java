package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A view defined in the create-view wizard's model (one base table, two of its columns),
 * created on a live PostgreSQL as the script page runs it on Finish.
 */
public class CreateViewWizardTest {

	private static final String SCHEMA = "sqledge_r4v";

	private Connection con;

	@Before
	public void open() throws Exception {
		con = LivePostgres.jdbc();
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		st.execute("create table " + SCHEMA + ".emp (id integer, name varchar(40), salary integer)");
		st.execute("insert into " + SCHEMA + ".emp values (1, 'Ann', 10)");
		st.close();
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.close();
	}

	@Test
	public void createsViewOnPostgres() throws Exception {
		DatabaseConnection conn = LivePostgres.connection();
		// as DbTableView.createView builds the model for a view under schema SCHEMA
		ViewSqlBuilder model = new ViewSqlBuilder(conn, SCHEMA);
		model.setName("emp_v");
		// the base table the objects page adds from the tree
		model.getTables().add(new DbObject(1, "postgres", SCHEMA, "emp", null, 1, conn.getServerInfo()));
		// the columns the column page adds, as "table.column"
		model.getColumns().add("emp.id");
		model.getColumns().add("emp.name");
		String sql = model.buildSql();
		assertEquals("CREATE VIEW sqledge_r4v.emp_v AS\n  SELECT  A.id,\n          A.name\n    FROM  sqledge_r4v.emp A", sql);

		DatabaseSession db = conn.openConnection();
		try {
			db.executeStatement(sql);
		} finally {
			db.close();
		}
		ResultSet rs = con.createStatement().executeQuery("select * from " + SCHEMA + ".emp_v");
		assertEquals(2, rs.getMetaData().getColumnCount());
		assertTrue(rs.next());
		assertEquals("Ann", rs.getString("name"));
	}
}

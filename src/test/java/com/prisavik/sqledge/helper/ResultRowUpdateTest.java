package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults): the result view
 * finds the table behind a query result, a cell edited in the result is written back to that row
 * by its primary key, and a record entered in the insert dialog is inserted and added to the result.
 * The table stands in a schema of its own, off the search path, so each statement must name it.
 */
public class ResultRowUpdateTest {

	private static final String SCHEMA = "sqledge_r2";
	private static final String TABLE = SCHEMA + ".item";

	private Connection con;

	@Before
	public void open() throws Exception {
		con = LivePostgres.jdbc();
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.createStatement().execute("create schema " + SCHEMA);
		con.createStatement().execute("create table " + TABLE + " (id integer primary key, name varchar(20))");
		con.createStatement().execute("insert into " + TABLE + " values (1, 'one'), (2, 'two')");
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.close();
	}

	@Test
	public void editedCellIsUpdatedByKey() throws Exception {
		DatabaseConnection conn = LivePostgres.connection();
		DatabaseSession session = conn.openConnection();
		String sql = "select id, name from " + TABLE + " order by id";
		DbContext result = new DbContext(sql);
		IStatus status = new QueryExecutor().runStatement(new NullProgressMonitor(), session, result, true, true);
		assertEquals(IStatus.OK, status.getSeverity());

		DbObject table = tableOf(sql, conn);
		assertTrue(result.hasKeyColumns(table));

		assertTrue(result.updateValue(session, table, result.getRow(1), 1, "zwei"));
		assertEquals("zwei", result.getRow(1).getFormattedValue(1));
		session.close();
		ResultSet rs = con.createStatement().executeQuery("select id, name from " + TABLE + " order by id");
		rs.next();
		assertEquals("one", rs.getString(2));
		rs.next();
		assertEquals("zwei", rs.getString(2));
	}

	@Test
	public void recordEnteredInDialogIsInserted() throws Exception {
		ConfigurationArea.get();
		DatabaseConnection conn = LivePostgres.connection();
		List sessions = new ArrayList();
		sessions.add(conn.openConnection());
		String sql = "select id, name from " + TABLE;
		DbContext result = new DbContext(sql);
		new QueryExecutor().runStatement(new NullProgressMonitor(), (DatabaseSession) sessions.get(0), result, true, true);
		result.setTable(tableOf(sql, conn));

		// what the insert dialog does: one value a column, then OK
		InsertCommand command = new InsertCommand(sessions, result);
		command.getRows()[0].setValue("3");
		command.getRows()[1].setValue("three");
		command.insert();
		assertTrue(command.isInserted());
		assertEquals(3, result.getRowCount());
		assertEquals("three", result.getRow(2).getFormattedValue(1));
		ResultSet rs = con.createStatement().executeQuery("select name from " + TABLE + " where id = 3");
		assertTrue(rs.next());
		assertEquals("three", rs.getString(1));
		((DatabaseSession) sessions.get(0)).close();
	}

	/** The table behind a query result, found as QueryResultView.isResultSetEditable finds it. */
	private static DbObject tableOf(String sql, DatabaseConnection conn) throws Exception {
		String[] names = SqlTextProcessor.getInstance().extractTableInfo(sql, conn, false);
		assertEquals(SCHEMA, names[0]);
		return conn.getObject(names[0], names[1]);
	}
}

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
 * J10 on a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults): the result view
 * finds the table behind a query result, a cell edited in the result is written back to that row
 * by its primary key, and a record entered in the insert dialog is inserted and added to the result.
 */
public class ResultRowUpdateTest {

	private static final String TABLE = "sqledge_r2_item";

	private Connection con;

	@Before
	public void open() throws Exception {
		con = LivePostgres.jdbc();
		con.createStatement().execute("drop table if exists " + TABLE);
		con.createStatement().execute("create table " + TABLE + " (id integer primary key, name varchar(20))");
		con.createStatement().execute("insert into " + TABLE + " values (1, 'one'), (2, 'two')");
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop table if exists " + TABLE);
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

		// as QueryResultView.isResultSetEditable finds the table
		String[] names = SqlTextProcessor.getInstance().extractTableInfo(sql, conn, false);
		assertTrue(names[1], TABLE.equalsIgnoreCase(names[1]));
		DbObject table = conn.findObjectByName(names[1]);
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
		DbContext result = new DbContext("select id, name from " + TABLE);
		new QueryExecutor().runStatement(new NullProgressMonitor(), (DatabaseSession) sessions.get(0), result, true, true);
		result.setTable(conn.findObjectByName(TABLE));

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
}

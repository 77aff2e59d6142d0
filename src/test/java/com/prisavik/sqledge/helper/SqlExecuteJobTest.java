package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.prisavik.sqledge.dataview.SQLEditor;

/**
 * On a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults): the SQL
 * editor's job runs a script on the editor's session; each statement keeps its result, which the
 * result view shows, and the message view's model reports every statement. For the plan view the
 * job explains the statement instead.
 */
public class SqlExecuteJobTest {

	private Connection con;
	private DatabaseSession session;

	@Before
	public void open() throws Exception {
		ConfigurationArea.get();
		session = LivePostgres.session();
		con = session.getConnection();
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop table if exists sqledge_r2_job");
		con.close();
	}

	@Test
	public void scriptResultsReachResultAndMessageModels() throws Exception {
		String script = "drop table if exists sqledge_r2_job;\n"
				+ "create table sqledge_r2_job (id integer, name varchar(20));\n"
				+ "insert into sqledge_r2_job values (1, 'one'), (2, 'two');\n"
				+ "select id, name from sqledge_r2_job order by id";
		List statements = SqlTextProcessor.getInstance().getStatements(script, session.getSettings());
		// the editor's open sessions: the one the editor connected with (behind the licence gate)
		List sessions = new ArrayList();
		sessions.add(session);
		SqlExecuteJob job = new SqlExecuteJob("SQL Job", newEditor());
		job.setConnection(1, sessions);
		job.setStatements(statements);
		IStatus status = job.run(new NullProgressMonitor());
		assertEquals(IStatus.OK, status.getCode());

		DbContext rows = ((SqlStatement) statements.get(3)).getResult();
		assertEquals(2, rows.getRowArray().length);
		assertEquals("name", rows.getColumnNames()[1]);
		assertEquals("two", rows.getRow(1).getFormattedValue(1));
		assertEquals(2, ((SqlStatement) statements.get(2)).getResult().getUpdateCount());

		DbContext messages = SqlStatement.toQueryResult(statements);
		assertEquals(4, messages.getRowCount());
		assertEquals(Boolean.TRUE, messages.getRow(3).getValue(0));
		assertEquals("2 rows fetched.", messages.getRow(3).getValue(5));
		assertEquals("2 rows affected.", messages.getRow(2).getValue(5));
	}

	/** In the plan perspective the job explains the last statement instead of running it. */
	@Test
	public void planOfLastStatementIsRetrieved() throws Exception {
		List statements = SqlTextProcessor.getInstance().getStatements(
				"select 1;\nselect * from pg_class where relname = 'x'", session.getSettings());
		List sessions = new ArrayList();
		sessions.add(session);
		SqlExecuteJob job = new SqlExecuteJob("SQL Job", newEditor());
		job.setConnection(1, sessions);
		job.setStatements(statements);
		job.setExecuteStatements(false);
		assertEquals(IStatus.OK, job.run(new NullProgressMonitor()).getCode());
		assertNull(((SqlStatement) statements.get(0)).getContext());
		ExecutionPlan root = ((SqlStatement) statements.get(1)).getContext();
		// the root only holds the lines of EXPLAIN, so the plan view shows them in its place
		assertTrue(root.showsChildrenOnly());
		ExecutionPlan scan = (ExecutionPlan) root.getChildList().get(0);
		assertTrue(scan.getColumnText(0), scan.getColumnText(0).indexOf("pg_class") > 0);
		assertTrue(scan.getColumnText(1), scan.getColumnText(1).indexOf("..") > 0);
		assertTrue(scan.getColumnText(2), Integer.parseInt(scan.getColumnText(2)) > 0);
	}

	/**
	 * The job only tells its editor which statement ran last. A text editor cannot be built
	 * without a running workbench, so the editor object is made without its constructor.
	 */
	private static SQLEditor newEditor() throws Exception {
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return (SQLEditor) unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, SQLEditor.class);
	}
}

package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults): the rows of a query
 * result, those fetched and those still behind the open cursor, are exported to a CSV file.
 */
public class ExportActionTest {

	private Connection con;
	private DatabaseSession session;
	private int changes;

	@Before
	public void open() throws Exception {
		session = LivePostgres.session();
		con = session.getConnection();
	}

	@After
	public void close() throws Exception {
		con.close();
	}

	@Test
	public void rowsAreExportedToCsv() throws Exception {
		final DbContext result = new DbContext("select n, 'a,' || n as label from generate_series(1, 150) n");
		new QueryExecutor().runStatement(new NullProgressMonitor(), session, result, true, true);
		// the first batch is fetched, the rest stays behind the open cursor
		assertEquals(100, result.getRowCount());

		ExportAction action = new ExportAction(new QueryResultHandler() {
			public DbContext getQueryResult() {
				return result;
			}
			public void deleteRecord() {
			}
			public void insertRecord() {
			}
			public void queryResultChanged() {
				changes++;
			}
		});
		File file = File.createTempFile("sqledge-export", ".csv");
		// run() asks for the file in the desktop's file dialog; the export starts with the chosen file
		Method write = ExportAction.class.getDeclaredMethod("writeResult", File.class, DbContext.class);
		write.setAccessible(true);
		write.invoke(action, file, result);

		List lines = Files.readAllLines(file.toPath());
		file.delete();
		assertEquals(151, lines.size());
		assertEquals("n,label", lines.get(0));
		assertEquals("1,\"a,1\"", lines.get(1));
		assertEquals("150,\"a,150\"", lines.get(150));
		assertFalse(result.isOpen());
		assertEquals(1, changes);
	}
}

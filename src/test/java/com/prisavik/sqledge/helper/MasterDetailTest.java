package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * On a live PostgreSQL (pg.url, pg.user, pg.password; localhost defaults): for a row of the
 * master query, the rows of the detail table are found through a user defined relationship (the
 * tables have no foreign key), as the relation views do once past the licence gate.
 */
public class MasterDetailTest {

	private static final String SCHEMA = "sqledge_r5";

	private Connection con;
	private List sessions = new ArrayList();

	@Before
	public void open() throws Exception {
		// the session the relation view opened for connection 1
		DatabaseSession session = LivePostgres.session();
		sessions.add(session);
		con = session.getConnection();
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		st.execute("create table " + SCHEMA + ".orders (id integer, customer varchar(20))");
		st.execute("create table " + SCHEMA + ".order_lines (order_id integer, item varchar(20))");
		st.execute("insert into " + SCHEMA + ".orders values (1, 'ann'), (2, 'bob')");
		st.execute("insert into " + SCHEMA + ".order_lines values (1, 'pen'), (2, 'ink'), (2, 'pad')");
		st.close();
	}

	@After
	public void close() throws Exception {
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.close();
		con.close();
	}

	@Test
	public void detailRowsOfMasterRowAreFound() throws Exception {
		DatabaseSession session = (DatabaseSession) sessions.get(0);
		DatabaseConnection pool = session.getPool();
		DbObject orders = new DbObject(1, "", SCHEMA, "orders", new ArrayList(), 1, session.getSettings());
		// the relation store as the define dialog left it (behind the licence gate of getInstance)
		DbSchemaCache store = new DbSchemaCache();
		List masterColumns = new ArrayList();
		masterColumns.add("id");
		List detailColumns = new ArrayList();
		detailColumns.add("order_id");
		TableRelation defined = new TableRelation(1, 1, "orders", "order_lines", masterColumns, detailColumns);
		defined.setMasterSchema(SCHEMA);
		defined.setForeignSchema(SCHEMA);
		store.addRelationship(defined);

		// the master query of the relation tree's root (and of the master view)
		QueryTreeNode root = QueryTreeNode.createRootNode(pool, sessions, orders,
				"select * from " + SCHEMA + ".orders order by id");
		assertEquals("orders [2]", root.getLabel());
		QueryTreeNode row = root.getChildren()[1];
		assertEquals("orders (1)", row.getLabel());

		// the detail lookup of that row: store relations, their query, a session for their connection
		List relations = store.findByMaster(row.getConnectionId(), SCHEMA, "orders", orders.getOutgoing());
		assertEquals(1, relations.size());
		TableRelation rel = (TableRelation) relations.get(0);
		String sql = rel.buildSelectSql(row.getQuery(), row.getOrdinal(), false, orders.getDatabaseInfo());
		DbContext detail = new DbContext(sql);
		DatabaseSession detailSession = new ConnectionRegistry().getOrCreateSession(rel.getKeyId(), sessions);
		new QueryExecutor().runStatement(new NullProgressMonitor(), detailSession, detail, true, false);
		assertEquals(2, detail.getRowCount());
		assertEquals("2", String.valueOf(detail.getValue("order_id", 0)));
		assertEquals("2", String.valueOf(detail.getValue("order_id", 1)));
	}
}

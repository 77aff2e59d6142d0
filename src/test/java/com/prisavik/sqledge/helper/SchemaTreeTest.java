/*
 * Checks the database tree, the script view's view DDL and the selection query against a live
 * PostgreSQL schema that is dropped and rebuilt around every test. Setup creates a table whose
 * column names need quoting, a plain table, a view and two rows, then adds a DatabaseConnection to
 * the loaded ConnectionRegistry. The tests walk the tree through one SqlTreeContentProvider,
 * starting from a database node built by hand, and the last two use the table or view object found
 * there.
 */
package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The database tree, the script view's source and the selection query on a live PostgreSQL
 * (pg.url, pg.user, pg.password; localhost defaults).
 */
public class SchemaTreeTest {

	/**
	 * Dropped with cascade both before and after each test, so earlier leftovers never break
	 * setup.
	 */
	private static final String SCHEMA = "sqledge_r3";

	private Connection con;
	private DatabaseConnection conn;
	private SqlTreeContentProvider provider = new SqlTreeContentProvider();

	@Before
	public void open() throws Exception {
		con = LivePostgres.jdbc();
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		// A name with a space and the reserved word "order" make the query builder quote them,
		// while "id" stays unquoted.
		st.execute("create table " + SCHEMA + ".\"order item\" (id integer primary key, \"unit price\" numeric(8,2), \"order\" integer)");
		st.execute("create table " + SCHEMA + ".customer (id integer primary key, name varchar(40))");
		st.execute("create view " + SCHEMA + ".big_item as select id from " + SCHEMA + ".\"order item\" where \"unit price\" > 100");
		// Two rows: (1, 5, 7) and (2, 150, 8); only id 2 passes the selection query's "id > 1".
		st.execute("insert into " + SCHEMA + ".\"order item\" values (1, 5, 7), (2, 150, 8)");
		st.close();
		conn = LivePostgres.connection();
		ConfigurationArea.get();
		// The configuration area is opened before the loaded registry is fetched, and the
		// connection is removed again in close.
		ConnectionRegistry.getLoadedInstance().addConnection(conn);
	}

	@After
	public void close() throws Exception {
		ConnectionRegistry.getLoadedInstance().getConnections().remove(conn);
		Statement st = con.createStatement();
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.close();
		con.close();
	}

	/** The child of the given node with this name, as the tree shows it. */
	private DatabaseTreeNode child(Object parent, String name) {
		// Searches the node's children linearly; on a miss it fails with the names that were
		// there, which shows what the tree listed.
		Object[] children = provider.getChildren(parent);
		for (int i = 0; i < children.length; i++)
			if (((DatabaseTreeNode) children[i]).getName().equals(name))
				return (DatabaseTreeNode) children[i];
		throw new AssertionError(name + " not under " + parent + ": " + names(children));
	}

	private static List names(Object[] nodes) {
		List names = new ArrayList();
		for (int i = 0; i < nodes.length; i++)
			names.add(((DatabaseTreeNode) nodes[i]).getName());
		return names;
	}

	/** The connection's node, as the root of the tree makes it for each defined connection. */
	private DatabaseTreeNode schemaNode() {
		// Built the way the tree root builds a connection node, with no parent; then Schemas, then
		// this schema.
		DatabaseTreeNode database = new DatabaseTreeNode(conn.getConnectionName(), DatabaseTreeNode.DATABASE, null);
		database.setDatabase(conn);
		return child(child(database, "Schemas"), SCHEMA);
	}

	@Test
	public void treeListsTheSchemasTablesAndViews() throws Exception {
		DatabaseTreeNode schema = schemaNode();
		// Tables come in name order: "customer" before "order item".
		assertEquals(Arrays.asList(new String[] { "customer", "order item" }),
				names(provider.getChildren(child(schema, "Tables"))));
		assertEquals(Arrays.asList(new String[] { "big_item" }), names(provider.getChildren(child(schema, "Views"))));
		// Columns keep their table order, labelled "name  [type flags]" with two spaces, and
		// numeric's scale is printed as "(8, 2)".
		assertEquals(Arrays.asList(new String[] { "id  [int4 PK]", "unit price  [numeric(8, 2) Nullable]", "order  [int4 Nullable]" }),
				names(provider.getChildren(child(child(child(schema, "Tables"), "order item"), "Columns"))));
	}

	@Test
	public void scriptViewSourceOfAView() throws Exception {
		// what selecting the view node hands the script view, and what the script view asks for
		DbObject view = conn.registerObject(child(child(schemaNode(), "Views"), "big_item").getTable());
		// The dialect is chosen from the view's database info, and it is asked for the view's DDL.
		String ddl = DialectResolver.getInstance().getDialect(view.getDatabaseInfo()).getTableDdl(view);
		// The header names the view schema-qualified and unquoted, and the body keeps "unit price"
		// quoted.
		assertTrue(ddl, ddl.startsWith("CREATE VIEW " + SCHEMA + ".big_item AS\n"));
		assertTrue(ddl, ddl.indexOf("\"unit price\" > ") > 0);
	}

	@Test
	public void selectionQueryQuotesNamesAndRuns() throws Exception {
		// what "Create Selection Query" does with the selected table node and the wizard's pages
		DbObject table = conn.registerObject(child(child(schemaNode(), "Tables"), "order item").getTable());
		SelectQuery query = new SelectQuery(table);
		// With defaults on, the columns are the table's own, in table order.
		query.setUseDefaults(true);
		assertEquals(Arrays.asList(new String[] { "id", "unit price", "order" }), query.getColumnNames());
		query.setColumns(new ArrayList(Arrays.asList(new String[] { "order", "unit price", "id" })));
		query.setWhereClause(" where id > 1 ");
		assertTrue(query.isBuilt());
		String sql = query.getSql();
		// The chosen order is kept, and only names that need it are quoted; the schema and table
		// are always quoted in the from clause, and the where clause loses its surrounding spaces.
		assertEquals("select \"order\", \"unit price\", id from \"" + SCHEMA + "\".\"order item\" where id > 1", sql);
		// The formatted form puts " \n" before from and before where.
		assertEquals("select \"order\", \"unit price\", id \nfrom \"" + SCHEMA + "\".\"order item\" \nwhere id > 1",
				query.toFormattedSql());
		ResultSet rs = con.createStatement().executeQuery(sql);
		assertTrue(rs.next());
		// The only matching row is id 2, whose "order" value is 8.
		assertEquals(8, rs.getInt(1));
		assertTrue(!rs.next());
		rs.close();
	}
}

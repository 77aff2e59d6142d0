/*
 * Each test starts by dropping and recreating its own schema with a dept table keyed on an integer
 * id, and drops it again afterwards. The test fills a TableSchema model through helpers that store
 * what the wizard pages' cell editors would, and expects -1 from each validate call. It then runs
 * the generated statements in order on a session the model opens. Finally it reads the primary
 * key, unique index and foreign key back through JDBC metadata on a separate plain connection.
 */
package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A table defined in the create-table wizard's model (columns, primary key, unique index,
 * foreign key), created on a live PostgreSQL statement by statement as the wizard's last page
 * runs them.
 */
public class CreateTableWizardTest {

	private static final String SCHEMA = "sqledge_r4";

	private Connection con;

	@Before
	public void open() throws Exception {
		// A plain driver connection, separate from the model's session, used for setup, teardown
		// and the metadata checks.
		con = LivePostgres.jdbc();
		Statement st = con.createStatement();
		// Dropping first with cascade clears a schema left by an earlier aborted run, which would
		// otherwise make create schema fail.
		st.execute("drop schema if exists " + SCHEMA + " cascade");
		st.execute("create schema " + SCHEMA);
		// dept is the table the foreign key points at, so it must exist before the foreign key
		// statements run.
		st.execute("create table " + SCHEMA + ".dept (id integer primary key)");
		st.close();
	}

	@After
	public void close() throws Exception {
		con.createStatement().execute("drop schema if exists " + SCHEMA + " cascade");
		con.close();
	}

	/** What the column page's cell editors store in a row. */
	private static void column(TableSchema model, int row, String name, String type, int size, boolean nullable) {
		ColumnDefinition c = (ColumnDefinition) model.getTableModel().getItems().get(row);
		// The position of the type name in the model's type list gives both the stored type name
		// and the JDBC type, so the two always match.
		int t = model.indexOfColumn(type).intValue();
		c.setName(name);
		c.setTypeName(model.getColumnName(t));
		c.setJdbcType(model.getColumnType(t));
		// Integer columns get -1, and the expected script shows "integer" with no size, while
		// varchar with 40 comes out as varchar(40).
		c.setSize(size);
		c.setNullable(nullable);
		c.setMarked(true);
	}

	/** What the index page's cell editors store in a row. */
	private static void index(TableSchema model, int row, String name, boolean primary, String columns) {
		DbIndex i = (DbIndex) model.getTableModel().getAllElements().get(row);
		i.setName(name);
		if (primary)
			i.setPrimaryKey(true);
		else
			i.setUnique(true);
		i.setColumnText(columns);
		i.setChanged(true);
	}

	@Test
	public void createsTableWithKeysOnPostgres() throws Exception {
		// as DbTableView.createTable builds the model for a table under schema SCHEMA
		TableSchema model = new TableSchema(LivePostgres.connection(), SCHEMA);
		assertTrue(model.loadColumns());
		model.setModelName("emp");
		column(model, 0, "id", "integer", -1, false);
		column(model, 1, "name", "varchar", 40, true);
		column(model, 2, "dept_id", "integer", -1, true);
		assertEquals(-1, model.validateColumns());
		index(model, 0, "emp_pk", true, "id");
		index(model, 1, "emp_name_ix", false, "name");
		assertEquals(-1, model.validateIndexes());
		// The first incoming relation row becomes emp.dept_id referencing dept.id.
		TableRelation fk = (TableRelation) model.getTableModel().getIncoming().get(0);
		fk.setAlias("emp_dept_fk");
		fk.setMasterTable("dept");
		fk.setMasterColumnsText("id");
		fk.setForeignColumnsText("dept_id");
		fk.setIgnored(true);
		assertEquals(-1, model.validateForeignKeys());

		// ForeignKeyPage.createTablesWithProgress
		model.reset();
		String script = model.generateScript();
		assertTrue(script, script.startsWith("CREATE TABLE sqledge_r4.emp (\n  id integer not null,\n  name varchar(40),"));
		DatabaseSession db = model.getDatabase().openConnection();
		try {
			// The table has to exist before the alter, index and foreign key statements, which all
			// refer to it.
			db.executeStatement(model.getCreateTableSql());
			db.executeStatement(model.getAlterTableSql());
			List sqls = model.getCreateIndexSqls();
			for (int i = 0; i < sqls.size(); i++)
				db.executeStatement((String) sqls.get(i));
			sqls = model.getForeignKeySqls();
			for (int i = 0; i < sqls.size(); i++)
				db.executeStatement((String) sqls.get(i));
		} finally {
			// Closing in finally releases the session even when a statement fails.
			db.close();
		}

		DatabaseMetaData md = con.getMetaData();
		// PostgreSQL folds unquoted names to lower case, so the lower-case schema and table names
		// match.
		ResultSet rs = md.getPrimaryKeys(null, SCHEMA, "emp");
		assertTrue(rs.next());
		assertEquals("id", rs.getString("COLUMN_NAME"));
		assertEquals("emp_pk", rs.getString("PK_NAME"));
		// unique=true lists only unique indexes, with one row per index column, and the primary
		// key index is listed too. So the loop checks every row for the one index and column pair.
		rs = md.getIndexInfo(null, SCHEMA, "emp", true, false);
		boolean found = false;
		while (rs.next())
			found |= "emp_name_ix".equals(rs.getString("INDEX_NAME")) && "name".equals(rs.getString("COLUMN_NAME"));
		assertTrue(found);
		rs = md.getImportedKeys(null, SCHEMA, "emp");
		assertTrue(rs.next());
		assertEquals("emp_dept_fk", rs.getString("FK_NAME"));
		assertEquals("dept", rs.getString("PKTABLE_NAME"));
		assertEquals("dept_id", rs.getString("FKCOLUMN_NAME"));
	}
}

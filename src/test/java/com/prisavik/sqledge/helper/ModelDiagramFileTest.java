/*
 * Round trips of the .erd diagram file. One test builds a note and a text through
 * AddAnnotationCommand, saves with saveAsXml, reopens with loadFromXml followed by finishLoading,
 * and compares each property. The other tests write table XML by hand, read it with XmlReader and
 * FieldNode.fromXml against a map from database id to DatabaseInfo, and check what toXml writes
 * back. Before any test, the class touches the connection registry once, so its first load is
 * already done.
 */
package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * An ER diagram is saved to an .erd file and opened again by the diagram's own loader.
 */
public class ModelDiagramFileTest {

	/**
	 * Each test gets a fresh folder, which JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void noConnections() {
		// Outside the workbench the connection file cannot be located: the first load fails and
		// the registry stays empty, so the diagram refers to no database.
		try {
			ConnectionRegistry.getLoadedInstance();
		} catch (Exception outsideWorkbench) {
		}
	}

	@Test
	public void savedNoteAndTextOpenAgain() throws Exception {
		ModelDiagram diagram = new ModelDiagram();
		NoteModel note = new NoteModel();
		// The text holds <, >, & and ", which saving must escape for the reopened note to match.
		note.getNoteElement().setDescription("Orders <ship> & \"bill\"");
		note.setLocationAndSize(new Point(40, 60), new Dimension(150, 70));
		note.setBold(false);
		note.setFillColor(0x123456);
		new AddAnnotationCommand(note, diagram, new Rectangle(40, 60, 150, 70), true).execute();
		TextModel text = new TextModel();
		text.getDescription().setDescription("Sales");
		new AddAnnotationCommand(text, diagram, new Rectangle(5, 5, 80, 20), false).execute();

		File file = folder.newFile("sales.erd");
		diagram.saveAsXml(file);
		// The saved file has to be recognised by isXmlFile as the diagram's XML form.
		assertTrue(diagram.isXmlFile(file));

		ModelDiagram opened = open(file);
		List children = opened.getChildren();
		// Children come back in the order they were added, which the casts below rely on: the note
		// first, then the text.
		assertEquals(2, children.size());
		NoteModel openedNote = (NoteModel) children.get(0);
		assertEquals("Orders <ship> & \"bill\"", openedNote.getNoteElement().getDescription());
		assertEquals(new Point(40, 60), openedNote.getLocation());
		assertEquals(new Dimension(150, 70), openedNote.getSize());
		assertFalse(openedNote.isBold());
		assertEquals(0x123456, openedNote.getFillColor());
		TextModel openedText = (TextModel) children.get(1);
		assertEquals("Sales", openedText.getDescription().getDescription());
		// The command places the text at the bounds it was given.
		assertEquals(new Point(5, 5), openedText.getLocation());
		assertEquals(new Dimension(80, 20), openedText.getSize());
		assertNull(opened.getProblems());
	}

	/**
	 * Tables of a database that is not defined here are rebuilt from the file (the diagram keeps
	 * them under their "db" entry), their relation is joined again, and they are written back
	 * with the same required columns.
	 */
	@Test
	public void tablesOfAnUndefinedDatabaseAreRebuiltFromTheFile() throws Exception {
		// The same relation element goes into both tables, exported from customers and imported
		// into orders. reconnectRelations joins the two ends into one link between the rebuilt
		// tables.
		String relation = "<relation userDefined=\"0\"><pk databaseId=\"3\" schema=\"public\" tableName=\"customers\""
				+ " columns=\"id\"/><fk databaseId=\"3\" schema=\"public\" tableName=\"orders\" columns=\"customer_id\"/></relation>";
		File file = folder.newFile("shop.erd");
		FileWriter out = new FileWriter(file);
		out.write("<erd><table databaseId=\"3\" schema=\"public\" name=\"customers\" type=\"1\"><columns>"
				+ "<column name=\"id\" type=\"int4\" size=\"10\" jtype=\"4\" required=\"1\"/></columns>"
				+ "<exportedRelations>" + relation + "</exportedRelations></table>"
				+ "<table databaseId=\"3\" schema=\"public\" name=\"orders\" type=\"1\"><columns>"
				+ "<column name=\"customer_id\" type=\"int4\" size=\"10\" jtype=\"4\"/></columns>"
				+ "<importedRelations>" + relation + "</importedRelations></table></erd>");
		out.close();
		XmlReader reader = new XmlReader();
		reader.loadXMLFile(file);
		HashMap databases = new HashMap();
		// databaseId="3" in the XML is resolved through this entry.
		databases.put(new Integer(3), new DatabaseInfo(3, "shop", new SqlDialect("PostgreSQL", 15, 0)));
		ProblemCollector problems = new ProblemCollector();
		List tables = new ArrayList();
		// The root's children are the table elements in file order, so index 0 is customers and
		// index 1 is orders.
		for (Iterator it = reader.getRootElement().getChildren().iterator(); it.hasNext();) {
			tables.add(FieldNode.fromXml((XmlElement2) it.next(), problems, databases));
		}
		FieldNode customers = (FieldNode) tables.get(0);
		FieldNode orders = (FieldNode) tables.get(1);
		// Relations are joined only after every table is built, because each end looks up the
		// other in the full list.
		customers.reconnectRelations(tables);
		orders.reconnectRelations(tables);

		assertEquals(1, customers.getSourceConnections().size());
		assertSame(orders, ((ForeignKeyRelation) customers.getSourceConnections().get(0)).getTargetTable());
		assertEquals(1, orders.getTargetConnections().size());
		// required="1" makes customers.id not nullable; customer_id has no such attribute and
		// stays nullable.
		assertFalse(((ColumnDefinition) customers.getTable().getItems().get(0)).isNullable());
		assertTrue(((ColumnDefinition) orders.getTable().getItems().get(0)).isNullable());
		assertTrue(customers.toXml().toXml(0).indexOf("required=\"1\"") > 0);
		// A nullable column is written with no required attribute at all, so the search finds
		// nothing.
		assertEquals(-1, orders.toXml().toXml(0).indexOf("required="));
	}

	/**
	 * A table name that holds XML's markup characters is written back escaped, so the file opens
	 * again with the same name.
	 */
	@Test
	public void tableNameWithMarkupIsWrittenSoItOpensAgain() throws Exception {
		File file = folder.newFile("rd.erd");
		FileWriter out = new FileWriter(file);
		// The attribute decodes to R&D <"x">. Raw & or < in an attribute is invalid XML, so the
		// write-back must escape them, or the second read fails readTable's isValid check.
		out.write("<erd><table databaseId=\"3\" schema=\"public\" name=\"R&amp;D &lt;&quot;x&quot;&gt;\" type=\"1\"><columns>"
				+ "<column name=\"id\" type=\"int4\" size=\"10\" jtype=\"4\"/></columns></table></erd>");
		out.close();
		FieldNode table = readTable(file);
		out = new FileWriter(file);
		out.write("<erd>" + table.toXml().toXml(0) + "</erd>");
		out.close();
		assertEquals("R&D <\"x\">", readTable(file).getTable().getName());
	}

	private static FieldNode readTable(File file) throws Exception {
		XmlReader reader = new XmlReader();
		reader.loadXMLFile(file);
		// The reader's error message becomes the failure text if the file does not parse.
		assertTrue(reader.getErrorMessage(), reader.isValid());
		HashMap databases = new HashMap();
		databases.put(new Integer(3), new DatabaseInfo(3, "shop", new SqlDialect("PostgreSQL", 15, 0)));
		return FieldNode.fromXml((XmlElement2) reader.getRootElement().getChildren().get(0), new ProblemCollector(), databases);
	}

	private static ModelDiagram open(File file) {
		ModelDiagram diagram = new ModelDiagram();
		// finishLoading runs only after the load has reported no error.
		diagram.loadFromXml(file, new NullProgressMonitor());
		assertNull(diagram.getLoadError());
		diagram.finishLoading();
		return diagram;
	}
}

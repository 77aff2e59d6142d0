/*
 * Builds an in-memory diagram holding an "orders" table with two columns and a note, shows it in a
 * DiagramViewer inside an SWT shell through ModelEditPartFactory, and checks the edit parts and
 * figures this produces. The model is built first through the add commands, and only then is the
 * viewer configured and given the diagram as contents. Each test finds edit parts through the
 * viewer's registry, keyed by the model objects held in the fields. A new shell and viewer are
 * made for every test and disposed afterwards.
 */
package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DefaultEditDomain;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.rulers.RulerChangeListener;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrapLabel;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prisavik.sqledge.modelview.ModelView;

/**
 * A diagram with a table and a note is shown in the diagram viewer through the project's edit-part
 * factory, as the model view sets it up. Needs an X display (xvfb-run).
 */
public class ModelViewPartsTest {

	private Shell shell;
	private DiagramViewer viewer;
	/**
	 * Made when the test object is created, so setUp can pass its preferences hint to the default
	 * preferences and the page-break test can reach its helper.
	 */
	private RulerGridEditPart root = new RulerGridEditPart();
	/**
	 * Shared with the viewer, so a value set here inside a test, such as the page-break flag,
	 * reaches the viewer's parts.
	 */
	private PreferenceStore store = new PreferenceStore();
	/**
	 * Also the key under which the viewer registers the table's edit part.
	 */
	private FieldNode table = new FieldNode(1, "public", "orders", 1);
	private NoteModel note = new NoteModel();

	@BeforeClass
	public static void icons() throws Exception {
		// RunningPlatform.start skips each step already done and returns early once the icon
		// bundle exists, so repeated calls from other test classes do no harm.
		RunningPlatform.start();
	}

	@Before
	public void showDiagram() {
		ModelDiagram diagram = new ModelDiagram();
		List columns = new ArrayList();
		// Each column becomes two labels in the table figure, so two columns give the four body
		// children asserted later.
		columns.add(new ColumnDefinition("id", "int4", 10, 0, false, null, Types.INTEGER, false));
		columns.add(new ColumnDefinition("remark", "varchar", 40, 0, true, null, Types.VARCHAR, false));
		table.setTable(new DbObject(1, "", "public", "orders", columns, 1, null));
		// As while a diagram file is opened: no relations are looked up (that needs a licence).
		table.setLoading(true);
		// Only the location (10, 20) is checked afterwards, as the figure's top-left corner.
		new AddTableCommand(table, diagram, new Rectangle(10, 20, -1, -1)).execute();
		// Cleared right after the add, so the loading flag covers only this one command.
		table.setLoading(false);
		note.getNoteElement().setDescription("Orders of a day");
		// The note's own bounds are set to the same rectangle the command gets; the figure is
		// expected at exactly 200, 30, 150, 70.
		note.setLocationAndSize(new Point(200, 30), new Dimension(150, 70));
		new AddAnnotationCommand(note, diagram, new Rectangle(200, 30, 150, 70), true).execute();

		shell = new Shell();
		shell.setSize(600, 400);
		viewer = new DiagramViewer();
		// The control is created on the shell before anything else is set on the viewer.
		viewer.createControl(shell);
		viewer.setEditDomain(new DefaultEditDomain(null));
		// Defaults go into the store under the root's hint before the store is handed to the
		// viewer.
		ModelView.addDefaultPreferences(store, root.getPreferencesHint());
		viewer.setPreferenceStore(store);
		viewer.setRootEditPart(root);
		// The factory must be set before setContents, which builds the edit parts through it.
		viewer.setEditPartFactory(new ModelEditPartFactory());
		viewer.setContents(diagram);
		// Flushing makes the viewer process its pending updates, so figure bounds read by the
		// tests are already set.
		viewer.flush();
	}

	@After
	public void close() {
		// Disposing the shell also disposes the viewer's control, so every test starts from a
		// fresh viewer.
		shell.dispose();
	}

	@Test
	public void tableAndNoteAreDrawnAndTheNoteTextEdited() {
		NodeFigure tableFigure = (NodeFigure) ((TableEditPart) viewer.getEditPartRegistry().get(table)).getFigure();
		assertEquals(new Point(10, 20), tableFigure.getBounds().getLocation());
		// Two labels a column: name and type.
		assertEquals(4, tableFigure.getBody().getChildren().size());
		assertEquals("id", ((Label) tableFigure.getBody().getChildren().get(0)).getText());

		NoteEditPart notePart = (NoteEditPart) viewer.getEditPartRegistry().get(note);
		assertEquals(new Rectangle(200, 30, 150, 70), notePart.getFigure().getBounds());
		DescriptionEditPart text = (DescriptionEditPart) notePart.getChildren().get(0);
		assertEquals("Orders of a day", ((WrapLabel) text.getFigure()).getText());
		// Dragging the text moves the note; editing it in place changes the note.
		assertSame(notePart, text.getTopGraphicEditPart());
		// The request carries a cell editor already holding "Shipped", as if the user had typed it
		// in place.
		DirectEditRequest edit = new DirectEditRequest();
		TextCellEditor editor = new TextCellEditor(shell);
		editor.setValue("Shipped");
		edit.setCellEditor(editor);
		// The edit part's command writes the value into the note's model, and the label follows;
		// both are asserted.
		text.getCommand(edit).execute();
		assertEquals("Shipped", note.getNoteElement().getDescription());
		assertEquals("Shipped", ((WrapLabel) text.getFigure()).getText());
	}

	@Test
	public void aRelationshipIsDrawnAndArrangeAllSeparatesTheTables() {
		// The new table is placed at (10, 20), the same spot as "orders", so the two overlap until
		// they are arranged.
		FieldNode customers = new FieldNode(1, "public", "customers", 1);
		customers.setTable(new DbObject(1, "", "public", "customers", new ArrayList(), 1, null));
		customers.setLoading(true);
		new AddTableCommand(customers, (ModelDiagram) viewer.getContents().getModel(), new Rectangle(10, 20, -1, -1)).execute();
		TableRelation key = new TableRelation(1, 1, "orders", "customers", new ArrayList(), new ArrayList());
		// Links the two tables with a foreign key relation; the next flush creates the connection
		// edit part.
		new ForeignKeyRelation(table, customers, key, true, true).link();
		viewer.flush();
		TableEditPart orders = (TableEditPart) viewer.getEditPartRegistry().get(table);
		ConnectionEditPart2 line = (ConnectionEditPart2) orders.getSourceConnections().get(0);
		assertSame(viewer.getEditPartRegistry().get(customers), line.getTarget());
		// A drawn line has at least a start and an end point.
		assertTrue(((Connection) line.getFigure()).getPoints().size() >= 2);

		((PageBreaksDiagramEditPart) viewer.getContents()).runAddTable();
		// After arranging, the model rectangles built from each table's location and size must not
		// overlap.
		assertTrue(!new Rectangle(table.getLocation(), table.getSize()).intersects(
				new Rectangle(customers.getLocation(), customers.getSize())));
	}

	@Test
	public void restingOnTheDiagramShowsThePopupBar() {
		PopupBarPolicy bar = (PopupBarPolicy) viewer.getContents().getEditPolicy("PopupBarEditPolicy");
		bar.setMouseLocation(new Point(300, 300));
		// Pumping events for up to 5 seconds gives the bar time to open, even with a zero delay.
		bar.showAfterDelay(0);
		long end = System.currentTimeMillis() + 5000;
		while (!bar.isShowing() && System.currentTimeMillis() < end)
			shell.getDisplay().readAndDispatch();
		assertTrue(bar.isShowing());
		// Add Tables, Add Note, Add Text, New Table Relationship.
		assertEquals(4, bar.getDescriptors().size());
	}

	@Test
	public void aGuideMadeOnTheRulerIsOneOfItsGuides() {
		// This ruler provider is independent of the viewer and is built on its own guide
		// container.
		DiagramRulerProvider ruler = new DiagramRulerProvider(new GuideContainer(true));
		final List reparented = new ArrayList();
		ruler.addRulerChangeListener(new RulerChangeListener.Stub() {
			public void notifyGuideReparented(Object guide) {
				reparented.add(guide);
			}
		});
		ruler.getCreateGuideCommand(50).execute();
		assertEquals(1, ruler.getGuides().size());
		// The new guide sits at position 50, the value passed to the create command.
		assertEquals(50, ruler.getGuidePosition(ruler.getGuides().get(0)));
		// The listener must have been told about exactly this one guide, in the same order as the
		// ruler's list.
		assertEquals(ruler.getGuides(), reparented);
	}

	@Test
	public void pageBreaksCoverAllParts() {
		// Turning page breaks on through the shared store makes the root's page-break helper size
		// its figure.
		store.setValue("viewpagebreaks", true);
		Rectangle pages = root.getPageBreakHelper().getFigure().getBounds();
		// The page area must contain the table and the note figures, so neither part falls outside
		// the pages.
		assertTrue(pages.contains(((TableEditPart) viewer.getEditPartRegistry().get(table)).getFigure().getBounds()));
		assertTrue(pages.contains(((NoteEditPart) viewer.getEditPartRegistry().get(note)).getFigure().getBounds()));
	}
}

/*
 * Shows the database connections from ConnectionRegistry as a single-selection tree and adapts its
 * behaviour to the active workbench perspective. In the schema perspective the context menu offers
 * create and drop actions for tables, views, synonyms and sequences. Each drop runs a DDL
 * statement over a short-lived connection, updates the cached model and reloads the affected tree
 * branch. Selecting a node in that perspective also pushes its details into the column, index,
 * foreign-key and script views. In the model, relation and editor contexts, double-click, the
 * context menu and dragging resolve the selected node to a TableInfo and hand it to the diagram
 * view, a relationship view or the active SQL editor. The viewer's current selection is the only
 * state the methods share; almost every action starts by reading it.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.RelationshipRegistry;
import com.prisavik.sqledge.helper.ForeignKey;
import com.prisavik.sqledge.helper.SqlIdentifier;
import com.prisavik.sqledge.helper.SqlObjectDefinition;
import com.prisavik.sqledge.helper.WizardSizedDialog;
import com.prisavik.sqledge.helper.ObservableTreeContentProvider;
import com.prisavik.sqledge.helper.TableInfo;
import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.QueryConditionSource;
import com.prisavik.sqledge.helper.TableInfoView;
import com.prisavik.sqledge.helper.ScriptInfoView;
import com.prisavik.sqledge.helper.ViewDefinition;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.TableDesigner;
import com.prisavik.sqledge.helper.DataTypeResolver;
import com.prisavik.sqledge.helper.DatabaseType2;
import com.prisavik.sqledge.helper.DiagramListener;
import com.prisavik.sqledge.helper.WizardContext;
import com.prisavik.sqledge.helper.ActivationTracker;
import com.prisavik.sqledge.helper.BaseTableDialog;
import com.prisavik.sqledge.helper.DbTreeNode;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.IdentifierQuoter;
import com.prisavik.sqledge.helper.ColumnDescriptor;
import com.prisavik.sqledge.helper.ExportableView;
import com.prisavik.sqledge.helper.CreateTableWizard;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.SynonymModel;
import com.prisavik.sqledge.helper.ViewEditContext;
import com.prisavik.sqledge.helper.NameFilter;
import com.prisavik.sqledge.helper.SqlFormatter;
import com.prisavik.sqledge.helper.DatabaseAdapterFactory;
import com.prisavik.sqledge.helper.QueryConditionWizard;
import com.prisavik.sqledge.helper.NodeLabelProvider;
import com.prisavik.sqledge.helper.SaveableFactory;
import com.prisavik.sqledge.helper.ViewEditDialog;
import com.prisavik.sqledge.helper.SequenceDialog;
import com.prisavik.sqledge.helper.SequenceContext;
import com.prisavik.sqledge.helper.SequenceModel;
import com.prisavik.sqledge.helper.FilterSettingsDialog;
import com.prisavik.sqledge.helper.SynonymDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.dnd.TemplateTransfer;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Tree view of the database connections and their schema objects.
 * Its context menu, selection and double-click handling depend on
 * the currently active perspective.
 */

public class DbTableView extends ViewPart implements DragSourceListener {

	/**
	 * Created in createPartControl; every action, menu test and drag callback reads its selection,
	 * so none of them may run before that method.
	 */
	private TreeViewer viewer;

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		// SWT.SINGLE keeps at most one selected element, so getFirstElement is the whole selection
		// everywhere in this class.
		viewer = new TreeViewer(parent, SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL);
		viewer.setContentProvider(new ObservableTreeContentProvider());
		viewer.setLabelProvider(new NodeLabelProvider());
		viewer.setInput(ConnectionRegistry.peekInstance());

		// Tracks if any dragging happens.
		viewer.addDragSupport(DND.DROP_COPY,
				new Transfer[] { TemplateTransfer.getInstance() },this);

		makeActions();
		// Needs the viewer control to exist, so it must follow the viewer setup above.
		hookContextMenu();
		hookDoubleClickAction();
	}

	/**
	 * True whenever the page has an active editor; fillContextMenu and doubleClickAction use it to
	 * decide whether a query can go into an editor in perspectives they do not name.
	 */
	private boolean editorOpened() {
		IEditorPart editor = getSite().getPage().getActiveEditor();
		if (editor != null) {
			return true;
		}

		return false;
	}

	/**
	 * Every perspective test in this class compares this id with equals, so the page is expected
	 * to have a perspective when menus, clicks or drags happen.
	 */
	private String getCurrentPerspectiveId() {
		IPerspectiveDescriptor perspective = getSite().getPage().getPerspective();
		return perspective.getId();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("ConnOptionMenu");
		// The menu is emptied before each showing, so fillContextMenu rebuilds it from the current
		// perspective and node; without this, items from earlier showings would pile up.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				DbTableView.this.fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		// Registration lets other contributions join the menu at the "additions" separator that
		// fillContextMenu always adds last.
		getSite().registerContextMenu(menuMgr, viewer);

	}

	private void createTable() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		// Stays null unless the selected node sits directly under a schema node (type 24), in
		// which case that schema is passed to the designer as its starting schema.
		String oldschema = null;
		DbTreeNode parent = node.getParent();
		// 24: schema node
		if (parent.getType() == 24) {
			oldschema = parent.getName();
		}

		ConnectionInfo conn = node.getSchema();
		TableDesigner tableDesigner = new TableDesigner(conn, oldschema);

		// If the designer cannot load its columns, the wizard is never opened.
		if (!tableDesigner.loadColumns()) {
			return;
		}

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		CreateTableWizard wiz = new CreateTableWizard(window, tableDesigner);

		wiz.setupAppearance();
		WizardSizedDialog dlg = new WizardSizedDialog(window.getShell(), wiz);
		dlg.open();

		// The model is only applied when the wizard left the designer dirty; a cancelled wizard
		// changes nothing.
		if (tableDesigner.isDirty()) {
			try {
				// A null result means no table was added to the connection's model, so the tree is
				// left as it is.
				TableInfo table = conn.createTable(tableDesigner.getName(), tableDesigner.getTableName());
				if (table != null) {
					// Clears SqlFormatter's cache for this connection id, as the table, view and
					// synonym actions do after each change.
					SqlFormatter.getInstance().clearCache(conn.getId());
					// Resetting the loaded flag makes the refresh fetch the children again instead
					// of reusing the old list.
					node.setChildrenLoaded(false);
					viewer.refresh(node);

					DbTreeNode[] children = node.getChildren();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							// Matches by identity, so only a child holding the very TableInfo
							// instance returned by createTable is selected and revealed; if none
							// matches, the selection is left unchanged.
							if (table == children[i].getTableInfo()) {
								ISelection sel1 = new StructuredSelection(children[i]);
								viewer.setSelection(sel1, true);
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorDialogs.showError(e.getLocalizedMessage());
			}
		}
	}

	private void dropTable() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		// Only nodes carrying a TableInfo can be dropped; others return silently.
		TableInfo table = node.getTableInfo();
		if (table == null) {
			return;
		}

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		// Cancelling the confirmation leaves both the database and the tree untouched.
		if (!MessageDialog
				.openConfirm(window.getShell(), "Confirm", "Are you sure you want to drop table " + table.getName() + "?")) {
			return;
		}

		ConnectionInfo conn = node.getSchema();
		// The statement is "drop table " plus whatever qualified name buildQualifiedName builds
		// from the table's schema and name for the connection's database type.
		StringBuffer sb = new StringBuffer();
		sb.append("drop table ");

		// A failure while building the name is reported and stops the drop before any connection
		// is opened.
		try {
			String tableName = IdentifierQuoter.buildQualifiedName(table.getSchema(), table.getName(),
					conn.getDatabaseType());
			sb.append(tableName);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		}

		DatabaseConnection cn = null;

		// A fresh connection is opened for this single statement and is closed in the finally
		// block whether or not execute fails; errors from close are ignored.
		try {
			cn = conn.openConnection();
			cn.execute(sb.toString());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		} finally {
			if (cn != null) {
				try {
					cn.close();
				} catch (Exception ge) {
				}
			}
		}

		// Runs only after the statement succeeded; an error here is shown, but the tree is still
		// reloaded below.
		try {
			conn.removeTable(table);
			SqlFormatter.getInstance().clearCache(conn.getId());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
		}

		// Reloads the folder that held the table and then selects its first remaining child; if
		// the folder is now empty, nothing is selected.
		DbTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);

		DbTreeNode[] children = parent.getChildren();
		if (children != null && children.length > 0) {
			ISelection sel = new StructuredSelection(children[0]);
			viewer.setSelection(sel, true);
		}
	}

	/**
	 * Same flow as createTable, but the ViewDefinition dialog has no column-loading step and
	 * acceptance is read from isAccepted rather than a dirty flag.
	 */
	private void createView() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		String oldschema = null;
		DbTreeNode parent = node.getParent();
		// 24: schema node
		if (parent.getType() == 24) {
			oldschema = parent.getName();
		}

		ConnectionInfo conn = node.getSchema();
		ViewDefinition viewDef = new ViewDefinition(conn, oldschema);

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		ViewEditContext editContext = new ViewEditContext(window, viewDef);
		editContext.configure();

		ViewEditDialog dlg = new ViewEditDialog(window.getShell(), editContext);
		dlg.open();

		if (viewDef.isAccepted()) {
			try {
				// The new view's TableInfo is looked up among the reloaded children by identity,
				// as in createTable.
				TableInfo table = conn.createView(viewDef.getViewName(), viewDef.getViewSchema());
				if (table != null) {
					SqlFormatter.getInstance().clearCache(conn.getId());
					node.setChildrenLoaded(false);
					viewer.refresh(node);
					DbTreeNode[] children = node.getChildren();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							if (table == children[i].getTableInfo()) {
								ISelection sel1 = new StructuredSelection(children[i]);
								viewer.setSelection(sel1, true);
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorDialogs.showError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Same sequence as dropTable: confirm, build "drop view" with the qualified name, execute on a
	 * short-lived connection, then remove from the model and reload the parent.
	 */
	private void dropView() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		TableInfo table = node.getTableInfo();
		if (table == null) {
			return;
		}

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		if (!MessageDialog.openConfirm(window.getShell(), "Confirm",
				"Are you sure you want to drop view " + table.getName() + "?")) {
			return;
		}

		ConnectionInfo conn = node.getSchema();
		StringBuffer sb = new StringBuffer();
		sb.append("drop view ");

		try {
			String tableName = IdentifierQuoter.buildQualifiedName(table.getSchema(), table.getName(),
					conn.getDatabaseType());
			sb.append(tableName);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		}

		DatabaseConnection cn = null;

		try {
			cn = conn.openConnection();
			cn.execute(sb.toString());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		} finally {
			if (cn != null) {
				try {
					cn.close();
				} catch (Exception ge) {
				}
			}
		}

		try {
			// Removes the view from the connection's cached model only after the DDL ran without
			// error.
			conn.removeView(table);
			SqlFormatter.getInstance().clearCache(conn.getId());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
		}

		DbTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);

		DbTreeNode[] children = parent.getChildren();
		if (children != null && children.length > 0) {
			ISelection sel = new StructuredSelection(children[0]);
			viewer.setSelection(sel, true);
		}
	}

	/**
	 * Same flow as createView, but the synonym is created from a name, owner and target schema,
	 * name and owner taken from the accepted model.
	 */
	private void createSynonym() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		String oldschema = null;
		DbTreeNode parent = node.getParent();
		// 24: schema node
		if (parent.getType() == 24) {
			oldschema = parent.getName();
		}

		ConnectionInfo conn = node.getSchema();
		SynonymModel model = new SynonymModel(conn, oldschema);

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		WizardContext synEditContext = new WizardContext(window, model);
		synEditContext.configure();

		SynonymDialog dlg = new SynonymDialog(window.getShell(), synEditContext);
		dlg.open();

		if (model.isAccepted()) {
			try {
				TableInfo table = conn.createSynonym(model.getName(), model.getOwner(), model.getTargetSchema(),
						model.getTargetName(), model.getTargetOwner());
				if (table != null) {
					SqlFormatter.getInstance().clearCache(conn.getId());
					node.setChildrenLoaded(false);
					viewer.refresh(node);
					DbTreeNode[] children = node.getChildren();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							if (table == children[i].getTableInfo()) {
								ISelection sel1 = new StructuredSelection(children[i]);
								viewer.setSelection(sel1, true);
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorDialogs.showError(e.getLocalizedMessage());
			}
		}
	}

	private void dropSynonym() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		TableInfo table = node.getTableInfo();
		if (table == null) {
			return;
		}

		// The object's own database type picks the keyword: for DB2 both the prompt and the
		// statement say "alias", for example "drop alias " plus the qualified name, and otherwise
		// "synonym".
		DatabaseType2 dbtype = table.getType();

		StringBuffer sb = new StringBuffer();
		sb.append("Are you sure you want to drop ");
		if (dbtype.isDb2()) {
			sb.append("alias ");
		} else {
			sb.append("synonym ");
		}
		sb.append(table.getName()).append("?");

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		if (!MessageDialog.openConfirm(window.getShell(), "Confirm", sb.toString())) {
			return;
		}

		ConnectionInfo conn = node.getSchema();
		StringBuffer sb1 = new StringBuffer();
		sb1.append("drop ");
		if (dbtype.isDb2()) {
			sb1.append("alias ");
		} else {
			sb1.append("synonym ");
		}

		try {
			// The quoting, unlike the keyword above, follows the connection's database type.
			String quotedName = IdentifierQuoter.buildQualifiedName(table.getSchema(), table.getName(),
					conn.getDatabaseType());
			sb1.append(quotedName);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		}

		DatabaseConnection cn = null;

		try {
			cn = conn.openConnection();
			cn.execute(sb1.toString());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		} finally {
			if (cn != null) {
				try {
					cn.close();
				} catch (Exception ge) {
				}
			}
		}

		try {
			// Removed from the cached model only after the statement succeeded; errors here are
			// shown, but the parent is still reloaded.
			conn.removeSynonym(table);
			SqlFormatter.getInstance().clearCache(conn.getId());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
		}

		DbTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);

		DbTreeNode[] children = parent.getChildren();
		if (children != null && children.length > 0) {
			ISelection sel = new StructuredSelection(children[0]);
			viewer.setSelection(sel, true);
		}
	}

	/**
	 * Same flow as the other create actions, except that the formatter cache is not cleared and
	 * the sequence is given a name and schema only.
	 */
	private void createSequence() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		String oldschema = null;
		DbTreeNode parent = node.getParent();
		// 24: schema node
		if (parent.getType() == 24) {
			oldschema = parent.getName();
		}

		ConnectionInfo conn = node.getSchema();
		SequenceModel model = new SequenceModel(conn, oldschema);

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		SequenceContext sequenceEditContext = new SequenceContext(window, model);
		sequenceEditContext.configure();

		SequenceDialog dlg = new SequenceDialog(window.getShell(), sequenceEditContext);
		dlg.open();

		if (model.isAccepted()) {
			try {
				SqlIdentifier seqgen = conn.createSequence(model.getName(), model.getSchema());
				if (seqgen != null) {
					node.setChildrenLoaded(false);
					viewer.refresh(node);
					DbTreeNode[] children = node.getChildren();
					if (children != null) {
						for (int i = 0; i < children.length; i++) {
							// Matches the new sequence with equals rather than identity, since
							// children expose their sequence identifier through getSequence.
							if (seqgen.equals(children[i].getSequence())) {
								ISelection sel1 = new StructuredSelection(children[i]);
								viewer.setSelection(sel1, true);
							}
						}
					}
				}
			} catch (Exception e) {
				ErrorDialogs.showError(e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Works on the node's sequence identifier instead of a TableInfo; a node without one is
	 * ignored.
	 */
	private void dropSequence() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		SqlIdentifier seqgen = node.getSequence();
		if (seqgen == null) {
			return;
		}

		StringBuffer pattern = new StringBuffer();
		String m1 = "Are you sure you want to drop sequence ";
		pattern.append(m1).append(seqgen.getName()).append("?");

		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		if (!MessageDialog.openConfirm(window.getShell(), "Confirm", pattern.toString())) {
			return;
		}

		ConnectionInfo conn = node.getSchema();
		StringBuffer sb = new StringBuffer();
		// The statement is "drop sequence " plus the qualified name built from the identifier's
		// schema and name.
		sb.append("drop sequence ");

		try {
			String tableName = IdentifierQuoter.buildQualifiedName(seqgen.getSchema(), seqgen.getName(),
					conn.getDatabaseType());
			sb.append(tableName);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		}

		DatabaseConnection cn = null;

		try {
			cn = conn.openConnection();
			cn.execute(sb.toString());
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return;
		} finally {
			if (cn != null) {
				try {
					cn.close();
				} catch (Exception ge) {
				}
			}
		}

		try {
			// Unlike the table, view and synonym drops, no formatter cache is cleared after
			// removing a sequence.
			conn.removeSequence(seqgen);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
		}

		DbTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);

		DbTreeNode[] children = parent.getChildren();
		if (children != null && children.length > 0) {
			ISelection sel = new StructuredSelection(children[0]);
			viewer.setSelection(sel, true);
		}
	}

	/**
	 * Adds at most one create or drop action, chosen by the node type; types without a branch here
	 * add nothing.
	 */
	private void fillSchemaViewContextMenu(IMenuManager manager) {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		int nodeType = node.getType();
		// A failed lookup is ignored and leaves dbtype null, so the synonym items keep the
		// "Synonym" wording.
		DatabaseType2 dbtype = null;
		try {
			dbtype = node.getSchema().getDatabaseType();
		} catch (Exception e) {
		}

		// Add context-sensitive action in general to the Schema View.
		if (nodeType == 3) {
			// Each action's id is set in an instance initializer, so it is in place before the
			// menu manager receives the action.
			Action action1 = new Action("Create Table") {
				{
					setId("createtable");
				}

				public void run() {
					DbTableView.this.createTable();
				}
			};
			manager.add(action1);
		} else if (nodeType == 5) {
			Action action1 = new Action("Drop Table") {
				{
					setId("droptable");
				}

				public void run() {
					DbTableView.this.dropTable();
				}
			};
			manager.add(action1);
		} else if (nodeType == 4) {
			Action action1 = new Action("Create View") {
				{
					setId("createview");
				}

				public void run() {
					DbTableView.this.createView();
				}
			};
			manager.add(action1);
		} else if (nodeType == 6) {
			Action action1 = new Action("Drop View") {
				{
					setId("dropview");
				}

				public void run() {
					DbTableView.this.dropView();
				}
			};
			manager.add(action1);
		} else if (nodeType == 7) {
			String mn = "Create Synonym";
			// A DB2 connection shows the same action under the "Alias" wording; the id and the
			// method it runs stay the same.
			if (dbtype != null && dbtype.isDb2()) {
				mn = "Create Alias";
			}

			Action action1 = new Action(mn) {
				{
					setId("createsynonym");
				}

				public void run() {
					DbTableView.this.createSynonym();
				}
			};
			manager.add(action1);
		} else if (nodeType == 8) {
			String mn = "Drop Synonym";
			if (dbtype != null && dbtype.isDb2()) {
				mn = "Drop Alias";
			}

			Action action1 = new Action(mn) {
				{
					setId("dropsynonym");
				}

				public void run() {
					DbTableView.this.dropSynonym();
				}
			};
			manager.add(action1);
		} else if (nodeType == 13) {
			Action action1 = new Action("Create Sequence") {
				{
					setId("createsequence");
				}

				public void run() {
					DbTableView.this.createSequence();
				}
			};
			manager.add(action1);
		} else if (nodeType == 14) {
			Action action1 = new Action("Drop Sequence") {
				{
					setId("dropsequence");
				}

				public void run() {
					DbTableView.this.dropSequence();
				}
			};
			manager.add(action1);
		}
	}

	/**
	 * Builds the menu in a fixed order: perspective-specific items first, then Filter Settings and
	 * Refresh, each preceded by a separator, and the "additions" group last.
	 */
	private void fillContextMenu(IMenuManager manager) {
		String perspectiveId = getCurrentPerspectiveId();

		if (perspectiveId.equals("com.prisavik.sqledge.schemaview.perspective")) {
			fillSchemaViewContextMenu(manager);
		} else if (perspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
			// Both diagram actions appear only for node types 5, 6 and 8, the types accepted by
			// showSelectionQuery.
			if (showSelectionQuery()) {
				Action action1 = new Action("Add to Diagram") {
					{
						setId("addmodelview");
					}

					public void run() {
						DbTableView.this.addTableToModelView();
					}
				};
				manager.add(action1);

				Action action2 = new Action("Add Related Tables to Diagram") {
					{
						setId("addreltbl");
					}

					public void run() {
						DbTableView.this.addRelatedTablesToModelView();
					}
				};
				manager.add(action2);

			}
		} else if (perspectiveId.equals("com.prisavik.sqledge.relationview.perspective")
				|| perspectiveId.equals("com.prisavik.sqledge.relationtree.perspective")) {
			if (showSelectionQuery()) {
				Action action1 = new Action("Create Selection Query") {
					{
						setId("selquery");
					}

					public void run() {
						DbTableView.this.createAndRunSelectionQuery();
					}
				};
				manager.add(action1);
			}
		} else if (editorOpened() && showSelectionQuery()) {
			Action action1 = new Action("Create Selection Query") {
				{
					setId("selquery");
				}

				public void run() {
					DbTableView.this.createSelectionQueryForEditor();
				}
			};
			manager.add(action1);

		}

		if (showFilterSettings()) {
			manager.add(new Separator());

			Action action1 = new Action("Filter Settings") {
				{
					setId("filter");
				}

				public void run() {
					DbTableView.this.showFilterSettingDialog();
				}
			};
			manager.add(action1);
		}

		if (showRefreshAction()) {
			manager.add(new Separator());

			Action action2 = new Action("Refresh") {
				{
					setId("refreshschema");
				}

				public void run() {
					DbTableView.this.refreshSchema();
				}
			};

			manager.add(action2);
		}

		// Added on every showing, so contributions registered through registerContextMenu always
		// have a place to go.
		manager.add(new Separator("additions"));
	}

	/**
	 * Returns null for an empty selection or for a non-DbTreeNode element; every action that uses
	 * it treats null as "do nothing".
	 */
	private DbTreeNode getSelectedNode() {
		IStructuredSelection structSel = (IStructuredSelection) viewer.getSelection();
		Object obj = structSel.getFirstElement();
		if (obj instanceof DbTreeNode) {
			return ((DbTreeNode) obj);
		}
		return null;
	}

	/**
	 * The node types listed here are the ones whose children can be filtered; for example, a type
	 * 3 node shows both Create Table and Filter Settings.
	 */
	private boolean showFilterSettings() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return false;
		}
		int nodeType = node.getType();
		// Folder nodes whose children can be filtered
		if (nodeType == 23 || nodeType == 3
				|| nodeType == 4 || nodeType == 7
				|| nodeType == 13 || nodeType == 15
				|| nodeType == 19) {
			return true;
		}

		return false;
	}

	private boolean showSelectionQuery() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return false;
		}
		int nodeType = node.getType();
		// Table, view or synonym nodes
		if (nodeType == 5 || nodeType == 6
				|| nodeType == 8) {
			return true;
		}

		return false;
	}

	/**
	 * Matches exactly the node types that refreshSchema handles, so the Refresh item never appears
	 * for a node it would ignore.
	 */
	private boolean showRefreshAction() {
		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return false;
		}
		int nodeType = node.getType();
		if (nodeType == 1 || nodeType == 2
				|| nodeType == 23 || nodeType == 24) {
			return true;
		}

		return false;
	}

	private void makeActions() {

	}

	/**
	 * Besides double-click, a selection listener is registered here: in the schema perspective,
	 * every selection change, whether made with the mouse or the keyboard, updates the detail
	 * views.
	 */
	private void hookDoubleClickAction() {
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// In the Schema View perspective, show the details of the
				// selected object.
				String perspectiveId = getCurrentPerspectiveId();
				if ("com.prisavik.sqledge.schemaview.perspective".equals(perspectiveId)) {
					// Passes false, so an unsuitable node is skipped silently instead of raising a
					// dialog on every click.
					DbTreeNode node = getCurrentSelection(false);
					if (node == null) {
						return;
					}

					setSchemaViewInput(node);
				}
			}
		});

		viewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				doubleClickAction();
			}
		});
	}

	/**
	 * Double-click does nothing extra in the schema perspective because the selection listener has
	 * already acted; in the other perspectives it runs the same action as the matching menu item.
	 */
	private void doubleClickAction() {
		String perspectiveId = getCurrentPerspectiveId();

		// If it's Schema View perspective,
		// Handling of double-click, single-click are done in selection changed
		// listener.
		if (perspectiveId.equals("com.prisavik.sqledge.schemaview.perspective")) {
		} else if (perspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
			addTableToModelView();
		} else if (perspectiveId.equals("com.prisavik.sqledge.relationview.perspective")
				|| perspectiveId.equals("com.prisavik.sqledge.relationtree.perspective")) {
			// Create an selection query
			createAndRunSelectionQuery();
		} else if (editorOpened()) {
			// Create an selection query to be inserted
			// into a script under edit
			createSelectionQueryForEditor();
		}
	}

	/**
	 * Filters the selection down to nodes the table actions can use and, when messageShown is
	 * true, explains a rejection in a dialog. Types 5 and 6 always pass. Type 8 passes when it has
	 * a TableInfo and, outside the schema perspective, that TableInfo is a table or view. In the
	 * schema perspective, types 14, 16, 18, 21 and 22 also pass and type 20 gets its own message.
	 * For example, in the model perspective a type 8 node whose target is not a table or view
	 * returns null with the synonym message.
	 */
	private DbTreeNode getCurrentSelection(boolean messageShown) {
		IStructuredSelection structSel = (IStructuredSelection) viewer.getSelection();
		Object obj = structSel.getFirstElement();
		if (obj instanceof DbTreeNode) {
			DbTreeNode dbtn = (DbTreeNode) obj;
			if (dbtn.getType() == 5 || dbtn.getType() == 6) {
				return (DbTreeNode) obj;
			}

			// Outside the Schema View perspective, allow only synonyms of tables or views
			String perspectiveId = getCurrentPerspectiveId();
			boolean schemaPerspectiveShown = perspectiveId.equals("com.prisavik.sqledge.schemaview.perspective");

			if (dbtn.getType() == 8) {
				TableInfo tbl = dbtn.getTableInfo();
				if (tbl == null || (!schemaPerspectiveShown && !tbl.isTableOrView())) {
					if (messageShown) {
						Shell shell = viewer.getControl().getShell();
						MessageDialog.openInformation(shell, "Information",
								"Please select a synonym representing a table or a view.");
					}
					return null;
				}

				return dbtn;
			}

			if (schemaPerspectiveShown) {
				if (dbtn.getType() == 14 || dbtn.getType() == 16
						|| dbtn.getType() == 18 || dbtn.getType() == 21
						|| dbtn.getType() == 22) {
					return dbtn;
				} else if (dbtn.getType() == 20) {
					if (messageShown) {
						Shell shell = viewer.getControl().getShell();
						MessageDialog.openInformation(shell, "Information",
								"Please select either a package header or a package body node.");
					}
					return null;
				}
			}
		}

		// Every other node, or a selection that holds no DbTreeNode, ends here with the general
		// table-or-view message.
		if (messageShown) {
			Shell shell = viewer.getControl().getShell();
			MessageDialog.openInformation(shell, "Information", "Please select either a table or a view node.");
		}

		return null;
	}

	/**
	 * Uses getCurrentSelection(true), so an unsuitable node produces an explanatory dialog instead
	 * of a silent no-op.
	 */
	private void addTableToModelView() {
		DbTreeNode node = getCurrentSelection(true);
		if (node == null) {
			return;
		}

		addTableToModelView(node);
	}

	private void addRelatedTablesToModelView() {
		DbTreeNode node = getCurrentSelection(true);
		if (node == null) {
			return;
		}

		addRelatedTablesToModelView(node);
	}

	/**
	 * Feeds the schema-perspective detail views and decides which of them are shown. The branches
	 * are chosen by the node's image index, not by getType, so 0 to 7 here follow a separate
	 * numbering from the menu types. Image indexes 0 to 2 give table content for all four views; 4
	 * to 7 give script-only content.
	 */
	private void setSchemaViewInput(DbTreeNode node) {
		IWorkbenchPage page = getSite().getPage();

		try {
			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return;
			}

			int nodeType = node.getImageIndex();

			TableInfo tbl = null;
			ColumnDescriptor script = null;
			boolean nontable = false;
			// Nodes that cannot be expanded have their script marked read-only before it is shown.
			boolean readOnly = !node.isExpandable();
			boolean supported = true;

			if (nodeType == 0 || nodeType == 1
					|| nodeType == 2) {
				tbl = conn.resolveTable(node.getTableInfo());
				script = tbl;
				// The adapter for the table's type decides whether the table's SQL text can be
				// shown; when it cannot, the script view is hidden further down.
				supported = DatabaseAdapterFactory.getInstance().createAdapter(tbl.getType())
						.isSupported(tbl.getSqlText());
			} else if (nodeType == 4) {
				script = node.getSequence();
				nontable = true;
			} else if (nodeType == 5) {
				script = node.getProcedure();
				script.setReadOnly(readOnly);
				nontable = true;
			} else if (nodeType == 6) {
				script = node.getTrigger();
				script.setReadOnly(readOnly);
				nontable = true;
			} else if (nodeType == 7) {
				DbTreeNode parent = node.getParent();
				SqlObjectDefinition sobjDef = parent.getPackage();
				// For package children, a type 21 node shows the package's create SQL and any
				// other type shows its alter SQL, both taken from the parent's package definition.
				if (node.getType() == 21) {
					script = sobjDef.toCreateSql();
				} else {
					script = sobjDef.toAlterSql();
				}

				script.setReadOnly(readOnly);
				nontable = true;
			}

			IViewPart columnView = null;
			IViewPart indexView = null;
			IViewPart importedFKView = null;
			IViewPart scriptView = null;

			// Find any of the Views belongs to Schema View.
			IViewReference[] viewRefs = page.getViewReferences();

			// Collects any of the four detail views already on the page; getView(true) restores a
			// view that has not been created yet.
			for (int i = 0; i < viewRefs.length; i++) {
				String id = viewRefs[i].getId();
				if (id.equals("com.prisavik.sqledge.schemaview.columnview")) {
					columnView = viewRefs[i].getView(true);
				} else if (id.equals("com.prisavik.sqledge.schemaview.indexview")) {
					indexView = viewRefs[i].getView(true);
				} else if (id.equals("com.prisavik.sqledge.schemaview.fkeyview")) {
					importedFKView = viewRefs[i].getView(true);
				} else if (id.equals("com.prisavik.sqledge.schemaview.scriptview")) {
					scriptView = viewRefs[i].getView(true);
				}
			}

			// Script-only objects have no columns, indexes or foreign keys, so those three views
			// are hidden.
			if (nontable) {
				if (columnView != null) {
					page.hideView(columnView);
				}
				if (indexView != null) {
					page.hideView(indexView);
				}
				if (importedFKView != null) {
					page.hideView(importedFKView);
				}
			} else {
				// When the column view is missing, all three table views are opened. An existing
				// script view is closed and reopened, and then the index and column views are
				// shown again, so that the column view ends up active.
				if (columnView == null) {
					columnView = page.showView("com.prisavik.sqledge.schemaview.columnview");
					indexView = page.showView("com.prisavik.sqledge.schemaview.indexview");
					importedFKView = page.showView("com.prisavik.sqledge.schemaview.fkeyview");

					if (scriptView != null && supported) {
						page.hideView(scriptView);
						scriptView = page.showView("com.prisavik.sqledge.schemaview.scriptview");
					}

					page.showView("com.prisavik.sqledge.schemaview.indexview");
					page.showView("com.prisavik.sqledge.schemaview.columnview");
				}

				// tbl is only set for image indexes 0 to 2; for any other index the three views
				// keep their previous content.
				if (tbl != null) {
					((DiagramListener) columnView).displayTableInfo(tbl);
					((DiagramListener) indexView).displayTableInfo(tbl);
					((DiagramListener) importedFKView).displayTableInfo(tbl);
				}
			}

			// When the adapter rejects the table's SQL, the script view is closed instead of being
			// given that script.
			if (!supported && scriptView != null) {
				page.hideView(scriptView);
			}

			if (supported) {
				// When the script view has to be opened, the column view is shown again afterwards
				// for table nodes, so that it stays the active view.
				if (scriptView == null) {
					scriptView = page.showView("com.prisavik.sqledge.schemaview.scriptview");
					if (!nontable) {
						page.showView("com.prisavik.sqledge.schemaview.columnview");
					}
				}

				// script can still be null here for image indexes that match no branch above; it
				// is passed on as it is.
				if (scriptView instanceof ScriptInfoView) {
					((ScriptInfoView) scriptView).displayScriptInfo(script);
				}
			}
		} catch (Exception e) {
			Shell shell = viewer.getControl().getShell();
			ErrorDialogs.showError(shell, e.getLocalizedMessage());
		}
	}

	/**
	 * Resolves the node's TableInfo through the connection and passes it to every open diagram
	 * view that implements DiagramListener.
	 */
	private void addTableToModelView(DbTreeNode node) {
		IWorkbenchPage page = getSite().getPage();

		try {
			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return;
			}

			TableInfo tbl = conn.resolveTable(node.getTableInfo());
			IViewReference modelviews[];

			// Find Diagram View under Model View perspective.
			modelviews = page.getViewReferences();

			for (int i = 0; i < modelviews.length; i++) {
				String id = modelviews[i].getId();
				if (id.equals("com.prisavik.sqledge.modelview.modelview")) {
					IViewPart modelView = modelviews[i].getView(true);
					if (modelView instanceof DiagramListener) {
						((DiagramListener) modelView).displayTableInfo(tbl);
					}
				}
			}
		} catch (Exception e) {
			Shell shell = viewer.getControl().getShell();
			ErrorDialogs.showError(shell, e.getLocalizedMessage());
		}
	}

	/**
	 * Looks up the connection by id and asks it for a table by two names; any exception is shown
	 * in a dialog and gives null, which the callers skip.
	 */
	private TableInfo getTable(int connid, String schname, String tablename) {
		try {
			return ConnectionRegistry.getInstance().findConnectionById(connid).findTable(schname, tablename);
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Collects the selected table together with its related tables and sends them as one list to
	 * the diagram view. The order is: the table itself, tables from referencing keys, detail
	 * relations from the registry, tables from foreign keys, then master relations. Lookups that
	 * return null are skipped, and duplicates are not removed. For example, a table with two
	 * foreign keys, one referencing key and no registry relations yields up to four entries.
	 */
	private void addRelatedTablesToModelView(DbTreeNode node) {
		IWorkbenchPage page = getSite().getPage();

		try {
			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return;
			}

			List tableList = new ArrayList();

			TableInfo tbl = conn.resolveTable(node.getTableInfo());
			tableList.add(tbl);
			List fkeys = tbl.getForeignKeys();
			List rkeys = tbl.getReferencingKeys();

			// A null key list counts as zero, so its loop is skipped; the registry calls below
			// still receive the list as it is, null or not.
			int fkeysCount = (fkeys == null) ? 0 : fkeys.size();
			int rkeysCount = (rkeys == null) ? 0 : rkeys.size();

			RelationshipRegistry relreg = RelationshipRegistry.getInstance();

			// Stays null for an unqualified table, so the registry lookups are made without a
			// schema.
			String schname = null;
			if (tbl.isQualified()) {
				schname = tbl.getSchema();
			}

			List masterRelList = relreg.getMasterRelations(conn.getId(), schname, tbl.getName(), fkeys);

			List detailRelList = relreg.getDetailRelations(conn.getId(), schname, tbl.getName(), rkeys);

			TableInfo relTable;

			if (rkeysCount > 0) {
				for (Iterator it = rkeys.iterator(); it.hasNext();) {
					ForeignKey fk = (ForeignKey) it.next();
					relTable = getTable(conn.getId(), fk.getTargetTable(), fk.getTargetColumnList());
					if (relTable != null) {
						tableList.add(relTable);
					}
				}
			}

			if (!detailRelList.isEmpty()) {
				for (Iterator it = detailRelList.iterator(); it.hasNext();) {
					ForeignKey fk = (ForeignKey) it.next();
					// Relations from the registry pass the key's own getTargetCatalog value as the
					// connection id, while the loop above uses this connection's id.
					relTable = getTable(fk.getTargetCatalog(), fk.getTargetTable(), fk.getTargetColumnList());
					if (relTable != null) {
						tableList.add(relTable);
					}
				}
			}

			if (fkeysCount > 0) {
				for (Iterator it = fkeys.iterator(); it.hasNext();) {
					ForeignKey fk = (ForeignKey) it.next();
					relTable = getTable(conn.getId(), fk.getSourceTable(), fk.getSourceColumnList());
					if (relTable != null) {
						tableList.add(relTable);
					}
				}
			}

			if (!masterRelList.isEmpty()) {
				for (Iterator it = masterRelList.iterator(); it.hasNext();) {
					ForeignKey fk = (ForeignKey) it.next();
					relTable = getTable(fk.getSourceCatalog(), fk.getSourceTable(), fk.getSourceColumnList());
					if (relTable != null) {
						tableList.add(relTable);
					}
				}
			}

			IViewReference modelviews[];

			// Find Diagram View under Model View perspective.
			modelviews = page.getViewReferences();

			for (int i = 0; i < modelviews.length; i++) {
				String id = modelviews[i].getId();
				if (id.equals("com.prisavik.sqledge.modelview.modelview")) {
					IViewPart modelView = modelviews[i].getView(true);
					// The whole list goes to each diagram view that implements TableInfoView, in a
					// single call.
					if (modelView instanceof TableInfoView) {
						((TableInfoView) modelView).displayTableInfo(tableList);
					}
				}
			}
		} catch (Exception e) {
			ErrorDialogs.showError(e.getLocalizedMessage());
		}
	}

	private void createAndRunSelectionQuery() {
		DbTreeNode node = getCurrentSelection(true);
		if (node == null) {
			return;
		}

		setRelationshipViewInput(node);
	}

	/**
	 * Opens the filter dialog for the selected node; the tree, the saved filters and the cache are
	 * only touched when model.getNullable() is true after the dialog closes.
	 */
	private void showFilterSettingDialog() {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

		Object obj = selection.getFirstElement();
		if (obj instanceof DbTreeNode) {
			DbTreeNode node = (DbTreeNode) obj;
			DataTypeResolver model = new DataTypeResolver(node);
			IWorkbench wb = PlatformUI.getWorkbench();
			IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
			FilterSettingsDialog dlg = new FilterSettingsDialog(window.getShell(), model);
			dlg.open();

			if (model.getNullable()) {
				// The node's children are reloaded first, so the new filter shows at once even if
				// saving the filters fails.
				node.setChildrenLoaded(false);
				viewer.refresh(node);

				try {
					ConnectionRegistry.getInstance().saveFilters();
				} catch (Exception e) {
					ErrorDialogs.showError(e.getLocalizedMessage());
				}
				NameFilter defFilter = model.resolveType();
				if (defFilter != null) {
					// Only a filter of KIND_DEFAULT also clears SqlFormatter's cache for the
					// node's connection.
					if (defFilter.getKind() == NameFilter.KIND_DEFAULT) {
						ConnectionInfo conn = node.getSchema();
						int connId = conn.getId();
						SqlFormatter.getInstance().clearCache(connId);
					}
				}
			}
		}
	}

	/**
	 * Asks for query conditions on the resolved table and passes the resulting query text to a
	 * relationship view. A cancelled wizard, a missing connection or a missing table ends the
	 * method without any change.
	 */
	private void setRelationshipViewInput(DbTreeNode node) {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();

		try {
			String query;

			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return;
			}

			TableInfo table = conn.resolveTable(node.getTableInfo());
			if (table == null) {
				return;
			}

			QueryConditionSource source = new QueryConditionSource(table);
			source.setForEditor(false);

			QueryConditionWizard wizard = new QueryConditionWizard(window, source);
			wizard.configureTitle();
			BaseTableDialog dlg = new BaseTableDialog(window.getShell(), wizard);
			dlg.open();

			if (!source.isAccepted()) {
				return;
			}

			query = source.getQueryText();
			IViewReference masterViewRefs[];

			// Find DataResult View under Relationship View perspective.
			masterViewRefs = page.getViewReferences();

			// Stops at the first matching view that implements ExportableView, so only one
			// relationship view receives the query.
			for (int i = 0; i < masterViewRefs.length; i++) {
				String id = masterViewRefs[i].getId();
				if (id.equals("com.prisavik.sqledge.relationview.masterview")
						|| id.equals("com.prisavik.sqledge.relationtree.relationtreeview")) {
					IViewPart masterView = masterViewRefs[i].getView(true);
					if (masterView instanceof ExportableView) {
						((ExportableView) masterView).displayRelationship(table, conn, query);
						break;
					}
				}
			}

		} catch (Exception e) {
			Shell shell = viewer.getControl().getShell();
			ErrorDialogs.showError(shell, e.getLocalizedMessage());
		}
	}

	private void createSelectionQueryForEditor() {
		DbTreeNode node = getCurrentSelection(true);
		if (node == null) {
			return;
		}

		setEditorInput(node);
	}

	/**
	 * Same wizard as setRelationshipViewInput, but in editor mode: it takes getSelectQuery instead
	 * of getQueryText and inserts the result into the active editor.
	 */
	private void setEditorInput(DbTreeNode node) {
		IWorkbench wb = PlatformUI.getWorkbench();
		IWorkbenchWindow window = wb.getActiveWorkbenchWindow();

		try {
			String query;

			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return;
			}

			TableInfo table = conn.resolveTable(node.getTableInfo());
			if (table == null) {
				return;
			}

			QueryConditionSource source = new QueryConditionSource(table);
			source.setForEditor(true);

			QueryConditionWizard wizard = new QueryConditionWizard(window, source);
			wizard.configureTitle();
			BaseTableDialog dlg = new BaseTableDialog(window.getShell(), wizard);
			dlg.open();

			if (!source.isAccepted()) {
				return;
			}

			query = source.getSelectQuery();

			IEditorPart editor = getSite().getPage().getActiveEditor();
			if (editor == null) {
				return;
			}

			// Any active editor other than an SQLEditor is ignored, and the query is dropped.
			if (editor instanceof SQLEditor) {
				((SQLEditor) editor).insertQuery(query);
			}

		} catch (Exception e) {
			Shell shell = viewer.getControl().getShell();
			ErrorDialogs.showError(shell, e.getLocalizedMessage());
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Setting doit to false cancels the drag when there is nothing to drag; the transfer's
	 * template is set either way.
	 */
	public void dragStart(DragSourceEvent e) {
		// Only start the drag if there is actually a template
		// under the mouse
		Object template = getTemplate();
		if (template == null) {
			e.doit = false;
		}

		// Initialize the template transfer with our template
		TemplateTransfer.getInstance().setTemplate(template);
	}

	/**
	 * Computes the template again from the current selection instead of reusing the one stored at
	 * drag start.
	 */
	public void dragSetData(DragSourceEvent event) {
		// Provide the data of the requested type.
		event.data = getTemplate();
	}

	/**
	 * Clears the shared TemplateTransfer so a finished drag leaves no template behind for the next
	 * one.
	 */
	public void dragFinished(DragSourceEvent event) {
		TemplateTransfer.getInstance().setTemplate(null);
		return;
	}

	/**
	 * Only the model perspective offers a template: the resolved TableInfo of a node accepted by
	 * getCurrentSelection. Any failure returns null, which makes dragStart cancel the drag.
	 */
	private Object getTemplate() {
		String perspectiveId = getCurrentPerspectiveId();

		if (!perspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
			return null;
		}

		DbTreeNode node = getCurrentSelection(false);
		if (node == null) {
			return null;
		}

		try {
			ConnectionInfo conn = node.getSchema();
			if (conn == null) {
				return null;
			}

			return conn.resolveTable(node.getTableInfo());
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Object getAdapter(Class adapter) {

		// Only ISaveablePart is handled here. The data and plan perspectives get none, the model
		// perspective gets the saveable tracked by ActivationTracker, and every other perspective
		// gets a new object from SaveableFactory.
		if (adapter == ISaveablePart.class) {
			String perspectiveId = getCurrentPerspectiveId();

			if (perspectiveId.equals("com.prisavik.sqledge.dataview.perspective")
					|| perspectiveId.equals("com.prisavik.sqledge.planview.perspective")) {
				return null;
			} else if (perspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
				ActivationTracker track = ActivationTracker.getInstance();
				return track.getSaveable();
			}

			return SaveableFactory.create();
		}

		return super.getAdapter(adapter);
	}

	/**
	 * Refreshes according to the node type. Type 1 disconnects every registered connection and
	 * leaves the tree as it is. Types 2 and 23 refresh the whole connection, and type 24 reloads
	 * only the schema named by the node. Both refreshing cases then clear the formatter cache and
	 * reload the node's children; other types do nothing.
	 */
	public void refreshSchema() {

		DbTreeNode node = getSelectedNode();
		if (node == null) {
			return;
		}

		int connID = 0;
		ConnectionInfo conn = null;

		try {
			String schname = null;

			switch (node.getType()) {
			case 1:
				// Returns straight after disconnecting, without refreshing the viewer.
				ConnectionRegistry.peekInstance().disconnectAll();
				return;
			case 2:
			case 23:
				conn = node.getSchema();
				conn.refresh();
				connID = conn.getId();
				SqlFormatter.getInstance().clearCache(connID);
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				return;
			case 24:
				// Schema node: reload only that schema
				schname = node.getName();
				conn = node.getSchema();
				conn.reloadSchema(schname);
				connID = conn.getId();
				SqlFormatter.getInstance().clearCache(connID);
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				return;
			}

		} catch (Exception e) {
			Shell shell = viewer.getControl().getShell();
			ErrorDialogs.showError(shell, e.getLocalizedMessage());
		}
	}
}

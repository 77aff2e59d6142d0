/*
 * Provides an Eclipse workbench view with a single-selection database tree whose root input is the
 * ConnectionRegistry singleton. Its context menu, double-click and selection handling branch on
 * the id of the current perspective. In the schema view perspective, selecting a node drives the
 * column, index, foreign key and script views through setSchemaViewInput, and the menu offers
 * create and drop actions for tables, views, synonyms and sequences. These actions run a wizard or
 * a confirmation dialog, execute DDL, clear the connection's SqlTextProcessor cache and reload the
 * affected tree node. In the other perspectives the selected table goes to the diagram view, is
 * dragged as a GEF template, feeds a relationship view through a SelectQuery wizard, or is
 * inserted into the active SQLEditor.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ColumnWizardContext;
import com.prisavik.sqledge.helper.SqlDialect;
import com.prisavik.sqledge.helper.CreateSynonymDialog;
import com.prisavik.sqledge.helper.SizedWizardDialog;
import com.prisavik.sqledge.helper.SqlIdentifier;
import com.prisavik.sqledge.helper.SelectionAdapterFactory;
import com.prisavik.sqledge.helper.SqlTextProcessor;
import com.prisavik.sqledge.helper.TableInfoListener;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.ViewSqlBuilder;
import com.prisavik.sqledge.helper.FilterDialog;
import com.prisavik.sqledge.helper.CreateViewWizard;
import com.prisavik.sqledge.helper.NameFilter;
import com.prisavik.sqledge.helper.AliasWizard;
import com.prisavik.sqledge.helper.DialectHandler;
import com.prisavik.sqledge.helper.DialectResolver;
import com.prisavik.sqledge.helper.SizedWizardDialog3;
import com.prisavik.sqledge.helper.SequenceWizard;
import com.prisavik.sqledge.helper.SelectQuery;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.SchemaLabelProvider;
import com.prisavik.sqledge.helper.ScriptedObject;
import com.prisavik.sqledge.helper.DataTypeResolver;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.ModelViewHolder;
import com.prisavik.sqledge.helper.RelationshipDisplayer;
import com.prisavik.sqledge.helper.SqlTreeContentProvider;
import com.prisavik.sqledge.helper.DatabaseTreeNode;
import com.prisavik.sqledge.helper.SynonymInfo;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.SetupDialog;
import com.prisavik.sqledge.helper.PackageInfo;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.IdentifierQuoter;
import com.prisavik.sqledge.helper.TableRelation;
import com.prisavik.sqledge.helper.CreateTableWizard;
import com.prisavik.sqledge.helper.ScriptInfoListener;
import com.prisavik.sqledge.helper.WizardDialogSized;
import com.prisavik.sqledge.helper.TableSchema;
import com.prisavik.sqledge.helper.SequenceDefinition;
import com.prisavik.sqledge.helper.DbSchemaCache;
import com.prisavik.sqledge.helper.TableInfoListener2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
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
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISaveablePart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * Acts as its own DragSourceListener, so the tree can hand out database objects as GEF
 * TemplateTransfer payloads. The viewer field is the only instance state, and every other method
 * assumes createPartControl has already built it.
 */
public class DbTableView extends ViewPart implements DragSourceListener {

	/**
	 * Created with SWT.SINGLE, so every action works on the first and only selected element.
	 */
	private TreeViewer viewer;
	
	/**
	 * The workbench calls this once. Drag support, the menu and the listeners are attached only
	 * after the viewer has its providers and input.
	 */
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
		viewer.setContentProvider(new SqlTreeContentProvider());
		viewer.setLabelProvider(new SchemaLabelProvider());
		
		ConnectionRegistry mgr = ConnectionRegistry.getInstance();
		// The ConnectionRegistry singleton is the root input of the tree.
		viewer.setInput(mgr);
		
		// Allows only copy drops and uses the GEF TemplateTransfer type. Passing this view as the
		// listener lets dragStart cancel the drag when getTemplate returns null.
		viewer.addDragSupport(
				DND.DROP_COPY,
				new Transfer[] {org.eclipse.gef.dnd.TemplateTransfer.getInstance()},
				this);
		 
		makeActions();
		hookContextMenu();
		hookDoubleClickAction();
	}
	
	/**
	 * True when the page has an active editor. It gates the editor query action and double-click
	 * outside the named perspectives, because setEditorInput inserts the query into that editor.
	 */
	private boolean editorOpened() {
		if(getSite().getPage().getActiveEditor() != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Every perspective-dependent branch in this view compares against this id, calling equals on
	 * the returned value.
	 */
	private String getCurrentPerspectiveId() {
		return getSite().getPage().getPerspective().getId();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("ConnOptionMenu");
		// With remove-all-when-shown, the menu is emptied before each display, so fillContextMenu
		// rebuilds it from the current selection and perspective every time.
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Registering with the site exposes the menu to workbench contributions. fillContextMenu
		// ends with the "additions" separator as their insertion point.
		getSite().registerContextMenu(menuMgr, viewer);
	}
	
	/**
	 * Opens the create-table wizard for the selected node. If the model ends up modified, it
	 * creates the table, clears the SQL cache for the connection, reloads the node and selects the
	 * new child.
	 */
	private void createTable() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		String owner = null;
		DatabaseTreeNode parent = node.getParent();
		// Only a parent of type 24 supplies an owner, namely its name. Otherwise owner stays null
		// in the TableSchema.
		if(parent.getType() == 24)
			owner = parent.getName();
		DatabaseConnection conn = node.getDatabase();
		TableSchema model = new TableSchema(conn, owner);
		// If loadColumns returns false, the method stops before any wizard is shown.
		if(!model.loadColumns())
			return;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		CreateTableWizard wizard = new CreateTableWizard(window, model);
		wizard.configureWindow();
		SizedWizardDialog3 dialog = new SizedWizardDialog3(window.getShell(), wizard);
		// open() blocks until the wizard closes. The table is created only if the wizard left the
		// model modified.
		dialog.open();
		if(!model.isModified())
			return;
		try {
			DbObject table = conn.createTable(model.getTableName(), model.getModelName());
			if(table != null) {
				SqlTextProcessor proc = SqlTextProcessor.getInstance();
				// Clearing the cache entry for this connection id and marking the children
				// unloaded come before refresh, so refresh fetches the children again instead of
				// reusing the loaded list.
				proc.removeCached(conn.getConnectionId());
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				DatabaseTreeNode[] children = node.getChildren();
				if(children != null) {
					for(int i=0; i<children.length; i++) {
						// Matching uses identity (==), so a child is selected only if it returns
						// the same DbObject instance that createTable returned. With no match, no
						// selection is set.
						if(table == children[i].getTable())
							viewer.setSelection(new StructuredSelection(children[i]), true);
					}
				}
			}
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Asks for confirmation, builds "drop table" plus the qualified name quoted for the
	 * connection's server, and runs it in a short-lived session. It then removes the table from
	 * the connection's model, clears the SQL cache and reloads the parent.
	 */
	private void dropTable() {
		
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		DbObject table = node.getTable();
		if(table == null)
			return;
		
		// One buffer serves twice: first for the prompt text, then, after setLength(0), for the
		// SQL statement.
		StringBuffer s = new StringBuffer();
		s.append("Are you sure you want to drop table ").append(table.getName()).append("?");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		boolean sure = MessageDialog.openConfirm(window.getShell(), "Confirm", s.toString());
		if(sure == false)
			return;
		
		DatabaseConnection conn = node.getDatabase();
		s.setLength(0);
		s.append("drop table ");
		try {
			// If building the qualified name throws, the drop is abandoned before any session is
			// opened.
			s.append(IdentifierQuoter.qualifiedName(table.getSchemaName(), table.getName(), conn.getServerInfo()));
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		}
		
		DatabaseSession session = null;
		
		try {
			// A new session is opened for this one statement and closed in finally. If execution
			// fails, the method returns before the local model changes, so the tree still shows
			// the table.
			session = conn.openConnection();
			session.executeStatement(s.toString());
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		} finally {
			if(session != null) {
				try {
					// Close errors are swallowed so they cannot hide the result of the statement.
					session.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		
		try {
			// Runs only after the statement succeeded. An error here is reported, but the parent
			// is still reloaded below.
			conn.removeTable(table);
			SqlTextProcessor proc = SqlTextProcessor.getInstance();
			proc.removeCached(conn.getConnectionId());
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
		// After the reload, the first remaining sibling is selected if there is one. An empty
		// parent gets no new selection.
		DatabaseTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);
		DatabaseTreeNode[] children = parent.getChildren();
		if(children != null && children.length > 0)
			viewer.setSelection(new StructuredSelection(children[0]), true);	
	}
	
	/**
	 * Follows the same flow as createTable, but with a ViewSqlBuilder model and CreateViewWizard
	 * and no loadColumns check. The view is created from the model's schema and name, and the new
	 * child is again matched by identity.
	 */
	private void createView() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		String owner = null;
		DatabaseTreeNode parent = node.getParent();
		if(parent.getType() == 24)
			owner = parent.getName();
		DatabaseConnection conn = node.getDatabase();
		ViewSqlBuilder model = new ViewSqlBuilder(conn, owner);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		CreateViewWizard wizard = new CreateViewWizard(window, model);
		wizard.configureWindow();
		WizardDialogSized dialog = new WizardDialogSized(window.getShell(), wizard);
		dialog.open();
		if(!model.isModified())
			return;
		
		try {
			DbObject view = conn.createView(model.getSchema(), model.getName());
			if(view != null) {
				SqlTextProcessor proc = SqlTextProcessor.getInstance();
				proc.removeCached(conn.getConnectionId());
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				DatabaseTreeNode[] children = node.getChildren();
				if(children != null) {
					for(int i=0; i<children.length; i++) {
						if(view == children[i].getTable())
							viewer.setSelection(new StructuredSelection(children[i]), true);
					}
				}
			}
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Mirrors dropTable, using "drop view" and removeView. The view object comes from the node's
	 * getTable.
	 */
	private void dropView() {
		
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		DbObject view = node.getTable();
		if(view == null)
			return;
		
		StringBuffer s = new StringBuffer();
		s.append("Are you sure you want to drop view ").append(view.getName()).append("?");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		boolean sure = MessageDialog.openConfirm(window.getShell(), "Confirm", s.toString());
		if(sure == false)
			return;
		
		DatabaseConnection conn = node.getDatabase();
		s.setLength(0);
		s.append("drop view ");
		try {
			s.append(IdentifierQuoter.qualifiedName(view.getSchemaName(), view.getName(), conn.getServerInfo()));
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		}
		
		DatabaseSession session = null;
		
		try {
			session = conn.openConnection();
			session.executeStatement(s.toString());
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		} finally {
			if(session != null) {
				try {
					session.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		
		try {
			conn.removeView(view);
			SqlTextProcessor proc = SqlTextProcessor.getInstance();
			proc.removeCached(conn.getConnectionId());
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
		DatabaseTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);
		DatabaseTreeNode[] children = parent.getChildren();
		if(children != null && children.length > 0)
			viewer.setSelection(new StructuredSelection(children[0]), true);	
	}

	/**
	 * Runs the alias wizard. Creation goes ahead only when model.isIncludeSystem() returns true
	 * after the dialog closes. The name, target name, owner, base name and isAlias flag are then
	 * passed to createSynonym.
	 */
	private void createSynonym() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		String owner = null;
		DatabaseTreeNode parent = node.getParent();
		if(parent.getType() == 24)
			owner = parent.getName();
		DatabaseConnection conn = node.getDatabase();
		SynonymInfo model = new SynonymInfo(conn, owner);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		AliasWizard wizard = new AliasWizard(window, model);
		wizard.updateWindowTitle();
		CreateSynonymDialog dialog = new CreateSynonymDialog(window.getShell(), wizard);
		dialog.open();
		if(!model.isIncludeSystem())
			return;
		
		try {
			DbObject synonym = conn.createSynonym(
					model.getName(), model.getTargetName(), model.getOwner(),
					model.getBaseName(), model.isAlias());
			if(synonym != null) {
				SqlTextProcessor proc = SqlTextProcessor.getInstance();
				proc.removeCached(conn.getConnectionId());
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				DatabaseTreeNode[] children = node.getChildren();
				if(children != null) {
					for(int i=0; i<children.length; i++) {
						if(synonym == children[i].getTable())
							viewer.setSelection(new StructuredSelection(children[i]), true);
					}
				}
			}
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Like dropTable, but the keyword depends on the dialect. A DB2 dialect produces "alias" in
	 * both the prompt and the statement, and every other dialect produces "synonym".
	 */
	private void dropSynonym() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		DbObject synonym = node.getTable();
		if(synonym == null)
			return;
		
		// The keyword comes from the synonym's own dialect, while the quoting in qualifiedName
		// uses the connection's server info.
		SqlDialect dialect = synonym.getDatabaseInfo();
		StringBuffer s = new StringBuffer();
		s.append("Are you sure you want to drop ");
		if (dialect.isDb2()){
			s.append("alias ");
		} else {
			s.append("synonym ");
		}
		s.append(synonym.getName()).append("?");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		boolean sure = MessageDialog.openConfirm(window.getShell(), "Confirm", s.toString());
		if(sure == false)
			return;
		
		DatabaseConnection conn = node.getDatabase();
		s.setLength(0);
		s.append("drop ");
		// Repeats the DB2 test, so the statement keyword always matches the prompt the user
		// confirmed.
		if (dialect.isDb2()){
			s.append("alias ");
		} else {
			s.append("synonym ");
		}
		try {
			s.append(IdentifierQuoter.qualifiedName(synonym.getSchemaName(), synonym.getName(), conn.getServerInfo()));
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		}
		
		DatabaseSession session = null;
		
		try {
			session = conn.openConnection();
			session.executeStatement(s.toString());
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		} finally {
			if(session != null) {
				try {
					session.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		
		try {
			// The synonym is removed from the connection model and its SQL cache entry cleared
			// only after the drop statement succeeded.
			conn.removeSynonym(synonym);
			SqlTextProcessor proc = SqlTextProcessor.getInstance();
			proc.removeCached(conn.getConnectionId());
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
		DatabaseTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);
		DatabaseTreeNode[] children = parent.getChildren();
		if(children != null && children.length > 0)
			viewer.setSelection(new StructuredSelection(children[0]), true);
	}
	
	/**
	 * Unlike the other create paths, this proceeds only when isSchemaQualified() is true and calls
	 * createRoutine. It does not clear the SqlTextProcessor cache.
	 */
	private void createSequence() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		String owner = null;
		DatabaseTreeNode parent = node.getParent();
		if(parent.getType() == 24)
			owner = parent.getName();
		DatabaseConnection conn = node.getDatabase();
		SequenceDefinition model = new SequenceDefinition(conn, owner);
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		SequenceWizard wizard = new SequenceWizard(window, model);
		wizard.configureWindow();
		SizedWizardDialog dialog = new SizedWizardDialog(window.getShell(), wizard);
		dialog.open();
		if(!model.isSchemaQualified())
			return;
		
		try {
			SqlIdentifier sequence = conn.createRoutine(model.getName(), model.getSchemaName());
			if(sequence != null) {
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				DatabaseTreeNode[] children = node.getChildren();
				if(children != null) {
					for(int i=0; i<children.length; i++) {
						// The SqlIdentifier is matched to children with equals, not identity as
						// for tables, views and synonyms.
						if(sequence.equals(children[i].getSequence()))
							viewer.setSelection(new StructuredSelection(children[i]), true);
					}
				}
			}
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}
	
	/**
	 * Reads the object through node.getSequence instead of getTable. After the drop it calls
	 * removeRoutine and clears no SQL cache entry.
	 */
	private void dropSequence() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		SqlIdentifier sequence = node.getSequence();
		if(sequence == null)
			return;
		
		StringBuffer s = new StringBuffer();
		s.append("Are you sure you want to drop sequence ").append(sequence.getName()).append("?");
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		boolean sure = MessageDialog.openConfirm(window.getShell(), "Confirm", s.toString());
		if(sure == false)
			return;
		
		DatabaseConnection conn = node.getDatabase();
		s.setLength(0);
		s.append("drop sequence ");
		try {
			s.append(IdentifierQuoter.qualifiedName(sequence.getSchemaName(), sequence.getName(), conn.getServerInfo()));
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		}
		
		DatabaseSession session = null;
		
		try {
			session = conn.openConnection();
			session.executeStatement(s.toString());
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return;
		} finally {
			if(session != null) {
				try {
					session.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
		
		try {
			conn.removeRoutine(sequence);
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
		DatabaseTreeNode parent = node.getParent();
		parent.setChildrenLoaded(false);
		viewer.refresh(parent);
		DatabaseTreeNode[] children = parent.getChildren();
		if(children != null && children.length > 0)
			viewer.setSelection(new StructuredSelection(children[0]), true);
	}
	
	/**
	 * Adds at most one create or drop action, chosen by node type. Type 3 gets Create Table, 5
	 * Drop Table, 4 Create View, 6 Drop View, 7 Create Synonym, 8 Drop Synonym, 13 Create Sequence
	 * and 14 Drop Sequence. Every other type adds nothing.
	 */
	private void fillSchemaViewContextMenu(IMenuManager manager) {
		
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		
		int type = node.getType();
		
		SqlDialect dialect = null;
		// If fetching the server info fails, dialect stays null. That only affects the synonym
		// labels, which then keep the "Synonym" wording.
		try {
			dialect = node.getDatabase().getServerInfo();
		} catch(Exception e) {
			// ignore
		}
		if(type == 3) {
			manager.add(new Action("Create Table") {
				{ 
					// The instance initializer gives each anonymous Action its id, and run
					// delegates to the matching private method of this view.
					this.setId("createtable"); 
				}
				
				public void run() {
					createTable();
				}
			});	
		} else if(type == 5) {
			manager.add(new Action("Drop Table") {
				{ 
					this.setId("droptable"); 
				}
				
				public void run() {
					dropTable();
				}
			});
		} else if(type == 4) {
			manager.add(new Action("Create View") {
				{ 
					this.setId("createview"); 
				}
				
				public void run() {
					createView();
				}
			});	
		} else if(type == 6) {
			manager.add(new Action("Drop View") {
				{ 
					this.setId("dropview"); 
				}
				
				public void run() {
					dropView();
				}
			});
		} else if(type == 7) {
			String s = "Create Synonym";
			// The label switches to "Alias" only for a known DB2 dialect. The action id stays
			// "createsynonym" either way.
			if(dialect != null && dialect.isDb2()) {
				s = "Create Alias";
			}
			manager.add(new Action(s) {
				{ 
					this.setId("createsynonym"); 
				}
				
				public void run() {
					createSynonym();
				}
			});	
		} else if(type == 8) {
			String s = "Drop Synonym";
			if(dialect != null && dialect.isDb2()) {
				s = "Drop Alias";
			}
			manager.add(new Action(s) {
				{ 
					this.setId("dropsynonym"); 
				}
				
				public void run() {
					dropSynonym();
				}
			});
		} else if(type == 13) {
			manager.add(new Action("Create Sequence") {
				{ 
					this.setId("createsequence"); 
				}
				
				public void run() {
					createSequence();
				}
			});	
		} else if(type == 14) {
			manager.add(new Action("Drop Sequence") {
				{ 
					this.setId("dropsequence"); 
				}
				
				public void run() {
					dropSequence();
				}
			});
		}
	}
	
	/**
	 * Builds the menu in order: a perspective-specific block, then Filter Settings and Refresh,
	 * each after its own separator when the node type allows it, and finally the "additions"
	 * group.
	 */
	private void fillContextMenu(IMenuManager manager) {
		
		String currentPerspectiveId = getCurrentPerspectiveId();
	
		if(currentPerspectiveId.equals("com.prisavik.sqledge.schemaview.perspective")) {
			
			fillSchemaViewContextMenu(manager);

		} else if(currentPerspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
			
			// In the model perspective, both diagram actions appear only for node types 5, 6 and
			// 8, as decided by showSelectionQuery.
			if(showSelectionQuery()) {
				manager.add(new Action("Add to Diagram") {
					{ 
						this.setId("addmodelview"); 
					}
				
					public void run() {
						addTableToModelView();
					}
				});
				manager.add(new Action("Add Related Tables to Diagram") {
					{ 
						this.setId("addreltbl"); 
					}
				
					public void run() {
						addRelatedTablesToModelView();
					}
				});
			}
			
		} else if(currentPerspectiveId.equals("com.prisavik.sqledge.relationview.perspective")
				|| currentPerspectiveId.equals("com.prisavik.sqledge.relationtree.perspective")) {
		
			// The two relation perspectives share one action, which runs the query wizard and
			// hands the result to a relationship view.
			if(showSelectionQuery()) {
				manager.add(new Action("Create Selection Query") {
					{ 
						this.setId("selquery"); 
					}
				
					public void run() {
						createAndRunSelectionQuery();
					}
				});
			}
			
		} else {
			
			// In any other perspective the query action also needs an active editor, because its
			// SQL is inserted into that editor.
			if(editorOpened() && showSelectionQuery()) {
				manager.add(new Action("Create Selection Query") {
					{ 
						this.setId("selquery"); 
					}
				
					public void run() {
						createSelectionQueryForEditor();
					}
				});
			}
		}
		
		if(showFilterSettings()) {
			
			manager.add(new Separator());
			manager.add(new Action("Filter Settings") {
				{ 
					this.setId("filter"); 
				}
			
				public void run() {
					showFilterSettingDialog();
				}
			});
		}
		
		if(showRefreshAction()) {
			manager.add(new Separator());
			manager.add(new Action("Refresh") {
				{ 
					this.setId("refreshschema"); 
				}
			
				public void run() {
					refreshSchema();
				}
			});
		}
		// The named "additions" separator is where contributions registered through
		// registerContextMenu are placed.
		manager.add(new Separator("additions"));
	}
	
	/**
	 * Returns the first selected element if it is a DatabaseTreeNode, and null otherwise,
	 * including for an empty selection where getFirstElement yields null.
	 */
	private DatabaseTreeNode getSelectedNode() {
		Object result = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
		if(result instanceof DatabaseTreeNode)
			return (DatabaseTreeNode)result;
		else
			return null;
	}	
	
	/**
	 * Filter Settings is offered for node types 23, 3, 4, 7, 13, 15 and 19.
	 */
	private boolean showFilterSettings() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return false;
		int type = node.getType();
		if(type == 23
				|| type == 3
				|| type == 4
				|| type == 7
				|| type == 13
				|| type == 15
				|| type == 19)
			return true;
		else
			return false;
	}
	
	/**
	 * Types 5, 6 and 8 qualify. These are the same types whose schema menu offers Drop Table, Drop
	 * View and Drop Synonym.
	 */
	private boolean showSelectionQuery() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return false;
		int type = node.getType();
		if(type == 5
				|| type == 6
				|| type == 8)
			return true;
		else
			return false;
	}

	/**
	 * Refresh is offered for types 1, 2, 23 and 24, exactly the cases refreshSchema handles.
	 */
	private boolean showRefreshAction() {
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return false;
		int type = node.getType();
		if(type == 1
				|| type == 2
				|| type == 23
				|| type == 24)
			return true;
		else
			return false;
	}
	
	private void makeActions() {
	}

	/**
	 * Besides double-click, this installs a selection listener. In the schema view perspective,
	 * each selection change calls setSchemaViewInput, so the detail views follow the tree.
	 */
	private void hookDoubleClickAction() {
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			
			public void selectionChanged(SelectionChangedEvent event) {
				String currentPerspectiveId = getCurrentPerspectiveId();
				if("com.prisavik.sqledge.schemaview.perspective".equals(currentPerspectiveId)) {
					// With displayError false, nodes that getCurrentSelection rejects are ignored
					// silently instead of showing a dialog on every click.
					DatabaseTreeNode node = getCurrentSelection(false);
					if(node != null)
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
	 * Double-click runs the primary action for the perspective: add to diagram, relation query, or
	 * editor query insertion. In the schema perspective the selection listener already updates the
	 * detail views.
	 */
	private void doubleClickAction() {
	
		String currentPerspectiveId = getCurrentPerspectiveId();
	
		if (currentPerspectiveId.equals("com.prisavik.sqledge.schemaview.perspective")) {
			//Nothing to do
		} else if(currentPerspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
		
			addTableToModelView();
			
		} else if(currentPerspectiveId.equals("com.prisavik.sqledge.relationview.perspective")
				|| currentPerspectiveId.equals("com.prisavik.sqledge.relationtree.perspective")) {
			
			createAndRunSelectionQuery();
			
		} else {

			if(editorOpened()) {
				createSelectionQueryForEditor();
			}
		}
	}	
	
	/**
	 * Types 5 and 6 always pass. Type 8 passes if it has a DbObject and the perspective is the
	 * schema view or isSortable() is true. In the schema view, types 14, 16, 18, 21 and 22 also
	 * pass. Anything else gives null, with an information dialog only when displayError is true.
	 */
	private DatabaseTreeNode getCurrentSelection(boolean displayError) {
			
		Object selection = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
		if(selection instanceof DatabaseTreeNode) {
			DatabaseTreeNode node = (DatabaseTreeNode)selection;
			if(node.getType() == 5
					|| node.getType() == 6) {
				
				return node;
			} else {
				
				boolean schemaView = getCurrentPerspectiveId().equals("com.prisavik.sqledge.schemaview.perspective");
				if(node.getType() == 8) {
					DbObject synonym = node.getTable();
					if(synonym != null && (schemaView || synonym.isSortable())) {
						return node;
					} else if(displayError) {
						MessageDialog.openInformation(viewer.getControl().getShell(), "Information",
							"Please select a synonym representing a table or a view.");
						return null;
					}
				} else if(schemaView) {
					if(node.getType() == 14
							|| node.getType() == 16
							|| node.getType() == 18
							|| node.getType() == 21
							|| node.getType() == 22) {

						return node;
					} else if(node.getType() == 20) {
						if(displayError) {
							MessageDialog.openInformation(viewer.getControl().getShell(), "Information",
									"Please select either a package header or a package body node.");
						}
						return null;
					}
				}
			}
		}
		
		if(displayError) {
			MessageDialog.openInformation(viewer.getControl().getShell(), "Information",
					"Please select either a table or a view node.");
		}
		
		return null;
	}
	
	/**
	 * Resolves the selection with error dialogs on and delegates to the overload that takes a
	 * node.
	 */
	private void addTableToModelView() {
			
		DatabaseTreeNode node = getCurrentSelection(true);
		if(node != null)
			addTableToModelView(node);
	}
	
	private void addRelatedTablesToModelView() {
			
		DatabaseTreeNode node = getCurrentSelection(true);
		if(node != null)
			addRelatedTablesToModelView(node);
	}
	
	/**
	 * Picks the object to show from the node's image index and decides whether the column, index
	 * and foreign key views apply. It then shows or hides those views and the script view and
	 * pushes the object to them.
	 */
	private void setSchemaViewInput(DatabaseTreeNode node) {
		
		IWorkbenchPage page = this.getSite().getPage();
		
		try {
			DatabaseConnection conn = node.getDatabase();
			if(conn == null)
				return;
			
			// The image index, not getType, selects the branch. Indexes 0, 1 and 2 register
			// node.getTable() on the connection, while 4, 5, 6 and 7 take a sequence, routine,
			// schema or package builder and set tableOnly. Any other index leaves scriptedObject
			// null.
			int type = node.getImageIndex();
			DbObject table = null;
			ScriptedObject scriptedObject = null;
			// When tableOnly is set, the three table detail views are hidden, and only the script
			// view can be shown.
			boolean tableOnly = false;
			// A node that is not visible marks its routine, schema or package script object as a
			// system object.
			boolean systemObject = ! node.isVisible();
			boolean supportsDdl = true;
			
			if(type == 1
					|| type == 0
					|| type == 2) {
					
				table = conn.registerObject(node.getTable());
				scriptedObject = table;
				
				DialectHandler db = DialectResolver.getInstance().getDialect(table.getDatabaseInfo());
				// supportsDdl is false only when the dialect handler rejects this table's kind.
				// For the other branches it stays true.
				supportsDdl = db.isSupportedType(table.getKind());
				
			} else if(type == 4) {
				
				scriptedObject = node.getSequence();
				
				tableOnly = true;
				
			} else if(type == 5) {

				scriptedObject = node.getRoutine();
				scriptedObject.setSystem(systemObject);
				
				tableOnly = true;
				
			} else if(type == 6) {
				scriptedObject = node.getSchema();
				scriptedObject.setSystem(systemObject);
				
				tableOnly = true;
				
			} else if(type == 7) {
				
				// For index 7 the script comes from the parent node's PackageInfo. A type 21 node
				// uses createSqlBuilder, and any other node uses createDdlBuilder.
				PackageInfo parent = node.getParent().getPackage();
				if(node.getType() == 21)
					scriptedObject = parent.createSqlBuilder();
				else
					scriptedObject = parent.createDdlBuilder();
				scriptedObject.setSystem(systemObject);
				
				tableOnly = true;
			}

			IViewPart columnView = null, indexView = null, fkeyView = null, scriptview = null;
			
			IViewReference[] views = page.getViewReferences();
			// getView(true) restores a view that is referenced but not yet created, so later casts
			// and hideView calls get real parts.
			for(int i=0; i<views.length; i++) {
				
				String id = views[i].getId();
				
				if(id.equals("com.prisavik.sqledge.schemaview.columnview"))
					columnView = views[i].getView(true);
				else if(id.equals("com.prisavik.sqledge.schemaview.indexview"))
					indexView = views[i].getView(true);
				else if(id.equals("com.prisavik.sqledge.schemaview.fkeyview"))
					fkeyView = views[i].getView(true);
				else if(id.equals("com.prisavik.sqledge.schemaview.scriptview"))
					scriptview = views[i].getView(true);

			}
			
			if(tableOnly) {
				
				if(columnView != null)
					page.hideView(columnView);

				if(indexView != null)
					page.hideView(indexView);

				if(fkeyView != null)
					page.hideView(fkeyView);

			} else {
				
				// If any of the three detail views is closed, all three are shown again here.
				if(columnView == null || indexView == null || fkeyView == null) {
					
					// Each showView opens or activates its view. The three references are replaced
					// by the returned parts, so the casts below use live views.
					columnView = page.showView("com.prisavik.sqledge.schemaview.columnview");
					indexView = page.showView("com.prisavik.sqledge.schemaview.indexview");
					fkeyView = page.showView("com.prisavik.sqledge.schemaview.fkeyview");
					
					// hide and show the script view again
					if(scriptview != null && supportsDdl) {
						page.hideView(scriptview);
						scriptview = page.showView("com.prisavik.sqledge.schemaview.scriptview");
					}

					// Showing the index view and then the column view again, after the script view
					// may have been re-shown, leaves the column view active.
					page.showView("com.prisavik.sqledge.schemaview.indexview");
					page.showView("com.prisavik.sqledge.schemaview.columnview");
					
				}
				
				// table is non-null only for image indexes 0 to 2. The casts assume all three
				// views implement TableInfoListener.
				if(table != null) {
					
					((TableInfoListener)columnView).displayTableInfo(table);
					((TableInfoListener)indexView).displayTableInfo(table);
					((TableInfoListener)fkeyView).displayTableInfo(table);
				}
			}
			
			// Hides the script view for object kinds the dialect does not support, whatever branch
			// was taken above.
			if(!supportsDdl && scriptview != null) {
				page.hideView(scriptview);
			}
			
			if(supportsDdl) {
				
				// If the script view is not open it is opened, and for table objects the column
				// view is shown again afterwards so it stays active.
				if(scriptview == null) {
					scriptview = page.showView("com.prisavik.sqledge.schemaview.scriptview");
					if(!tableOnly)
						page.showView("com.prisavik.sqledge.schemaview.columnview");
				}
				
				if(scriptview instanceof ScriptInfoListener) {
					
					((ScriptInfoListener)scriptview).displayScriptInfo(scriptedObject);
				}
			}
				
		} catch(Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
		}
	}
	
	/**
	 * Registers the node's table on its connection and passes it to every open model view part
	 * that implements TableInfoListener.
	 */
	private void addTableToModelView(DatabaseTreeNode node) {
	
		IWorkbenchPage page = this.getSite().getPage();
		
		try {
			DatabaseConnection conn = node.getDatabase();
			if(conn == null)
				return;
			
			DbObject table = conn.registerObject(node.getTable());
			IViewReference[] views = page.getViewReferences();
			for(int i=0; i<views.length; i++) {
				
				String id = views[i].getId();
				
				if(id.equals("com.prisavik.sqledge.modelview.modelview")) {
					
					IViewPart view = views[i].getView(true);
					
					if(view instanceof TableInfoListener)
						((TableInfoListener)view).displayTableInfo(table);				
				}
			}

		} catch(Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
		}
	}

	/**
	 * Looks up an object by connection id, schema and name through the loaded registry. Any
	 * failure is shown and becomes null, which the callers skip.
	 */
	private DbObject getTable(int connectionId, String schemaName, String tableName) {
		try {
			ConnectionRegistry mgr = ConnectionRegistry.getLoadedInstance();
			DatabaseConnection conn = mgr.getConnectionById(connectionId);
			return conn.getObject(schemaName, tableName);
		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
			return null;
		}
	}
	
	/**
	 * Collects the selected table and its related tables and sends the list to the model view.
	 * Outgoing relations and the cached master relations add the foreign side. Incoming relations
	 * and the cached detail relations add the master side.
	 */
	private void addRelatedTablesToModelView(DatabaseTreeNode node) {
		
		IWorkbenchPage page = this.getSite().getPage();
		
		try {
			DatabaseConnection newConn = node.getDatabase();
			if(newConn == null)
				return;
			
			List tables = new ArrayList();
			DbObject newTable = newConn.registerObject(node.getTable());
			tables.add(newTable);
			
			List incoming = newTable.getIncoming();
			List outgoing = newTable.getOutgoing();
			// A null relation list counts as zero, so its loop below is skipped.
			int incomingCount = ((incoming == null) ? 0 : incoming.size());
			int outgoingCount = ((outgoing == null) ? 0 : outgoing.size());
			
			DbSchemaCache store = DbSchemaCache.getInstance();
			int connId = newConn.getConnectionId();
			String schema = null;
			// A schema name is passed to the cache only when the table has one. Otherwise null is
			// passed.
			if(newTable.hasSchema())
				schema = newTable.getSchemaName();
			
			// Both lookups receive the relation lists already known. Their results carry their own
			// connection ids through getKeyId and getTableId, so related tables are fetched by
			// those ids rather than newConn's.
			List detailRelations = store.findByDetail(connId, schema, newTable.getName(), incoming);
			List masterRelations = store.findByMaster(connId, schema, newTable.getName(), outgoing);
			
			if(outgoingCount > 0) {
				for(Iterator itr = outgoing.iterator(); itr.hasNext(); ) {
						
					TableRelation relation = (TableRelation)itr.next();
					DbObject master = getTable(newConn.getConnectionId(), 
							relation.getForeignSchema(), relation.getForeignTable());
					if(master != null) {
						tables.add(master);
					}
				}
			}
			
			// isEmpty is called without a null check, so findByMaster and findByDetail must return
			// a list.
			if(!masterRelations.isEmpty()) {
				for(Iterator itr = masterRelations.iterator(); itr.hasNext(); ) {
					TableRelation relation = (TableRelation)itr.next();
					DbObject master = getTable(relation.getKeyId(),
							relation.getForeignSchema(), relation.getForeignTable());
					if(master != null) {
						tables.add(master);
					}
				}
			}
			
			if(incomingCount > 0) {
				for(Iterator itr = incoming.iterator(); itr.hasNext(); ) {
						
					TableRelation relation = (TableRelation)itr.next();
					DbObject detail = getTable(newConn.getConnectionId(), 
							relation.getMasterSchema(), relation.getMasterTable());
					if(detail != null) {
						tables.add(detail);
					}
				}
			}
			
			if(!detailRelations.isEmpty()) {
				for(Iterator itr = detailRelations.iterator(); itr.hasNext(); ) {
					TableRelation relation = (TableRelation)itr.next();
					DbObject detail = getTable(relation.getTableId(),
							relation.getMasterSchema(), relation.getMasterTable());
					if(detail != null) {
						tables.add(detail);
					}
				}
			}
			
			// Every model view part that implements TableInfoListener2 gets the same list, with
			// the selected table first.
			IViewReference[] views = page.getViewReferences();
			for(int i=0; i<views.length; i++) {
				
				String id = views[i].getId();
				
				if(id.equals("com.prisavik.sqledge.modelview.modelview")) {
					
					IViewPart view = views[i].getView(true);
					
					if(view instanceof TableInfoListener2)
						((TableInfoListener2)view).displayTableInfo(tables);				
				}
			}

		} catch(Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}
	
	private void createAndRunSelectionQuery() {
		DatabaseTreeNode node = getCurrentSelection(true);
		if(node != null) 
			setRelationshipViewInput(node);
	}

	/**
	 * Opens the FilterDialog on a DataTypeResolver built from the selected node. If getNullable()
	 * returns true afterwards, the node reloads and the registry saves the filter settings. If
	 * resolveType also yields a TYPE_NONE filter, the connection's SQL cache entry is cleared.
	 */
	private void showFilterSettingDialog() {
		
		Object selection = ((IStructuredSelection)viewer.getSelection()).getFirstElement();
		if(selection instanceof DatabaseTreeNode) {
		
			DatabaseTreeNode node = (DatabaseTreeNode)selection;
			DataTypeResolver model = new DataTypeResolver(node);
			
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			FilterDialog dialog = new FilterDialog(window.getShell(), model);
			dialog.open();
			
			if(model.getNullable()) {
				node.setChildrenLoaded(false);
				viewer.refresh(node);
				
				try {
					ConnectionRegistry mgr = ConnectionRegistry.getLoadedInstance();
					// A save failure is reported but does not stop the cache handling below.
					mgr.saveFilterSettings();
				} catch(Exception e) {
					ErrorReporter.showError(e.getLocalizedMessage());
				}
				
				NameFilter filter = model.resolveType();
				if(filter != null && filter.getType() == NameFilter.TYPE_NONE) {
					DatabaseConnection conn = node.getDatabase();
					int connId = conn.getConnectionId();
					SqlTextProcessor proc = SqlTextProcessor.getInstance();
					proc.removeCached(connId);
				}
			}
		}
	}
	
	/**
	 * Builds a SelectQuery with defaults off and runs the column setup wizard. It then sends the
	 * table, connection and generated SQL to the first relation master or relation tree view that
	 * implements RelationshipDisplayer. The return stops after that first view.
	 */
	private void setRelationshipViewInput(DatabaseTreeNode node) {

		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window.getActivePage();
		
		try {
			DatabaseConnection conn = node.getDatabase();
			if(conn == null)
				return;
			
			DbObject table = conn.registerObject(node.getTable());
			if(table == null)
				return;
		
			SelectQuery sel = new SelectQuery(table);
			sel.setUseDefaults(false);
			ColumnWizardContext wizardContext = new ColumnWizardContext(window, sel);
			wizardContext.setupWizard();
			SetupDialog dialog = new SetupDialog(window.getShell(), wizardContext);
			dialog.open();
			// If the query was not built, nothing is sent to any view.
			if(!sel.isBuilt())
				return;
			
			String sql = sel.getSql();
			
			IViewReference[] views = page.getViewReferences();
			for(int i=0; i<views.length; i++) {
				
				String id = views[i].getId();
				
				if(id.equals("com.prisavik.sqledge.relationview.masterview") || id.equals("com.prisavik.sqledge.relationtree.relationtreeview")) {
					
					IViewPart view = views[i].getView(true);
					if(view instanceof RelationshipDisplayer) {
						((RelationshipDisplayer)view).displayRelationship(table, conn, sql);
						return;
					}
				}
			}

		} catch(Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
		}
	}
	
	private void createSelectionQueryForEditor() {
		DatabaseTreeNode node = getCurrentSelection(true);
		if(node != null) 
			setEditorInput(node);
	}
	
	/**
	 * Follows the same wizard flow as setRelationshipViewInput, but with defaults on and formatted
	 * SQL. The result is inserted only when the active editor is a SQLEditor.
	 */
	private void setEditorInput(DatabaseTreeNode node) {
		
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		
		try {
			DatabaseConnection conn = node.getDatabase();
			if(conn == null)
				return;
			
			DbObject table = conn.registerObject(node.getTable());
			if(table == null)
				return;
		
			SelectQuery sel = new SelectQuery(table);
			sel.setUseDefaults(true); 
			ColumnWizardContext wizardContext = new ColumnWizardContext(window, sel);
			wizardContext.setupWizard();
			SetupDialog dialog = new SetupDialog(window.getShell(), wizardContext);
			dialog.open();
			if(!sel.isBuilt()) {
				return;
			}
			
			String sql = sel.toFormattedSql();
			
			// The active editor is read after the dialog closes, so the query goes to whichever
			// editor is active at that moment.
			IEditorPart editor = this.getSite().getPage().getActiveEditor();
			if(editor == null)
				return;
			
			if(editor instanceof SQLEditor) {
				((SQLEditor)editor).insertQuery(sql);
			}

		} catch(Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
		}
	}

	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Cancels the drag by clearing doit when there is no template. Otherwise it stores the
	 * template on the shared TemplateTransfer singleton for GEF drop targets.
	 */
	public void dragStart(DragSourceEvent e) {
		
		Object template = getTemplate();
		if(template == null)
			e.doit = false;
		org.eclipse.gef.dnd.TemplateTransfer.getInstance().setTemplate(template);
	}

	public void dragSetData(DragSourceEvent event) {

		// Recomputes the payload from the current selection instead of reusing the value stored in
		// dragStart.
		event.data = this.getTemplate();
	}

	public void dragFinished(DragSourceEvent event) {
		// Clears the singleton's template so it does not keep the dragged object after the drag
		// ends.
		org.eclipse.gef.dnd.TemplateTransfer.getInstance().setTemplate(null);		
	}
	
	/**
	 * A template exists only in the model view perspective and for a node that getCurrentSelection
	 * accepts without dialogs. It is the registered DbObject, and any exception yields null, which
	 * cancels the drag.
	 */
	private Object getTemplate() {
		
		if(!getCurrentPerspectiveId().equals("com.prisavik.sqledge.modelview.perspective"))
			return null;
		
		DatabaseTreeNode node = getCurrentSelection(false);
		if(node == null)
			return null;
		
		try {
			DatabaseConnection conn = node.getDatabase();
			if(conn == null)
				return null;
			return conn.registerObject(node.getTable());
		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * For ISaveablePart the answer depends on the perspective. It is null in the data and plan
	 * view perspectives, the holder's current view in the model perspective, and a
	 * SelectionAdapterFactory object elsewhere. Other adapter types go to ViewPart.
	 */
	public Object getAdapter(Class adapter) {
		
		if(adapter == ISaveablePart.class) {
			String currentPerspective = getCurrentPerspectiveId();
			if(currentPerspective.equals("com.prisavik.sqledge.dataview.perspective")
					|| currentPerspective.equals("com.prisavik.sqledge.planview.perspective"))
				return null;
			else if(currentPerspective.equals("com.prisavik.sqledge.modelview.perspective")) {
				ModelViewHolder holder = ModelViewHolder.getInstance();
				return holder.getCurrentView();
			} else {
				return SelectionAdapterFactory.create();
			}
		}
		
		return super.getAdapter(adapter);
	}
	
	public void refreshSchema() {
		
		DatabaseTreeNode node = getSelectedNode();
		if(node == null)
			return;
		
		@SuppressWarnings("unused")
		Object result = null;
		
		try {
			// Type 1 resets every connection in the registry and does not refresh the tree here.
			// Types 2 and 23 reset the node's connection, and type 24 re-caches the schema named
			// by the node. Both of those clear the connection's SQL cache and reload the node.
			switch(node.getType()) {
				case 1:
					ConnectionRegistry mgr = ConnectionRegistry.getInstance();
					mgr.resetAll();
					break;
				case 2:
				case 23:
					DatabaseConnection conn = node.getDatabase();
					conn.reset();
					SqlTextProcessor proc = SqlTextProcessor.getInstance();
					proc.removeCached(conn.getConnectionId());
					node.setChildrenLoaded(false);
					viewer.refresh(node);
					break;
				case 24:
					String schemaName = node.getName();
					// conn and proc reuse the variables declared under case 2, because all switch
					// cases share one scope. This case only assigns them.
					conn = node.getDatabase();
					conn.cacheSchema(schemaName);
					proc = SqlTextProcessor.getInstance();
					proc.removeCached(conn.getConnectionId());
					node.setChildrenLoaded(false);
					viewer.refresh(node);
					break;
			}
			
		} catch(Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
		}
	}
}

/*
 * Shows the relationship tree of a database table and drives the detail views from it.
 * displayRelationship opens a session, closes the sessions held for the previous tree, hides the
 * per-table detail views and gives the content provider the new root. Selecting a tree node sends
 * that node's DbContext, together with the held session list, to the primary detail view or to a
 * secondary one keyed by table name. The tree can also be written to an XML file under a
 * cancelable progress dialog, and any error is kept in m_errorMsg.
 */
package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.AbstractDataPanel;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.ExportAction2;
import com.prisavik.sqledge.helper.IconLabelProvider;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.QueryTreeNode;
import com.prisavik.sqledge.helper.RelationshipDisplayer;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.SqlStrings;
import com.prisavik.sqledge.helper.TreeContentProvider;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

public class RelationTreeView extends AbstractDataPanel
								implements RelationshipDisplayer {
	private TreeViewer viewer;
	private DatabaseConnection m_connProvider;
/**
 * Sessions opened for the current tree. The same list is passed to the content provider and to the
 * detail views, and it is closed and emptied on each new relationship and on dispose.
 */
private List m_connHolders = new ArrayList();
/**
 * Name of the current root table, compared ignoring case to choose the primary detail view.
 */
private String m_rootTableName = "";
	private TreeContentProvider m_contentProvider;
	/**
	 * Message from the last XML save, or null when the save succeeded.
	 */
	private String m_errorMsg = null;

	/**
	 * The constructor.
	 */
	public RelationTreeView() {
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		m_contentProvider = new TreeContentProvider();
		viewer.setContentProvider(m_contentProvider);
		viewer.setLabelProvider(new IconLabelProvider());
		viewer.setInput(ConnectionRegistry.getInstance());
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();
				// An empty selection leaves the detail views as they are.
				if (!selection.isEmpty())
					masterViewSelectionChanged(selection);
			}
		});
		hookContextMenu();
	}


	private void hookContextMenu() {
		// Create a menu manager
		MenuManager manager = new MenuManager("QResultOptionMenu3");
		// Load the menu actions
		manager.add(new ExportAction2(this));

		Menu menu = manager.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(manager, viewer);
	} 

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void releaseResouce() {
		// Closes every held session, then clears the list so the same sessions are not closed
		// twice.
		if (!m_connHolders.isEmpty()) {
			for (Iterator iter = m_connHolders.iterator(); iter.hasNext(); ) {
				DatabaseSession conn = (DatabaseSession)iter.next();
				conn.close();
			}
			m_connHolders.clear();
		}
	}

	public void dispose() {
		releaseResouce();
		super.dispose();
	}


	@Override
	public void displayRelationship(DbObject tab,
			DatabaseConnection connProvider, String rootTableName) {
		Object connObj = null;
		
		// The connection is opened before anything is released. On failure the error is shown and
		// the current tree and its sessions stay in place.
		try {
			connObj = connProvider.openConnection();
		} catch (Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
			return;
		}
		releaseResouce();
		m_connProvider = connProvider;
		m_connHolders.add(connObj);
		// Secondary detail views belong to child tables of the old tree, so they are closed before
		// the new tree is shown.
		hideSecondaryDetailViews();
		m_rootTableName = tab.getName();
		m_contentProvider.setInput(m_connProvider, m_connHolders, tab, rootTableName);
	}

	private void masterViewSelectionChanged(ISelection selection) {
		if (!(selection instanceof IStructuredSelection))
			return;
		
		Object obj = ((IStructuredSelection)selection).getFirstElement();
		if (obj instanceof QueryTreeNode) {
			QueryTreeNode qnode = (QueryTreeNode)obj;
			// Errors while showing details are reported in a dialog instead of escaping the
			// selection listener.
			try {
				displayDetailData(qnode);
			} catch (Exception e) {
				ErrorReporter.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
			}
		}
	}

	private void displayDetailData(QueryTreeNode qnode)
			throws Exception {
		DbContext qresult = qnode.getQuery();
		if (qresult == null)
			return;
		// The sort key becomes the detail view title, and the node's ordinal becomes the selected
		// row that the relationtree DetailView uses to pick rows.
		qresult.setLabel(qnode.getSortKey());
		qresult.setSelectedRow(qnode.getOrdinal());

		IWorkbenchPage page = getSite().getPage();
		IViewPart part = null;
		// Child tables other than the root table open in their own secondary detail view
		if (qnode.getParent() == null || qresult.getTableName().equalsIgnoreCase(m_rootTableName)) {
			// Example: with root ORDERS, the root node or any node for table orders opens the
			// primary view. A CUSTOMER child opens a secondary view with id CUSTOMER, so each
			// table name gets its own view.
			part = page.showView("com.prisavik.sqledge.relationtree.detailview");
		}
		else {
			part = page.showView("com.prisavik.sqledge.relationtree.detailview",
					qresult.getTableName(),
					IWorkbenchPage.VIEW_ACTIVATE);
		}
		// If the returned part is not a ResultViewListener, nothing is displayed.
		if (part instanceof ResultViewListener) {
			ResultViewListener listener = (ResultViewListener)part;
			listener.displayQueryResult(m_connHolders, qresult);
		}
	}

	private void hideSecondaryDetailViews() {
		IWorkbenchPage page = getSite().getPage();
		IViewReference[] viewRefs = page.getViewReferences();
		for (int i=0; i < viewRefs.length; ++i) {
			String id = viewRefs[i].getId();
			String sid = viewRefs[i].getSecondaryId();
			// Only detail views with a non-empty secondary id are hidden, so the primary one stays
			// open.
			if (id.equals("com.prisavik.sqledge.relationtree.detailview")
					&& !SqlStrings.isEmpty(sid)) {
				page.hideView(viewRefs[i]);
			}
		}
	}


	public boolean hasContent() {
		return m_contentProvider.hasItems();
	}

	public String getErrorMessage() {
		return m_errorMsg;
	}

	/**
	 * Clears the last error, then runs the export in a forked, cancelable progress dialog. Returns
	 * null on success or the error message on failure, and exceptions from the dialog itself
	 * propagate to the caller.
	 */
	public String saveToXMLFile(final File outputFile) throws Exception {
		m_errorMsg = null;
		Shell shell = this.getSite().getShell();
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				try {
					saveWithProgress(outputFile, monitor);
				}
				finally  {
					// The monitor is finished even if the export fails.
					monitor.done();;
				}
			}
		};
		ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
		dlg.run(true, true, runnable);
		return m_errorMsg;
	}
	
	private void saveWithProgress(File outputFile, IProgressMonitor monitor) {
		PrintWriter w = null;
		try {
			w = new PrintWriter(new FileWriter(outputFile));
			m_contentProvider.exportToXml(w, monitor); 
			// PrintWriter does not throw on write errors, so checkError after close is how a
			// failed write is detected.
			w.close();
			if (w.checkError()) {
				m_errorMsg = "Failed to write " + outputFile.getPath();
			}
			// Set to null so the finally block does not close the writer a second time.
			w = null;
		}
		catch (Exception e) {
			m_errorMsg = e.getLocalizedMessage();
		}
		finally {
			// Closes the writer only when an exception came after it was created. A failure during
			// this close is ignored.
			if (w != null) {
				try {
					w.close();
				}catch (Exception e) {
				}
			}
		}
	}
}

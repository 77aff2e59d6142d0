/*
 * Shows the table relationships of one root table as a tree and opens detail views with the rows
 * of the selected node. displayRelationship opens a database connection, releases the previous
 * ones, closes per-table detail views and feeds the new connection list and table to the
 * TreeContentProvider. Selecting a SchemaNode takes its QueryResult and sends it to the primary
 * detail view or to a per-table one. The same connection list is handed to the content provider
 * and to each detail view, and it is released on the next displayRelationship or on dispose.
 * saveToXMLFile writes the tree as XML on a background thread, and failures are reported through
 * m_errorMsg.
 */
package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.AbstractDataView;
import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.ExportableView;
import com.prisavik.sqledge.helper.ItemLabelProvider;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.RelationExportAction;
import com.prisavik.sqledge.helper.SchemaNode;
import com.prisavik.sqledge.helper.SqlUtil;
import com.prisavik.sqledge.helper.TableInfo;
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

public class RelationTreeView extends AbstractDataView implements ExportableView {
	private TreeViewer viewer;

	private ConnectionInfo m_connProvider;
	private TreeContentProvider m_contentProvider;

	/**
	 * Holds DatabaseConnection objects. The same list object is passed to the content provider
	 * and, as the first argument of displayQueryResult, to detail views.
	 */
	private List m_connHolders = new ArrayList();

	/**
	 * The constructor.
	 */
	public RelationTreeView() {
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);

		m_contentProvider = new TreeContentProvider();
		viewer.setContentProvider(m_contentProvider);

		viewer.setLabelProvider(new ItemLabelProvider());

		viewer.setInput(ConnectionRegistry.peekInstance());

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection selection = event.getSelection();

				// Empty selections are ignored, so clearing the selection leaves the detail view
				// showing its last rows.
				if (!selection.isEmpty()) {
					masterViewSelectionChanged(selection);
				}
			}
		});

		hookContextMenu();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("QResultOptionMenu3");

		menuMgr.add(new RelationExportAction(this));
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);

		getSite().registerContextMenu(menuMgr, viewer);
	}	

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	private void releaseResouce() {
		// Each held connection is released and the list is then emptied in place, so other holders
		// of this list object see it empty.
		if (!m_connHolders.isEmpty()) {
			for (Iterator it = m_connHolders.iterator(); it.hasNext();) {
				DatabaseConnection connHolder = (DatabaseConnection) it.next();

				connHolder.release();
			}
			
			m_connHolders.clear();
		}
	}

	public void dispose() {
		releaseResouce();

		super.dispose();
	}
	
	private String m_rootTableName = "";

	public void displayRelationship(final TableInfo table, ConnectionInfo connProvider,
			final String indexColumns) {
		DatabaseConnection connHolder = null;

		try {
			// The new connection is opened before anything is released. If opening fails, the
			// error is shown and the current tree and connections stay as they were.
			connHolder = connProvider.openConnection();
		} catch (Exception e) {
			ErrorDialogs.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
			return;
		}

		// release previous database connection
		releaseResouce();

		m_connProvider = connProvider;
		// After release and add, the list holds exactly the new connection when the content
		// provider receives it.
		m_connHolders.add(connHolder);
		
		// Detail views opened for child tables of the previous tree are closed before the new root
		// is shown.
		hideSecondaryDetailViews();
		
		m_rootTableName = table.getName();

		m_contentProvider.setInput(m_connProvider, m_connHolders, table, indexColumns);
	}

	private void masterViewSelectionChanged(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			Object element = ss.getFirstElement();

			if (element instanceof SchemaNode) {
				try {
					displayDetailData((SchemaNode) element);
				} catch (Exception e) {
					ErrorDialogs.showError(viewer.getControl().getShell(), e.getLocalizedMessage());
				}
			}
		}
	}

	private void displayDetailData(SchemaNode element) throws Exception {
		QueryResult qs = element.getQuery();

		// Nodes without a query open no detail view.
		if (qs == null) {
			return;
		}
		
		// set search label
		qs.setSearchLabel(element.getSearchLabel());
		
		// set drill down index used in detail result view
		qs.setDrillDownIndex(element.getIndex());

		IWorkbenchPage page = getSite().getPage();
		IViewPart view = null;

		// child tables other than the root table get their own detail view instance
		if (((SchemaNode)element).getParent() == null || qs.getTableName().equalsIgnoreCase(m_rootTableName)) {
			view = page.showView("com.prisavik.sqledge.relationtree.detailview");
		} else {
			view = page.showView("com.prisavik.sqledge.relationtree.detailview", qs.getTableName(), IWorkbenchPage.VIEW_ACTIVATE);
		}

		if (view instanceof DetailResultView) {
			((DetailResultView) view).displayQueryResult(m_connHolders, qs);
		}
	}

	private void hideSecondaryDetailViews() {
		IWorkbenchPage page = getSite().getPage();

		IViewReference[] viewRefs = page.getViewReferences();
		
		int i = 0;

		while (i < viewRefs.length) {
			String viewId = viewRefs[i].getId();
			String secondId = viewRefs[i].getSecondaryId();

			// Only detail views with a non-empty secondary id are hidden, so the primary detail
			// view stays open.
			if (viewId.equals("com.prisavik.sqledge.relationtree.detailview") && !SqlUtil.isEmpty(secondId)) {
				page.hideView(viewRefs[i]);
			}

			i++;
		}
	}
	
	public boolean hasContent()
	{
		return m_contentProvider.hasNodes();
	}
	
	/**
	 * Written by saveWithProgress on the background thread and read by saveToXMLFile after the
	 * dialog returns. It is null when the save succeeded.
	 */
	private String m_errorMsg = null;

	public String getErrorMessage() {
		return m_errorMsg;
	}

	private void saveWithProgress(File file, IProgressMonitor monitor) {
		PrintWriter writer = null;

		try {
			writer = new PrintWriter(new FileWriter(file));

			m_contentProvider.exportXml(writer, monitor);
			
			// PrintWriter does not throw on write errors, so checkError after close is the only
			// way a failed write is noticed.
			writer.close();
			if (writer.checkError()) {
				m_errorMsg = "Failed to write " + file.getPath();
			}
			// Clearing the reference keeps the finally block from closing the writer a second
			// time.
			writer = null;
		} catch (Exception e) {
			// Exceptions are recorded rather than thrown, so the caller gets them as the returned
			// message.
			m_errorMsg = e.getLocalizedMessage();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {
					// ignore
				}
			}
		}
	}

	public String saveToXMLFile(final File file) throws Exception {
		// Resets the message so a previous failure is not reported again.
		m_errorMsg = null;

		Shell shell = this.getSite().getShell();

		IRunnableWithProgress nmr = new IRunnableWithProgress() {
			public void run(IProgressMonitor progressMonitor) throws InvocationTargetException,
					InterruptedException {
				try {
					saveWithProgress(file, progressMonitor);
				} finally {
					// done() runs even if saving throws, so the monitor is always finished.
					progressMonitor.done();
				}
			}
		};

		// fork=true runs the export off the UI thread, and the second true lets the user cancel.
		// run blocks until the export ends, so m_errorMsg is final when it is returned.
		new ProgressMonitorDialog(shell).run(true, // fork
				true,
				nmr);

		return m_errorMsg;
	}
}

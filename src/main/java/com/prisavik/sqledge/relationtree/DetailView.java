/*
 * Shows the rows of a DbContext in a single-selection SWT table wrapped by a
 * LazyLoadingTableViewer, with a context menu for export, insert and delete. displayQueryResult
 * sets the view title and hands the context to the viewer. The viewer then calls the content
 * provider, which renders read-only contexts through the inherited displayResult and supplies the
 * rows chosen by the context's selected-row position. A null result is replaced by one empty
 * context shared by all instances, so the viewer input is always a DbContext.
 */
package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.AbstractRecordTableEditor;
import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.DeleteRecordAction;
import com.prisavik.sqledge.helper.ExportAction;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.LazyLoadingTableViewer;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.ResultViewListener;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchActionConstants;

public class DetailView extends AbstractRecordTableEditor implements ResultViewListener {

	private ViewContentProvider contentProvider = new ViewContentProvider();
	/**
	 * Static, so every instance of this view shares the same empty context as its placeholder
	 * input.
	 */
	private static DbContext m_emptyQueryResult = new DbContext("");
	/**
	 * The constructor.
	 */
	public DetailView() {
	}

	/**
	 * Creates the table that shows the detail rows.
	 */
	 private void createTable(Composite parent) {
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		table.setLinesVisible(true);
	 }

	@Override
	public void createPartControl(Composite parent) {
		// The table must exist before the viewer is built, because the viewer wraps it.
		createTable(parent);
		viewer = new LazyLoadingTableViewer(table);
		// Make the selection available to other views
		getSite().setSelectionProvider(viewer);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());
		// Runs last because the menu is attached to the viewer's control.
		hookContextMenu();
	}

	/**
	 * ViewContentProvider prepares the data for ViewLabelProvider to display
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if ( newInput instanceof DbContext) {
				DbContext qr = (DbContext)newInput;
				// Editable contexts are not rendered here. Only read-only ones go through
				// displayResult, and the table is then laid out again to fit the new content.
				if (!qr.isEditable()) {
					displayResult(qr);
					viewer.getTable().layout();
				}
			}
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			if (parent instanceof DbContext) {
				DbContext qr = (DbContext)parent;
				// The selected-row position set on the context picks which rows are returned.
				// RelationTreeView sets this position from the tree node's ordinal.
				int pos = qr.getSelectedRow();
				return qr.getSelectedRows(pos);
			}
			else
				return new Object[0];
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object obj, int index) {
			// Null elements show as blank cells. ChangeRecord elements are formatted per column
			// index, and anything else falls back to LabelProvider text.
			if (obj == null)
				return "";
			else if (obj instanceof ChangeRecord) {
				ChangeRecord dr = (ChangeRecord)obj;
				return dr.getFormattedValue(index);
			}
			else
				return getText(obj);
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		@Override
		public Image getImage(Object arg0) {
			// No column shows an icon.
			return null;
		}
	}

	private void hookContextMenu() {
		// Create a MenuManager
		MenuManager menuMgr = new MenuManager("QResultOptionMenu2");
		// Load actions
		menuMgr.add(new ExportAction(this));
		menuMgr.add(new Separator());
		menuMgr.add(new InsertRecordAction(this));
		menuMgr.add(new Separator());
		menuMgr.add(new DeleteRecordAction(this));
		// Named group marker where contributed actions are placed after the built-in ones.
		menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		// Create the actual menu based on the defined manager
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		// Register the menu so that plugin extensions can add their actions
		getSite().registerContextMenu(menuMgr, viewer);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	/**
	 * Does nothing here, so a change inside the current context is not pushed to the table.
	 */
	@Override
	public void queryResultChanged() {
	}

	@Override
	public void beforeHideView() {
	}

	@Override
	public void displayQueryResult(List parameters, DbContext result) {
		this.parameters = parameters;
		queryResult = result;
		// With a result, its label becomes the view title and setInput triggers inputChanged and
		// getElements. The table metadata is then taken from the context.
		if (result != null) {
			setPartName(result.getLabel());
			viewer.setInput(queryResult);
			tableInfo = queryResult.getTable();
		}
		else {
			// Without a result, a fixed title and the shared empty context are shown and the table
			// metadata is cleared.
			setPartName("Detail Table Data");
			viewer.setInput(m_emptyQueryResult);
			tableInfo = null;
		}
	}
}

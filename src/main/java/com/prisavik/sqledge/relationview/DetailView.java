/*
 * Shows every row of a DbContext in a single-selection SWT table through a LazyLoadingTableViewer,
 * with a context menu for export, insert and delete. displayQueryResult sets the title and table
 * metadata and hands the context to the viewer through setSource, and queryResultChanged hands the
 * same context over again. A null result is replaced by an empty context owned by this view.
 * Whatever context the view holds is closed when the view is disposed.
 */
package com.prisavik.sqledge.relationview;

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
	 * Per-view placeholder used when displayQueryResult gets null, so queryResult is never null
	 * after that call.
	 */
	private DbContext m_emptyQueryResult = new DbContext("");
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
		createTable(parent);
		// Built after createTable because it wraps the table. The casts to LazyLoadingTableViewer
		// elsewhere in this class depend on this concrete type.
		viewer = new LazyLoadingTableViewer(table);
		// Make the selection available to other views
		getSite().setSelectionProvider(viewer);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());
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
				// Only read-only contexts are rendered through the inherited displayResult, and
				// the table is laid out again afterwards.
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
				// All rows of the context are returned, whatever row is selected.
				return qr.getRowArray();
			}
			else
				return new Object[0];
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object obj, int index) {
			// Null elements show as blank cells. ChangeRecord elements are formatted per column
			// index, and others fall back to LabelProvider text.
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
		// Named group marker where contributed actions go after the built-in ones.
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
	 * Hands the current context to the viewer again through setSource, leaving the title and table
	 * metadata unchanged.
	 */
	public void queryResultChanged() {
		((LazyLoadingTableViewer)viewer).setSource(queryResult);
	}

	@Override
	public void beforeHideView() {
	}

	public void displayQueryResult(List parameters, DbContext result) {
		this.parameters = parameters;
		queryResult = result;
		if (queryResult == null)
			queryResult = m_emptyQueryResult;
		// Tests the argument rather than queryResult, which is never null by this point. Example:
		// a context with table metadata titles the view with its qualified name, while one without
		// metadata uses getTableName.
		if (result != null) {
			setPartName(queryResult.getTable() != null ?
					queryResult.getTable().getQualifiedName() : result.getTableName());
			tableInfo = queryResult.getTable();
		}
		else {
			// A null result gives a fixed title and no table metadata, and the empty placeholder
			// still goes to the viewer below.
			setPartName("Detail Table Data");
			tableInfo = null;
		}
		((LazyLoadingTableViewer)viewer).setSource(queryResult);
	}

	@Override
	public void dispose() {
		// Closes the held context, which may be the empty placeholder. It is null only if
		// displayQueryResult was never called.
		if (queryResult != null)
			queryResult.close();
		super.dispose();
	}
}

package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.DetailExportAction;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.ResultSetEditor;
import com.prisavik.sqledge.helper.ScrollingTableViewer;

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

/**
 * Table of a QueryResult's rows. tableViewer, table, queryResult, keyColumns and tableInfo belong
 * to ResultSetEditor.
 */
public class DetailView extends ResultSetEditor implements DetailResultView {

	private ViewContentProvider contentProvider = new ViewContentProvider();

	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Gets the elements of the content provider.
		 */
		public Object[] getElements(Object parent) {
			if (parent instanceof QueryResult) {
				QueryResult rs = (QueryResult) parent;
				// Any input that is not a QueryResult yields no rows.
				return rs.toArray(rs.getRows());
			}

			return new Object[0];
		}

		/*
		 * Notifies this content provider that the given viewer's input has been
		 * switched to a different element. A typical use for this method would
		 * be registering the content provider as a listener to changes on the
		 * new input (using model-specific means), and deregistering the viewer
		 * from the old input. In response to these change notifications, the
		 * content provider should update the viewer (see the add and remove
		 * methods on viewers). The viewer should not assume that all elements
		 * have changed.
		 */
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof QueryResult) {
				QueryResult rs = (QueryResult) newInput;

				// Only a non-empty result reaches displayResult and the relayout. An empty one
				// leaves the table as it was.
				if (!rs.isEmpty()) {
					displayResult(rs);

					tableViewer.getTable().layout();
				}
			}
		}

		public void dispose() {
		}
	}

	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			if (obj == null) {
				return "";
			}
			if (obj instanceof ResultRow) {
				return ((ResultRow) obj).getColumnText(index);
			}

			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			return null;
		}
	}

	private void createTable(Composite parent) {
		final int style = SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;

		// The table field must be set here, before createPartControl wraps it in the
		// ScrollingTableViewer.
		table = new Table(parent, style);

		// Show grid lines
		table.setLinesVisible(true);
	}

	public void createPartControl(Composite parent) {
		createTable(parent);

		tableViewer = new ScrollingTableViewer(table);

		// Registering the viewer publishes the selected row to the workbench selection service.
		getSite().setSelectionProvider(tableViewer);

		tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ViewLabelProvider());

		hookContextMenu();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("QResultOptionMenu2");
		menuMgr.add(new DetailCopyAction(this));
		menuMgr.add(new Separator());
		menuMgr.add(new InsertRecordAction(this));
		menuMgr.add(new Separator());
		menuMgr.add(new DetailExportAction(this));
		// "additions" is the group where menu contributions registered through registerContextMenu
		// are placed.
		menuMgr.add(new Separator("additions"));

		Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);

		getSite().registerContextMenu(menuMgr, tableViewer);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}

	/**
	 * One empty result, shared by every instance, is used as input when null is passed, so the
	 * viewer always gets a non-null QueryResult.
	 */
	private static QueryResult m_emptyQueryResult = new QueryResult("");
	
	public void displayQueryResult(List keyColumns, QueryResult result) {
		// keyColumns is stored even when result is null.
		this.keyColumns = keyColumns;
		queryResult = result;

		if (queryResult != null) {
			// set the name of tab
			setPartName(queryResult.getTitle());

			tableViewer.setInput(queryResult);

			tableInfo = queryResult.getTableInfo();
		} else {
			// reset the name of tab
			setPartName("Detail Table Data");

			tableViewer.setInput(m_emptyQueryResult);

			tableInfo = null;
		}
	}

	public void beforeHideView() {
	}

	public void queryResultChanged() {
	}
}

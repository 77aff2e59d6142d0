/*
 * Shows one row per column definition of a DbObject in a six-column SWT table, and can hand the
 * same rows out as a DbContext. createPartControl builds the table, the viewer, both providers,
 * the context menu and the column layout in that order. It then sets the workbench site as the
 * first input, so the table shows a hint tooltip and no rows. displayTableInfo swaps in a
 * DbObject, which the content provider expands through getItems and the label provider renders
 * through ColumnDefinition.valueAt. getQueryResult builds its export copy from the same DbObject
 * and keeps it until the next displayTableInfo call.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.ColumnDefinition;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.AbstractDataPanel;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.ExportAction;
import com.prisavik.sqledge.helper.LazyLoadingTableViewer;
import com.prisavik.sqledge.helper.QueryResultHandler;
import com.prisavik.sqledge.helper.TableInfoListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * View that lists the columns of the selected table. The view is connected to
 * the model using a content provider and presents it with a label provider.
 */

public class ColumnView extends AbstractDataPanel implements TableInfoListener, QueryResultHandler {
	private Table table;
	private LazyLoadingTableViewer viewer;
	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	/**
	 * Layout weights, read by position. Only the first numColumns entries are used, so that count
	 * must not exceed the length of this array or of columnNames. With six read, the weights sum
	 * to 70, so Name gets 20/70 of the width and each other column 10/70, each at least 80 pixels.
	 */
	private static int[] columnsizes = { 20, 10, 10, 10, 10, 10, 10 };
	/**
	 * Index i must match what ColumnDefinition.valueAt(i) returns, because the label provider, the
	 * cell editors and getQueryResult all use the same index.
	 */
	private static String[] columnNames = { "Name", "Type", "Size", "Decimal Digits", "Nullable", "Default" };
	
	private void createTable(Composite parent) {
		table = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
		table.setLinesVisible(true);
	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {

		// create the table
		createTable(parent);
		
		// create the table viewer
		viewer = new LazyLoadingTableViewer(table);
		
		// make it available
		getSite().setSelectionProvider(viewer);

		// assign the content provider an the label provider
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());

		hookContextMenu();

		// Columns and editors exist before the input is set. The site input then makes
		// inputChanged show the hint, while getElements returns no rows for it.
		customizeTableWithColumns();

		// Provide the input to the ContentProvider
		viewer.setInput(getSite());
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("OptionMenuColumnView");
		menuMgr.add(new ExportAction(this));
		menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}
	
	private void customizeTableWithColumns() {
		table.setLinesVisible(true);
        table.setHeaderVisible(true);
        int numColumns = 6;
        
        TableLayout tableLayout = new TableLayout();
        table.setLayout(tableLayout);
        
        // Create the columns
		for (int i = 0; i < numColumns; i++) {
			TableColumn tableColumn = new TableColumn(table, SWT.NONE);

			tableLayout.addColumnData(new ColumnWeightData(columnsizes[i], 80, true));
			
			tableColumn.setText(columnNames[i]);
			tableColumn.setAlignment(SWT.LEFT);
			tableColumn.setResizable(true);
		}
		
		initializeCellEditors(numColumns);
	}
	
	private void initializeCellEditors(int numColumns) {
		Table table = viewer.getTable();
		table.setEnabled(true);

		CellEditor[] cellEditors = new CellEditor[numColumns];
		// enable the cell modification
		for (int i = 0; i < numColumns; i++) {
			cellEditors[i] = new TextCellEditor(table);
			viewer.addTraverseHandling(cellEditors[i]);
		}

		viewer.setColumnCount(numColumns);
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier( new ICellModifier() {

			// Returning true lets an editor open on any cell of any row.
			public boolean canModify(Object element, String property) {
				return true;
			}

			public Object getValue(Object element, String property) {
				ColumnDefinition elem = (ColumnDefinition) element;
				// The property string is parsed as the column index, so column properties must be
				// decimal indexes; anything else throws NumberFormatException. For "2" the editor
				// starts with valueAt(2), the Size text.
				int col = Integer.parseInt(property);
				return elem.valueAt(col);
			}

			public void modify(Object element, String property, Object value) {
				
			}
		});
	}


	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		viewer.getControl().setFocus();
	}
	
	/**
	 * Table from the last displayTableInfo call; while it is null, getQueryResult returns headers
	 * only.
	 */
	private DbObject m_tableInfo = null;
	/**
	 * Export cache built by getQueryResult. It is cleared whenever the shown table changes.
	 */
	private DbContext m_qresult = null;
	
	public void displayTableInfo(DbObject tAbleInfo) {
		m_tableInfo = tAbleInfo;
		m_qresult = null;
		viewer.setInput(m_tableInfo);
		// tAbleInfo must not be null, since its qualified name is read. For "sales.orders" the tab
		// title becomes "[sales.orders] Columns".
		setPartName("[" + tAbleInfo.getQualifiedName() + "] Columns");
	}
	
	public DbContext getQueryResult() {
		// Built once per shown table; later calls return the same object even if the DbObject's
		// items changed since.
		if (m_qresult == null) {
			m_qresult = new DbContext("");
			m_qresult.setColumnNames(columnNames);
			int numColumns = columnNames.length;
			if (m_tableInfo != null) {
				List<ChangeRecord> records = new ArrayList<ChangeRecord>();
				m_qresult.setRows(records);
				
				List<ColumnDefinition> items = m_tableInfo.getItems();
				for (int i = 0; i < items.size(); ++i) {
					ColumnDefinition iCol = (ColumnDefinition)items.get(i);
					List<String> record = new ArrayList<String>(numColumns);
					for (int j = 0; j < numColumns; ++j) {
						// Each record holds valueAt(0) to valueAt(5) in header order, and
						// ChangeRecord gets the position i, so the third definition becomes row 2.
						record.add(iCol.valueAt(j));
					}
					records.add(new ChangeRecord(i, record));
				}
			}				
		}
		return m_qresult;
	}

	public void queryResultChanged() {
	}
	
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public String getColumnText(Object obj, int index) {
			// A null row renders as empty text; other non-ColumnDefinition objects fall back to
			// LabelProvider.getText.
			if (null == obj) {
				return "";
			} else if (obj instanceof ColumnDefinition) {
				return ((ColumnDefinition)obj).valueAt(index);
			}
			else {
				return getText(obj);
			}
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			return null;
		}
	}

	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Typed zero-length array for toArray, giving a ColumnDefinition[] of the list's size. An
		 * item of another type makes toArray throw ArrayStoreException.
		 */
		private ColumnDefinition[] emptyElements = new ColumnDefinition[0];

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof DbObject) {
				// A real table clears the hint; the workbench site sets it. Any other input leaves
				// the tooltip as it was.
				table.setToolTipText(null);
			} else if (newInput instanceof IWorkbenchPartSite) {
				table.setToolTipText("Please click a table in the Database Explorer to display its schema information.");
			}
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			if (parent instanceof DbObject) {
				List<DbObject> cols = ((DbObject) parent).getItems();
				return cols.toArray(emptyElements);
			}
			// Any other input, including the workbench site, yields no rows.
			return new Object[0];
		}
	}

	public void deleteRecord() {
	}

	public void insertRecord() {
	}
}

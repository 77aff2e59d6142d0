/*
 * Lists the relations returned by a DbObject's getIncoming in a four-column table, and can export
 * the same rows as a DbContext. createPartControl wires up the viewer, the providers, the context
 * menu and the columns, but sets no input. The table therefore stays empty until displayTableInfo
 * supplies a DbObject. Each cell, whether drawn, opened in an editor or exported, comes from
 * TableRelation.getNameAt with the column index and the current table's database info.
 * getQueryResult caches its result in m_qresult, which displayTableInfo clears.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.TableRelation;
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

/**
 * View that lists the foreign keys of the selected table.
 */

public class FKeyView extends AbstractDataPanel implements TableInfoListener, QueryResultHandler {
	private Table table;
	private LazyLoadingTableViewer viewer;
	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	/**
	 * Weights sum to 110. Name, Primary Columns and Foreign Key Columns each get 30/110 of the
	 * width and Primary Table gets 20/110, each at least 80 pixels.
	 */
	private static int[] columnsizes = { 30, 20, 30, 30 };
	/**
	 * Order must match the index passed to TableRelation.getNameAt, since column i shows name i.
	 */
	private static String[] columnNames = { "Name", "Primary Table", "Primary Columns", "Foreign Key Columns" };
	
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

		// No setInput follows, so getElements is not asked for rows until displayTableInfo runs.
		customizeTableWithColumns();
	}

	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("OptionMenuIndexView");
		menuMgr.add(new ExportAction(this));

		menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
		
		Menu menu = menuMgr.createContextMenu(viewer.getControl());
		viewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuMgr, viewer);
	}
	
	private void customizeTableWithColumns() {
		table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // Must not exceed the length of columnsizes or columnNames, both four here, or the loop
        // reads past an array.
        int numColumns = 4;
        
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

		// Editor i belongs to column i by position, and all of them open with text from getNameAt.
		viewer.setColumnCount(numColumns);
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier( new ICellModifier() {

			public boolean canModify(Object arg0, String arg1) {
				return true;
			}

			public Object getValue(Object elem, String col) {
				TableRelation element = (TableRelation) elem;
				// The property must be a decimal column index, or parseInt throws
				// NumberFormatException.
				int colIndex = Integer.parseInt(col);
				// Before any table is shown, getNameAt receives null database info.
				return element.getNameAt(colIndex, null == m_tableInfo ? null : m_tableInfo.getDatabaseInfo());
			}

			public void modify(Object arg0, String arg1, Object arg2) {
				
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
	 * Table from the last displayTableInfo call. Its database info is passed to getNameAt for
	 * every cell.
	 */
	private DbObject m_tableInfo = null;
	/**
	 * Export cache built on the first getQueryResult call for the current table.
	 */
	private DbContext m_qresult = null;
	
	public void displayTableInfo(DbObject tAbleInfo) {
		m_tableInfo = tAbleInfo;
		// Dropping the cache makes the next getQueryResult rebuild from the new table. No part
		// name is set, so the tab title stays unchanged.
		m_qresult = null;
		viewer.setInput(m_tableInfo);
	}
	
	public DbContext getQueryResult() {
		if (m_qresult == null) {
			m_qresult = new DbContext("");
			m_qresult.setColumnNames(columnNames);
			int numColumns = columnNames.length;
			// With no table shown, the result carries the four headers and setRows is never
			// called.
			if (m_tableInfo != null) {
				List<ChangeRecord> records = new ArrayList<ChangeRecord>();
				m_qresult.setRows(records);
				
				// A null relation list leaves an export with headers and an empty row list.
				List<TableRelation> items = m_tableInfo.getIncoming();
				if (items != null) {
					for (int i = 0; i < items.size(); ++i) {
						TableRelation iLink = (TableRelation)items.get(i);
						List<String> record = new ArrayList<String>(numColumns);
						for (int j = 0; j < numColumns; ++j) {
							// Entry j is getNameAt(j, ...) for j from 0 to 3, in header order. The
							// first relation becomes ChangeRecord 0, the second 1.
							record.add(iLink.getNameAt(j, m_tableInfo.getDatabaseInfo()));
						}
						records.add(new ChangeRecord(i, record));
					}
				}
			}				
		}
		return m_qresult;
	}
	
	public void queryResultChanged() {
	}
	
	/**
	 * The content provider class is responsible for providing objects to the
	 * view.
	 */

	class ViewContentProvider implements IStructuredContentProvider {
		/**
		 * Typed zero-length array for toArray, giving a TableRelation[] sized to the list. An
		 * element of another type makes toArray throw ArrayStoreException.
		 */
		private TableRelation[] emptyElements = new TableRelation[0];
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {			
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			if ( parent instanceof DbObject ) {
				DbObject ojbSelected = (DbObject)parent;
				
				List<TableRelation> fks = ojbSelected.getIncoming(); 
				// A null list from getIncoming shows no rows instead of failing in toArray.
				if (null == fks) return new Object[0];
				
				return fks.toArray(emptyElements);
			}
			return new Object[0];
		}
	}


	/**
	 * The label provider class is responsible for taking an Object and
	 * translating it into a text label and image to be displayed in the view.
	 */

	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {

		public String getColumnText(Object obj, int index) {
			if (null == obj) {
				return "";
			} else if (obj instanceof TableRelation) {
				TableRelation c = (TableRelation)obj;
				// Same lookup as the editor's getValue, so shown and edited text agree for each
				// column index.
				return c.getNameAt(index, null == m_tableInfo ? null : m_tableInfo.getDatabaseInfo());
			}
			else {
				return getText(obj);
			}
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			// No icons for any column, since getColumnImage delegates here.
			return null;
		}
	}

	public void deleteRecord() {
	}

	public void insertRecord() {
	}
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class implements the table viewer with cell editors and cell modifiers for resultset-like data.
 */
public abstract class ResultSetEditor extends AbstractDataView implements QueryResultListener, ICellModifier {

	public Table table;
	public ScrollingTableViewer tableViewer;
	public TableInfo tableInfo;

	public QueryResult queryResult;
	/**
	 * Every pool lookup in this class passes this list, so updates, deletes and fetchData all ask
	 * for a connection with the same key columns.
	 */
	public List keyColumns = new ArrayList();

	/** The text cell editors used by the table editor */
	public List textEditors = new ArrayList();
	/** The combo cell editors used for columns of special types */
	public List checkboxEditors = new ArrayList();

	/**
	 * show the query result.
	 */
	public void displayResult(QueryResult result) {
		int startColumnIndex = 0;
		int nColumn = result.getColumnCount();
		// A result with no columns gets the two blank default columns and no cell editors.
		if (nColumn < 1) {
			resetColumns();
			return;
		}
		String[] columnLabels = result.getColumnLabels();
		int[] columnDisplaySizes = result.getColumnDisplaySizes();
		// Any open cell editor is closed before the rows and columns under it change.
		tableViewer.cancelEditing();
		table.clearAll();
		table.setLinesVisible(nColumn > 0);
		table.setHeaderVisible(nColumn > 0);
		int columnCount = table.getColumnCount();
		// Columns are only ever added here, never disposed. Surplus columns from a wider earlier
		// result are hidden below instead.
		if (columnCount < nColumn) {
			for (int j = columnCount; j < nColumn; j++) {
				new TableColumn(table, SWT.NONE);
			}
		}

		// A fresh layout each time, so its column data lines up one to one with this result's
		// columns instead of adding to the previous entries.
		TableLayout layout = new TableLayout();
		table.setLayout(layout);

		if (nColumn > 0) {
			for (int i = startColumnIndex; i < nColumn; i++) {
				// The display size becomes the column weight, and each column is at least 80
				// pixels wide. A size of 0 or less gets weight 10. Sizes 4 and 20 share the width
				// 4:20.
				int w = columnDisplaySizes[i];
				if (w <= 0) {
					w = 10;
				}
				layout.addColumnData(new ColumnWeightData(w, 80, true));
				TableColumn column = table.getColumn(i);
				// Without labels, a column keeps the text it had from the previous result.
				if (columnLabels != null)
					column.setText(columnLabels[i]);

				column.setAlignment(SWT.LEFT);
				column.setResizable(true);
			}
		}

		// Surplus columns are blanked, shrunk to zero width and made non-resizable, so the user
		// cannot drag them back into view.
		if (columnCount > nColumn) {
			for (int j = nColumn; j < columnCount; j++) {
				TableColumn column = table.getColumn(j);
				column.setText("");
				column.setWidth(0);
				column.setResizable(false);
			}
		}
		setupCellEditors(result);
	}

	/**
	 * Resets the table to two default columns without header.
	 */
	public void resetColumns() {
		int nColumn = 2;
		// Weights 2 and 100 with a minimum width of 1 make the first column a thin strip of about
		// 2/102 of the width.
		int[] columnDisplaySizes = new int[] { 2, 100 };
		tableViewer.cancelEditing();
		table.clearAll();
		table.setLinesVisible(true);
		table.setHeaderVisible(false);
		int columnCount = table.getColumnCount();
		if (columnCount < nColumn) {
			for (int j = columnCount; j < nColumn; j++) {
				new TableColumn(table, SWT.NONE);
			}
		}

		TableLayout layout = new TableLayout();
		table.setLayout(layout);

		if (nColumn > 0) {
			for (int i = 0; i < nColumn; i++) {
				int w = columnDisplaySizes[i];

				layout.addColumnData(new ColumnWeightData(w, 1, true));
				TableColumn column = table.getColumn(i);
				column.setAlignment(SWT.LEFT);
				column.setResizable(true);
			}
		}
		if (columnCount > nColumn) {
			for (int j = nColumn; j < columnCount; j++) {
				TableColumn column = table.getColumn(j);
				column.setText("");
				column.setWidth(0);
				column.setResizable(false);
			}
		}
		table.setEnabled(true);
	}

	/**
	 * Create cell editors for the table editor. Each column gets its own cell editor: a combo editor for columns whose type
	 * needs one, a text editor for the other columns. Editors are kept and reused for later results.
	 * 
	 * @param result
	 *            query result
	 */
	public void setupCellEditors(QueryResult result) {
		Table table = tableViewer.getTable();
		table.setEnabled(true);
		int nColumn = result.getColumnCount();
		if (nColumn < 1)
			return;

		// Needs exactly one type per column. The pools are sized from the whole array but drawn on
		// for the first nColumn entries, so if the two differ the iterators below can run out.
		int[] columnTypes = result.getColumnTypes();
		int ncheckbox = 0;
		for (int i = 0; i < columnTypes.length; i++) {
			if (ColumnTypeChecker.needsComboEditor(columnTypes[i])) {
				ncheckbox++;
			}
		}

		// start create neccasary TextCellEditors.
		int nTextEditor = nColumn - ncheckbox;
		// Editor pools only grow. A result with 3 text columns after one with 5 reuses the first 3
		// editors. All editors are disposed only in dispose().
		int currentSize = textEditors.size();
		if (currentSize < nTextEditor) {
			for (int i = currentSize; i < nTextEditor; i++) {
				TextCellEditor textEditor = new TextCellEditor(table);
				tableViewer.addCellEditor(textEditor);
				textEditors.add(textEditor);
			}
		}

		// start compute neccasary combo editors.
		int currentCheckboxs = checkboxEditors.size();
		if (currentCheckboxs < ncheckbox) {
			for (int i = currentCheckboxs; i < ncheckbox; i++) {
				ComboCellEditor checkboxEditor = new ComboCellEditor(table, this);
				tableViewer.addCellEditor(checkboxEditor);
				checkboxEditors.add(checkboxEditor);
			}
		}

		// copy neccasary editor to columnEditors.
		CellEditor[] columnEditors = new CellEditor[nColumn];
		// Editors are handed out in pool order, so each editor serves at most one column of this
		// result.
		Iterator textEditorIterator = textEditors.iterator();
		Iterator checkboxEditorIterator = checkboxEditors.iterator();

		for (int i = 0; i < nColumn; i++) {
			if (ColumnTypeChecker.needsComboEditor(columnTypes[i])) {
				columnEditors[i] = (CellEditor) checkboxEditorIterator.next();
			} else {
				columnEditors[i] = (CellEditor) textEditorIterator.next();
			}
		}

		tableViewer.setColumnCount(nColumn);

		// install the cell editors, with this view as cell modifier.
		tableViewer.setCellEditors(columnEditors);
		// getValue and modify parse the property as a column index, so column properties must be
		// decimal index strings.
		tableViewer.setCellModifier(this);
	}

	/**
	 * do some check before allow edit the table. if table is not editable, an error dialog will popup.
	 * 
	 * @return true if the table can be edited, otherwise false after showing an error that ends with messageContains.
	 */
	public boolean checkEditable(boolean bAllow_tables_without_primarykey, String messageContains) {
		if (tableInfo == null) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), messageContains);
			return false;
		}
		// Type 2 is treated as a synonym. A plain table needs a primary key whose columns are all
		// in the loaded result. A synonym passes with a primary or an alternate key and skips the
		// loaded-columns check.
		boolean isSynonym = tableInfo.getType() == 2;
		// synonym table can use other columns as key to do edit record.
		if (!isSynonym && (!tableInfo.hasPrimaryKey())) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), new StringBuilder("The table '").append(tableInfo.getName()).append("' has no primary key. ").append(messageContains).toString());
			return false;
		}
		if (isSynonym && (!tableInfo.hasPrimaryKey()) && !tableInfo.hasAlternateKey()) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), new StringBuilder("The synonym '").append(tableInfo.getName()).append("' has no primary key. ").append(messageContains).toString());
			return false;
		}
		if ((!isSynonym) && (!queryResult.hasPrimaryKeyColumns(tableInfo))) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), new StringBuilder("The table primary key columns [").append(tableInfo.getPrimaryKey().getColumnNames()).append("] is not loaded. ").append(messageContains).toString());
			return false;
		}
		return true;
	}

	/**
	 * the method of the ICellModifier. every cell can be modified.
	 */
	public boolean canModify(Object element, String property) {
		return true;
	}

	/**
	 * the implementation of the ICellModifier getValue method. element is the row, the property is the column index
	 */
	public Object getValue(Object element, String property) {
		ResultRow rec = (ResultRow) element;
		return rec.getValue(Integer.parseInt(property));
	}

	/**
	 * the implementation of the ICellModifier modify method. writes the new value to the database and then updates the
	 * text of the matching table item.
	 */
	public void modify(Object element, String property, Object value) {
		ResultRow rec;
		if (element instanceof Item) {
			rec = (ResultRow) ((Item) element).getData();
		} else {
			rec = (ResultRow) element;
		}
		if (rec == null)
			return;
		int columnIndex = Integer.parseInt(property);
		// The new value is taken as a String. An unchanged value returns before the editability
		// check, so leaving a cell untouched shows no error.
		if (rec.getValue(columnIndex).equals((String) value))
			return;

		if (!checkEditable(false, "Update not supported."))
			return;
		try {
			ConnectionRegistry dbm = ConnectionRegistry.getInstance();
			// The database write comes first. If it throws, the error is shown and the cell text
			// stays as it was.
			DatabaseConnection conn = dbm.acquireFromPool(tableInfo.getConnectionInfo(), keyColumns);
			queryResult.updateValue(conn, tableInfo, rec, columnIndex, (String) value);
		} catch (Exception e) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), e.getLocalizedMessage());
			return;
		}

		TableItem item = null;
		if (element instanceof TableItem) {
			item = (TableItem) element;
		} else if (queryResult.getSortColumn() == -1) {
			// fast
			item = table.getItem(rec.getRowNumber() - 1);
		} else {
			// Once sorted, item order no longer follows row numbers, so the item is found by a
			// linear search.
			TableItem[] tItems = table.getItems();
			if (tItems != null) {
				for (int i = 0; i < tItems.length; i++) {
					if (((ResultRow) tItems[i].getData()).getRowNumber() == rec.getRowNumber()) {
						item = tItems[i];
						break;
					}
				}
			}
		}
		if (item != null) {
			item.setText(columnIndex, (String) value);
		}
	}

	public QueryResult getQueryResult() {
		return queryResult;
	}

	/**
	 * delete the selected record.
	 */
	public void deleteRecord() {
		// The selection index serves both as the row index for deleteRow and as the viewer
		// position, so the two must be in the same order.
		int index = table.getSelectionIndex();
		if (index < 0)
			return;
		if (!checkEditable(true, "Delete not supported."))
			return;

		try {
			ConnectionRegistry dbm = ConnectionRegistry.getInstance();
			DatabaseConnection conn = dbm.acquireFromPool(tableInfo.getConnectionInfo(), keyColumns);
			queryResult.deleteRow(conn, tableInfo, index);
		} catch (Exception e) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), e.getLocalizedMessage());
			return;
		}

		// refresh table view.
		Object element = tableViewer.getElementAt(index);
		tableViewer.remove(element);

		// Keep the selection at the same position, which is now the next row. If the last row was
		// deleted, select the new last row. Select nothing once the table is empty. With 3 rows,
		// deleting index 2 selects index 1.
		int newtrackingResultPos = index;
		int itemCount = table.getItemCount();
		if (index >= itemCount) {
			if (itemCount > 0) {
				newtrackingResultPos = itemCount - 1;
			} else {
				newtrackingResultPos = -1;
			}
		}
		if (newtrackingResultPos > -1) {
			ResultRow r = queryResult.getRow(newtrackingResultPos);
			if (r != null) {
				StructuredSelection selection = new StructuredSelection(r);
				this.tableViewer.setSelection(selection, true);
			}
		}
	}

	/**
	 * this method is called after a record has been inserted. subclass can override this method to do other stuffs.
	 */
	public void resetCurrentDisplayedRow() {
	}

	/**
	 * This method will be invoked after record inserted.
	 */
	public void postInsertRecord() throws Exception {
	}

	/**
	 * add a new record to table.
	 */
	public void insertRecord() {
		try {
			if (queryResult == null) {
				return;
			}
			InsertCommand command = new InsertCommand(keyColumns, queryResult);
			InsertRecordDialog dialog = new InsertRecordDialog(tableViewer.getControl().getShell(), command);
			dialog.open();
			if (command.isInserted()) {
				queryResult.setModified(true);
				// The inserted row is taken to be the last entry in the result's row list.
				ResultRow newRecord = (ResultRow) queryResult.getRows().get(queryResult.getRowCount() - 1);
				tableViewer.add(newRecord);
				setPartName(command.getTableName());
				resetCurrentDisplayedRow();

				if (queryResult.getRowCount() > 0) {
					StructuredSelection nSelection = new StructuredSelection(newRecord);
					this.tableViewer.setSelection(nSelection, true);
					setFocus();
				}
				// Runs last. An exception here goes to the same error dialog after the row is
				// already shown.
				postInsertRecord();
			}
		} catch (Exception e) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), e.getMessage());
		}
	}

	public Table getTable() {
		return table;
	}

	public ScrollingTableViewer getTableViewer() {
		return tableViewer;
	}

	public TableInfo getTableInfo() {
		return tableInfo;
	}

	/**
	 * acquire a database connection for the table from the pool.
	 * 
	 * @return the database connection
	 */
	public DatabaseConnection fetchData() throws Exception {
		ConnectionRegistry dbm = ConnectionRegistry.getInstance();
		DatabaseConnection conn = dbm.acquireFromPool(tableInfo.getConnectionInfo(), keyColumns);
		return conn;
	}

	/**
	 * A failing editor stops disposal of the rest of that list and leaves it uncleared. The
	 * exception is swallowed, so dispose() still reaches super.dispose().
	 */
	private void disposeEditors(List editors) {
		try {
			for (Iterator iter = editors.iterator(); iter.hasNext();) {
				CellEditor element = (CellEditor) iter.next();
				element.dispose();
			}
			editors.clear();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void dispose() {
		disposeEditors(textEditors);
		disposeEditors(checkboxEditors);
		super.dispose();
	}
}

/*
 * Base panel that shows a DbContext query result in an SWT table through a LazyLoadingTableViewer
 * and writes cell edits, deletes and inserts back to the database. displayResult reshapes the
 * table and then calls createCellEditors, which picks an editor for each column by SQL type.
 * ICellModifier callbacks and deleteRecord call checkEditable, get a DatabaseSession from
 * ConnectionRegistry using tableInfo's connection id and parameters, and then change the DbContext
 * before the widget. Subclasses must set table, viewer, tableInfo and queryResult before any of
 * this runs; columns and editors are reused, not recreated, across results.
 */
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

public abstract class AbstractRecordTableEditor extends AbstractDataPanel
		implements QueryResultHandler, ICellModifier {

	public Table table;

	public LazyLoadingTableViewer viewer;

	public DbObject tableInfo;

	public DbContext queryResult;

	public List parameters = new ArrayList();

	/** for implementation */
	public void displayResult(DbContext queryResult) {

		// A result with no columns switches to the headerless placeholder layout instead.
		int columnCount = queryResult.getColumnCount();
		if (columnCount < 1) {
			showEmptyState();
			return;
		}

		String[] columnNames = queryResult.getColumnNames();
		int[] columnSizes = queryResult.getColumnSizes();

		// Any open editor is cancelled before the columns change, so no edit stays tied to the old
		// layout.
		viewer.cancelEditing();

		this.table.clearAll();
		this.table.setLinesVisible(columnCount > 0);
		this.table.setHeaderVisible(columnCount > 0);

		// Existing columns are reused and only missing ones are added: with 3 old and 5 new
		// columns, columns 3 and 4 are created.
		int oldColumnCount = table.getColumnCount();
		if (oldColumnCount < columnCount) {
			for (int i = oldColumnCount; i < columnCount; i++)
				new TableColumn(table, SWT.NONE);
		}

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		if (columnCount > 0) {
			for (int i = 0; i < columnCount; i++) {
				// A size of zero or less falls back to weight 10; each column is at least 80
				// pixels wide.
				int columnSize = columnSizes[i];
				if (columnSize <= 0)
					columnSize = 10;

				tableLayout.addColumnData(new ColumnWeightData(columnSize, 80,
						true));

				TableColumn column = table.getColumn(i);
				// When names are null, the headers keep whatever text the previous result left.
				if (columnNames != null)
					column.setText(columnNames[i]);
				column.setAlignment(SWT.LEFT);
				column.setResizable(true);
			}
		}

		// Surplus columns are hidden rather than disposed: with 5 old and 3 new columns, columns 3
		// and 4 get empty text and zero width.
		if (oldColumnCount > columnCount) {
			for (int i = columnCount; i < oldColumnCount; i++) {
				TableColumn column = table.getColumn(i);
				column.setText("");
				column.setWidth(0);
				column.setResizable(false);
			}
		}

		createCellEditors(queryResult);
	}

	/**
	 * Placeholder layout of two headerless columns weighted 2 to 100, each at least 1 pixel wide,
	 * so the second column fills almost the whole width.
	 */
	public void showEmptyState() {
		int columnCount = 2;

		int[] columnSizes = new int[] { 2, 100 };

		viewer.cancelEditing();

		this.table.clearAll();
		this.table.setLinesVisible(true);
		this.table.setHeaderVisible(false);

		int oldColumnCount = table.getColumnCount();
		if (oldColumnCount < columnCount) {
			for (int i = oldColumnCount; i < columnCount; i++)
				new TableColumn(table, SWT.NONE);
		}

		TableLayout tableLayout = new TableLayout();
		table.setLayout(tableLayout);

		if (columnCount > 0) {
			for (int i = 0; i < columnCount; i++) {
				int columnSize = columnSizes[i];

				tableLayout
						.addColumnData(new ColumnWeightData(columnSize, 1,
								true));

				TableColumn column = table.getColumn(i);
				column.setAlignment(SWT.LEFT);
				column.setResizable(true);
			}
		}

		if (oldColumnCount > columnCount) {
			for (int i = columnCount; i < oldColumnCount; i++) {
				TableColumn column = table.getColumn(i);
				column.setText("");
				column.setWidth(0);
				column.setResizable(false);
			}
		}

		table.setEnabled(true);
	}

	/**
	 * Editor pools only grow, so one editor instance serves many results; dispose releases them.
	 */
	public List textEditors = new ArrayList();

	public List choiceEditors = new ArrayList();

	public void createCellEditors(DbContext queryResult) {
		Table table = viewer.getTable();
		table.setEnabled(true);

		int columnCount = queryResult.getColumnCount();
		if (columnCount < 1)
			return;

		int[] types = queryResult.getColumnTypes();
		// Counts CLOB columns; each of them needs a browse editor instead of a text editor.
		int naCount = 0;
		for (int i = 0; i < types.length; i++) {
			if(SqlTypeUtil.isClobType(types[i]))
				naCount ++;
		}

		// Example: with 5 columns, 2 of them CLOB, 3 text editors are needed. A pool that already
		// holds 4 adds nothing.
		int textCount = columnCount - naCount;
		int oldTextCount = textEditors.size();
		if(oldTextCount < textCount) {
			for(int i = oldTextCount; i < textCount; i ++) {
				TextCellEditor ce = new TextCellEditor(table);
				viewer.addTraverseHandling(ce);
				textEditors.add(ce);
			}
		}
		
		int oldNaCount = choiceEditors.size();
		if(oldNaCount < naCount) {
			for(int i = oldNaCount; i < naCount; i ++) {
				ClobBrowseCellEditor ce = new ClobBrowseCellEditor(table, this);
				viewer.addTraverseHandling(ce);
				choiceEditors.add(ce);
			}
		}
		
		// The pools now hold at least as many editors as each kind needs, so both iterators keep
		// yielding while editors are handed out in column order.
		CellEditor[] cellEditors = new CellEditor[columnCount];

		Iterator textIt = textEditors.iterator();
		Iterator naIt = choiceEditors.iterator();
		
		// CLOB columns get a browse editor, all other columns a text editor
		for (int i = 0; i < columnCount; i ++) {
			if (SqlTypeUtil.isClobType(types[i])) {
				cellEditors[i] = (CellEditor)naIt.next();
			}
			else {
				cellEditors[i] = (CellEditor)textIt.next();
			}
		}

		// The column count is set before the editors so the viewer can match them by index.
		viewer.setColumnCount(columnCount);
		viewer.setCellEditors(cellEditors);
		viewer.setCellModifier(this);
	}

	/**
	 * Shows errorMessage, with a reason for the failure, and returns false at the first failed
	 * check. Checks run in this order: table metadata is present, a key exists (a synonym may use
	 * required names instead), and for a non-synonym the result holds the key columns.
	 */
	public boolean checkEditable(boolean deleteOrUpdate, String errorMessage) {
		if (tableInfo == null) {
			ErrorReporter.showError(viewer.getControl().getShell(),
					errorMessage);
			return false;
		}

		// Kind 2 is treated as a synonym, which skips the loaded-key-column check below.
		boolean isSynonym = tableInfo.getKind() == 2;
		if (!isSynonym && !tableInfo.hasOwnerEntries()) {
			ErrorReporter.showError(viewer.getControl().getShell(),
					new StringBuffer("The table '").append(
							tableInfo.getName()).append(
							"' has no primary key. ").append(errorMessage)
							.toString());
			return false;
		}

		if (isSynonym && !tableInfo.hasOwnerEntries() && !tableInfo.hasRequiredNames()) {
			ErrorReporter.showError(viewer.getControl().getShell(),
					new StringBuffer("The synonym '").append(
									tableInfo.getName()).append("' has no primary key. ").append(
									errorMessage).toString());
			return false;
		}
		
		if (!isSynonym && !this.queryResult.hasKeyColumns(tableInfo)) {
			ErrorReporter.showError(viewer.getControl().getShell(),
					new StringBuffer("The table primary key columns [").append(
									tableInfo.getOwner().getColumnNames()).append(
									"] is not loaded. ")
									.append(errorMessage).toString());
			return false;
		}

		return true;
	}

	public boolean canModify(Object element, String property) {
		return true;
	}

	/**
	 * The property string is the column index in decimal, e.g. "2" for the third column.
	 */
	public Object getValue(Object element, String property) {
		ChangeRecord oldRecord = (ChangeRecord) element;

		int columnIndex = Integer.parseInt(property);
		return oldRecord.getFormattedValue(columnIndex);
	}

	public void modify(Object element, String property, Object value) {
		// The viewer may pass a widget Item carrying the record as its data, or the record itself.
		ChangeRecord oldRecord = null;
		if (element instanceof Item)
			oldRecord = (ChangeRecord) ((Item) element).getData();
		else
			oldRecord = (ChangeRecord) element;

		if (oldRecord == null)
			return;

		int columnIndex = Integer.parseInt(property);
		// An unchanged value returns here, before any editability check or database call.
		if (oldRecord.getFormattedValue(columnIndex).equals((String) value))
			return;

		if (!checkEditable(false, "Update not supported."))
			return;

		// Any failure shows its message and returns before the table item is touched, so the cell
		// keeps its old text.
		try {
			ConnectionRegistry registery = ConnectionRegistry
					.getLoadedInstance();
			DatabaseSession session = registery.getOrCreateSession(tableInfo
					.getConnectionId(), parameters);

			queryResult.updateValue(session, tableInfo, oldRecord, columnIndex,
					(String) value);

		} catch (Exception ex) {
			ErrorReporter.showError(viewer.getControl().getShell(), ex
					.getLocalizedMessage());
			return;
		}

		// Finds the widget row to repaint. With no selected row, the record index is treated as
		// 1-based: index 3 maps to item 2. Otherwise the items are scanned for a record with the
		// same index.
		TableItem item = null;
		if (element instanceof TableItem) {
			item = (TableItem) element;
		}
		else if(queryResult.getSelectedRow() == -1) {
			item = this.table.getItem(oldRecord.getIndex() - 1);
		}
		else {
			TableItem[] items = table.getItems();
			if (items != null) {
				for (int i = 0; i < items.length; i++) {
					ChangeRecord record = (ChangeRecord) items[i].getData();
					if (record.getIndex() == oldRecord.getIndex()) {
						item = items[i];
						break;
					}
				}
			}
		}

		if (item != null)
			item.setText(columnIndex, (String) value);

	}

	public DbContext getQueryResult() {
		return this.queryResult;
	}

	public void deleteRecord() {
		// Only the first selected row is deleted; with no selection nothing happens.
		int selectedRow = table.getSelectionIndex();
		if (selectedRow < 0)
			return;

		if (!checkEditable(true, "Delete not supported."))
			return;

		try {
			ConnectionRegistry registery = ConnectionRegistry
					.getLoadedInstance();
			DatabaseSession session = registery.getOrCreateSession(tableInfo
					.getConnectionId(), parameters);

			// The database row is removed first; the viewer changes only after that succeeds.
			queryResult.deleteRow(session, tableInfo, selectedRow);

		} catch (Exception ex) {
			ErrorReporter.showError(viewer.getControl().getShell(), ex
					.getLocalizedMessage());
			return;
		}

		Object element = viewer.getElementAt(selectedRow);
		this.viewer.remove(element);

		// The selection stays at the same position, or moves to the new last row: deleting row 4
		// of 5 leaves 4 rows and selects row 3; an empty table selects nothing.
		int rowCount = table.getItemCount();
		if (selectedRow >= rowCount) {
			if (rowCount > 0)
				selectedRow = rowCount - 1;
			else
				selectedRow = -1;
		}

		if (selectedRow > -1) {
			ChangeRecord record = queryResult.getRowAt(selectedRow);
			if (record != null)
				viewer.setSelection(new StructuredSelection(record), true);
		}
	}

	/**
	 * Hook that insertRecord calls after adding a row; empty by default.
	 */
	public void resetCurrentDisplayedRow() {
		// for template method.
	}

	/**
	 * Opens the insert dialog and waits for it to close. After a successful insert, the last row
	 * of the DbContext is taken as the new record, shown, selected and focused. Any exception,
	 * including one from postInsertRecord, is shown as an error message.
	 */
	public void insertRecord() {
		try {
			if (queryResult == null) {
				return;
			}
			InsertCommand insertRecord = new InsertCommand(parameters, queryResult);
			InsertRecordDialog dialog = new InsertRecordDialog(viewer
					.getControl().getShell(), insertRecord);

			dialog.open();

			if (insertRecord.isInserted()) {
				queryResult.setEditable(true);
				ChangeRecord newRecord = (ChangeRecord) queryResult.getRows()
						.get(queryResult.getRowCount() - 1);
				this.viewer.add(newRecord);
				this.setPartName(insertRecord.getTableName());
				resetCurrentDisplayedRow();
				if (queryResult.getRowCount() > 0) {
					viewer.setSelection(new StructuredSelection(newRecord),
							true);
					this.setFocus();
				}
				postInsertRecord();
			}

		} 
		catch (Exception e) {
			ErrorReporter.showError(viewer.getControl().getShell(), e
					.getMessage());
		}

	}

	/**
	 * Subclass hook run last after a successful insert.
	 */
	public void postInsertRecord() throws Exception {

	}

	public Table getTable2() {
		return table;
	}

	public LazyLoadingTableViewer getViewer() {
		return viewer;
	}

	public DbObject getTableInfo() {
		return tableInfo;
	}

	/**
	 * Returns the session for tableInfo's connection without running any statement.
	 */
	public DatabaseSession executeQuery() throws Exception {
		ConnectionRegistry cr = ConnectionRegistry.getLoadedInstance();
		DatabaseSession session = cr.getOrCreateSession(tableInfo.getConnectionId(),
				parameters);
		return session;
	}

	/**
	 * Disposes each editor, then empties the list. Exceptions are ignored so that disposing the
	 * panel can go on.
	 */
	private void disposeEditors(List list) {
		try {
			Iterator it = list.iterator();
			while(it.hasNext()) {
				((CellEditor)it.next()).dispose();
			}
			list.clear();
		}
		catch(Exception e) {}
	}
	
	public void dispose() {
		// Editors are disposed before the parent's dispose runs.
		disposeEditors(textEditors);
		disposeEditors(choiceEditors);
		super.dispose();
	}
}

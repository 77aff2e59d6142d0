/*
 * Cell editor for a result table that adds a button opening a content dialog for the selected
 * cell. openDialogBox reads the current column from the scrolling viewer, the ResultRow behind the
 * selected table row and that row's value, bundles them in an OperationStatus and shows a
 * ColumnContentDialog. It returns null, which DialogCellEditor treats as no new value, so the cell
 * itself is not changed.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * This cell editor is to show a button on the right side of another main cell editor. Clicking on the button will open
 * a content dialog to show the value in the editor.
 * 
 */
public class ValueDialogCellEditor extends DialogCellEditor {

	/**
	 * Supplies the table and the index of the column being edited.
	 */
	private ScrollingTableViewer columnHolder;
	/**
	 * May be null; only used to fetch a column type.
	 */
	private QueryResultListener queryPane;
	private Image dialogImage;

	public ValueDialogCellEditor(Composite parent, ScrollingTableViewer viewer, QueryResultListener queryPane) {
		super(parent);

		this.columnHolder = viewer;
		this.queryPane = queryPane;
	}

	@Override
	public Button createButton(Composite parent) {

		// The image is created on the first button and reused after that; dispose releases it.
		if (this.dialogImage == null) {
			this.dialogImage = ImageRegistry.OPEN_DIALOG.createImage();
		}

		Button b = new Button(parent, SWT.DOWN);
		b.setImage(this.dialogImage);

		return b;
	}

	@Override
	public void dispose() {
		try {
			if (this.dialogImage != null) {
				this.dialogImage.dispose();
				// Nulled so a second dispose skips the release.
				this.dialogImage = null;
			}
		} catch (Exception ex) {}

		super.dispose();
	}

	@Override
	public Object openDialogBox(Control cellEditorWindow) {
		try {
			int colIdx = this.columnHolder.getCurrentColumn();
			Table colTbl = this.columnHolder.getTable();

			int selIndex = colTbl.getSelectionIndex();
			// No selected row means no dialog.
			if (selIndex < 0) {
				return null;
			}

			TableItem selItem = colTbl.getItem(selIndex);

			ResultRow rRow = (ResultRow)selItem.getData();

			String colValue = rRow.getValue(colIdx);

			int colType = -1;

			// A column type is fetched only for column index 1 and only when a query pane is set;
			// otherwise -1 is passed on.
			if (this.queryPane != null && colIdx == 1) {
				// current selected item can have column type information.
				QueryResult qResult = this.queryPane.getQueryResult();
				if (qResult != null) {
					colType = qResult.getColumnType();
				}
			}

			OperationStatus opStatus = new OperationStatus(colIdx, colValue, colType);

			ColumnContentDialog dialog = new ColumnContentDialog(cellEditorWindow.getShell(), opStatus);
			dialog.open();

		} catch (Exception ex) {
			// Errors, such as row data that is not a ResultRow, are shown to the user instead of
			// being thrown.
			ErrorDialogs.showError(cellEditorWindow.getShell(), ex.getLocalizedMessage());
		}

		return null;
	}

}

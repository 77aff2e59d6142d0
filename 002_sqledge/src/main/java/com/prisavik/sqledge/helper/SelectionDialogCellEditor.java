/*
 * Cell editor whose button opens ColumnSelectionDialog for the selected row of an index table and
 * writes the chosen column list back into that row. openDialogBox marks the row in rowModel and
 * opens the dialog. It then reads the IndexInfo at the same index from rowModel's table model and
 * puts its column list into column TEXT_COLUMN of the table item. That list is also the new cell
 * value.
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

public class SelectionDialogCellEditor extends DialogCellEditor {

	public static final int TEXT_COLUMN = 2;

	private ScrollingTableViewer viewer;

	private Image image;

	private TableDesigner rowModel;

	public SelectionDialogCellEditor(Composite parent, ScrollingTableViewer viewer, TableDesigner rowModel) {
		super(parent);
		this.viewer = viewer;
		this.rowModel = rowModel;
	}

	/**
	 * ボタンを作成する。
	 * 
	 * @param cellEditorWindow
	 *            CellEditor が動作する親コントロール
	 * @return 作成したボタン
	 */
	public Button createButton(Composite cellEditorWindow) {
		// The image is created on first use, shared by later buttons and released in dispose.
		if (image == null) {
			image = ImageRegistry.DIALOG_BUTTON.createImage();
		}
		Button button = new Button(cellEditorWindow, SWT.DOWN);
		button.setImage(image);
		return button;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.CellEditor#dispose()
	 */
	public void dispose() {
		try {
			if (image != null) {
				image.dispose();
				image = null;
			}
		} catch (Exception e) {
			// ここで起こるはずのエラーは無視していい。
		}
		super.dispose();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
	 */
	public Object openDialogBox(Control cellEditorWindow) {
		try {
			Table table = viewer.getTable();
			int index = table.getSelectionIndex();
			// Returning null leaves the cell value unchanged, which also happens on cancel or on
			// any error.
			if (index < 0)
				return null;

			// Set before the dialog is built, so rowModel refers to the clicked row when it is
			// handed to the dialog.
			rowModel.setSelectedIndex(index);
			ColumnSelectionDialog dialog = new ColumnSelectionDialog(cellEditorWindow.getShell(), rowModel);
			int result = dialog.open();

			if (result == ColumnSelectionDialog.CANCEL)
				return null;

			IndexInfo indexInfo = (IndexInfo) rowModel.getTableModel().getRows().get(index);
			String columns = indexInfo.getColumnList();
			TableItem tableItem = table.getItem(index);
			if (tableItem != null) {
				tableItem.setText(TEXT_COLUMN, columns);
			}
			return columns;
		} catch (Exception e) {
			// Any failure is shown in an error dialog, and the method then returns null.
			ErrorDialogs.showError(cellEditorWindow.getShell(), e.getLocalizedMessage());
		}
		return null;
	}

}

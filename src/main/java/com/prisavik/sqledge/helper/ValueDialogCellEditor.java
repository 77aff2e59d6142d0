/*
 * A dialog cell editor for a result grid. Its button, drawn with a lazily created image, opens a
 * ColumnContentDialog showing the selected row's formatted value for the column being edited. The
 * value comes from the ChangeRecord stored as the selected TableItem's data. For column 1 the
 * query result's row index is passed along as well. openDialogBox always returns null, and dispose
 * releases the button image.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableItem;

public class ValueDialogCellEditor extends DialogCellEditor {
	private Image buttonImage;
	private LazyLoadingTableViewer grid;
	private QueryResultHandler resultsView;

	public ValueDialogCellEditor(Composite parent, LazyLoadingTableViewer grid,
                                 QueryResultHandler resultsView) {
		super(parent);
		this.grid = grid;
		this.resultsView = resultsView;
	}

	public Button createButton(Composite parent) {
		// The image is created once and reused for later buttons until dispose releases it.
		if (buttonImage == null) {
			buttonImage = ImageRegistry.CELL_EDITOR_ICON.createImage();
		}
		Button button = new Button(parent, SWT.DOWN);
		button.setImage(buttonImage);
		return button;

	}

	public void dispose() {
		try {
			if (buttonImage != null) {
				buttonImage.dispose();
				buttonImage = null;
			}
		} catch (Exception e) {
			// ignore
		}
		super.dispose();
	}

	public Object openDialogBox(Control cellEditorWindow) {
		try {
			int editingRow = grid.getEditColumn();
			TableItem selectedTableItem = grid.getTable().getSelectionIndex() >= 0 ? grid
					.getTable().getItem(grid.getTable().getSelectionIndex())
					: null;
			// With no selected row there is nothing to show, so no dialog opens.
			if (selectedTableItem == null) {
				return null;
			}
			String content = ((ChangeRecord) selectedTableItem.getData())
					.getFormattedValue(editingRow);
			int rowIndex = -1;
			if (this.resultsView != null && editingRow == 1) {
				DbContext qr = this.resultsView.getQueryResult();
				if (qr != null) {
					rowIndex = qr.getRowIndex();
				}
			}

			LogEntry logEntry = new LogEntry(editingRow, content, rowIndex);
			ColumnContentDialog infoDialog = new ColumnContentDialog(cellEditorWindow
					.getShell(), logEntry);
			infoDialog.open();
		} catch (Exception e) {
			ErrorReporter.showError(cellEditorWindow.getShell(), e
					.getLocalizedMessage());
		}

		return null;
	}

}

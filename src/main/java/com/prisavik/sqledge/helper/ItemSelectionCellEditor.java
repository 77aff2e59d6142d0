package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.DialogCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * The no text cell editor that uses a dialog to display a browse button.
 */
public class ItemSelectionCellEditor extends DialogCellEditor {
	/**
	 * Index of the table column overwritten with the chosen column name.
	 */
	public static final int VALUE_COLUMN = 2;
	private LazyLoadingTableViewer tableViewer;
	private Image image;
	private TableSchema dataModel;

	public ItemSelectionCellEditor(Composite parent, LazyLoadingTableViewer tableViewer, TableSchema dataModel) {
		super(parent);
		this.tableViewer = tableViewer;
		this.dataModel = dataModel;
	}

	/**
	 * Creates a new button for this cell editor under the given parent control
	 * <code>parent</code>, showing the cell editor icon instead of text.
	 * 
	 * @param parent the parent control
	 * @return the new button control
	 */
	public Button createButton(Composite parent) {
		// Created once on first use and reused; released in dispose.
		if (image == null)
			image = ImageRegistry.CELL_EDITOR_ICON.createImage();

		Button result = new Button(parent, SWT.DOWN);
		result.setImage(image);
		return result;
	}

	public void dispose() {
		try {
			if (image != null) {
				image.dispose();
				// Cleared so a second dispose does not dispose the image again.
				image = null;
			}
		} catch (Exception e) {
			// ignore
		}
		super.dispose();
	}

	/**
	 * Opens a column selection dialog for the selected table row and returns
	 * the resulting column text.
	 * 
	 * @param cellEditorWindow
	 * 
	 * @return String
	 */
	public Object openDialogBox(Control cellEditorWindow) {
		try {
			Table table = tableViewer.getTable();
			int selIndex = table.getSelectionIndex();
			// No selected row: null leaves the cell value unchanged.
			if (selIndex < 0) return null;
			// The model's selected index is set before the dialog is created from it.
			dataModel.setSelectedIndex(selIndex);
			ColumnSelectDialog dlg = new ColumnSelectDialog(cellEditorWindow.getShell(), dataModel);

			if (dlg.open() == Dialog.CANCEL) {
				return null;
			}
			
			// Reads the model row at the table's index, so model rows and table items must share
			// order, and that row must be a DbIndex.
			String columnName = ((DbIndex)dataModel.getTableModel().getAllElements().get(selIndex)).getColumnText();
			TableItem tbItem = table.getItem(selIndex);
			if(tbItem != null) {
				tbItem.setText(VALUE_COLUMN, columnName);
			}
			return columnName;
		} catch (Exception e) {
			// Any failure is reported and the cell value left unchanged.
			ErrorReporter.showError(cellEditorWindow.getShell(), e.getLocalizedMessage());
		}
		return null;
	}
}

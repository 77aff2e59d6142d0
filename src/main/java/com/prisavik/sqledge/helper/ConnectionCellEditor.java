/*
 * Table cell editor whose button opens ForeignKeyColumnsDialog for the relation in the table's
 * selected row. The row index picks the relation from the generator's table model, and a relation
 * without a master table is refused with a warning. After the dialog is confirmed, both column
 * texts are written back into the row, and the one for the column being edited becomes the
 * editor's value. Returning null at any step leaves the cell unchanged.
 */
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

public class ConnectionCellEditor
    extends DialogCellEditor
{
  /**
   * Column 2 shows the master columns text and column 3 (LABEL_COLUMN + 1) shows the foreign
   * columns text.
   */
  public static final int LABEL_COLUMN = 2;
  
  private LazyLoadingTableViewer viewer;
  private Image buttonImage;
  private TableSchema generator;
  
  public ConnectionCellEditor(Composite contentPane, LazyLoadingTableViewer viewer,
      TableSchema generator)
  {
    super(contentPane);
    this.viewer = viewer;
    this.generator = generator;
  }
  
  public Button createButton(Composite parent)
  {
    if (buttonImage == null)
    {
      // The image is created on first use, reused for later buttons and released in dispose.
      buttonImage = ImageRegistry.CELL_EDITOR_ICON.createImage();
    }
    Button button = new Button(parent, SWT.DOWN);
    button.setImage(buttonImage);
    return button;
  }
  
  public void dispose()
  {
    // Any exception from releasing the image is swallowed so that super.dispose still runs.
    try
    {
      if (buttonImage != null)
      {
        buttonImage.dispose();
        buttonImage = null;
      }
    }
    catch (Exception e)
    {
    }
    
    super.dispose();
  }
  
  /**
   * Overriden to show the editor dialog.
   * 
   * @see org.eclipse.jface.viewers.DialogCellEditor#openDialogBox(org.eclipse.swt.widgets.Control)
   */
  public Object openDialogBox(Control cellEditorWindow)
  {
    try
    {
      int editColumn = viewer.getEditColumn();
      Table table = viewer.getTable();
      int rowIndex = table.getSelectionIndex();
      // With no row selected getSelectionIndex is -1, and returning null tells DialogCellEditor
      // there is no new value.
      if (rowIndex < 0)
      {
        return null;
      }
      
      generator.setErrorIndex(rowIndex);

      // The table row index is used directly as the index into getIncoming(), so the rows must be
      // in the same order as that list.
      TableRelation r = (TableRelation) generator.getTableModel().getIncoming().get(rowIndex);
      if (SqlStrings.isEmpty(r.getMasterTable()))
      {
        ErrorReporter.showWarning("Please select a primary table first.");
        return null;
      }
      
      ForeignKeyColumnsDialog editor = new ForeignKeyColumnsDialog(cellEditorWindow
          .getShell(), generator);
      int answer = editor.open();
      // Cancel leaves both the row text and the cell value as they were.
      if (answer == Dialog.CANCEL)
      {
        return null;
      }

      // Both column cells are refreshed because the dialog can change both, even though only one
      // is being edited.
      TableItem item = table.getItem(rowIndex);
      if (item != null)
      {
        item.setText(LABEL_COLUMN, r.getMasterColumnsText());
        item.setText(LABEL_COLUMN + 1, r.getForeignColumnsText());
      }
      
      // For example, editing column 2 returns the master columns text, and editing any other
      // column returns the foreign columns text.
      return (editColumn == LABEL_COLUMN) ? r.getMasterColumnsText() : r
          .getForeignColumnsText();
    }
    catch (Exception e)
    {
      // Any failure is reported in a dialog, and null is returned so the cell keeps its value.
      ErrorReporter.showError(cellEditorWindow.getShell(),
          e.getLocalizedMessage());
    }
    
    return null;
  }
}

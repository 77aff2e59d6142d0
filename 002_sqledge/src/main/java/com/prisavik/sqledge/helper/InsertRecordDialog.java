/*
 * Shows a JFace dialog that lists the columns of the InsertCommand's table as name/value rows in a
 * two-column SWT table, where only the value column can be edited. Pressing OK asks the command to
 * insert; if that throws, the dialog shows the message and stays open. The dialog is its own cell
 * modifier: edits pass through canModify, getValue and modify, which write the new text into the
 * Column row and refresh the matching table item. Rows come from source.getRows() through the
 * inner content provider, and source.getTable() is only the viewer's input.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class InsertRecordDialog extends Dialog implements ICellModifier {

	private Shell shell;
	private InsertCommand source;
	private Table table;
	private ScrollingTableViewer viewer;
	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	public InsertRecordDialog(Shell parentShell, InsertCommand source) {
		super(parentShell);
		shell = parentShell;
		this.source = source;
	}
	
	public Control createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		composite.setLayout(layout);
		
		
		Group group = new Group(composite, SWT.NONE);
		GridLayout grouplayout = new GridLayout();
		grouplayout.marginWidth = 6;
		grouplayout.marginHeight = 6;
		grouplayout.numColumns = 1;
		grouplayout.horizontalSpacing = 4;
		group.setLayout(grouplayout);
		// The group's caption is the name of the table that receives the record.
		group.setText(source.getTableName());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		table = new Table(group, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		GridData data = new GridData(GridData.FILL_BOTH);
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		TableColumn col = new TableColumn(table, SWT.NONE);
		col.setWidth(120);
		col.setText("Column name");

		col = new TableColumn(table, SWT.NONE);
		col.setWidth(300);
		col.setText("Column value");
		
		viewer = new ScrollingTableViewer(table);
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(new ViewLabelProvider());
		// This input only triggers a relayout in the content provider; the rows themselves come
		// from source.getRows().
		viewer.setInput(source.getTable());
		
		//Sets up the cell editors and the cell modifier.
		configureEditors();
		
		return composite;
	}

  /**
   * Both columns get a text editor with traverse navigation, but canModify allows edits in column
   * 1 only. The modifier methods parse each property with Integer.parseInt, so the properties set
   * by initColumnProperties must be numeric column indexes.
   */
  private void configureEditors() {
    table.setEnabled(true);
      
    // create the cell editors
    CellEditor[] editors = new CellEditor[2];
    editors[0] = new TextCellEditor(table);
    viewer.addTraverseNavigation(editors[0]);
    editors[1] = new TextCellEditor(table);
    viewer.addTraverseNavigation(editors[1]);
    
    // set the properties
    viewer.initColumnProperties(2);
    
    viewer.setCellEditors(editors);
    
    // give the cell editors a modifier
    viewer.setCellModifier(this);
  }
	
	public void createButtonsForButtonBar(Composite parent) {
	    createButton(
	        parent,
	        IDialogConstants.OK_ID,
	        IDialogConstants.OK_LABEL,
	        true);
	    createButton(
	        parent,
	        IDialogConstants.CANCEL_ID,
	        IDialogConstants.CANCEL_LABEL,
	        false);
	}

	public void configureShell(Shell newShell) {
	    super.configureShell(newShell);
	    newShell.setText("Insert Record");
	}

	/**
	 * Fixes the dialog at 480 by 360 pixels, discarding the computed preferred size but reusing
	 * its Point.
	 */
	public Point getInitialSize() {
	    Point point = super.getInitialSize();
	    point.x = 480;
	    point.y = 360;
	    return point;
	}

	/**
	 * When insert throws, the early return skips super.okPressed, so the dialog stays open and the
	 * entered values remain for another try.
	 */
	public void okPressed() {
		try {
			source.insert();
		} catch (Exception e) {
			showMessage("Error", e.getMessage());
			return;
		}

		super.okPressed();
	}

    private void showMessage(String caption, String message) {
    	MessageDialog.openInformation(shell, caption, message);
    }

	public boolean canModify(Object element, String property) {
		// A property "0" (the name column) yields false and "1" yields true.
		int i = Integer.parseInt(property);
		if (i == 1) return true;
		
		return false;
	}

	public Object getValue(Object element, String property) {
		Column p = (Column) element;
		int i = Integer.parseInt(property);
		// Any property other than 0 returns the value, so the editor in column 1 starts from
		// Column.getValue().
		if (i == 0)
			return p.getColumnName();
		else
			return p.getValue();
	}

	public void modify(Object element, String property, Object value) {
		// The viewer may pass the SWT Item rather than the model element, so the Column is taken
		// from its data.
		if(element instanceof Item) element = ((Item)element).getData();
		
		Column r = (Column)element;
		if (r == null) return;

		int col = Integer.parseInt(property);
		// Returns early when the text is unchanged, so no table item is rewritten.
		if (r.getValue().equals((String)value)) return;
		r.setValue((String)value);
		// The row index is treated as 1-based: a Column with row index 3 updates table item 2, the
		// third row, in the edited column.
		table.getItem(r.getRowIndex() - 1).setText(col, (String)value);
	}

	/**
	 * Ignores the parent argument and always asks the command for its rows; a TableInfo input only
	 * makes the table lay itself out again.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public ViewContentProvider() {
		}

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (newInput instanceof TableInfo) {
            	viewer.getTable().layout(); 
            }
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
            return source.getRows();
		}
	}

	/**
	 * Index 0 shows the column name and index 1 the value; null, non-Column objects and other
	 * indexes give an empty string, and no images are shown.
	 */
	class ViewLabelProvider extends LabelProvider implements
			ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			if(obj == null) return "";
			
			if (obj instanceof Column) {
				Column type = (Column) obj;
				if (index == 0)
					return type.getColumnName();
				else if (index == 1)
					return type.getValue();
			}
			return "";
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			return null;
		}
	}
}

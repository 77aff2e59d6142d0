/*
 * Shows one editable row per column of a pending insert and runs the insert when OK is pressed.
 * The rows are the ColumnValue objects from InsertCommand.getRows(); the first table column shows
 * the column name and the second shows its value. Edits in the second column reach the ColumnValue
 * through the ICellModifier methods, so by the time okPressed calls insert, the command's rows
 * already hold the typed values. A failed insert shows its message and keeps the dialog open for
 * correction.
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

/**
 * The Dialog to enter the column values of a new record
 * 
 */
public class InsertRecordDialog extends Dialog implements ICellModifier {
    /**
     * The parent shell, kept as the owner of error message boxes.
     */
    private Shell shell;
    private InsertCommand recordSet;
    
    private Table table;
    private LazyLoadingTableViewer tableViewer;
    private ViewContentProvider contentProvider = new ViewContentProvider();

    public InsertRecordDialog(Shell parent, InsertCommand rowInserter) {
        super(parent);

        shell = parent;
        this.recordSet = rowInserter;
    }

    public org.eclipse.swt.widgets.Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);

        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 6;
        layout.horizontalSpacing = 6;
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        composite.setLayout(layout);
        
        Group columnGrp = new Group(composite, SWT.NONE);
        GridLayout grpLayout = new GridLayout();
        grpLayout.marginWidth = 6;
        grpLayout.marginHeight = 6;
        grpLayout.numColumns = 1;
        grpLayout.horizontalSpacing = 4;
        columnGrp.setLayout(grpLayout);
        columnGrp.setText(recordSet.getTableName());
        
        GridData gridData = new GridData(GridData.FILL_BOTH);
        columnGrp.setLayoutData(gridData);

        table = new Table(columnGrp, SWT.FULL_SELECTION | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL
                | SWT.SINGLE);
        gridData = new GridData(GridData.FILL_BOTH);
        table.setLayoutData(gridData);
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        TableColumn column = new TableColumn(table, SWT.NONE);
        // Column 0 holds names and column 1 holds values; these are the indexes that the cell
        // modifier parses from property strings.
        column.setWidth(120);
        column.setText("Column name"); 
        column = new TableColumn(table, SWT.NONE);
        column.setWidth(300);
        column.setText("Column value"); 

        tableViewer = new LazyLoadingTableViewer(table);
        // The provider is registered before setInput below, which makes the viewer ask this
        // provider for the rows.
        tableViewer.setContentProvider(contentProvider);
        tableViewer.setLabelProvider(new ViewLabelProvider());
        // The rows come from recordSet.getRows() in the content provider, not from this input.
        tableViewer.setInput(recordSet.getTable());
        
        configureCellEditors();
        
        return composite;
    }
    
    private void configureCellEditors() {
        table.setEnabled(true);

        // An editor is created for both columns, but canModify allows editing only in column 1.
        final CellEditor[] editors = new CellEditor[2];
        editors[0] = new TextCellEditor(table);
        tableViewer.addTraverseHandling(editors[0]);

        editors[1] = new TextCellEditor(table);
        tableViewer.addTraverseHandling(editors[1]);

        tableViewer.setColumnCount(2);
        tableViewer.setCellEditors(editors);
        // This dialog itself answers canModify, getValue and modify for the viewer.
        tableViewer.setCellModifier(this);
    }

    public void createButtonsForButtonBar(Composite parent) {
        // Create OK and Cancel buttons
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    public void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Insert Record"); 
    }

    public Point getInitialSize() {
        Point point = super.getInitialSize();
        // The size computed by the superclass is replaced by a fixed 480 by 360.
        point.x = 480;
        point.y = 360;
        return point;
    }

    /**
     * Inserts the record when the OK button is pressed. The dialog stays open
     * if the insert fails.
     */
    public void okPressed() {
        try {
            // Any exception, checked or not, is caught here, so a failed insert never reaches
            // super.okPressed and the dialog stays open.
            recordSet.insert();
        } catch (Exception e) { 
            // The message box is an information dialog titled Error; its text is the exception
            // message, which may be null.
            showError("Error", e.getMessage());
            return;
        }

        super.okPressed();
    }

    /**
     * Show error message.
     */
    private void showError(String title, String message) {
        MessageDialog.openInformation(shell, title, message);
    }

    /**
     * Answers a boolean indicating whether the property can be modified
     */
    public boolean canModify(Object element, String property) {
        // Find the index of the column
        int columnIndex = Integer.parseInt(property);
        
        // Only the value column can be changed
        if (columnIndex == 1)
            return true;

        // Column 0, the name, stays read-only; a property that is not a number makes parseInt
        // above throw NumberFormatException.
        return false;
    }

    /**
     * Return the value for the specified property
     */
    public Object getValue(Object element, String property) {
        // The element is cast directly, so the viewer must pass ColumnValue rows here.
        ColumnValue cValue = (ColumnValue) element;

        if (Integer.parseInt(property) == 0)
            return cValue.getColumnName();
        
        // Any property other than "0" yields the display string, which becomes the editor's
        // starting text.
        return cValue.toDisplayString();
    }
    
    /**
     * Modify the element
     */
    public void modify(Object element, String property, Object value) {
        ColumnValue cValue;
        // The viewer may pass the table item instead of the element
        if (element instanceof Item)
            cValue = (ColumnValue) ((Item) element).getData();
        else
            cValue = (ColumnValue) element;

        // A table item with no data attached ends the edit without changes.
        if (cValue == null)
            return;

        // Find the index of the column
        int columnIndex = Integer.parseInt(property);

        // Nothing to do if the value is unchanged
        if (cValue.toDisplayString().equals(value))
            return;

        // The editor's value is cast to String and stored on the ColumnValue; the comparison above
        // skips this step when the text matches the current display string.
        cValue.setValue((String) value);

        // ColumnValue indexes are treated as 1-based, so getIndex() of 1 updates table row 0. The
        // cell is rewritten directly rather than by refreshing the viewer.
        table.getItem(cValue.getIndex() - 1).setText(columnIndex,
                (String) value);
    }
    
    class ViewContentProvider implements IStructuredContentProvider {

        public void inputChanged(Viewer viewer, Object oldInput,
                Object newInput) {
            // The table is laid out again only when the new input is a DbObject.
            if (newInput instanceof DbObject) {
                // Only a DbObject input triggers a relayout; other inputs are accepted without
                // one.
                tableViewer.getTable().layout();
            }
        }

        public void dispose() {
        }

        public Object[] getElements(Object input) {
            // The viewer's input is ignored; every call returns the command's current rows.
            return recordSet.getRows();
        }
    }
    
    class ViewLabelProvider extends LabelProvider implements
            ITableLabelProvider {
        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
         *      int)
         */
        public String getColumnText(Object obj, int index) {
            if (obj == null)
                return ""; 

            if (obj instanceof ColumnValue) {
                ColumnValue cValue = (ColumnValue) obj;
                if (index == 0)
                    return cValue.getColumnName();
                else if (index == 1)
                    return cValue.toDisplayString();
            }
            // Null rows, rows that are not ColumnValue, and column indexes beyond 1 all show an
            // empty string.
            return "";
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
         *      int)
         */
        public Image getColumnImage(Object obj, int index) {
            return getImage(obj);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
         */
        public Image getImage(Object obj) {
            return null; // no images in this table
        }
    }

}

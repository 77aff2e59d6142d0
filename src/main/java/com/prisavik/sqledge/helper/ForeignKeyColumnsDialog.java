/*
 * Lets the user pair primary-table columns with foreign-key-table columns for one TableRelation
 * and writes the pairs back as two comma-separated lists. The constructor looks up the relation
 * once. createDialogArea builds the widgets and then fills both combos and the link table from the
 * relation's current text. Add and Remove edit the table, while two lower-cased name sets keep
 * each column in at most one pair. okPressed rebuilds the two lists from the table rows in row
 * order, so position n in one list matches position n in the other.
 */
package com.prisavik.sqledge.helper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The Dialog to select linked primary and foreign key columns
 * 
 */
public class ForeignKeyColumnsDialog extends Dialog {
    /**
     * The dialog edits the foreign key at the context's error index. okPressed writes the chosen
     * columns back to that same TableRelation.
     */
    private TableSchema context;
    private TableRelation foreignKeyModel;
    
    public Combo primaryCombo;
    public Combo foreignCombo;
    public Table columnTable;
    public Button addButton;
    public Button removeButton;
    
    /**
     * Names are stored lower-cased so the duplicate checks in addLink ignore case; the table rows
     * keep the original spelling.
     */
    private HashSet linkedPrimaryColumns; // list of linked primary key column names
    private HashSet linkedForeignColumns; // list of linked foreign key column names

    public ForeignKeyColumnsDialog(Shell parent, TableSchema context) {
        super(parent);
        // RESIZE is added to the default shell style so the dialog can be enlarged; the table
        // fills the extra space.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        
        this.context = context;

        // The foreign key list is expected to hold TableRelation entries. Any other type fails
        // this cast while the dialog is being built.
        foreignKeyModel = (TableRelation)context.getTableModel().getIncoming().get(context.getErrorIndex()); 
        linkedPrimaryColumns = new HashSet();
        linkedForeignColumns = new HashSet();
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(Composite)
     */
    public org.eclipse.swt.widgets.Control createDialogArea(
            org.eclipse.swt.widgets.Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 6;
        // The grid has three columns: row one holds the two captions, row two the two combos plus
        // a spacer, and row three the link table across two cells plus the button column.
        layout.numColumns = 3;
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.horizontalSpacing = 6;
        composite.setLayout(layout);

        // primary table
        Label label = new Label(composite, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 1;
        label.setLayoutData(gridData);
        label.setText("Primary column:");

        // foreign key table
        label = new Label(composite, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 2;
        label.setLayoutData(gridData);
        label.setText("Foreign key column:");

        // primary column combo
        primaryCombo = new Combo(composite, SWT.READ_ONLY);
        gridData = new GridData(GridData.FILL_HORIZONTAL); 
        gridData.horizontalSpan = 1; 
        gridData.widthHint = 60;
        primaryCombo.setLayoutData(gridData);
        
        // foreign key column combo
        foreignCombo = new Combo(composite, SWT.READ_ONLY);
        gridData = new GridData(GridData.FILL_HORIZONTAL); 
        gridData.horizontalSpan = 1; 
        gridData.widthHint = 60;
        foreignCombo.setLayoutData(gridData);
        
        // spacer
        label = new Label(composite, SWT.NONE);
        // The spacer fills the third cell of the combo row, so the table starts on a new row
        // beneath the combos.
        gridData = new GridData();
        gridData.horizontalSpan = 1;
        label.setLayoutData(gridData);
        label.setText("");
        
        // selected column table
        columnTable = new Table(composite, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER
                | SWT.SINGLE | SWT.FULL_SELECTION);
        gridData = new GridData(GridData.FILL_BOTH);
        gridData.verticalAlignment = SWT.TOP;
        gridData.horizontalSpan = 2;
        gridData.widthHint = 180;
        gridData.heightHint = 160;
        columnTable.setLayoutData(gridData);
        columnTable.setHeaderVisible(false);
        columnTable.setLinesVisible(true);
        columnTable.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Remove is enabled only while a row is selected; the programmatic selections made
                // in removeLink do not fire this listener.
                boolean enable = columnTable.getSelectionIndex() > -1; 
                removeButton.setEnabled(enable);
            }
        });
        
        TableColumn columnAdded = new TableColumn(columnTable, SWT.NONE);
        columnAdded.setWidth(170);
        columnAdded.setText("Primary table columns");
        columnAdded = new TableColumn(columnTable, SWT.NONE);
        columnAdded.setWidth(170);
        columnAdded.setText("Foreign key table columns");

        Composite buttonComp = new Composite(composite, SWT.NONE);
        gridData = new GridData(GridData.FILL_VERTICAL);
        gridData.horizontalSpan = 1;
        gridData.verticalAlignment = SWT.TOP;
        buttonComp.setLayoutData(gridData);
        
        layout = new GridLayout();
        layout.verticalSpacing = 6;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        buttonComp.setLayout(layout);
        
        addButton = new Button(buttonComp, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 60;
        addButton.setLayoutData(gridData);
        addButton.setText("Add");
        addButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addLink();
            }
        });

        removeButton = new Button(buttonComp, SWT.NONE);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 60;
        removeButton.setLayoutData(gridData);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removeLink();
            }
        });

        // Filling the combos and the table needs every control created above, so this runs last.
        initialize();
        return composite;
    }

    /**
     * @see org.eclipse.jface.window.Window#configureShell(Shell)
     */
    public void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Select Foreign Key Columns");
    }

    /*******************************************************************************
     * Populate a columns combo box. 
     */
    private void populateCombo(String owner, String masterTable, Combo combo) {
        try {
            combo.removeAll();
            
            DbObject dbObject = null;
            // When the wanted table is the one being edited, its in-memory model supplies the
            // columns; any other table is fetched through the database connection by owner and
            // name.
            if (masterTable.equals(context.getModelName())) {
                dbObject = context.getTableModel();
            } else {
                DatabaseConnection dbConn = context.getDatabase();
                // Without a connection, or when the lookup finds nothing, the combo is simply left
                // empty.
                if (dbConn == null) return;

                dbObject = dbConn.getObject(owner, masterTable);
            }
            
            if (dbObject == null) return;

            List columns = dbObject.getItems();
            for (Iterator iter = columns.iterator(); iter.hasNext();) {
                // Items are cast to ColumnDefinition; entries with empty names are skipped and not
                // offered.
                ColumnDefinition col = (ColumnDefinition) iter.next();
                if (!SqlStrings.isEmpty(col.getName()))
                    combo.add(col.getName());
            }
            // The first column is preselected so that Add works without the user touching the
            // combo.
            if (columns.size() > 0) combo.select(0);

        } catch (Exception e) {
            // Any failure, such as a failed lookup, is shown to the user instead of aborting
            // dialog creation.
            ErrorReporter.showError(getShell(), e.getLocalizedMessage());
        }
    }

    /*******************************************************************************
     * Load existing linked columns to table 
     */
    private void loadLinkedColumns() {
        // Clearing the table and both sets together keeps them in step if the rows are reloaded.
        columnTable.removeAll();
        linkedPrimaryColumns.clear();
        linkedForeignColumns.clear();
        
        String primaryColumns = foreignKeyModel.getMasterColumnsText();
        String foreignColumns = foreignKeyModel.getForeignColumnsText();

        // If either list is empty nothing is loaded, even when the other list holds names.
        if (SqlStrings.isEmpty(primaryColumns) 
            || SqlStrings.isEmpty(foreignColumns)) {
            return;
        }

        StringTokenizer strToken = new StringTokenizer(primaryColumns, ",");
        StringTokenizer strToken1 = new StringTokenizer(foreignColumns, ",");
        // Names are paired by position, and pairing stops at the shorter list: master "id,code"
        // with foreign "cust_id" gives the single row id to cust_id. Tokens are not trimmed, so
        // "id, code" yields " code" with its leading space.
        while (strToken.hasMoreTokens() && strToken1.hasMoreTokens()) {
            String primaryColumn = strToken.nextToken();
            String foreignColumn = strToken1.nextToken();

            TableItem newItem = new TableItem(columnTable, SWT.NULL);
            newItem.setText(0, primaryColumn);
            newItem.setText(1, foreignColumn);

            linkedPrimaryColumns.add(primaryColumn.toLowerCase());
            linkedForeignColumns.add(foreignColumn.toLowerCase());
        }
    }

    /*******************************************************************************
     * Populate the columns list boxes. 
     */
    private void populateControls() {
        // Both calls pass the edited table's name as owner; the primary combo lists the relation's
        // master table and the foreign combo lists the table being edited.
        populateCombo(context.getTableName(), foreignKeyModel.getMasterTable(), primaryCombo);
        populateCombo(context.getTableName(), context.getModelName(), foreignCombo);
        
        // Load existing data
        loadLinkedColumns();
    }

    /**
     * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
     */
    public Point getInitialSize() {
        Point point = super.getInitialSize();
        // The size computed by the superclass is replaced by a fixed 430 by 276.
        point.x = 430;
        point.y = 276;
        return point;
    }

    /**
     * Actions when the OK button is pressed.
     */
    public void okPressed() {
        // update matching key fields
        int count = columnTable.getItemCount();
        // An empty link table is refused with a message, and the dialog stays open.
        if (count < 1 ) {
            ErrorReporter.showError(getShell(), 
                    "Please select linked primary and foreign key columns, " +
                    "and add them to the related column list.");
            return;
        }
        
        StringBuffer primary = new StringBuffer();
        StringBuffer foreign = new StringBuffer();

        // Rows are joined with bare commas: rows (id, cust_id) and (code, cust_code) give
        // "id,code" and "cust_id,cust_code", the same format that loadLinkedColumns splits.
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                primary.append(",");
                foreign.append(",");
            }
            
            TableItem linkItem = columnTable.getItem(i); 
            String primaryCol = linkItem.getText(0); 
            String foreignCol = linkItem.getText(1); 
            
            primary.append(primaryCol);
            foreign.append(foreignCol);
        }
        
        // The relation is changed only here, after the check above; Cancel leaves it as it was,
        // since Add and Remove touch only the table and the sets.
        foreignKeyModel.setMasterColumnsText(primary.toString());
        foreignKeyModel.setForeignColumnsText(foreign.toString());

        super.okPressed();
    }

    private void initialize() {
        populateControls();
    } 

    private void addLink() {
        int selection = primaryCombo.getSelectionIndex();
        // Both combos need a selection; otherwise Add does nothing.
        if (selection < 0) return;
        String primaryColumn = primaryCombo.getItem(selection);

        selection = foreignCombo.getSelectionIndex();
        if (selection < 0) return;
        String foreignColumn = foreignCombo.getItem(selection);

        // The checks are case-insensitive: with "ID" already linked, choosing "id" is rejected,
        // which keeps each column in at most one pair.
        if (linkedPrimaryColumns.contains(primaryColumn.toLowerCase())) {
            ErrorReporter.showError(getShell(), 
                    "The primary column is already linked to another foreign key column. " +
                    "Please choose a different primary column.");
            return;
        }
        if (linkedForeignColumns.contains(foreignColumn.toLowerCase())) {
            ErrorReporter.showError(getShell(), 
                    "The foreign key column is already linked to another primary column. " +
                    "Please choose a different foreign key column.");
            return;
        }

        TableItem newItem = new TableItem(columnTable, SWT.NULL);
        newItem.setText(0, primaryColumn);
        newItem.setText(1, foreignColumn);
        
        // Recording the names keeps later Add checks and Remove in step with the new row.
        linkedPrimaryColumns.add(primaryColumn.toLowerCase());
        linkedForeignColumns.add(foreignColumn.toLowerCase());
    }
    
    private void removeLink() {
        int selection = columnTable.getSelectionIndex();
        if (selection < 0) return;
        
        TableItem item = columnTable.getItem(selection);
        String primaryTxt = item.getText(0); 
        String foreignTxt = item.getText(1); 
        
        // The lower-cased names are freed so the same columns can be linked again.
        linkedPrimaryColumns.remove(primaryTxt.toLowerCase());
        linkedForeignColumns.remove(foreignTxt.toLowerCase());

        columnTable.remove(selection);
        
        // Selection moves to the row that took the removed row's place, or to the new last row
        // when the last row was removed; with no rows left, Remove is disabled. Removing index 1
        // of three rows leaves two, so index 1, the former third row, is selected. Removing index
        // 2 of three selects index 1.
        if (columnTable.getItemCount() > selection) {
            columnTable.select(selection);
        } else if (columnTable.getItemCount() > 0) {
            columnTable.select(columnTable.getItemCount() - 1);
        } else {
            removeButton.setEnabled(false);
        }
    }

}

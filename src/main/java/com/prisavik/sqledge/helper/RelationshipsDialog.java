/*
 * Dialog that shows every relationship of a DbSchemaCache in a four-column table and edits them
 * through RelationshipWizard. Each table row sits at the same index as its relationship in
 * getRelationships(), so the selection index is used directly for modify and delete. Add and
 * modify hand the wizard a relation with nullable set to false, and keep it only if it comes back
 * true. The Modify and Delete buttons are meant to be enabled only while a row is selected.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Lists the relationships held in the DbSchemaCache. Add, Modify and Delete change the store
 * in memory; it is saved only when Close (OK) is pressed.
 */
public class RelationshipsDialog extends Dialog {
    // The parent window..
    private IWorkbenchWindow window;

    // The database catalog, and the resource
    private ConnectionRegistry databaseCatalog;
    /**
     * Supplied by the caller; edits go straight into this object, and okPressed saves it.
     */
    private DbSchemaCache relationships;

    // Button IDs
    private static final int ADD_ID = 1025;
    /**
     * These ids, like ADD_ID, are above IDialogConstants.CLIENT_ID (1024), so buttonPressed can
     * tell them apart from the standard buttons.
     */
    private static final int MODIFY_ID = 1026;
    private static final int DELETE_ID = 1027;

    // The relationships table..
    private Table table;

    // Button..
    private Button addButton;
    private Button modifyButton;
    private Button deleteButton;

    public RelationshipsDialog(IWorkbenchWindow window, ConnectionRegistry databaseCatalog, DbSchemaCache relationships) {
        super(window.getShell());
        this.window = window;
        this.databaseCatalog = databaseCatalog;
        this.relationships = relationships;
        // The buttons stay null until createButtonsForButtonBar. JFace builds the dialog area
        // first, so code run from createDialogArea must not touch them.
        this.deleteButton = null;
        this.modifyButton = null;
        this.addButton = null;
    }

    public Control createDialogArea(Composite parent) {
        // Create the dialog upper area..
        Composite upper = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 6;
        gridLayout.horizontalSpacing = 6;
        gridLayout.marginWidth = 6;
        gridLayout.marginHeight = 6;
        upper.setLayout(gridLayout);

        // Add a group box containing views and buttons..
        Group dialogGroup = new Group(upper, SWT.NONE);
        GridLayout dlgLayout = new GridLayout();
        dlgLayout.marginWidth = 6;
        dlgLayout.marginHeight = 6;
        dlgLayout.numColumns = 1;
        dlgLayout.horizontalSpacing = 4;
        dialogGroup.setLayout(dlgLayout);
        dialogGroup.setText("Table Relationships");
        dialogGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));

        // Create our list of relationships
        this.table = new Table(dialogGroup, SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        this.table.setLayoutData(data);
        this.table.setHeaderVisible(true);
        this.table.setLinesVisible(true);

        // Event to deal with changed selection..
        this.table.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Compute if the current selection is acceptable..
                boolean selectionIsOK = (table.getSelectionIndex() > -1);

                modifyButton.setEnabled(selectionIsOK);
                deleteButton.setEnabled(selectionIsOK);
            }
        });

        // Create the columns..
        TableColumn column = new TableColumn(this.table, SWT.NONE);
        column.setWidth(120);
        column.setText("Master table");

        column = new TableColumn(this.table, SWT.NONE);
        column.setWidth(120);
        column.setText("Detail table");

        column = new TableColumn(this.table, SWT.NONE);
        column.setWidth(210);
        column.setText("Master table columns");

        column = new TableColumn(this.table, SWT.NONE);
        column.setWidth(210);
        column.setText("Detail table columns");

        // Pre-populate with items..
        this.refreshTable(true);

        // That's all..
        return upper;
    }

    public void createButtonsForButtonBar(Composite parent) {
        // Add button
        this.addButton = this.createButton(parent, ADD_ID, "&Add", false);
        this.addButton.setEnabled(true);

        // Modify button
        this.modifyButton = this.createButton(parent, MODIFY_ID, "&Modify", false);
        this.modifyButton.setEnabled(false);

        // Delete button
        this.deleteButton = this.createButton(parent, DELETE_ID, "&Delete", false);
        // Modify and Delete start disabled because the table opens with no selection.
        this.deleteButton.setEnabled(false);

        // Default is Close
        this.createButton(parent, OK, IDialogConstants.CLOSE_LABEL, false);
    }

    public void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Define Table Relationships");
    }

    public Point getInitialSize() {
        Point rc = super.getInitialSize();
        // A fixed 720 by 480 pixels, replacing the size computed by super.
        rc.x = 720;
        rc.y = 480;
        return rc;
    }

    public void buttonPressed(int buttonId) {
        // Custom ids are handled here and keep the dialog open; other ids, Close included, go to
        // the standard handling.
        if (ADD_ID == buttonId)
            this.createRelationship();
        else if (MODIFY_ID == buttonId)
            this.modifyRelationship();
        else if (DELETE_ID == buttonId)
            this.removeRelationship();
        else
            super.buttonPressed(buttonId);
    }

    public void okPressed() {
        try {
            // If saving fails, the error is shown and super.okPressed is skipped, so the dialog
            // stays open with the edits still in memory.
            this.relationships.save();
        } catch (Exception e) {
            this.showMessage("Error", e.getMessage());
            return;
        }

        super.okPressed();
    }

    /**
     * Creates a new relationship
     */
    private void createRelationship() {
        try {
            TableRelation relation = new TableRelation(-1, -1, "", "", new ArrayList(), new ArrayList());
            // deferred is true while the wizard runs and is reset before adding. nullable starts
            // false and is read after the dialog as the sign to add the relation.
            relation.setDeferred(true);
            relation.setNullable(false);

            // Show a wizard..
            RelationshipWizard wizard = new RelationshipWizard(this.window, this.databaseCatalog, relation, this.relationships.getRelationships(), null);
            wizard.updateWindowTitle();

            SizedWizardDialog4 dialog = new SizedWizardDialog4(this.window.getShell(), wizard);
            dialog.open();

            // Add or not?
            if (!relation.isNullable())
                return;

            relation.setDeferred(false);	// reset the deferred flag 
            this.relationships.addRelationship(relation);
            // Rebuilt with false, so Modify and Delete are disabled, since no row is selected
            // after the rebuild.
            this.refreshTable(false);
        } catch (Exception e) {
            ErrorReporter.showError(this.window.getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Modifies the current relationship
     */
    private void modifyRelationship() {
        try {
            // The selection index also serves as the index into the relationship store.
            int currentIndex = this.table.getSelectionIndex();

            if (this.table.getSelectionIndex() < 0)
                return;

            TableRelation relation = this.relationships.getRelationship(currentIndex);

            if (relation == null) {
                return;
            }

            // The wizard edits a copy, so cancelling leaves the stored relation untouched; the
            // copy replaces it only when accepted.
            TableRelation modrelation = relation.copy(); // modify a copy instead
            modrelation.setDeferred(false);
            modrelation.setNullable(false);
            
            // A separate list without the edited relation is passed. For example, editing index 1
            // of [a, b, c] passes [a, c], so the wizard does not see the relation being edited
            // among the others.
            List relationships = new ArrayList(this.relationships.getRelationships());
            relationships.remove(currentIndex); // ignore the one we are modifying

            // Show a wizard..
            RelationshipWizard wizard = new RelationshipWizard(this.window, this.databaseCatalog, modrelation, relationships, null);
            wizard.updateWindowTitle();

            SizedWizardDialog4 dialog = new SizedWizardDialog4(this.window.getShell(), wizard);
            dialog.open();

            // Add or not?
            if (!modrelation.isNullable())
                return;

            // Overwrite
            this.relationships.setRelationship(currentIndex, modrelation);
            this.refreshTable(false);
        } catch (Exception e) {
            ErrorReporter.showError(this.window.getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Removes the current relationship
     */
    private void removeRelationship() {
        try {
            int currentIndex = this.table.getSelectionIndex();

            if (this.table.getSelectionIndex() < 0)
                return;

            // remove from the actual list
            this.relationships.removeRelationshipAt(currentIndex);

            // and remove it from our table
            this.table.remove(currentIndex);

            // select the item that just appeared at the position of the item
            // previously deleted
            if (0 < this.table.getItemCount()) {
                // After deleting index 2 of 5 rows, index 2 now holds the next item and is
                // selected. Deleting index 4, the last of 5 rows, leaves 4 rows, so index 3 is
                // selected instead.
                if (currentIndex < this.table.getItemCount()) {
                    this.table.select(currentIndex);
                } else {
                    this.table.select(this.table.getItemCount() - 1);
                }
            } else {
                // No rows remain, so both buttons are turned off; while rows remain they stay
                // enabled from the earlier selection.
                this.modifyButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }

        } catch (Exception e) {
            ErrorReporter.showError(this.window.getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Refreshes the table with the latest relationships
     */
    private void refreshTable(boolean keepButtons) {
        // Pre-populate with items..
        List tables = this.relationships.getRelationships();

        // keepButtons is true only for the first fill from createDialogArea, when the buttons do
        // not exist yet. Rows are rebuilt from scratch so that row i keeps matching relationship
        // i, and after removeAll no row stays selected, so a call with false disables both
        // buttons.
        this.table.removeAll();

        for (int i = 0; i < tables.size(); i++) {
            TableRelation relation = (TableRelation) tables.get(i);
            TableItem item = new TableItem(this.table, 0);

            // Table names..
            String masterTable = relation.getQualifiedMasterTable();
            // When a connection id resolves, its name is appended in brackets after the qualified
            // table name; an unknown id leaves the bare name.
            DatabaseConnection dbInfo = this.databaseCatalog.getConnectionById(relation.getTableId());

            if (dbInfo != null)
                masterTable = masterTable + " [" + dbInfo.getConnectionName() + "]";

            String detailTable = relation.getQualifiedForeignTable();
            dbInfo = this.databaseCatalog.getConnectionById(relation.getKeyId());

            if (dbInfo != null)
                detailTable = detailTable + " [" + dbInfo.getConnectionName() + "]";

            item.setText(0, masterTable);
            item.setText(1, detailTable);

            // Columns 2 and 3 show the master and foreign column lists as text that the relation
            // formats itself.
            item.setText(2, relation.getMasterColumnsText());
            item.setText(3, relation.getForeignColumnsText());
        }

        // Disable the buttons when nothing is selected..
        if (!keepButtons) {
            if (this.table.getItemCount() < 1 || this.table.getSelectionIndex() < 0) {
                this.modifyButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows a message to the user..
     */
    private void showMessage(String title, String message) {
        // Opened on the workbench window's shell rather than on the dialog's own shell.
        MessageDialog.openInformation(this.window.getShell(), title, message);
    }

}

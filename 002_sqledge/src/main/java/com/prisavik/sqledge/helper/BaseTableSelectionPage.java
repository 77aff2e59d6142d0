/*
 * Wizard page that edits the source definition's list of base tables, using two trees and four
 * buttons. The left tree is filled from the source's connection, starting at catalogs or schemas.
 * The right tree is rebuilt from the base-table list every time that list changes. The add, remove
 * and move buttons go through static handlers to private methods that change the list in place and
 * then call refreshLists. refreshLists restores the selection by list index and marks the page
 * complete when the list is non-empty. Of these, only removal asks the source to record the
 * change. createControl must run before any list method, because it creates both viewers.
 * canFlipToPrevious(true) is what fills the trees.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class BaseTableSelectionPage extends WizardPage implements PageCallbacks {
    /**
     * Owns the base-table list that every button edits directly. Its connection is attached to
     * each node built here.
     */
    private ViewDefinition source;

    private TreeViewer availableViewer;

    /**
     * Input is always the whole base-table list, so this tree shows exactly the chosen tables in
     * list order.
     */
    public TreeViewer selectedViewer;

    /**
     * The four button images are created in the constructor and released in dispose. The buttons
     * only borrow them.
     */
    private Image moveUpImage;

    private Image moveDownImage;

    private Image removeImage;

    private Image addImage;

    public BaseTableSelectionPage(ViewEditContext context, ViewDefinition source) {
        super("EnterBaseTable"); //$NON-NLS-1$
        this.setTitle("Select database objects"); //$NON-NLS-1$
        // Aliases are tested before synonyms, so a source that supports both gets the alias
        // wording.
        if (source.supportsAliases()) {
            this.setDescription("Please select the tables, views and aliases that the view is based on."); //$NON-NLS-1$
        }
        else if (source.supportsSynonyms()) {
            this.setDescription("Please select the tables, views and synonyms that the view is based on."); //$NON-NLS-1$
        }
        else {
            this.setDescription("Please select the tables and views that the view is based on."); //$NON-NLS-1$
        }
        this.source = source;

        // Button images
        this.moveUpImage = ImageRegistry.MOVE_UP.createImage();
        this.moveDownImage = ImageRegistry.MOVE_DOWN.createImage();
        this.removeImage = ImageRegistry.REMOVE.createImage();
        this.addImage = ImageRegistry.ADD.createImage();
    }

    /**
     * @see PageCallbacks#reset()
     */
    public void reset() {
    }

    /**
     * This method creates the visual elements.
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent1) {
        // Six grid columns: two labels spanning 3 each, then available tree (2), add/remove column
        // (1), selected tree (2), move column (1).
        Composite parent = new Composite(parent1, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 6;
        gridLayout.numColumns = 6;
        gridLayout.marginWidth = 6;
        gridLayout.marginHeight = 6;
        gridLayout.horizontalSpacing = 6;
        parent.setLayout(gridLayout);

        // Must be set before the children are added, so the wizard has the page's top control.
        setControl(parent);

        Label label = new Label(parent, SWT.NONE);
        GridData gridData = new GridData();
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText("Available database objects:");

        label = new Label(parent, SWT.NONE);
        gridData = new GridData();
        gridData.horizontalSpan = 3;
        label.setLayoutData(gridData);
        label.setText("Selected database objects:");

        // Multi-select, so one click on add can copy several tables.
        this.availableViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.BORDER | SWT.V_SCROLL);
        this.availableViewer.setContentProvider(new ObjectTreeContentProvider());
        this.availableViewer.setLabelProvider(new ColumnLabelProvider2());
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        gridData.horizontalSpan = 2;
        gridData.widthHint = 200;
        gridData.heightHint = 120;
        this.availableViewer.getTree().setLayoutData(gridData);

        // Centered column holding the add and remove buttons between the two trees.
        Composite buttonA = new Composite(parent, SWT.NONE);
        buttonA.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        buttonA.setLayout(new GridLayout());

        final Button b1 = new Button(buttonA, SWT.NONE);
        b1.setToolTipText("Select"); //$NON-NLS-1$
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 30;
        b1.setLayoutData(gridData);
        b1.setImage(this.addImage);
        b1.addSelectionListener(new SelectionAdapter() {
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                BaseTableSelectionPage.handleAdd(BaseTableSelectionPage.this);
            }
        });

        final Button b2 = new Button(buttonA, SWT.NONE);
        b2.setToolTipText("Unselect"); //$NON-NLS-1$
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 30;
        b2.setLayoutData(gridData);
        b2.setImage(this.removeImage);
        b2.addSelectionListener(new SelectionAdapter() {
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                BaseTableSelectionPage.handleRemove(BaseTableSelectionPage.this);
            }
        });

        this.selectedViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.BORDER | SWT.V_SCROLL);
        this.selectedViewer.setContentProvider(new ObjectTreeContentProvider());
        this.selectedViewer.setLabelProvider(new ColumnLabelProvider2());
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        gridData.horizontalSpan = 2;
        gridData.widthHint = 200;
        gridData.heightHint = 120;
        this.selectedViewer.getTree().setLayoutData(gridData);

        // Column to the right of the selected tree, filling its height, with the move up and down
        // buttons.
        buttonA = new Composite(parent, SWT.NONE);
        buttonA.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 6;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        gridLayout.horizontalSpacing = 0;
        buttonA.setLayout(gridLayout);

        final Button b3 = new Button(buttonA, SWT.NONE);
        b3.setToolTipText("Move field up"); //$NON-NLS-1$
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 30;
        b3.setLayoutData(gridData);
        b3.setImage(this.moveUpImage);
        b3.addSelectionListener(new SelectionAdapter() {
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                BaseTableSelectionPage.handleMoveUp(BaseTableSelectionPage.this);
            }
        });

        final Button b4 = new Button(buttonA, SWT.NONE);
        b4.setToolTipText("Move field down"); //$NON-NLS-1$
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData.widthHint = 30;
        b4.setLayoutData(gridData);
        b4.setImage(this.moveDownImage);
        b4.addSelectionListener(new SelectionAdapter() {
            /**
             * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
             */
            public void widgetSelected(SelectionEvent e) {
                BaseTableSelectionPage.handleMoveDown(BaseTableSelectionPage.this);
            }
        });

        // Stays incomplete until refreshLists finds a non-empty base-table list.
        this.setPageComplete(false);
    }

    /**
     * Linear search of the selection for index i. A null selection means "select nothing" and
     * yields false. For example, selection {2,5} with i=5 gives true.
     */
    private boolean containsIndex(int[] selection, int i) {
        if (selection == null) {
            return false;
        }
        for (int j = 0; j < selection.length; j++) {
            if (selection[j] == i) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a fresh node for each entry of the base-table list, then reselects the nodes whose
     * list positions appear in selection. A null selection, or one holding only -1, selects
     * nothing. Any exception is shown in an error dialog and ends the refresh early.
     */
    private void refreshLists(int[] selection, boolean saveToDefinition) {
        try {
            ArrayList available = new ArrayList();
            ArrayList selectedItems = new ArrayList();
            List l = this.source.getBaseTables();
            ConnectionInfo conn = this.source.getConnection();
            for (int i = 0; i < l.size(); i++) {
                TableInfo t = (TableInfo)l.get(i);
                // The node's type is derived from the table's own type, so tables, views and other
                // kinds display differently.
                int nodeType = TreeNode.typeOf(t.getType());
                TreeNode node = new TreeNode(t.getName(), nodeType, t);
                node.setConnection(conn);
                available.add(node);

                // Matching is by list position, not identity, which is why callers pass indices
                // recomputed after their edit.
                if (containsIndex(selection, i)) {
                    selectedItems.add(node);
                }
            }
            this.selectedViewer.setInput(available);

            // setSelection is only called when some index matched.
            if (!selectedItems.isEmpty()) {
                this.selectedViewer.setSelection(new StructuredSelection(selectedItems));
            }

            // The page is complete once at least one base table is chosen
            this.setPageComplete(!l.isEmpty());

            // Only removeSelected passes true. Adds and moves change the list without calling
            // baseTablesChanged.
            if (saveToDefinition) {
                this.source.baseTablesChanged();
            }
        }
        catch (Exception e) {
            ErrorDialogs.showError(this.getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Fills the left tree from the source's connection, then refreshes the right tree without
     * saving. The root's type, and whether catalog or schema children become the top level, depend
     * on whether the database uses catalogs. With a null connection, the left tree gets an empty
     * list.
     */
    private void populateAvailable() {
        try {
            ConnectionInfo conn = this.source.getConnection();
            ArrayList nt = new ArrayList();
            TreeNode node;
            if (conn != null) {
                if (conn.getDatabase().usesCatalogs()) {
                    node = new TreeNode("Root", 23, null); //$NON-NLS-1$
                    node.setConnection(conn);
                    nt.addAll(node.getCatalogChildren());
                }
                else {
                    node = new TreeNode("Root", 2, null); //$NON-NLS-1$
                    node.setConnection(conn);
                    nt.addAll(node.getSchemaChildren());
                }
            }
            this.availableViewer.setInput(nt);

            // Also recomputes page completeness from the current base-table list.
            this.refreshLists(null, false);
        }
        catch (Exception e) {
            ErrorDialogs.showError(this.getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Appends the table of each selected left-tree node to the end of the list. Nodes without a
     * table, and tables the list already contains by equals, are skipped. The right tree then
     * shows the new list with nothing selected.
     */
    private void addSelected() {
        List l = this.source.getBaseTables();

        Tree tree = this.availableViewer.getTree();
        TreeItem[] select = tree.getSelection();
        if (select != null) {
            for (int i = 0; i < select.length; i++) {
                if (select[i].getData() != null && select[i].getData() instanceof TreeNode) {
                    TreeNode node = (TreeNode)select[i].getData();
                    TableInfo t = node.getTable();
                    if (t != null && !l.contains(t)) {
                        l.add(t);
                    }
                }
            }
        }

        this.refreshLists(null, false);
    }

    /**
     * Removes every selected table from the list and then selects whatever now sits at the lowest
     * removed position. Example: [A,B,C,D] removing B and D gives minIndex 1, list [A,C], so C is
     * selected.
     */
    private void removeSelected() {
        List l = this.source.getBaseTables();
        int minIndex = -1;

        Tree tree = this.selectedViewer.getTree();
        TreeItem[] select = tree.getSelection();
        if (select != null) {
            for (int i = 0; i < select.length; i++) {
                if (select[i].getData() != null && select[i].getData() instanceof TreeNode) {
                    TreeNode node = (TreeNode)select[i].getData();
                    TableInfo t = node.getTable();
                    if (t != null) {
                        // Looked up again for each node, so earlier removals that shifted
                        // positions do not matter.
                        int index = l.indexOf(t);
                        if (index >= 0) {
                            if (minIndex < 0 || minIndex > index) {
                                minIndex = index;
                            }
                            l.remove(index);
                        }
                    }
                }
            }
        }

        // When the removed entries were at the end, select the new last one. Example: [A,B,C,D]
        // removing C and D gives minIndex 2, size 2, clamped to 1, so B is selected. An emptied
        // list clamps to -1, which selects nothing.
        if (minIndex >= 0 && minIndex >= l.size()) {
            minIndex = l.size() - 1;
        }

        // Passes true, so the source records the removal through baseTablesChanged.
        this.refreshLists(new int[] {
            minIndex
        }, true);
    }

    /**
     * Converts the right tree's selection into the selected tables' positions in the base-table
     * list. Returns null when nothing is selected.
     */
    private int[] getSelectedIndices() {
        Tree tree = this.selectedViewer.getTree();
        TreeItem[] select = tree.getSelection();
        if (select == null || select.length < 1) {
            return null;
        }

        ArrayList indices = new ArrayList();

        List l = this.source.getBaseTables();
        for (int i = 0; i < select.length; i++) {
            if (select[i].getData() != null && select[i].getData() instanceof TreeNode) {
                TreeNode node = (TreeNode)select[i].getData();
                TableInfo t = node.getTable();
                if (t != null) {
                    indices.add(new Integer(l.indexOf(t)));
                }
            }
        }
        // Ascending order lets moveUp work top to bottom and moveDown bottom to top without one
        // move disturbing the next.
        Collections.sort(indices);

        int[] selected = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            selected[i] = ((Integer)indices.get(i)).intValue();
        }
        return selected;
    }

    /**
     * Shifts each selected table one place up and keeps them selected. When the topmost selected
     * entry is already at 0, the whole move is refused so the selected tables keep their spacing.
     * Example: [A,B,C,D] with {1,3} becomes [B,A,D,C], and {0,2} is reselected.
     */
    private void moveUp() {
        int[] selected = this.getSelectedIndices();
        if (selected == null || selected.length < 1) {
            return;
        }
        if (selected[0] == 0) {
            return;
        }

        List l = this.source.getBaseTables();
        for (int i = 0; i < selected.length; i++) {
            Object obj = l.get(selected[i]);
            l.remove(selected[i]);
            // The index array is updated in place so refreshLists reselects the moved tables at
            // their new positions.
            selected[i]--;
            l.add(selected[i], obj);
        }

        refreshLists(selected, false);
    }

    /**
     * Mirror of moveUp, iterating from the last index so each item moves into a slot not held by
     * another selected item. Example: [A,B,C,D] with {0,2} becomes [B,A,D,C], and {1,3} is
     * reselected.
     */
    private void moveDown() {
        int[] selected = this.getSelectedIndices();
        if (selected == null || selected.length < 1) {
            return;
        }

        List l = this.source.getBaseTables();
        // Refuses the whole move when the lowest selected entry is already last.
        if (selected[selected.length - 1] == (l.size() - 1)) {
            return;
        }

        for (int i = selected.length - 1; i >= 0; i--) {
            Object obj = l.get(selected[i]);
            l.remove(selected[i]);
            selected[i]++;
            l.add(selected[i], obj);
        }

        refreshLists(selected, false);
    }

    /**
     * @see PageCallbacks#canFlipToNext(boolean)
     */
    public boolean canFlipToNext(boolean flag) {
        // Always returns true. A false flag only marks the page incomplete.
        if (flag) {
            return true;
        }
        else {
            this.setPageComplete(false);
            return true;
        }
    }

    /**
     * @see PageCallbacks#canFlipToPrevious(boolean)
     */
    public boolean canFlipToPrevious(boolean flag) {
        // A true flag marks the page incomplete and then refills both trees, and that refill can
        // mark the page complete again if base tables exist. Always returns true.
        if (!flag) {
            return true;
        }
        else {
            this.setPageComplete(false);
            this.populateAvailable();
            return true;
        }
    }

    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#dispose()
     */
    @Override
    public void dispose() {
        // An exception here skips disposing the images after it but is swallowed, so
        // super.dispose() still runs.
        try {
            this.moveUpImage.dispose();
            this.moveDownImage.dispose();
            this.removeImage.dispose();
            this.addImage.dispose();
        }
        catch (Exception e) {
        }
        super.dispose();
    }

    /**
     * Static entry points used by the button listeners. Each one just forwards to the page's
     * private method.
     */
    public static void handleAdd(BaseTableSelectionPage editor) {
        editor.addSelected();
    }

    public static void handleRemove(BaseTableSelectionPage editor) {
        editor.removeSelected();
    }

    public static void handleMoveUp(BaseTableSelectionPage editor) {
        editor.moveUp();
    }

    public static void handleMoveDown(BaseTableSelectionPage editor) {
        editor.moveDown();
    }
}

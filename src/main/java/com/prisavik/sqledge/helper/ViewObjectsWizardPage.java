/*
 * Lets the user pick the tables and other database objects a view is based on and put them in
 * order. The builder's table list holds the choice. The add, remove and move actions each edit
 * that list and then call loadObjects, which rebuilds the selected tree from it and reselects the
 * affected entries. The available tree is filled when canAdvance is called with true, using the
 * builder's connection. The page is complete only while the list holds at least one object, and
 * removing an object also clears the builder's columns.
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
import org.eclipse.swt.widgets.TreeItem;

/**
 * Wizard Page for creating and modifying views
 */
public class ViewObjectsWizardPage extends WizardPage implements ValidatingWizardPage2 {
        
    private ViewSqlBuilder sqlBuilder;
    private TreeViewer availableTree;
    /**
     * The selected tree shows one node per entry of the builder's table list, in list order.
     */
    public TreeViewer selectedTree;
    /**
     * The four arrow images are created in the constructor and released in dispose.
     */
    private Image upImage;
    private Image downImage;
    private Image removeImage;
    private Image addImage;

    /**
     * Constructor.
     */
    public ViewObjectsWizardPage(CreateViewWizard wizard, ViewSqlBuilder sqlBuilder) {
        super("EnterBaseTable");
        setTitle("Select database objects"); 
        // The wording depends on the builder. It names aliases when the builder supports views,
        // otherwise synonyms when it is valid, and otherwise only tables and views.
        if (sqlBuilder.supportsViews()) {
            setDescription("Please select the tables, views and aliases that the view is based on.");
        } else if (sqlBuilder.isValid()) {
            setDescription("Please select the tables, views and synonyms that the view is based on.");
        } else {
            setDescription("Please select the tables and views that the view is based on.");
        }
        
        this.sqlBuilder = sqlBuilder;
        
        upImage = ImageRegistry.ARROW_UP_ICON.createImage();
        downImage = ImageRegistry.ARROW_DOWN_ICON.createImage();
        removeImage = ImageRegistry.ARROW_LEFT_ICON.createImage();
        addImage = ImageRegistry.ARROW_RIGHT_ICON.createImage();
    }
     
    public void reset() {
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 6;
        // Six columns. The first row has two labels spanning 3 each. The second row has the
        // available tree (2), the add/remove buttons (1), the selected tree (2) and the up/down
        // buttons (1).
        layout.numColumns = 6;
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.horizontalSpacing = 6;
        composite.setLayout(layout);
        setControl(composite);

        Label tablesLabel = new Label(composite, SWT.NONE);
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        tablesLabel.setLayoutData(gd);
        tablesLabel.setText("Available database objects:");
        
        Label columnsLabel = new Label(composite, SWT.NONE);
        gd = new GridData();
        gd.horizontalSpan = 3;
        columnsLabel.setLayoutData(gd);
        columnsLabel.setText("Selected database objects:");

        availableTree = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        availableTree.setContentProvider(new DbObjectContentProvider());
        availableTree.setLabelProvider(new SchemaLabelProvider());

        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        gd.horizontalSpan = 2;
        gd.widthHint = 200;
        gd.heightHint = 120;
        availableTree.getTree().setLayoutData(gd);

        Composite buttonComposite = new Composite(composite, SWT.NONE);
        buttonComposite.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
        buttonComposite.setLayout(new GridLayout());

        Button addButton = new Button(buttonComposite, SWT.NONE);
        addButton.setToolTipText("Select");
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 30;
        addButton.setLayoutData(data);
        addButton.setImage(addImage);
        addButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent event) {
                onAddClicked(ViewObjectsWizardPage.this);
            }
        });

        Button removeButton = new Button(buttonComposite, SWT.NONE);
        removeButton.setToolTipText("Unselect");
        data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 30;
        removeButton.setLayoutData(data);
        removeButton.setImage(removeImage);
        removeButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                onRemoveClicked(ViewObjectsWizardPage.this);
            }
        });
 
        selectedTree = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        selectedTree.setContentProvider(new DbObjectContentProvider());
        selectedTree.setLabelProvider(new SchemaLabelProvider());

        gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
        gd.horizontalSpan = 2;
        gd.widthHint = 200;
        gd.heightHint = 120;
        selectedTree.getTree().setLayoutData(gd);

        Composite listComposite = new Composite(composite, SWT.NONE);
        listComposite.setLayoutData(new GridData(GridData.FILL_VERTICAL));
        layout = new GridLayout(); 
        layout.verticalSpacing = 6;
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        listComposite.setLayout(layout);

        Button upButton = new Button(listComposite, SWT.NONE);
        upButton.setToolTipText("Move field up");
        data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 30;
        upButton.setLayoutData(data);
        upButton.setImage(upImage);
        upButton.addSelectionListener(new SelectionAdapter() {
            
            public void widgetSelected(SelectionEvent event) {
                onMoveUpClicked(ViewObjectsWizardPage.this);
            }
        });

        Button downButton = new Button(listComposite, SWT.NONE);
        downButton.setToolTipText("Move field down");
        data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 30;
        downButton.setLayoutData(data);
        downButton.setImage(downImage);
        downButton.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected(SelectionEvent event) {
                onMoveDownClicked(ViewObjectsWizardPage.this);
           }
        });

        // Starts incomplete; only loadObjects marks the page complete, once the table list is
        // non-empty.
        setPageComplete(false);        
    }
    
    /**
     * Linear search, and a null array matches nothing, which loadObjects relies on to select no
     * row.
     */
    private boolean containsIndex(int[] indexes, int index) {
        if (indexes == null) {
            return false;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] == index) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Rebuilds the selected tree from the builder's list, wrapping each DbObject in a node with
     * its qualified name and kind. It then selects the nodes whose list positions appear in
     * select; for example, select {0,2} over tables [A,B,C] selects A and C. Any exception is
     * shown in an error dialog instead of being thrown.
     */
    private void loadObjects(int[] select, boolean removeColumns) {
        try {
            ArrayList rootNodes = new ArrayList();
            ArrayList selectedRootNodes = new ArrayList();
            List objects = sqlBuilder.getTables();
            DatabaseConnection dbObject = sqlBuilder.getDbObject();
            for (int i = 0; i < objects.size(); i++) {
                DbObject obj = (DbObject)objects.get(i);
                int nodeType = DbTreeNode.kindFromFlag(obj.getKind());
                DbTreeNode node = new DbTreeNode(obj.getQualifiedName(), nodeType, obj);
                node.setConnection(dbObject);
                rootNodes.add(node);
                if (containsIndex(select, i)) {
                    selectedRootNodes.add(node);
                }
            }
            selectedTree.setInput(rootNodes);
            if (!selectedRootNodes.isEmpty()) {
                selectedTree.setSelection(new StructuredSelection(selectedRootNodes));
            }
            // Completeness follows the list: an empty list makes the page incomplete.
            setPageComplete(!objects.isEmpty());
            // Only removal passes true, so the builder's columns are cleared whenever an object
            // leaves the list.
            if (removeColumns) {
                sqlBuilder.clearColumns();
            }
        } catch (Exception e) {
            ErrorReporter.showError(getShell(), e.getLocalizedMessage());
        }
    }
    
    /**
     * Fills the available tree with the connection's schema nodes when the server supports
     * schemas, otherwise with its category nodes. With no connection the tree is empty. The
     * selected tree is then refreshed with no selection, and columns are kept.
     */
    private void loadAvailableObjects() {
        try {
            DatabaseConnection dbObject = sqlBuilder.getDbObject();
            ArrayList rootNodes = new ArrayList();
            if (dbObject != null) {
                if (dbObject.getServerInfo().hasSchemaSupport()) {
                    DbTreeNode node = new DbTreeNode("Root", 23, null);
                    node.setConnection(dbObject);
                    rootNodes.addAll(node.loadSchemaNodes());
                } else {
                    DbTreeNode node = new DbTreeNode("Root", 2, null);
                    node.setConnection(dbObject);
                    rootNodes.addAll(node.loadCategoryNodes());
                }
            }
            availableTree.setInput(rootNodes);
            loadObjects(null, false);
        } catch (Exception e) {
            ErrorReporter.showError(getShell(), e.getLocalizedMessage());
        }
    }

    /**
     * Appends the chosen objects to the builder's table list, skipping duplicates and items with
     * no DbObject, then reloads. Existing columns are kept.
     */
    private void addSelectedObjects() {
        List objects = sqlBuilder.getTables();
        TreeItem[] selectedItems = availableTree.getTree().getSelection();
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.length; i++) {
                if (selectedItems[i].getData() != null && selectedItems[i].getData() instanceof DbTreeNode) {
                    DbObject obj = ((DbTreeNode)selectedItems[i].getData()).getDbObject();
                    if (obj != null) {
                        if (!objects.contains(obj)) {
                            objects.add(obj);
                        }
                    }
                }
            }
        }
        loadObjects(null, false);
    }

    /**
     * Looks up and removes each chosen object afresh, so earlier removals cannot shift later
     * lookups. It also keeps the smallest position removed, so the entry that moves into that spot
     * is selected afterwards.
     */
    private void removeSelectedObjects() {
        List objects = sqlBuilder.getTables();
        int index = -1;
        TreeItem[] selectedItems = selectedTree.getTree().getSelection();
        if (selectedItems != null) {
            for (int i = 0; i < selectedItems.length; i++) {
                if (selectedItems[i].getData() != null && selectedItems[i].getData() instanceof DbTreeNode) {
                    DbObject obj = ((DbTreeNode)selectedItems[i].getData()).getDbObject();
                    if (obj != null) {
                        int idx = objects.indexOf(obj);
                        if (idx >= 0) {
                            if (index < 0 || index > idx) {
                                index = idx;
                            }
                            objects.remove(idx);
                        }
                    }
                }
            }
        }
        // If the removed entries were at the end, select the new last entry instead. Removing C
        // from [A,B,C] gives index 2, which is clamped to 1 and selects B. Emptying the list gives
        // -1, which matches no row.
        if (index >= 0 && index >= objects.size()) {
            index = objects.size()-1;
        }
        loadObjects(new int[]{index}, true);
    }
    
    /**
     * Returns the list positions of the selected rows in ascending order, or null when nothing is
     * selected. The sort lets the move methods shift entries one at a time without passing each
     * other.
     */
    private int[] getSelectedIndices() {
        TreeItem[] selectedItems = selectedTree.getTree().getSelection();
        if (selectedItems == null || selectedItems.length < 1){
            return null;
        }
        ArrayList selectedIndices = new ArrayList();
        List objects = sqlBuilder.getTables();
        for (int i = 0; i < selectedItems.length; i++) {
            if (selectedItems[i].getData() != null && selectedItems[i].getData() instanceof DbTreeNode) {
                DbObject obj =(DbObject)((DbTreeNode)selectedItems[i].getData()).getDbObject();
                if (obj != null) {
                    int idx = objects.indexOf(obj);
                    Integer data = new Integer(idx); 
                    selectedIndices.add(data);
                }
            }
        }
        Collections.sort(selectedIndices);

        int[] result = new int[selectedIndices.size()];
        for (int i = 0; i < selectedIndices.size(); i++) {
            result[i] = ((Integer)selectedIndices.get(i)).intValue();
        }
        return result;
    }

    private void moveSelectedUp() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices == null || selectedIndices.length < 1) {
            return;
        }
        // If the first selected entry is already at position 0, nothing moves at all, so a
        // selected block is never split.
        if (selectedIndices[0] == 0) {
            // already at top of the list
            return;
        }
        List objects = sqlBuilder.getTables();
        // Ascending order keeps neighbours in order. In [A,B,C,D] with {1,2} selected, B goes to
        // 0, giving [B,A,C,D], then C goes to 1, giving [B,C,A,D]. The decremented positions {0,1}
        // are reselected.
        for (int i = 0; i < selectedIndices.length; i++){
            Object data = objects.get(selectedIndices[i]);
            objects.remove(selectedIndices[i]);
            selectedIndices[i]--;
            objects.add(selectedIndices[i], data);
        }
        loadObjects(selectedIndices, false);
    }

    private void moveSelectedDown() {
        int[] selectedIndices = getSelectedIndices();
        if (selectedIndices == null || selectedIndices.length < 1) {
            return;
        }
        List objects = sqlBuilder.getTables();
        // Mirror of the upward check: nothing moves when the last selected entry is already last.
        if (selectedIndices[selectedIndices.length-1] == objects.size()-1) {
            // already at bottom of the list
            return;
        }
        // Descending order keeps entries from colliding. In [A,B,C,D] with {1,2}, C goes to 3,
        // giving [A,B,D,C], then B goes to 2, giving [A,D,B,C], and {2,3} is reselected.
        for (int i = selectedIndices.length-1; i >= 0; i--){
            Object data = objects.get(selectedIndices[i]);
            objects.remove(selectedIndices[i]);
            selectedIndices[i]++;
            objects.add(selectedIndices[i], data);
        }
        loadObjects(selectedIndices, false);
    }


    /**
     * @see ValidatingWizardPage2#canGoBack(boolean)
     */
    public boolean canGoBack(boolean close) {
        // With true the page is left as it is; with false it is marked incomplete. Either way
        // leaving is allowed.
        if (close) {
            return true;
        }  
        setPageComplete(false);
        return true;
    }

    /**
     * With true the page is marked incomplete and both trees are reloaded from the builder's
     * connection; loadObjects marks it complete again if the list already holds objects. With
     * false nothing changes.
     */
    public boolean canAdvance(boolean close) {
        if (!close) {
            return true;
        }
        
        setPageComplete(false);
        
        loadAvailableObjects();
        
        return true;        
    }
    
    /**
     * Failures while releasing the images are ignored, so super.dispose always runs.
     */
    public void dispose() {
        try {
            upImage.dispose();
            downImage.dispose();
            removeImage.dispose();
            addImage.dispose();
        } catch (Exception e) {
        }
        super.dispose();
    }

    /**
     * These static handlers let the anonymous button listeners call the private actions of the
     * page they belong to.
     */
    public static void onAddClicked(ViewObjectsWizardPage page) {
        page.addSelectedObjects();
    }

    public static void onRemoveClicked(ViewObjectsWizardPage page) {
        page.removeSelectedObjects();
    }

    public static void onMoveUpClicked(ViewObjectsWizardPage page) {
        page.moveSelectedUp();
    }

    public static void onMoveDownClicked(ViewObjectsWizardPage page) {
        page.moveSelectedDown();
    }
}

/*
 * Wizard page on which the user builds the ordered column list of a view from the model's tables.
 * canAdvance(true) loads those tables into the left tree. The add, remove and move buttons then
 * edit the model's list of column strings directly. Every edit ends in refreshSelection, which
 * rebuilds the right tree from that list and marks the page complete only when the list is
 * non-empty. Tree nodes are never changed in place; they are recreated from the model list after
 * each edit.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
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

public class SelectColumnsPage extends WizardPage implements ValidatingWizardPage2{
	/**
	 * Shared wizard model; this page reads its table list and reads and edits its column list in
	 * place.
	 */
	private ViewSqlBuilder wizardModel;
	private TreeViewer availableTree;
	private TreeViewer selectedTree;
	
	/**
	 * Set by loadColumns to the model's table list; addSelectedColumns matches selected tree nodes
	 * against these objects by reference.
	 */
	public List selectedColumns;
	
	/**
	 * Button icons created in the constructor and released in dispose.
	 */
	private Image moveUpImage;
	private Image moveDownImage;
	private Image removeImage;
	private Image addImage;

	public SelectColumnsPage(CreateViewWizard wizard, ViewSqlBuilder wizardModel) {
        super("SelectColumns");
        setTitle("Select columns");
        setDescription("Please select the view columns.");
        this.wizardModel = wizardModel;
        moveUpImage = ImageRegistry.ARROW_UP_ICON.createImage();
        moveDownImage = ImageRegistry.ARROW_DOWN_ICON.createImage();
        removeImage = ImageRegistry.ARROW_LEFT_ICON.createImage();
        addImage = ImageRegistry.ARROW_RIGHT_ICON.createImage();                         
	}
	
	public void onShow(){

	}
	/**
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
            // Six-column grid: each label spans 3, and the next row holds the available tree (2),
            // the add/remove buttons (1), the selected tree (2) and the move buttons (1), so
            // 2+1+2+1 = 6.
            Composite composite = new Composite(parent,SWT.NONE);
            GridLayout layout = new GridLayout();
            layout.verticalSpacing = 6;
            layout.numColumns = 6;
            layout.marginWidth = 6;
            layout.marginHeight = 6;
            layout.horizontalSpacing = 6;
            composite.setLayout(layout);

            setControl(composite);
            
            //available columns label
            Label label1 = new Label(composite, SWT.NONE);
            GridData gdTemp4 = new GridData();
            gdTemp4.horizontalSpan = 3;
            label1.setLayoutData(gdTemp4);
            label1.setText("Available columns:");      
            
            //selected columns label
            Label label2 = new Label(composite, SWT.NONE);
            GridData gdTemp5 = new GridData();
            gdTemp5.horizontalSpan = 3;
            label2.setLayoutData(gdTemp5);
            label2.setText("Selected columns:");      

            //the available columns
            availableTree = new TreeViewer(composite, SWT.MULTI
            | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            // Both trees use the same providers and differ only in the input lists that
            // loadColumns and refreshSelection give them.
            availableTree.setContentProvider(new DbObjectContentProvider());
            availableTree.setLabelProvider(new SchemaLabelProvider());
            GridData gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
            gd.horizontalSpan = 2;
            gd.widthHint = 200;
            gd.heightHint = 120;
            availableTree.getTree().setLayoutData(gd);

            //selection buttons
            Composite comp1 = new Composite(composite, SWT.NONE);
            comp1.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
            layout = new GridLayout();
            comp1.setLayout(layout);

            Button button1 = new Button(comp1, SWT.NONE);
            button1.setToolTipText("Select");
            gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gd.widthHint = 30;
            button1.setLayoutData(gd);
            button1.setImage(addImage);
            button1.addSelectionListener(new SelectionAdapter(){
            	public void widgetSelected(SelectionEvent e) {
            		invokeAddSelected(SelectColumnsPage.this);
            	}
            });

            Button button2 = new Button(comp1, SWT.NONE);
            button2.setToolTipText("Unselect");
            gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gd.widthHint = 30;
            button2.setLayoutData(gd);
            button2.setImage(removeImage);
            button2.addSelectionListener(new SelectionAdapter(){
            	public void widgetSelected(SelectionEvent e) {
            		invokeRemoveSelected(SelectColumnsPage.this);
            	}
            });
            
            //the selected column viewer
            selectedTree = new TreeViewer(composite, SWT.MULTI
            		| SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
            selectedTree.setContentProvider(new DbObjectContentProvider());
            selectedTree.setLabelProvider(new SchemaLabelProvider());
            gd = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
            gd.horizontalSpan = 2;
            gd.widthHint = 200;
            gd.heightHint = 120;
            selectedTree.getTree().setLayoutData(gd);
            
            //the move buttons
            Composite comp2 = new Composite(composite, SWT.NONE);
            gd = new GridData(GridData.FILL_VERTICAL);
            comp2.setLayoutData(gd);
            
            layout = new GridLayout();
            layout.verticalSpacing = 6;
            layout.marginWidth = 0;
            layout.marginHeight = 0;
            layout.horizontalSpacing = 0;
            comp2.setLayout(layout);
            
            Button button3 = new Button(comp2, SWT.NONE);
            button3.setToolTipText("Move field up");
            gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gd.widthHint = 30;
            button3.setLayoutData(gd);
            button3.setImage(moveUpImage);
            button3.addSelectionListener(new SelectionAdapter() {
        	    public void widgetSelected(SelectionEvent e) {
            		invokeMoveUp(SelectColumnsPage.this);
        	    }
            });

            Button button4 = new Button(comp2, SWT.NONE);
            button4.setToolTipText("Move field down");
            gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
            gd.widthHint = 30;
            button4.setLayoutData(gd);
            button4.setImage(moveDownImage);
            button4.addSelectionListener(new SelectionAdapter() {
            	public void widgetSelected(SelectionEvent e) {
            		invokeMoveDown(SelectColumnsPage.this);
        	    }
            });

	}
	/**
	 * Linear search; a null array matches nothing, which is how refreshSelection(null) selects no
	 * rows.
	 */
	private boolean containsIndex(int[] selection, int index){
		if(selection == null)
			return false;
		for (int i = 0; i != selection.length; i++){
			if(selection[i] == index)
				return true;
		}
		return false;
	}
	/**
	 * Rebuilds the selected-columns tree from the model's column strings, wrapping each in a new
	 * kind-10 node, and reselects the rows whose positions appear in selection. Because the nodes
	 * are new objects on each call, callers pass the selection by index rather than by node. The
	 * page is complete when at least one column exists, and any exception is shown in an error
	 * dialog instead of propagating.
	 */
	private void refreshSelection(int[] selection){
            try {
                ArrayList list = new ArrayList();
                ArrayList list2 = new ArrayList();

                List columns = wizardModel.getColumns();
                DatabaseConnection dbo = wizardModel.getDbObject();
                for (int i = 0; i != columns.size(); i++) {
                    String s = (String)columns.get(i);
                    DbTreeNode node = new DbTreeNode(s, 10, null);
                    node.setConnection(dbo);
                    list.add(node);
                    if(containsIndex(selection,i))
                            list2.add(node);
                }
                selectedTree.setInput(list);
                if(!list2.isEmpty()){
                    selectedTree.setSelection(new StructuredSelection(list2));
                }
                setPageComplete(!columns.isEmpty());
            } catch (Exception e) {
                ErrorReporter.showError(getShell(),e.getLocalizedMessage());
            }	
	}

	/**
	 * Wraps each model table in a tree node whose kind comes from the object's kind flag and uses
	 * those nodes as the left tree's input. It then rebuilds the right tree with no selection. A
	 * null or empty table list yields an empty left tree.
	 */
	private void loadColumns(){
            try {
                DatabaseConnection conn = wizardModel.getDbObject();
                ArrayList list = new ArrayList();
                List tables = wizardModel.getTables();	     		
                selectedColumns = tables;
                if(tables != null && !tables.isEmpty()) {
                    for (int i = 0; i != tables.size(); i++) {
                        DbObject t = (DbObject)tables.get(i);
            
                        int kind = DbTreeNode.kindFromFlag(t.getKind());	   
                        DbTreeNode node = new DbTreeNode(t.getName(),kind,t);
                        node.setConnection(conn);
                        node.setVisible(false);
                        list.add(node);
                    }

                }
                availableTree.setInput(list);
                refreshSelection((int[])null);
            } catch (Exception e) {
                ErrorReporter.showError(getShell(),e.getLocalizedMessage());
            }	     		
	}
	
	/**
	 * For every table in selectedColumns and every selected node belonging to it, appends a
	 * qualified name to the model's columns. A kind-10 node named id under table orders gives
	 * "orders.id", and any other node gives "orders.*". Names already present are skipped, and
	 * nothing is added when the tree selection or the table list is empty.
	 */
	private void addSelectedColumns(){
        List columns = wizardModel.getColumns();
        TreeItem[] selection = availableTree.getTree().getSelection();
        
        if (selection != null && selection.length > 0 && !(selectedColumns==null || selectedColumns.isEmpty())) {
		    Iterator iter = selectedColumns.iterator();
		    while(iter.hasNext()) {
		    	DbObject o = (DbObject)iter.next();
				for (int i = 0; i < selection.length; i++) {
					if (selection[i].getData() != null && (selection[i].getData() instanceof DbTreeNode)) {
	                    DbTreeNode node = (DbTreeNode) selection[i].getData();
	                    DbObject dbo = node.getDbObject();
	                    // Kind-10 nodes are matched through their parent's object and other nodes
	                    // through their own; the comparison below is by reference.
	                    if (node.getKind() == 10) dbo = node.getParent().getDbObject(); //column parent
						String item = "";
						if (dbo == o) {
			           			if (node.getKind() == 10) {
			        	   			item = new StringBuffer(String.valueOf(dbo.getName())).append(".").append(node.getName()).toString();
								}
								else {
			        	   			item = new StringBuffer(String.valueOf(dbo.getName())).append(".*").toString();	        		    		
								}	        	    
			                if(!columns.contains(item)){
		    	                columns.add(item);
		        	        }
				    	}
				    }
		        }
		    }
		}
        // Runs even when nothing was added, so the right tree always reflects the model list.
        refreshSelection((int[])null);
	}
	
	/**
	 * Removes each selected name from the model's list and remembers the smallest removed index,
	 * so that the row that slides into that spot gets selected. For example, removing b and c from
	 * [a,b,c] gives min 1, but only [a] remains, so min drops to 0 and a is selected.
	 */
	private void removeSelectedColumns(){
        List columns = wizardModel.getColumns();
    	int min = -1;
        TreeItem[] selection = selectedTree.getTree().getSelection();
        if (selection != null) {
        	for (int i = 0; i < selection.length; i++) {
        		if(selection[i].getData() != null && (selection[i].getData() instanceof DbTreeNode)) {
        			DbTreeNode node = (DbTreeNode)selection[i].getData();
        			String s = node.getName();
        			int n = columns.indexOf(s);
        			if(n>=0) {
        				if(min<0 || min>n) {
        					min = n;
        				}
           				columns.remove(n);
		        	}
		    	}		
		    }
		}
	    if(min>=0 && min >= columns.size()) {
	    	//reset the min to columns.size()-1
	    	min = columns.size()-1;
	    }
        // min stays -1 when nothing was removed, and -1 matches no row.
        refreshSelection(new int[]{min});
	}
	
	/**
	 * Maps the selected rows of the right tree to their positions in the model list, sorted
	 * ascending, and returns null when no row is selected. The move methods depend on this
	 * ascending order to pick the direction in which they process rows.
	 */
	private int[] getSelectedIndices(){
        TreeItem[] selection = selectedTree.getTree().getSelection();
        if(selection==null || selection.length<1)
        	return null;
        ArrayList list = new ArrayList();
        List columns = wizardModel.getColumns();

    	for (int i = 0; i < selection.length; i++) {
    		if(selection[i].getData() != null && (selection[i].getData() instanceof DbTreeNode)) {
    			DbTreeNode node = (DbTreeNode)selection[i].getData();
    			String s = node.getName();
    			int n = columns.indexOf(s);
    			list.add(new Integer(n));
    		}		
	    }        
	    Collections.sort(list);
	    int[] indices = new int[list.size()];
	    for(int i = 0; i<list.size(); i++){
	    	indices[i] = ((Integer)list.get(i)).intValue();
	    }
	    return indices;
	}
	
	/**
	 * Moves each selected column one step up, starting from the lowest index so that a moved row
	 * never displaces one still waiting to move. For example, [a,b,c,d] with indices [2,3] becomes
	 * [a,c,b,d] and then [a,c,d,b], and the selection becomes [1,2]. Nothing moves if the first
	 * selected row is already at the top.
	 */
	private void moveSelectedUp(){
		//check column
		int[] selection = getSelectedIndices();
		if(selection == null || selection.length<1)
			return;
		if (selection[0]==0){
			return;
		}
        List columns = wizardModel.getColumns();

    	for(int i = 0;i<selection.length; i++){
       		Object o = columns.get(selection[i]);
       		columns.remove(selection[i]);
       		selection[i]--;
       		columns.add(selection[i],o);
    	}

        refreshSelection(selection);	
	}
	/**
	 * Mirror of moveSelectedUp that iterates from the highest index: [a,b,c,d] with [0,1] becomes
	 * [a,c,b,d] and then [c,a,b,d], and the selection becomes [1,2]. Nothing moves if the last
	 * selected row is already at the bottom.
	 */
	private void moveSelectedDown(){
		//check column
		int[] selection = getSelectedIndices();
		if(selection == null || selection.length<1)
			return;
        List columns = wizardModel.getColumns();
		
		if (selection[selection.length-1]==columns.size()-1){
			return;
		}

    	for(int i = selection.length-1;i>=0; i--){
       		Object o = columns.get(selection[i]);
       		columns.remove(selection[i]);
       		selection[i]++;
       		columns.add(selection[i],o);
    	}
        refreshSelection(selection);	
	}
		
	/**
	 * @see ValidatingWizardPage2#canGoBack(boolean)
	 */
	public boolean canGoBack(boolean validate) {
		// Always permits going back; when called without validation it also marks the page
		// incomplete.
		if(validate) {
			return true;
	    }else {
			setPageComplete(false);								
			return true;
		}
	}

	/**
	 * @see ValidatingWizardPage2#canAdvance(boolean)
	 */
	public boolean canAdvance(boolean validate) {
		// Advancing with validation reloads the tables. Completion starts false, and
		// refreshSelection, run inside loadColumns, then sets it from the model's column list.
		if(validate) {
			//reset the state
			setPageComplete(false);
			loadColumns();
		}
		return true;
	}
	/* (non-JAVAdoc)
	 * Method declared on IDialogPage.
	 */
	public void dispose() {
		//dispose of the icons created.
		try{
			// The four images are created per page instance and are freed here; a failure is
			// swallowed so that super.dispose still runs.
			moveUpImage.dispose();
			moveDownImage.dispose();
			removeImage.dispose();
			addImage.dispose();
		}catch(Exception ex){
			//ignore
		}
		super.dispose();
	}
	
	/**
	 * Static entry points through which the button listeners reach the private handlers; each
	 * forwards to the matching operation.
	 */
	public static void invokeAddSelected(SelectColumnsPage selectColumnsPage) {
		selectColumnsPage.addSelectedColumns(); 
	}

	public static void invokeRemoveSelected(SelectColumnsPage selectColumnsPage) {
		selectColumnsPage.removeSelectedColumns();
	}

	public static void invokeMoveUp(SelectColumnsPage selectColumnsPage) {
		selectColumnsPage.moveSelectedUp();
	}

	public static void invokeMoveDown(SelectColumnsPage selectColumnsPage) {
		selectColumnsPage.moveSelectedDown();
	}
}

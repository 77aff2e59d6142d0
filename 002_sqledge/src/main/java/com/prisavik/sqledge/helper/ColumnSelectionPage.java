/*
 * Wizard step that lets the user build an ordered list of view columns from the tables of a view
 * definition. On a forward entry, loadColumns fills the left tree with one node per table and
 * keeps that table list, then refreshSelection rebuilds the right tree from the definition's
 * selected-field strings. The four buttons go through static handlers to private methods that edit
 * that same field list in place and then call refreshSelection, so the definition's list, not the
 * tree, holds the real state. The page counts as complete only while at least one field is
 * selected.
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

/**
 * This page displays table columns
 * 
 */
public class ColumnSelectionPage extends WizardPage implements
		WizardStep {
	
	/**
	 * Supplies the connection, the table list and the mutable list of selected-field strings that
	 * every button action edits in place.
	 */
	private ViewDefinition definition;
	
	private TreeViewer availableViewer;
	private TreeViewer selectedViewer;
	
	/**
	 * Set by loadColumns to the definition's table list; selectColumns matches picked tree nodes
	 * against these TableInfo objects by reference.
	 */
	public List selectedColumns;
	
	/**
	 * Created in the constructor and released in dispose; the buttons only borrow them.
	 */
	private Image moveUpImage;
	private Image moveDownImage;
	private Image unselectImage;
	private Image selectImage;

	public ColumnSelectionPage(ViewEditContext context, ViewDefinition definition) {
		super("SelectColumns");
		setTitle("Select columns");
		setDescription("Please select the view columns.");
		this.definition = definition;
		this.moveUpImage = ImageRegistry.MOVE_UP.createImage();
		this.moveDownImage = ImageRegistry.MOVE_DOWN.createImage();
		this.unselectImage = ImageRegistry.UNSELECT.createImage();
		this.selectImage = ImageRegistry.SELECT.createImage();
	}
	
	public void reset() {
		
	}
	
	/**
	 * Six grid columns: each heading spans three, and the second row is available tree (two),
	 * select/unselect panel (one), selected tree (two), move up/down panel (one).
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);
		
		Label availableLbl = new Label(composite, SWT.NULL);
		GridData data = new GridData();
		data.horizontalSpan = 3;
		availableLbl.setLayoutData(data);
		availableLbl.setText("Available columns:");
		
		Label selectedLbl = new Label(composite, SWT.NULL);
		data = new GridData();
		data.horizontalSpan = 3;
		selectedLbl.setLayoutData(data);
		selectedLbl.setText("Selected columns:");
	
		this.availableViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		this.availableViewer.setContentProvider(new ObjectTreeContentProvider());
		this.availableViewer.setLabelProvider(new ColumnLabelProvider2());
		
		data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.heightHint = 120;
		availableViewer.getTree().setLayoutData(data);
		
		Composite ctrlPanel = new Composite(composite, SWT.NULL);
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		ctrlPanel.setLayoutData(data);
		layout = new GridLayout();
		ctrlPanel.setLayout(layout);
		
		Button btn;
		btn = new Button(ctrlPanel, SWT.NULL);
		btn.setToolTipText("Select");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		btn.setLayoutData(data);
		btn.setImage(this.selectImage);
		// Each listener forwards to one of the static handlers at the end of the class.
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        onSelectClicked(ColumnSelectionPage.this);
			}
		});

		btn = new Button(ctrlPanel, SWT.NULL);
		btn.setToolTipText("Unselect");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		btn.setLayoutData(data);
		btn.setImage(this.unselectImage);
		
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        onUnselectClicked(ColumnSelectionPage.this);
			}
		});
		
		this.selectedViewer = new TreeViewer(composite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL  | SWT.BORDER);
		this.selectedViewer.setContentProvider(new ObjectTreeContentProvider());
		this.selectedViewer.setLabelProvider(new ColumnLabelProvider2());
		
		data = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.heightHint = 120;
		this.selectedViewer.getTree().setLayoutData(data);
		
		ctrlPanel = new Composite(composite, SWT.NULL);
		data = new GridData(GridData.FILL_VERTICAL);
		ctrlPanel.setLayoutData(data);
		
		layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		
		ctrlPanel.setLayout(layout);
		
		btn = new Button(ctrlPanel, SWT.NULL);
		btn.setToolTipText("Move field up");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		btn.setLayoutData(data);
		btn.setImage(this.moveUpImage);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        onMoveUpClicked(ColumnSelectionPage.this);
			}
		});

		btn = new Button(ctrlPanel, SWT.NULL);
		btn.setToolTipText("Move field down");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		btn.setLayoutData(data);
		btn.setImage(this.moveDownImage);
		btn.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
		        onMoveDownClicked(ColumnSelectionPage.this);
			}
		});

	}
	
	/**
	 * Linear scan; a null array matches nothing, so refreshSelection(null) leaves the right tree
	 * with no selection, and an index of -1 also matches nothing.
	 */
	private boolean containsIndex(int[] indexes, int idx){
		if(indexes == null){
			return false;
		}
		for(int i=0; i < indexes.length; i++){
			if(indexes[i] == idx){
				return true;
			}
		}
		return false;
		
	}
	
	/**
	 * Rebuilds the right tree from scratch from the definition's field list, then selects the rows
	 * at the given positions. For fields [A.X, B.*] and indexes {1}, two nodes are built and only
	 * the B.* node is selected. It also recomputes page completion, so every edit path ends here.
	 */
	private void refreshSelection(int[] indexesToSel){
		try{
			List itemsInput = new ArrayList();
			List selectedItems = new ArrayList();
			
			List selFields = this.definition.getSelectedFields();
			
			ConnectionInfo cInfo = this.definition.getConnection();
			
			for(int i=0; i < selFields.size(); i++){
				String fName = (String)selFields.get(i);
				// Each field becomes a type-10 node with no table attached; the other methods find
				// it again only by its name string.
				TreeNode tNode = new TreeNode(fName, 10, null);
				tNode.setConnection(cInfo);
				itemsInput.add(tNode);
				
				if(this.containsIndex(indexesToSel, i)){
					selectedItems.add(tNode);
				}
			}
			
			this.selectedViewer.setInput(itemsInput);
			
			// An empty selection is not pushed, so the tree ends up with nothing selected.
			if(!selectedItems.isEmpty()){
				StructuredSelection selection = new StructuredSelection(selectedItems);
				this.selectedViewer.setSelection(selection);
			}
			
			// Completion follows whether any field is left in the list.
			this.setPageComplete(!selFields.isEmpty());
		}catch(Exception ex){
			// Any failure is shown to the user instead of leaving the wizard step.
			ErrorDialogs.showError(this.getShell(), ex.getLocalizedMessage());
		}
		
	}

	/**
	 * Fills the left tree from the definition's tables and then redraws the right tree with no
	 * selection. A null or empty table list gives an empty left tree.
	 */
	private void loadColumns(){
		try{
			ConnectionInfo cInfo = this.definition.getConnection();
			List itemsInput = new ArrayList();
			
			List lTables = this.definition.getTables();
			this.selectedColumns = lTables;
			
			if(lTables == null || lTables.isEmpty()){
				
			}else{
				Iterator iter = lTables.iterator();
				while(iter.hasNext()){
					TableInfo tInfo = (TableInfo)iter.next();
					
					// The node type comes from the table's own type string through
					// TreeNode.nodeTypeFor.
					int nodeType = TreeNode.nodeTypeFor(tInfo.getTableType());
					
					TreeNode tNode = new TreeNode(tInfo.getName(), nodeType, tInfo);
					tNode.setConnection(cInfo);
					tNode.setDrillDown(false);
					itemsInput.add(tNode);
				}
				
			}
			
			this.availableViewer.setInput(itemsInput);
			// Null indexes: nothing is preselected after loading.
			this.refreshSelection((int[])null);
		}catch(Exception ex){
			ErrorDialogs.showError(this.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Appends one field string per picked left-tree node that belongs to a loaded table. A type-10
	 * node takes its table from its parent node and yields table.column, for example ORDERS.ID;
	 * any other node yields table.*, for example ORDERS.*. Strings already in the list are
	 * skipped, so repeated clicks add no duplicates. New fields land at the end, grouped by table
	 * order and then by tree selection order.
	 */
	private void selectColumns(){
		List selFields = this.definition.getSelectedFields();
		
		TreeItem[] items = this.availableViewer.getTree().getSelection();
		
		if(items != null && items.length > 0){
			if(this.selectedColumns == null || this.selectedColumns.isEmpty()){
				
			}else{
				Iterator iter = this.selectedColumns.iterator();
				while(iter.hasNext()){
					TableInfo tInfo = (TableInfo)iter.next();
					
					for(int i=0; i < items.length; i++){
						// Items without data, or whose data is not a TreeNode, are ignored.
						if(items[i].getData() == null){
							continue;
						}
						if(items[i].getData() instanceof TreeNode){
							TreeNode tNode = (TreeNode)items[i].getData();
							TableInfo tInfo2 = tNode.getTable();
							if(tNode.getType() == 10){
								tInfo2 = tNode.getParentNode().getTable();
							}
							
							// Reference comparison: only nodes carrying the very TableInfo objects
							// held in selectedColumns match.
							if(tInfo2 == tInfo){
								String colName = "";
								if(tNode.getType() == 10){
									colName = tInfo2.getName() + "." + tNode.getName();
								}else{
									colName = tInfo2.getName() + ".*";
								}
								if(!selFields.contains(colName)){
									selFields.add(colName);
								}
							}								
						}
					}
				}
			}
		}
		
		// Runs even when nothing was picked, so the right tree is always redrawn with no
		// selection.
		this.refreshSelection((int[])null);
	}
	
	/**
	 * Removes each picked right-tree field by name, then selects the row that now sits where the
	 * first removed one was. The smallest removed index is kept and clamped to the last remaining
	 * row: for [A, B, C] with C removed, 2 becomes 1 and B is selected; with A removed, index 0
	 * now holds B. If every field is removed the clamp gives -1, which selects nothing.
	 */
	private void unselectColumns(){
		List selFields = this.definition.getSelectedFields();
		
		int minIdxToSelect = -1;
		TreeItem[] unSelectItems = this.selectedViewer.getTree().getSelection();
		if(unSelectItems != null){
			for(int i=0; i< unSelectItems.length; i++){
				if(unSelectItems[i].getData() == null){
					continue;
				}
				if(unSelectItems[i].getData() instanceof TreeNode){
					TreeNode tNode = (TreeNode)unSelectItems[i].getData();
					
					// Looked up again on each pass because earlier removals shift positions; names
					// not in the list are skipped.
					int idx = selFields.indexOf(tNode.getName());
					if(idx >= 0){
						if(minIdxToSelect < 0 || minIdxToSelect > idx){
							minIdxToSelect = idx;
						}
						
						selFields.remove(idx);
					}
				}
			}
		}
		
		if(minIdxToSelect >= 0 && minIdxToSelect >= selFields.size()){
			minIdxToSelect = selFields.size() - 1;
		}
		
		this.refreshSelection(new int[]{minIdxToSelect});
	}
	
	/**
	 * Maps the right tree's selected nodes back to their positions in the field list by name and
	 * returns them in ascending order, or null when nothing is selected. The ascending order lets
	 * the move methods shift a block without one member overtaking another.
	 */
	private int[] getSelectedIndices(){
		TreeItem[] selItems = this.selectedViewer.getTree().getSelection();
		if(selItems == null || selItems.length < 1){
			return null;
		}
		
		List selFields = new ArrayList();
		List allFields = this.definition.getSelectedFields();
		for(int i=0; i < selItems.length; i++){
			if(selItems[i].getData() == null){
				continue;
			}
			if(selItems[i].getData() instanceof TreeNode){
				String fName = ((TreeNode)selItems[i].getData()).getName();
				
				int idx = allFields.indexOf(fName);
				selFields.add(new Integer(idx));				
			}
		}
		
		Collections.sort(selFields);
		
		int[] indexes = new int[selFields.size()];
		for(int i=0; i < selFields.size(); i++){
			indexes[i] = ((Integer)selFields.get(i)).intValue();
		}
		
		return indexes;
	}
	
	/**
	 * Moves every selected field one slot earlier, working from the top down. For [A, B, C, D]
	 * with B and C selected (indexes 1 and 2), B goes to 0 giving [B, A, C, D], then C goes to 1
	 * giving [B, C, A, D]; the updated indexes {0, 1} keep both selected.
	 */
	private void moveFieldUp(){
		int[] indexes = this.getSelectedIndices();
		// Nothing moves if the topmost selected field is already first, so the block keeps its
		// shape.
		if(indexes == null || indexes.length < 1 || indexes[0] == 0){
			return;
		}
		
		List selFields = this.definition.getSelectedFields();
		for(int i=0; i < indexes.length; i++){
			Object o = selFields.get(indexes[i]);
			selFields.remove(indexes[i]);
			
			indexes[i] -= 1;
			selFields.add(indexes[i], o);
		}
		
		this.refreshSelection(indexes);
	}
	
	/**
	 * Mirror of moveFieldUp, walking from the bottom selected index upward. For [A, B, C, D] with
	 * B and C selected, C goes to 3 giving [A, B, D, C], then B goes to 2 giving [A, D, B, C], and
	 * indexes {2, 3} are reselected.
	 */
	private void moveFieldDown(){
		int[] indexes = this.getSelectedIndices();
		if(indexes == null || indexes.length < 1){
			return;
		}
		List selFields = this.definition.getSelectedFields();
		
		// Nothing moves if the bottom selected field is already last.
		if(indexes[indexes.length -1] == selFields.size() -1){
			return;
		}
		
		for(int i= indexes.length - 1; i >= 0; i--){
			
			Object o = selFields.get(indexes[i]);
			selFields.remove(indexes[i]);
			
			indexes[i] += 1;
			selFields.add(indexes[i], o);
		}
		
		this.refreshSelection(indexes);		
	}
	
	/**
	 * Going back marks the page incomplete; going forward leaves it as is. The move is always
	 * allowed.
	 */
	public boolean onLeaving(boolean forward) {
		if(forward){
			return true;
		}
		
		this.setPageComplete(false);
		return true;
	}

	/**
	 * Only a forward entry reloads; coming back from a later page keeps the current lists.
	 * Completion is cleared first and set again by refreshSelection inside loadColumns.
	 */
	public boolean onEntering(boolean forward) {
		if(!forward){
			return true;
		}
		
		this.setPageComplete(false);
		this.loadColumns();
		return true;
	}
	
	@Override
	public void dispose() {
		// Failures while releasing the images are swallowed so that super.dispose still runs.
		try{
			this.moveUpImage.dispose();
			this.moveDownImage.dispose();
			this.unselectImage.dispose();
			this.selectImage.dispose();
		}catch(Exception e){}
		
		super.dispose();
	}

	/**
	 * Static entry points used by the button listeners; each forwards to the matching private
	 * action on the given page.
	 */
	public static void onSelectClicked(ColumnSelectionPage page) {
		page.selectColumns();
	}
	
	public static void onUnselectClicked(ColumnSelectionPage page) {
		page.unselectColumns();
	}
	
	public static void onMoveUpClicked(ColumnSelectionPage page) {
		page.moveFieldUp();
	}
	
	public static void onMoveDownClicked(ColumnSelectionPage page) {
		page.moveFieldDown();
	}
}

/*
 * Lets the user build an ordered list of database objects for a diagram. The left tree shows
 * objects read from the session's connection, and the right tree shows the session's item list.
 * The list from diagram.getItems() is the shared state: select, unselect and the two move actions
 * change it in place, then refreshLists rebuilds the right tree from it and reselects items by
 * position. The page counts as complete only while that list has items, and entering the page
 * forward reloads both trees.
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

public class SelectTablesPage extends WizardPage implements WizardStep {

	private DatabaseSession diagram;
	private TreeViewer availableViewer;
	public TreeViewer selectedViewer;
	
	/**
	 * The four button images are created in the constructor and released in dispose, since SWT
	 * images are not freed with the widgets that show them.
	 */
	private Image moveUpImage;
	private Image moveDownImage;
	private Image unselectImage;
	private Image selectImage;
	 
	
	/**
	 * Creates a new select tables page.
	 */
	public SelectTablesPage(ConnectionRegistry manager,
		DatabaseSession diagram) {
		super("SelectTables");
		setTitle("Select tables");
		setDescription("Please choose database objects to add to the ER diagram.");
		this.diagram = diagram;
		moveUpImage = ImageRegistry.MOVE_UP.createImage();
		moveDownImage = ImageRegistry.MOVE_DOWN.createImage();
		unselectImage = ImageRegistry.UNSELECT.createImage();
		selectImage = ImageRegistry.SELECT.createImage();
	}
	
	/**
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		
		GridLayout layout;
		GridData data;
		layout = new GridLayout();
		layout.verticalSpacing = 6;
		// Six columns: each of the two header labels spans three. The next row holds the available
		// tree (2), the select and unselect buttons (1), the selected tree (2) and the move
		// buttons (1).
		layout.numColumns = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);
		
		Label label = new Label(composite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);
		label.setText("Available database objects:");
		
		label = new Label(composite, SWT.NONE);
		data = new GridData();
		data.horizontalSpan = 3;
		label.setLayoutData(data);
		label.setText("Selected database objects:");
		
		availableViewer = new TreeViewer(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		availableViewer.setContentProvider(new ObjectTreeContentProvider());
		availableViewer.setLabelProvider(new ColumnLabelProvider2());
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.heightHint = 120;
		availableViewer.getTree().setLayoutData(data);
		
		Composite bcomp = new Composite(composite, SWT.NONE);
		bcomp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		bcomp.setLayout(new GridLayout());
		
		Button button = new Button(bcomp, SWT.NONE);
		button.setToolTipText("Select");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		button.setLayoutData(data);
		button.setImage(this.selectImage);
		// Each listener forwards to a static handler, which calls the matching private action on
		// this page.
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectTablesPage.onSelectClick(SelectTablesPage.this);
			}
		});
		button = new Button(bcomp, SWT.NONE);
		button.setToolTipText("Unselect");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		button.setLayoutData(data);
		button.setImage(this.unselectImage);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectTablesPage.onUnselectClick(SelectTablesPage.this);
			}
		});
		
		selectedViewer = new TreeViewer(composite, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		selectedViewer.setContentProvider(new ObjectTreeContentProvider());
		selectedViewer.setLabelProvider(new ColumnLabelProvider2());
		data = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data.horizontalSpan = 2;
		data.widthHint = 200;
		data.heightHint = 120;
		selectedViewer.getTree().setLayoutData(data);
		
		//Create the move up/down buttons
		bcomp = new Composite(composite, SWT.NONE);
		bcomp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		bcomp.setLayout(layout);
		
		button = new Button(bcomp, SWT.NONE);
		button.setToolTipText("Move field up");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		button.setLayoutData(data);
		button.setImage(this.moveUpImage);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectTablesPage.onMoveUpClick(SelectTablesPage.this);
			}
		});
		
		button = new Button(bcomp, SWT.NONE);
		button.setToolTipText("Move field down");
		data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		data.widthHint = 30;
		button.setLayoutData(data);
		button.setImage(this.moveDownImage);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				SelectTablesPage.onMoveDownClick(SelectTablesPage.this);
			}
		});
		
		// The page stays incomplete until refreshLists finds at least one selected item.
		setPageComplete(false);
	}
	
	/**
	 * Linear scan; a null array matches nothing, which is how callers ask for no selection.
	 */
	private boolean containsIndex(int[] lst, int value) {
		if (lst==null) return false;
		for (int i=0;i<lst.length;i++) {
			if (lst[i]==value) return true;			
		}
		return false;
	}
	
	/**
	 * Builds fresh TreeNode wrappers for every item, so earlier tree selections cannot be kept by
	 * object. Instead each position listed in preferred is reselected; e.g. preferred {2} selects
	 * the third item.
	 */
	private void refreshLists(int[] preferred, boolean useBackup) {
		try {
			ArrayList preferredItems = new ArrayList();
			ArrayList items = new ArrayList();
			List tableList = diagram.getItems();
			ConnectionInfo connection = this.diagram.getDatabase();
			for (int i=0;i<tableList.size();i++) {
				TableInfo objInfo = (TableInfo)tableList.get(i);
				int type = TreeNode.typeFor(objInfo.getObjectType());
				TreeNode object = new TreeNode(objInfo.getName(),
					type, objInfo);
				object.setConnection(connection);
				items.add(object);
				if (this.containsIndex(preferred, i)) {
					preferredItems.add(object);					
				}
			}
			selectedViewer.setInput(items);
			if (!preferredItems.isEmpty()) {
				StructuredSelection selection = new StructuredSelection(preferredItems);
				selectedViewer.setSelection(selection);				
			}
			// Completion follows the shared list, so removing the last item disables Next again.
			setPageComplete(!tableList.isEmpty());
			
		} catch (Exception e) {
			ErrorDialogs.showError(getShell(), e.getLocalizedMessage());
		}
	}
	
	private void loadAvailableTables() {
		try {
			ConnectionInfo connection = diagram.getDatabase();
			ArrayList items = new ArrayList();
			if (connection!=null) {
				// The root node kind depends on whether the database type supports views. With
				// views the tree lists all of the root's children; without them it lists only its
				// tables. Without a connection the left tree gets an empty list.
				if (connection.getDatabaseType().supportsViews()) {
					TreeNode root = new TreeNode("Root", 23, null);
					root.setConnection(connection);
					items.addAll(root.getChildren());
				} else {
					TreeNode root = new TreeNode("Root", 2, null);
					root.setConnection(connection);
					items.addAll(root.getTables());
				}
			}
			availableViewer.setInput(items);
			// Brings the right tree back in line with the session list after the left one is
			// loaded.
			refreshLists(null, false);
		} catch (Exception e) {
			ErrorDialogs.showError(getShell(), e.getLocalizedMessage());
		}
	}
	
	private void addSelected() {
		List tableList = diagram.getItems();
		Tree tree = availableViewer.getTree();
		TreeItem[] items = tree.getSelection();
		if (items!=null) {
			for (int i=0;i<items.length;i++) {
				if ((items[i].getData()!=null)&&(items[i].getData() instanceof TreeNode)) {
					TreeNode node = (TreeNode)items[i].getData();
					TableInfo objInfo = node.getTableInfo();
					// contains uses equals, so an object already in the list is not added twice;
					// new items go to the end in selection order.
					if ((objInfo!=null)&&(!tableList.contains(objInfo))) {
						tableList.add(objInfo);					
					}
				}
			}
		}
		refreshLists(null, false);
	}
	
	private void removeSelected() {
		List tableList = diagram.getItems();
		int preferredSelection = -1;
		Tree tree = this.selectedViewer.getTree();
		TreeItem[] items = tree.getSelection();
		if (items!=null) {
			for (int i=0;i<items.length;i++) {
				if ((items[i].getData()!=null)&&(items[i].getData() instanceof TreeNode)) {
					TreeNode node = (TreeNode)items[i].getData();
					TableInfo objInfo = node.getTableInfo();
					if (objInfo!=null) {
						int index = tableList.indexOf(objInfo);
						if (index>=0) {
							// Keeps the smallest removed position so the selection lands on the
							// item that slides into that slot; e.g. removing positions 1 and 3
							// from five items selects the new item at 1.
							if ((preferredSelection<0)||(preferredSelection>index))
								preferredSelection = index;
							// The index is looked up again for each item, so earlier removals in
							// this loop do not leave it pointing at the wrong entry.
							tableList.remove(index);
						}
					}
				}
			}
		}
		// Clamps to the new last item; e.g. removing positions 2 and 3 of four leaves two items
		// and selects position 1, and removing everything gives -1, which selects nothing.
		if ((preferredSelection>=0)&&(preferredSelection>=tableList.size())) {
			preferredSelection = tableList.size()-1;
		}
		refreshLists(new int[] { preferredSelection }, true);		
	}
	
	/**
	 * Returns the selected items' positions in the session list, sorted ascending, or null when
	 * nothing is selected; both move actions depend on that order.
	 */
	private int[] selectedIndices() {
		Tree tree = this.selectedViewer.getTree();
		TreeItem[] items = tree.getSelection();		
		if ((items==null)||(items.length<1)) return null;

		//Get the selected indices
		ArrayList lst = new ArrayList();
		List tableList = diagram.getItems();
		for (int i=0;i<items.length;i++) {
			if ((items[i].getData()!=null)&&(items[i].getData() instanceof TreeNode)) {
				TreeNode node = (TreeNode)items[i].getData();
				TableInfo objInfo = node.getTableInfo();
				if (objInfo!=null) {
					lst.add(new Integer(tableList.indexOf(objInfo)));
				}
			}
		}
		
		Collections.sort(lst);
		
		int[] output = new int[lst.size()];
		for (int i=0;i<lst.size();i++) {
			output[i] = ((Integer)lst.get(i)).intValue();
		}
		return output;
	}
	
	private void moveFieldUp() {
		int[] selected = selectedIndices();
		if ((selected==null)||(selected.length<1)) return;
		
		// If the topmost selected item is already first, the whole block stays put, so the
		// selected items keep their spacing.
		if (selected[0]==0) return;
		
		List tableList = diagram.getItems();
		// Ascending order matters: with [a,b,c] and b,c selected, b moves to 0 giving [b,a,c],
		// then c moves to 1 giving [b,c,a]. In the other order an item would be swapped back past
		// one that had already moved.
		for (int i=0;i<selected.length;i++) {
			Object obj = tableList.get(selected[i]);
			tableList.remove(selected[i]);
			// The adjusted array is passed on so the moved items stay selected.
			selected[i]--;			
			tableList.add(selected[i], obj);
		}
		refreshLists(selected, false);	
	}
	
	private void moveFieldDown() {
		int[] selected = selectedIndices();
		if ((selected==null)||(selected.length<1)) return;
		
		List tableList = diagram.getItems();
		// Mirror of moveFieldUp: nothing moves when the last selected item is already at the end.
		if (selected[selected.length-1]==tableList.size()-1) return;	
		
		// Descending order, so each item swaps with an unselected successor rather than with a
		// selected one that has just moved.
		for (int i=selected.length-1;i>=0;i--) {
			Object obj = tableList.get(selected[i]);
			tableList.remove(selected[i]);
			selected[i]++;			
			tableList.add(selected[i], obj);
		}
		refreshLists(selected, false);		
	}

	/**
	 * Enters the page.
	 *
	 */
	public boolean enterPage(boolean forward) {
		
		if (!forward) return true;
		
		// Cleared first so Next stays disabled if loading fails; refreshLists sets it again from
		// the list.
		setPageComplete(false);
		
		// The description wording follows the session's isReady and isValid flags, checked in that
		// order.
		if (diagram.isReady()) {
			setDescription("Please choose tables, views and aliases to add to the ER diagram.");
		} else if (diagram.isValid()) {
			setDescription("Please choose tables, views and synonyms to add to the ER diagram.");
		} else {
			setDescription("Please choose tables and views to add to the ER diagrams.");
		}
		
		// Load the tree
		loadAvailableTables();
		
		return true;
	}

	/**
	 * Leaves the page.
	 *
	 */
	public boolean leavePage(boolean forward) {
		// No checks on leaving, because the list is already written to the session as the user
		// edits.
		return true;
	}
	
	/**
	 * Frees the four images before the page disposes its own controls.
	 */
	@Override
	public void dispose() {
		try {
			moveUpImage.dispose();
			moveDownImage.dispose();
			unselectImage.dispose();
			selectImage.dispose();			
		}
		catch (Exception e) {
		}
		super.dispose();
	}
	
	public static void onSelectClick(SelectTablesPage page) {
		page.addSelected();
	}
	
	public static void onUnselectClick(SelectTablesPage page) {
		page.removeSelected();
	}
	
	public static void onMoveUpClick(SelectTablesPage page) {
		page.moveFieldUp();
	}
	
	public static void onMoveDownClick(SelectTablesPage page) {
		page.moveFieldDown();
	}
}

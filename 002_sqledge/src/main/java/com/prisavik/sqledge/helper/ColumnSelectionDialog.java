/*
 * Edits the column list of one index in the table designer's model through two SWT lists,
 * available and selected. The constructor picks the index at the designer's selected position.
 * createDialogArea builds the widgets, then populateLists splits that index's comma-separated
 * column list into the selected list and puts the remaining data column names in the available
 * list. Buttons and double-clicks go through the public static run methods to private methods that
 * move items between the lists or reorder the selected one. On OK the selected items are joined
 * with commas and written back to the same index object, and close() disposes the six button
 * images made in the constructor.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

/**
 * This class implements the column selection dialog.
 */
public class ColumnSelectionDialog extends Dialog {
	private TableDesigner context;		//The table designer that hosts the dialog
    /**
     * Fetched once in the constructor; okPressed writes the new column list into this same object,
     * and only after the empty-selection check passes.
     */
    private IndexInfo keyDefinition = null;	//Index definition object
    
    /**
     * Both lists are created in createDialogArea; every move method uses them, so none may run
     * before the dialog area exists.
     */
    public List availableList;		//Lists contain available columns for index
    public List selectedList;		//Lists contain selected columns for index
    
    /**
     * The six images belong to this dialog: they are created in the constructor and disposed in
     * close().
     */
    private Image moveUpImage;		//Move Up button image
    private Image moveDownImage;	//Move Down button image
    private Image unselectImage;	//Unselect button image
    private Image selectImage;		//Select button image
    private Image unselectAllImage;	//Unselect all button image
    private Image selectAllImage;	//Select all button image
    
	/**
	 * Constructor.
	 * @param parentShell The parent shell
	 * @param context The table designer object that hosts this dialog
	 */
	public ColumnSelectionDialog(Shell parentShell, TableDesigner context) {
		super(parentShell);
		
		// Adds SWT.RESIZE to the default style bits so the user can grow the dialog past the fixed
		// initial size set in getInitialSize.
		setShellStyle(super.getShellStyle()|SWT.RESIZE);
		
		this.context = context;
		// The designer's selected index position decides which index this dialog edits; the entry
		// is cast to IndexInfo.
		keyDefinition = (IndexInfo) this.context.getTableModel().getIndexes().get(this.context.getSelectedIndex());
		
		moveUpImage = ImageRegistry.MOVE_UP.createImage();
		moveDownImage = ImageRegistry.MOVE_DOWN.createImage();
		unselectImage = ImageRegistry.UNSELECT.createImage();
		selectImage = ImageRegistry.SELECT.createImage();
		unselectAllImage = ImageRegistry.UNSELECT_ALL.createImage();
		selectAllImage = ImageRegistry.SELECT_ALL.createImage();
	}
	
	/**
	 * Create the dialog area.
	 * @param parent The parent composite
	 * @return The control
	 */
	@Override
	public Control createDialogArea(Composite parent) {
		Composite editor = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		// Six columns: available list (span 2), select button bar (1), selected list (span 2),
		// move button bar (1); each label spans 3 to sit over its half.
		gridLayout.numColumns = 6;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		gridLayout.horizontalSpacing = 6;
		editor.setLayout(gridLayout);
		
		Label l0 = new Label(editor, SWT.NONE);
		GridData gridData = new GridData();
		gridData.horizontalSpan = 3;
		l0.setLayoutData(gridData);
		l0.setText("Available columns:");
		
		Label l1 = new Label(editor, SWT.NONE);
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		l1.setLayoutData(gridData);
		l1.setText("Selected columns:");
		
		// SWT.MULTI allows several columns to be moved at once; the move methods act on the whole
		// array of selection indices.
		availableList = new org.eclipse.swt.widgets.List(editor, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		gridData = new GridData(GridData.FILL_VERTICAL|GridData.HORIZONTAL_ALIGN_FILL);
    	gridData.horizontalSpan = 2;
    	gridData.widthHint = 180;
    	gridData.heightHint=120;
    	availableList.setLayoutData(gridData);
    	// Double-click here does the same as the Select button.
    	availableList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				ColumnSelectionDialog.runAddSelected(ColumnSelectionDialog.this);
			}
		});
    	
	    Composite buttonBar = new Composite(editor, SWT.NONE);
    	gridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
	    buttonBar.setLayoutData(gridData);
	    // A default GridLayout has one column, so the four buttons stack vertically.
	    GridLayout buttonLayout = new GridLayout();
	    buttonBar.setLayout(buttonLayout);
    	
		Button selectButton = new Button(buttonBar, SWT.NONE);
		selectButton.setToolTipText("Select");
		GridData gd1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd1.widthHint = 30;
		selectButton.setLayoutData(gd1);
		selectButton.setImage(selectImage);
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runAddSelected(ColumnSelectionDialog.this);
			}
		});
		
		Button unselectButton = new Button(buttonBar, SWT.NONE);
		unselectButton.setToolTipText("Unselect");
		GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd2.widthHint = 30;
		unselectButton.setLayoutData(gd2);
		unselectButton.setImage(unselectImage);
		unselectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runRemoveSelected(ColumnSelectionDialog.this);
			}
		});
		
		Button selectAllButton = new Button(buttonBar, SWT.NONE);
		selectAllButton.setToolTipText("Select all");
		GridData gd3 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd3.widthHint = 30;
		selectAllButton.setLayoutData(gd3);
		selectAllButton.setImage(selectAllImage);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runAddAll(ColumnSelectionDialog.this);
			}
		});
		
		Button unselectAllButton = new Button(buttonBar, SWT.NONE);
		unselectAllButton.setToolTipText("Unselect all");
		GridData gd4 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd4.widthHint = 30;
		unselectAllButton.setLayoutData(gd4);
		unselectAllButton.setImage(unselectAllImage);
		unselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runRemoveAll(ColumnSelectionDialog.this);
			}
		});
    	
    	selectedList = new org.eclipse.swt.widgets.List(editor, SWT.MULTI|SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
    	gridData = new GridData(GridData.FILL_VERTICAL|GridData.HORIZONTAL_ALIGN_FILL);
    	gridData.horizontalSpan = 2;
    	gridData.widthHint = 180;
    	gridData.heightHint=120;
    	selectedList.setLayoutData(gridData);
    	// Double-click here does the same as the Unselect button.
    	selectedList.addMouseListener(new MouseAdapter() {
    		public void mouseDoubleClick(MouseEvent e) {
    			ColumnSelectionDialog.runRemoveSelected(ColumnSelectionDialog.this);
    		}
    	});
    	
	    Composite buttonBar0 = new Composite(editor, SWT.NONE);
    	gridData = new GridData(GridData.FILL_VERTICAL);
	    buttonBar0.setLayoutData(gridData);
	    GridLayout buttonLayout0 = new GridLayout();
	    buttonLayout0.verticalSpacing = 6;
	    buttonLayout0.marginWidth = 0;
	    buttonLayout0.marginHeight = 0;
	    buttonLayout0.horizontalSpacing = 0;
	    buttonBar0.setLayout(buttonLayout0);
    	
		Button button0 = new Button(buttonBar0, SWT.NONE);
		button0.setToolTipText("Move field up");
		GridData gd0 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd0.widthHint = 30;
		button0.setLayoutData(gd0);
		button0.setImage(moveUpImage);
		button0.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runMoveUp(ColumnSelectionDialog.this);
			}
		});
		
		Button button1 = new Button(buttonBar0, SWT.NONE);
		button1.setToolTipText("Move field down");
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.widthHint = 30;
		button1.setLayoutData(gd);
		button1.setImage(moveDownImage);
		button1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				ColumnSelectionDialog.runMoveDown(ColumnSelectionDialog.this);
			}
		});
		
		// Runs after both lists exist, since it clears and fills both.
		populateLists();
		
		return editor;
	}
	
	/**
	 * Configure the shell with the dialog title.
	 * @param newShell The new shell
	 */
	@Override
	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Relies on keyDefinition already having been set by the constructor.
		newShell.setText(keyDefinition.isPrimary() ? "Select Primary Key Columns" : "Select Index Columns");
	}
	
	/**
	 * Adds the selected available columns to the selected list.
	 */
	private void addSelected() {
		int[] indices = availableList.getSelectionIndices();
		if (indices == null || indices.length < 1) {
			return;
		}
		
		// Chosen items are appended to the end of the selected list in their available-list order.
		for (int i=0; i<indices.length; i++) {
			selectedList.add(availableList.getItem(indices[i]));
		}
		
		// Removal runs from the last selection index back, so each removal leaves the indices
		// still to be removed unchanged; with [1,3], removing 1 first would shift the old item 3
		// to position 2.
		for (int i=indices.length - 1; i>=0; i--) {
			availableList.remove(indices[i]);
		}
		
		// Keeps a selection near the removed block: from [A,B,C,D] with B and D chosen, the list
		// becomes [A,C], n is 2 and indices[0] is 1, so C is selected; if the first removed index
		// is at or past the new end, the last item is selected instead.
		int n = availableList.getItemCount();
		if (n > 0) {
			if (indices[0] < n) {
				availableList.setSelection(indices[0]);
			}
			else {
				availableList.setSelection(n-1);
			}
		}
	}
	
	/**
	 * Removes the selected selected columns from the list.
	 */
	private void removeSelected() {
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) {
			return;
		}
		
		// Returned columns are appended to the end of the available list, not put back at their
		// old positions.
		for (int i=0; i<indices.length; i++) {
			String s = selectedList.getItem(indices[i]);
			availableList.add(s);
		}
		
		// Same backward removal and reselection rule as addSelected.
		for (int i=indices.length - 1; i>=0; i--) {
			selectedList.remove(indices[i]);
		}
		
		int n = selectedList.getItemCount();
		if (n > 0) {
			if (indices[0] < n) {
				selectedList.setSelection(indices[0]);
			}
			else {
				selectedList.setSelection(n-1);
			}
		}
	}
	
	/**
	 * Select all columns.
	 */
	private void addAll() {
		// Moves every available item, in order, to the end of the selected list and leaves no
		// selection; an empty available list makes this a no-op.
		String[] items = availableList.getItems();
		
		for (int i=0; i<items.length; i++) {
			selectedList.add(items[i]);
		}
		
		availableList.removeAll();
	}
	
	/**
	 * Remove all columns from the selected column list.
	 */
	private void removeAllSelected() {
		// The count is read before the loops; items are copied forward and then removed from the
		// end.
		int n = selectedList.getItemCount();
		
		for (int i=0; i<n; i++) {
			String s = selectedList.getItem(i);
			availableList.add(s);
		}
		
		for (int i=n-1; i>=0; i--) {
			selectedList.remove(i);
		}
	}
	
	/**
	 * Move the selected column up.
	 */
	private void moveUp() {
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) {
			return;
		}
		
		// If the topmost selected item is already first, the whole move is refused, so a selection
		// touching the top does not change.
		if (indices[0] == 0) {
			return;
		}
		else {
			// Ascending order lets each item slide into the slot just freed above it: in [A,B,C,D]
			// with [2,3] selected, C goes to 1 giving [A,C,B,D], then D goes to 2 giving
			// [A,C,D,B].
			for (int i=0; i<indices.length; i++) {
				String s = selectedList.getItem(indices[i]);
				selectedList.remove(indices[i]);
				--indices[i];
				selectedList.add(s, indices[i]);
			}
			
			// The indices were decremented in place, so the moved items stay selected.
			selectedList.setSelection(indices);
		}
	}
	
	/**
	 * Move the selected column down.
	 */
	private void moveDown() {
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) {
			return;
		}
		
		// The move is refused as a whole when the last selected item is already at the bottom.
		if (indices[indices.length - 1] == (selectedList.getItemCount() - 1)) {
			return;
		}
		else {
			// Runs from the last selection back so lower items move first: in [A,B,C] with [0,1]
			// selected, B goes to 2 giving [A,C,B], then A goes to 1 giving [C,A,B], and [1,2] is
			// reselected.
			for (int i=indices.length - 1; i>=0; i--) {
				String s = selectedList.getItem(indices[i]);
				selectedList.remove(indices[i]);
				++indices[i];
				selectedList.add(s, indices[i]);
			}
			
			selectedList.setSelection(indices);
		}
	}
	
	/**
	 * Set the initial size.
	 * @return The initial dialog size
	 */
	@Override
	public Point getInitialSize() {
		Point size= super.getInitialSize();
		// Replaces the computed preferred size with a fixed 512 by 300.
		size.x = 512;
		size.y = 300;
		
		return size;
	}
	
	/**
	 * Performs OK processing.
	 */
	@Override
	public void okPressed() {
		getShell().getSize();
		String[] selections = selectedList.getItems();
		
		// An empty selection shows an error and returns without super.okPressed, so the dialog
		// stays open and the index is unchanged.
		if (selections == null || selections.length < 1) {
			ErrorDialogs.showError(keyDefinition.isPrimary() ? "Please select the primary key columns." : "Please select the index columns.");
			return;
		}
		
		// Joins with plain commas, so ID and NAME give "ID,NAME", the form populateLists splits
		// on.
		StringBuffer sb = new StringBuffer();
		for (int i=0; i<selections.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			
			sb.append(selections[i]);
		}
		
		keyDefinition.getColumnList();
		keyDefinition.setColumnList(sb.toString());
		
		super.okPressed();
	}
	
	/**
	 * Populate the available and selected lists.
	 */
	private void populateLists() {
		// Clearing first makes a repeated call rebuild the lists instead of adding duplicates.
		availableList.removeAll();
		selectedList.removeAll();
		
		String s = keyDefinition.getColumnList();
		
		ArrayList indexColumns = new ArrayList();
		if (!SqlUtil.isEmpty(s)) {
			// StringTokenizer drops empty tokens, so "A,,B" yields A and B; tokens are not
			// trimmed, so a stored name matches a data column only exactly.
			StringTokenizer st = new StringTokenizer(s, ",");
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				indexColumns.add(token);
			}
		}
		
		// Data columns missing from the index fill the available list in designer order: columns
		// ID, NAME, AGE with column list "NAME" give available ID, AGE and selected NAME.
		java.util.List flds = context.getDataColumnNames();
		
		for (int i=0; i<flds.size(); i++) {
			if (!indexColumns.contains(flds.get(i).toString())) {
				availableList.add(flds.get(i).toString());
			}
		}
		
		if (availableList.getItemCount() > 0) {
			// The first available column is preselected, so Select can act without a click in the
			// list.
			availableList.setSelection(0);
		}
		
		// Selected columns keep the stored order, which is also the order OK writes back.
		for (int i=0; i<indexColumns.size(); i++) {
			selectedList.add((String) indexColumns.get(i));
		}
	}
	
	/**
	 * Closes the dialog and dispose the allocated resources.
	 * @return True if the dialog is closed successfully
	 */
	@Override
	public boolean close() {
	    // Any exception here is ignored so super.close() still runs.
	    try {
	        moveUpImage.dispose();
	        moveDownImage.dispose();
	        unselectImage.dispose();
	        selectImage.dispose();
	        unselectAllImage.dispose();
	        selectAllImage.dispose();
	    }
	    catch (Exception ex) {
	    }
	    
	    return super.close();
	}
	
	/**
	 * Adds the selected available columns to the selected list.
	 * @param dlg The column selection dialog object
	 */
	public static void runAddSelected(ColumnSelectionDialog dlg) {
		// The widget listeners call these static wrappers with the dialog instance, and each
		// forwards to its private method. This one serves the Select button and double-click in
		// the available list.
		dlg.addSelected();
	}
	
	/**
	 * Remove the selected columns from the selected list.
	 * @param dlg The column selection dialog object
	 */
	public static void runRemoveSelected(ColumnSelectionDialog dlg) {
		// Serves the Unselect button and double-click in the selected list.
		dlg.removeSelected();
	}
	
	/**
	 * Select all available columns.
	 * @param dlg The column selection dialog object
	 */
	public static void runAddAll(ColumnSelectionDialog dlg) {
		// Called by the Select all button.
		dlg.addAll();
	}
	
	/**
	 * Remove all selected columns
	 * @param dlg The column selection dialog object
	 */
	public static void runRemoveAll(ColumnSelectionDialog dlg) {
		// Called by the Unselect all button.
		dlg.removeAllSelected();
	}
	
	/**
	 * Move the selected column up.
	 * @param dlg The column selection dialog object
	 */
	public static void runMoveUp(ColumnSelectionDialog dlg) {
		// Called by the Move field up button.
		dlg.moveUp();
	}
	
	/**
	 * Move the selected column down.
	 * @param dlg The column selection dialog object
	 */
	public static void runMoveDown(ColumnSelectionDialog dlg) {
		// Called by the Move field down button.
		dlg.moveDown();
	}
}

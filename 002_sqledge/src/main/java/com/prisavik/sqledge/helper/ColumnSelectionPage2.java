/*
 * A wizard page that lets the user pick and order the columns of a SELECT query, using an
 * available list, a selected list and buttons or double-clicks that move items between them.
 * Entering the page going forward, populateLists clears both lists and loads the model's current
 * columns into the selected list; saveColumns writes the selected list back to the model in its
 * displayed order. Columns in the model's required set stay in the selected list when the user
 * tries to unselect them. createControl must run before the list methods, because the lists are
 * created there.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Set;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * QueryConditionWizard page - select columns for SELECT
 */
public class ColumnSelectionPage2 extends WizardPage implements WizardStep {

	/**
	 * Supplies the starting columns and the required set, and receives the final ordered column
	 * list from saveColumns.
	 */
	private QueryConditionSource model;

	// -------------------------------------------------------------------------

	public List availableList;
	public List selectedList; // selected list box
	/**
	 * The button images are created in the constructor rather than in createControl and are
	 * released in dispose, so they last as long as the page does.
	 */
	private Image moveUpImage;
	private Image moveDownImage;
	private Image unselectImage;
	private Image selectImage;
	private Image unselectAllImage;
	private Image selectAllImage;

	// -------------------------------------------------------------------------
	// Constructor
	// -------------------------------------------------------------------------

	public ColumnSelectionPage2(QueryConditionWizard wizard, QueryConditionSource model,
			IWorkbenchWindow win) {
		super("SelectColumns");
		this.setTitle("Select columns");
		// The description mentions the primary and foreign key rule only when the model restricts
		// which columns may be removed.
		if (model.allowsAnyColumns())
			this.setDescription("Please choose columns for the selection query.");
		else
			this.setDescription("Please choose columns for the selection query. The primary key and foreign key columns must be in the selected columns list.");
		this.model = model;
		moveUpImage = ImageRegistry.MOVE_UP.createImage();
		moveDownImage = ImageRegistry.MOVE_DOWN.createImage();
		unselectImage = ImageRegistry.UNSELECT.createImage();
		selectImage = ImageRegistry.SELECT.createImage();
		unselectAllImage = ImageRegistry.UNSELECT_ALL.createImage();
		selectAllImage = ImageRegistry.SELECT_ALL.createImage();
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		// Six grid columns: the available list (span 2), its button column (1), the selected list
		// (span 2) and the reorder buttons (1); each label spans 3, so each one sits over a list
		// and its buttons.
		layout.numColumns = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		container.setLayout(layout);
		this.setControl(container);

		// labels
		Label label1 = new Label(container, SWT.NONE);
		GridData data0 = new GridData();
		data0.horizontalSpan = 3;
		label1.setLayoutData(data0);
		label1.setText("Available columns:");
		Label label2 = new Label(container, SWT.NONE);
		GridData data00 = new GridData();
		data00.horizontalSpan = 3;
		label2.setLayoutData(data00);
		label2.setText("Selected columns:");

		// available list
		availableList = new List(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		// Fill plus grab-vertical lets the list stretch with the dialog, while the hints give it a
		// starting size of 180 by 120.
		GridData data1 = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data1.horizontalSpan = 2;
		data1.widthHint = 180;
		data1.heightHint = 120;
		availableList.setLayoutData(data1);
		// A double-click does the same as the Select button: it moves every highlighted item to
		// the end of the selected list.
		availableList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				moveToSelected();
			}
		});

		// buttons to the right of available list
		Composite availBtns = new Composite(container, SWT.NONE);
		GridData data2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		availBtns.setLayoutData(data2);
		availBtns.setLayout(new GridLayout());
		// select
		Button b;
		b = new Button(availBtns, SWT.NONE);
		b.setToolTipText("Select");
		GridData bgridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bgridData.widthHint = 30;
		b.setLayoutData(bgridData);
		b.setImage(selectImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveToSelected();
			}
		});
		// move to available
		b = new Button(availBtns, SWT.NONE);
		b.setToolTipText("Unselect");
		bgridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bgridData.widthHint = 30;
		b.setLayoutData(bgridData);
		b.setImage(unselectImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveToAvailable();
			}
		});
		// select all
		b = new Button(availBtns, SWT.NONE);
		b.setToolTipText("Select all");
		bgridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bgridData.widthHint = 30;
		b.setLayoutData(bgridData);
		b.setImage(selectAllImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveAllToSelected();
			}
		});
		// move all to available
		b = new Button(availBtns, SWT.NONE);
		b.setToolTipText("Unselect all");
		bgridData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bgridData.widthHint = 30;
		b.setLayoutData(bgridData);
		b.setImage(unselectAllImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveAllToAvailable();
			}
		});

		// selected list
		selectedList = new List(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData data3 = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		data3.horizontalSpan = 2;
		data3.widthHint = 180;
		data3.heightHint = 120;
		selectedList.setLayoutData(data3);
		// A double-click does the same as the Unselect button, so required columns stay put.
		selectedList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				moveToAvailable();
			}
		});

		// buttons to the right of list box
		Composite btns = new Composite(container, SWT.NONE);
		GridData data4 = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_VERTICAL);
		btns.setLayoutData(data4);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		gridLayout.horizontalSpacing = 0;
		btns.setLayout(gridLayout);

		// move field up
		b = new Button(btns, SWT.NONE);
		b.setToolTipText("Move field up");
		GridData bbData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bbData.widthHint = 30;
		b.setLayoutData(bbData);
		b.setImage(moveUpImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveSelectedUp();
			}
		});
		// move field down
		b = new Button(btns, SWT.NONE);
		b.setToolTipText("Move field down");
		bbData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		bbData.widthHint = 30;
		b.setLayoutData(bbData);
		b.setImage(moveDownImage);
		b.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				moveSelectedDown();
			}
		});

		// assume we can finish at this page
		setPageComplete(true);
	}

	// =========================================================================
	// WizardStep interface methods
	// =========================================================================

	@Override
	public boolean populateLists(boolean forward) {
		// Going back leaves both lists untouched so the user's edits survive. The available list
		// starts empty on each forward entry and only gets items when columns are unselected.
		if (!forward)
			return true;
		availableList.removeAll();
		selectedList.removeAll();
		java.util.List columns = model.getSelectedColumns();
		for (int i = 0; i < columns.size(); i++) {
			selectedList.add(columns.get(i).toString());
		}
		// Highlighting the first column lets Unselect and Move down act at once, without a click
		// first.
		if (columns.size() > 0)
			selectedList.setSelection(0);
		setPageComplete(true);
		return true;
	}

	@Override
	public boolean saveColumns(boolean forward) {
		// The items are copied in their displayed order, so the order set with Move up and Move
		// down reaches the model; the method returns true in either direction.
		ArrayList aa = new ArrayList();
		String[] sa = selectedList.getItems();
		for (int i = 0; i < sa.length; i++) {
			aa.add(sa[i]);
		}
		model.setSelectedColumns(aa);
		return true;
	}

	// =========================================================================

	/**
	 * Try to preserve selected index if possible.
	 */
	private void moveToSelected() {
		// All items are copied before any removal, so the indices in sel still point at the
		// original items while they are read.
		int[] sel = availableList.getSelectionIndices();
		if (sel == null || sel.length < 1)
			return;
		for (int i = 0; i < sel.length; i++) {
			selectedList.add(availableList.getItem(sel[i]));
		}
		// Walking sel from its end means that, when sel is ascending, each removal shifts only
		// items that have already been handled.
		for (int i = sel.length - 1; i >= 0; i--) {
			availableList.remove(sel[i]);
		}
		// Example: with 5 items and indices 3 and 4 moved, ct is 3 and sel[0] is 3, so the last
		// item (index 2) is highlighted; with indices 1 and 2 moved, index 1 is highlighted, which
		// is the item that followed them.
		int ct = availableList.getItemCount();
		if (ct > 0) {
			// try to preserve selected index
			if (sel[0] < ct)
				availableList.setSelection(sel[0]);
			else
				availableList.setSelection(ct - 1);
		}
		// The page can finish only while at least one column is selected.
		setPageComplete(selectedList.getItemCount() > 0);
	}

	/**
	 * Move all selected columns, except those in the model's forced list, back
	 * to availableList
	 */
	private void moveToAvailable() {
		int[] sel = selectedList.getSelectionIndices();
		if (sel == null || sel.length < 1)
			return;
		// Required columns are matched by exact string equality against the list text.
		Set forced = model.getRequiredColumns();
		for (int i = 0; i < sel.length; i++) {
			String item = selectedList.getItem(sel[i]);
			if (!forced.contains(item))
				availableList.add(item);
		}
		// Items are read again by index because forced items are kept; removing from the end
		// leaves the indices of earlier entries unchanged.
		for (int i = sel.length - 1; i >= 0; i--) {
			String item = selectedList.getItem(sel[i]);
			if (!forced.contains(item))
				selectedList.remove(sel[i]);
		}
		// If every highlighted item was forced, nothing was removed and the highlight goes to
		// sel[0] within the unchanged list.
		int ct = selectedList.getItemCount();
		if (ct > 0) {
			// try to preserve selected index
			if (sel[0] < ct)
				selectedList.setSelection(sel[0]);
			else
				selectedList.setSelection(ct - 1);
		}
		setPageComplete(selectedList.getItemCount() > 0);
	}

	/**
	 * Items are appended after any already selected, in available-list order; no required-column
	 * check is needed when adding.
	 */
	private void moveAllToSelected() {
		String[] items = availableList.getItems();
		for (int i = 0; i < items.length; i++) {
			selectedList.add(items[i]);
		}
		availableList.removeAll();
		setPageComplete(selectedList.getItemCount() > 0);
	}

	/**
	 * Move all selectedList items back to availableList, except those in the
	 * model's forced list
	 */
	private void moveAllToAvailable() {
		// Example: selected [id, name, city] with id required; name and city are appended to the
		// available list, then removal from the end leaves selected as [id].
		Set forced = model.getRequiredColumns();
		int ct = selectedList.getItemCount();
		for (int i = 0; i < ct; i++) {
			String item = selectedList.getItem(i);
			if (!forced.contains(item))
				availableList.add(item);
		}
		for (int i = ct - 1; i >= 0; i--) {
			String item = selectedList.getItem(i);
			if (!forced.contains(item))
				selectedList.remove(i);
		}
		setPageComplete(selectedList.getItemCount() > 0);
	}

	// ---------------------------------------------------------------

	private void moveSelectedUp() {
		int[] sel = selectedList.getSelectionIndices();
		// If the topmost highlighted item is already at index 0, nothing moves, so a highlighted
		// block never comes apart.
		if (sel == null || sel.length < 1 || sel[0] == 0)
			return;
		// move each item up by one and adjust index
		for (int i = 0; i < sel.length; i++) {
			// Front to back, each item swaps with the one above it. Example: A B C D with 1 and 2
			// highlighted; B goes to 0 (B A C D), then C goes to 1 (B C A D), and sel becomes 0,
			// 1.
			String item = selectedList.getItem(sel[i]);
			selectedList.remove(sel[i]);
			sel[i]--; // adjust index
			selectedList.add(item, sel[i]); // insert at new index
		}
		// re-select same items
		selectedList.setSelection(sel);
	}

	// ---------------------------------------------------------------

	private void moveSelectedDown() {
		int[] sel = selectedList.getSelectionIndices();
		if (sel == null || sel.length < 1)
			return;
		// check highest selection where we will go 1 lower
		if (sel[sel.length - 1] == selectedList.getItemCount() - 1)
			return;
		// move each item down by one and adjust index
		// (have to start at end of index list, because moving first item
		// changes following index values)
		for (int i = sel.length - 1; i >= 0; i--) {
			// Example: A B C D with 1 and 2 highlighted; C goes to 3 (A B D C), then B goes to 2
			// (A D B C), and sel becomes 2, 3.
			String item = selectedList.getItem(sel[i]);
			selectedList.remove(sel[i]);
			sel[i]++; // adjust index
			selectedList.add(item, sel[i]); // insert at new index
		}
		// re-select same items
		selectedList.setSelection(sel);
	}

	@Override
	public void dispose() {
		// Any exception while releasing images is swallowed so that super.dispose still runs.
		try {
			moveUpImage.dispose();
			moveDownImage.dispose();
			unselectImage.dispose();
			selectImage.dispose();
			unselectAllImage.dispose();
			selectAllImage.dispose();
		} catch (Exception ex1) {
		}
		super.dispose();
	}
}

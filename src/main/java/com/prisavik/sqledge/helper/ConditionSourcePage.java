/*
 * Lets the user pick and order the columns of a select query by moving names between an
 * "available" list and a "selected" list. Button clicks and double-clicks reach the private list
 * operations through the static *Action methods, and each operation that changes the lists ends by
 * setting page completion to whether the selected list is non-empty. canAdvance, on a forward
 * move, reloads the selected list from the model's column names. canGoBack writes the selected
 * list's current order back into the model with setColumns. The six arrow images are created in
 * the constructor and released in dispose.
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

public class ConditionSourcePage extends WizardPage implements ValidatingWizardPage2 {

	/**
	 * The query whose column names fill the selected list in canAdvance and are replaced in
	 * canGoBack; its keywords decide which entries can never leave the selected list.
	 */
	private SelectQuery model;
	
	/**
	 * Both lists are created in createControl, so they are null until the page's control exists;
	 * canAdvance and canGoBack use them without a null check.
	 */
	public List availableList;
	public List selectedList;
	
	/**
	 * Each page creates its own six images in the constructor and disposes them in dispose, so the
	 * buttons showing them must not outlive the page.
	 */
	private Image moveUpImage;
	private Image moveDownImage;
	private Image unselectImage;
	private Image selectImage;
	private Image unselectAllImage;
	private Image selectAllImage;
	
	public ConditionSourcePage(ColumnWizardContext context, SelectQuery model,
			IWorkbenchWindow window) {
		
		super("SelectColumns");
		setTitle("Select columns");
		
		if (model.isUseDefaults()) {
			setDescription("Please choose columns for the selection query.");
		} else {
			setDescription("Please choose columns for the selection query. The primary key and foreign key columns must be in the selected columns list.");
		}
		
		this.model = model;
		
		moveUpImage = ImageRegistry.ARROW_UP_ICON.createImage();
		moveDownImage = ImageRegistry.ARROW_DOWN_ICON.createImage();
		unselectImage = ImageRegistry.ARROW_LEFT_ICON.createImage();
		selectImage = ImageRegistry.ARROW_RIGHT_ICON.createImage();
		unselectAllImage = ImageRegistry.ARROW2_LEFT_ICON.createImage();
		selectAllImage = ImageRegistry.ARROW2_RIGHT_ICON.createImage();
		
	}
	
	@Override
	public void createControl(Composite parent) {
		
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gl_container = new GridLayout();
		gl_container.verticalSpacing = 6;
		// Six grid columns: each label spans three, and the second row holds the available list
		// (two), the select buttons (one), the selected list (two) and the order buttons (one).
		gl_container.numColumns = 6;
		gl_container.marginWidth = 6;
		gl_container.marginHeight = 6;
		gl_container.horizontalSpacing = 6;
		container.setLayout(gl_container);
		setControl(container);
		
		Label lblConditionColumns = new Label(container, SWT.NONE);
		GridData gd_lblConditionColumns = new GridData();
		gd_lblConditionColumns.horizontalSpan = 3;
		lblConditionColumns.setLayoutData(gd_lblConditionColumns);
		lblConditionColumns.setText("Available columns:");
		
		Label lblSelectedConditions = new Label(container, SWT.NONE);
		GridData gd_lblSelectedConditions = new GridData();
		gd_lblSelectedConditions.horizontalSpan = 3;
		lblSelectedConditions.setLayoutData(gd_lblSelectedConditions);
		lblSelectedConditions.setText("Selected columns:");
		
		availableList = new List(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData gd_availableList = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		gd_availableList.horizontalSpan = 2;
		gd_availableList.widthHint = 180;
		gd_availableList.heightHint = 120;
		availableList.setLayoutData(gd_availableList);
		// A double-click in the available list acts like the Select button, moving every
		// highlighted entry across.
		availableList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				addSelectedColumnsAction(ConditionSourcePage.this);
			}
		});
		
		Composite buttonPanel = new Composite(container, SWT.NONE);
		buttonPanel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		GridLayout gl_panel = new GridLayout();
		buttonPanel.setLayout(gl_panel);
		
		Button selectButton = new Button(buttonPanel, SWT.NONE);
		selectButton.setToolTipText("Select");
		GridData gd_selectButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_selectButton.widthHint = 30;
		selectButton.setLayoutData(gd_selectButton);
		selectButton.setImage(selectImage);
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addSelectedColumnsAction(ConditionSourcePage.this);
			}
		});
		
		Button unselectButton = new Button(buttonPanel, SWT.NONE);
		unselectButton.setToolTipText("Unselect");
		GridData gd_unselectButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_unselectButton.widthHint = 30;
		unselectButton.setLayoutData(gd_unselectButton);
		unselectButton.setImage(unselectImage);
		unselectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeSelectedColumnsAction(ConditionSourcePage.this);
			}
		});
		
		Button selectAllButton = new Button(buttonPanel, SWT.NONE);
		selectAllButton.setToolTipText("Select all");
		GridData gd_selectAllButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_selectAllButton.widthHint = 30;
		selectAllButton.setLayoutData(gd_selectAllButton);
		selectAllButton.setImage(selectAllImage);
		selectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				addAllColumnsAction(ConditionSourcePage.this);
			}
		});
		
		Button unselectAllButton = new Button(buttonPanel, SWT.NONE);
		unselectAllButton.setToolTipText("Unselect all");
		GridData gd_unselectAllButton = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_unselectAllButton.widthHint = 30;
		unselectAllButton.setLayoutData(gd_unselectAllButton);
		unselectAllButton.setImage(unselectAllImage);
		unselectAllButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				removeAllColumnsAction(ConditionSourcePage.this);
			}
		});
		
		selectedList = new List(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		GridData gd_selectedList = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_VERTICAL);
		gd_selectedList.horizontalSpan = 2;
		gd_selectedList.widthHint = 180;
		gd_selectedList.heightHint = 120;
		selectedList.setLayoutData(gd_selectedList);
		// A double-click in the selected list acts like Unselect, so keyword entries stay put here
		// too.
		selectedList.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent event) {
				removeSelectedColumnsAction(ConditionSourcePage.this);
			}
		});
		
		Composite orderPanel = new Composite(container, SWT.NONE);
		orderPanel.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout gl_orderPanel = new GridLayout();
		gl_orderPanel.verticalSpacing = 6;
		gl_orderPanel.marginWidth = 0;
		gl_orderPanel.marginHeight = 0;
		gl_orderPanel.horizontalSpacing = 0;
		orderPanel.setLayout(gl_orderPanel);
		
		Button orderUp = new Button(orderPanel, SWT.NONE);
		orderUp.setToolTipText("Move field up");
		GridData gd_orderUp = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_orderUp.widthHint = 30;
		orderUp.setLayoutData(gd_orderUp);
		orderUp.setImage(moveUpImage);
		orderUp.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				moveSelectedUpAction(ConditionSourcePage.this);
			}
		});
		
		Button orderDown = new Button(orderPanel, SWT.NONE);
		orderDown.setToolTipText("Move field down");
		GridData gd_saveDown = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd_saveDown.widthHint = 30;
		orderDown.setLayoutData(gd_saveDown);
		orderDown.setImage(moveDownImage);
		orderDown.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				moveSelectedDownAction(ConditionSourcePage.this);
			}
		});
		
		// The page starts complete even with empty lists; each later list operation recomputes
		// completion from the selected list's item count.
		setPageComplete(true);
	}

	@Override
	public boolean canAdvance(boolean next) {
		// Only a forward move refreshes the lists. Both are cleared, so the available list stays
		// empty until the user unselects entries, and the selected list is rebuilt from
		// model.getColumnNames() in model order. The method returns true in every case.
		if (next) {
			
			availableList.removeAll();
			selectedList.removeAll();
			
			java.util.List l = model.getColumnNames();
			for (int i = 0; i < l.size(); i++) {
				selectedList.add(l.get(i).toString());
			}
			
			// The first entry is highlighted so the move and unselect buttons have a starting
			// selection; an empty list is left without a selection.
			if (l.size() > 0) selectedList.setSelection(0);
			
			setPageComplete(true);
			
		}
		
		return true;
	}

	@Override
	public boolean canGoBack(boolean next) {
		
		// Items are copied in their displayed order, so ordering done with the up and down buttons
		// becomes the model's column order; this happens whatever the argument, and true is always
		// returned.
		ArrayList l = new ArrayList();
		
		for (String s: selectedList.getItems()) {
			l.add(s);
		}
		
		model.setColumns(l);
		
		return true;
	}
	
	/**
	 * Appends the highlighted available entries to the selected list in list order, then removes
	 * them from the available list. Example: available [A, B, C, D] with B and D highlighted
	 * appends B and D; removal runs from index 3 down to 1 so earlier indices stay valid, leaving
	 * [A, C]; indices[0] is 1, below the count 2, so C becomes highlighted.
	 */
	private void addSelectedColumns() {
		
		int[] indices = availableList.getSelectionIndices();
		// Nothing highlighted means no change, not even to page completion.
		if (indices == null || indices.length < 1) return;
		
		for (int i = 0; i < indices.length; i++) {
			String item = availableList.getItem(indices[i]);
			selectedList.add(item);
		}
		
		for (int i = indices.length - 1; i >= 0; i--) {
			availableList.remove(indices[i]);
		}
		
		int count = availableList.getItemCount();
		if (count > 0) {
			// Keeps the highlight where the first moved entry was, or on the last entry when that
			// position is now past the end.
			if (indices[0] < count) {
				availableList.setSelection(indices[0]);
			} else {
				availableList.setSelection(count - 1);
			}
		}
		
		setPageComplete(selectedList.getItemCount() > 0);
		
	}
	
	/**
	 * Mirrors addSelectedColumns, except entries found in model.getKeywords() are neither copied
	 * to the available list nor removed, so they stay selected. Example: selected [ID, NAME, AGE]
	 * with ID a keyword and all three highlighted sends NAME and AGE to the available list and
	 * leaves [ID].
	 */
	private void removeSelectedColumns() {
		
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) return;
		
		Set s = model.getKeywords();
		
		for (int i = 0; i < indices.length; i++) {
			String item = selectedList.getItem(indices[i]);
			if (!s.contains(item)) availableList.add(item);
		}
		
		// Walking backwards means each removal only shifts entries after it, so the remaining
		// lower indices still point at the right items; the keyword check is repeated because kept
		// entries do not move.
		for (int i = indices.length - 1; i >= 0; i--) {
			String item = selectedList.getItem(indices[i]);
			if (s.contains(item)) continue;
			selectedList.remove(indices[i]);
		}
		
		int count = selectedList.getItemCount();
		if (count > 0) {
			if (indices[0] < count) {
				selectedList.setSelection(indices[0]);
			} else {
				selectedList.setSelection(count - 1);
			}
		}
		
		setPageComplete(selectedList.getItemCount() > 0);
		
	}
	
	/**
	 * Moves every available entry in order; an empty available list leaves the selected list
	 * unchanged.
	 */
	private void addAllColumns() {
		
		String[] items = availableList.getItems();
		
		for (int i = 0; i < items.length; i++) {
			selectedList.add(items[i]);
		}
		
		availableList.removeAll();
		
		setPageComplete(selectedList.getItemCount() > 0);
		
	}
	
	/**
	 * The count is read before anything changes; the backward loop keeps lower indices valid and
	 * skips keyword entries, so afterwards the selected list holds just the keyword entries it
	 * had.
	 */
	private void removeAllColumns() {
		
		Set s = model.getKeywords();
		int count = selectedList.getItemCount();
		
		for (int i = 0; i < count; i++) {
			String item = selectedList.getItem(i);
			if (!s.contains(item)) availableList.add(item);
		}
		
		for (int i = count - 1; i >= 0; i--) {
			String item = selectedList.getItem(i);
			if (s.contains(item)) continue;
			selectedList.remove(i);
		}
		
		setPageComplete(selectedList.getItemCount() > 0);
		
	}
	
	/**
	 * Shifts every highlighted entry up one place, and does nothing if the first highlighted entry
	 * is already at the top. Example: [A, B, C, D] with C and D highlighted: C goes from 2 to 1,
	 * giving [A, C, B, D], then D from 3 to 2, giving [A, C, D, B], and indices 1 and 2 are
	 * highlighted.
	 */
	private void moveSelectedUp() {
		
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) return;
		
		if (indices[0] == 0) return;
		
		// Ascending order matters: each entry swaps with the one above it, which is either
		// unselected or was itself moved one step earlier in the loop.
		for (int i = 0; i < indices.length; i++) {
			String item = selectedList.getItem(indices[i]);
			selectedList.remove(indices[i]);
			indices[i]--;
			selectedList.add(item, indices[i]);
		}
		
		// Removing and re-adding drops the highlight, so the shifted indices are reselected.
		selectedList.setSelection(indices);
		
	}
	
	/**
	 * Mirrors moveSelectedUp: it stops when the last highlighted entry is already at the bottom
	 * and walks from the last highlighted entry upward, so each entry swaps with an unselected
	 * neighbor below it.
	 */
	private void moveSelectedDown() {
		
		int[] indices = selectedList.getSelectionIndices();
		if (indices == null || indices.length < 1) return;
		
		if (indices[indices.length - 1] == selectedList.getItemCount() - 1) return;
		
		for (int i = indices.length - 1; i >= 0; i--) {
			String item = selectedList.getItem(indices[i]);
			selectedList.remove(indices[i]);
			indices[i]++;
			selectedList.add(item, indices[i]);
		}
		
		selectedList.setSelection(indices);
		
	}

	/**
	 * Any exception while disposing the images is swallowed so that super.dispose() still runs.
	 */
	public void dispose() {
		
		try {
			moveUpImage.dispose();
			moveDownImage.dispose();
			unselectImage.dispose();
			selectImage.dispose();
			unselectAllImage.dispose();
			selectAllImage.dispose();
		} catch (Exception e) {}
		
		super.dispose();
		
	}
	
	/**
	 * These static entry points let the anonymous listeners reach the private list operations of
	 * the given page; each forwards to the matching private method.
	 */
	public static void addSelectedColumnsAction(ConditionSourcePage page) {
		page.addSelectedColumns();
	}
	
	public static void removeSelectedColumnsAction(ConditionSourcePage page) {
		page.removeSelectedColumns();
	}

	public static void addAllColumnsAction(ConditionSourcePage page) {
		page.addAllColumns();
	}
	
	public static void removeAllColumnsAction(ConditionSourcePage page) {
		page.removeAllColumns();
	}
	
	public static void moveSelectedUpAction(ConditionSourcePage page) {
		page.moveSelectedUp();
	}
	
	public static void moveSelectedDownAction(ConditionSourcePage page) {
		page.moveSelectedDown();
	}
	
}

/*
 * Wizard page with two trees. One shows the schemas or categories loaded from the model's
 * connection; the other shows the chosen objects, which mirror model.getItems() in order. Buttons
 * copy the DbObjects of chosen available nodes into that list, remove objects from it, or shift
 * them up or down. Each change edits the list in place and then rebuilds the selected tree through
 * populateSelected, restoring a selection by index. Content is loaded in canAdvance when the page
 * is entered, so createControl must have run before then.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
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

public class TableSelectionPage extends WizardPage implements ValidatingWizardPage2 {

	private TreeNodeLoader model;
	private TreeViewer availableViewer;
	public TreeViewer selectedViewer;
	/**
	 * Created in the constructor and released in dispose; the buttons only borrow them.
	 */
	private Image upImage, downImage, unselectImage, selectImage;

	public TableSelectionPage(ConnectionRegistry connectionManager, TreeNodeLoader model) {
		super("SelectTables");
		setTitle("Select tables");
		setDescription("Please choose database objects to add to the ER diagram.");
		this.model = model;
		upImage = ImageRegistry.ARROW_UP_ICON.createImage();
		downImage = ImageRegistry.ARROW_DOWN_ICON.createImage();
		unselectImage = ImageRegistry.ARROW_LEFT_ICON.createImage();
		selectImage = ImageRegistry.ARROW_RIGHT_ICON.createImage();
	}

	public void createControl(Composite parent) {
		Composite dialogArea = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		// Six columns: each label spans 3, and the row below holds the available tree (2), the
		// select/unselect buttons (1), the selected tree (2) and the up/down buttons (1).
		layout.numColumns = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		dialogArea.setLayout(layout);
		setControl(dialogArea);
		Label availableLabel = new Label(dialogArea, SWT.NONE);
		GridData availableLabelData = new GridData();
		availableLabelData.horizontalSpan = 3;
		availableLabel.setLayoutData(availableLabelData);
		availableLabel.setText("Available database objects:");
		Label selectedLabel = new Label(dialogArea, SWT.NONE);
		GridData selectedLabelData = new GridData();
		selectedLabelData.horizontalSpan = 3;
		selectedLabel.setLayoutData(selectedLabelData);
		selectedLabel.setText("Selected database objects:");
		availableViewer = new TreeViewer(dialogArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		availableViewer.setContentProvider(new DbObjectContentProvider());
		availableViewer.setLabelProvider(new SchemaLabelProvider());
		GridData availableData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		availableData.horizontalSpan = 2;
		availableData.widthHint = 200;
		availableData.heightHint = 120;
		availableViewer.getTree().setLayoutData(availableData);
		Composite buttonComp = new Composite(dialogArea, SWT.NONE);
		buttonComp.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));
		buttonComp.setLayout(new GridLayout());
		Button b;
		b = new Button(buttonComp, SWT.NONE);
		b.setToolTipText("Select");
		GridData b1Data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		b1Data.widthHint = 30;
		b.setLayoutData(b1Data);
		b.setImage(selectImage);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				addSelected();
			}
		});
		b = new Button(buttonComp, SWT.NONE);
		b.setToolTipText("Unselect");
		GridData b0Data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		b0Data.widthHint = 30;
		b.setLayoutData(b0Data);
		b.setImage(unselectImage);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeSelected();
			}
		});
		selectedViewer = new TreeViewer(dialogArea, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		selectedViewer.setContentProvider(new DbObjectContentProvider());
		selectedViewer.setLabelProvider(new SchemaLabelProvider());
		GridData selectedData = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_FILL);
		selectedData.horizontalSpan = 2;
		selectedData.widthHint = 200;
		selectedData.heightHint = 120;
		selectedViewer.getTree().setLayoutData(selectedData);
		Composite orderComp = new Composite(dialogArea, SWT.NONE);
		orderComp.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout orderCompData = new GridLayout();
		orderCompData.verticalSpacing = 6;
		orderCompData.marginWidth = 0;
		orderCompData.marginHeight = 0;
		orderCompData.horizontalSpacing = 0;
		orderComp.setLayout(orderCompData);
		b = new Button(orderComp, SWT.NONE);
		b.setToolTipText("Move field up");
		GridData b3Data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		b3Data.widthHint = 30;
		b.setLayoutData(b3Data);
		b.setImage(upImage);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveUp();
			}
		});
		b = new Button(orderComp, SWT.NONE);
		b.setToolTipText("Move field down");
		GridData b2Data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		b2Data.widthHint = 30;
		b.setLayoutData(b2Data);
		b.setImage(downImage);
		b.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				moveDown();
			}
		});
		// The page starts incomplete; populateSelected marks it complete once the item list is
		// non-empty.
		setPageComplete(false);
	}

	/**
	 * A null array matches nothing, so populateSelected(null, ...) leaves the selected tree with
	 * no selection.
	 */
	private boolean containsIndex(int[] ints, int value) {
		if (null == ints) return false;
		for (int i = 0; i < ints.length; i++) {
			if (ints[i] == value) return true;
		}
		return false;
	}

	/**
	 * Builds a new DbTreeNode for every DbObject in model order and selects the nodes whose
	 * positions appear in indexes. deselectFirst is not read.
	 */
	private void populateSelected(int[] indexes, boolean deselectFirst) {
		try {
			List availableObjects = new ArrayList();
			List selectedObjects = new ArrayList();
			List items = model.getItems();
			DatabaseConnection connection = model.getDatabase();
			for (int i = 0; i < items.size(); i++) {
				DbObject dbo = (DbObject) items.get(i);
				int type = DbTreeNode.kindFromFlag(dbo.getKind());
				DbTreeNode availNode = new DbTreeNode(dbo.getQualifiedName(), type, dbo);
				availNode.setConnection(connection);
				availableObjects.add(availNode);
				if (containsIndex(indexes, i)) {
					selectedObjects.add(availNode);
				}
			}
			// A new list on every call is what the content provider recognises by identity as the
			// new root.
			selectedViewer.setInput(availableObjects);
			if (!selectedObjects.isEmpty()) {
				ISelection selection = new StructuredSelection(selectedObjects);
				selectedViewer.setSelection(selection);
			}
			setPageComplete(!items.isEmpty());
		} catch (Exception e2) {
			ErrorReporter.showError(getShell(), e2.getLocalizedMessage());
		}
	}

	/**
	 * With schema support the top level is schema nodes, otherwise category nodes. A null
	 * connection leaves the tree empty. The selected tree is then rebuilt with no selection.
	 */
	private void populateAvailable() {
		try {
			DatabaseConnection connection = model.getDatabase();
			ArrayList available = new ArrayList();
			if (connection != null) {
				if (connection.getServerInfo().hasSchemaSupport()) {
					DbTreeNode root = new DbTreeNode("Root", 23, null);
					root.setConnection(connection);
					available.addAll(root.loadSchemaNodes());
				} else {
					DbTreeNode root = new DbTreeNode("Root", 2, null);
					root.setConnection(connection);
					available.addAll(root.loadCategoryNodes());
				}
			}
			availableViewer.setInput(available);
			populateSelected(null, false);
		} catch (Exception e) {
			ErrorReporter.showError(getShell(), e.getLocalizedMessage());
		}
	}

	/**
	 * Only nodes that carry a DbObject are taken, so schema or category nodes are ignored. The
	 * contains check skips objects already in the list, and new ones are appended in selection
	 * order.
	 */
	private void addSelected() {
		List items = model.getItems();
		TreeItem[] selections = availableViewer.getTree().getSelection();
		if (null != selections) {
			for (int i = 0; i < selections.length; i++) {
				if (null != selections[i].getData() && selections[i].getData() instanceof DbTreeNode) {
					DbTreeNode choice = (DbTreeNode) selections[i].getData();
					DbObject dbo = choice.getDbObject();
					if (null != dbo) {
						if (!items.contains(dbo)) {
							items.add(dbo);
						}
					}
				}
			}
		}
		populateSelected(null, false);
	}

	/**
	 * Each removed object is looked up again with indexOf, so earlier removals cannot shift it
	 * wrongly. The lowest removed index is clamped to the new last item and reselected. For
	 * example, removing B and D from [A,B,C,D] leaves [A,C] with C at index 1 selected. If all
	 * items go, or nothing is removed, the index is -1 and nothing is selected.
	 */
	private void removeSelected() {
		List items = model.getItems();
		int earliestSelection = -1;
		TreeItem[] selections = selectedViewer.getTree().getSelection();
		if (null != selections) {
			for (int i = 0; i < selections.length; i++) {
				if (null != selections[i].getData() && selections[i].getData() instanceof DbTreeNode) {
					DbTreeNode selectedNode = (DbTreeNode) selections[i].getData();
					DbObject dbo = selectedNode.getDbObject();
					if (null != dbo) {
						int index = items.indexOf(dbo);
						if (index >= 0) {
							if (earliestSelection < 0 || earliestSelection > index) {
								earliestSelection = index;
							}
							items.remove(index);
						}
					}
				}
			}
		}
		if (earliestSelection >= 0) {
			if (earliestSelection >= items.size()) {
				earliestSelection = items.size() - 1;
			}
		}
		populateSelected(new int[] { earliestSelection }, true);
	}

	/**
	 * Returns model positions sorted ascending, or null when the tree has no selection. A node
	 * whose object is not in the list contributes -1.
	 */
	private int[] getSelectedIndices() {
		TreeItem[] selections = selectedViewer.getTree().getSelection();
		if (null != selections && selections.length >= 1) {
			ArrayList result = new ArrayList();
			List items = model.getItems();
			for (int i = 0; i < selections.length; i++) {
				if (null != selections[i].getData() && selections[i].getData() instanceof DbTreeNode) {
					DbTreeNode selectedNode = (DbTreeNode) selections[i].getData();
					DbObject dbo = selectedNode.getDbObject();
					if (null != dbo) {
						result.add(new Integer(items.indexOf(dbo)));
					}
				}
			}
			Collections.sort(result);
			int[] ints = new int[result.size()];
			for (int i = 0; i < result.size(); i++) {
				ints[i] = ((Integer) result.get(i)).intValue();
			}
			return ints;
		} else {
			return null;
		}
	}

	/**
	 * Nothing moves if the first selected item is already at the top. Items are handled in
	 * ascending order, so each one drops into the slot above it: moving [A,B,C] with B and C
	 * selected gives [B,C,A], and the decremented indices carry the selection along.
	 */
	private void moveUp() {
		int[] ints = getSelectedIndices();
		if (ints != null && ints.length >= 1) {
			if (0 != ints[0]) {
				List items = model.getItems();
				for (int i = 0; i < ints.length; i++) {
					Object item = items.get(ints[i]);
					items.remove(ints[i]);
					ints[i]--;
					items.add(ints[i], item);
				}
				populateSelected(ints, false);
			}
		}
	}

	/**
	 * The mirror of moveUp. It stops if the last selected item is already at the end, and works
	 * from the highest index down, so no moved item is passed over again.
	 */
	private void moveDown() {
		int[] ints = getSelectedIndices();
		if (ints != null && ints.length >= 1) {
			List items = model.getItems();
			if (ints[ints.length - 1] == items.size() - 1) {
				return;
			}
			for (int i = ints.length - 1; i >= 0; i--) {
				Object item = items.get(ints[i]);
				items.remove(ints[i]);
				ints[i]++;
				items.add(ints[i], item);
			}
			populateSelected(ints, false);
		}
	}

	/**
	 * Leaving the page (pageChanged false) is always allowed. On entry the page is marked
	 * incomplete, the description is chosen from the model's capabilities, and both trees are
	 * reloaded.
	 */
	public boolean canAdvance(boolean pageChanged) {
		if (!pageChanged) {
			return true;
		}
		setPageComplete(false);
		if (model.isSystemDatabase()) {
			setDescription("Please choose tables, views and aliases to add to the ER diagram.");
		} else if (model.canBrowse()) {
			setDescription("Please choose tables, views and synonyms to add to the ER diagram.");
		} else {
			setDescription("Please choose tables and views to add to the ER diagrams.");
		}
		populateAvailable();
		return true;
	}

	public boolean canGoBack(boolean b) {
		return true;
	}

	/**
	 * Errors while disposing the images are ignored, so super.dispose still runs.
	 */
	public void dispose() {
		try {
			upImage.dispose();
			downImage.dispose();
			unselectImage.dispose();
			selectImage.dispose();
		} catch (Exception e) {
		}
		super.dispose();
	}
}

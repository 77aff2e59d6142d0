/*
 * Edits a NameFilter obtained from the DataTypeResolver. createDialogArea builds the widgets and
 * sets defaults, then calls loadFilter to copy the stored filter state into them. handleEvent and
 * setFilterEnabled keep exactly one of the expression or selection groups active, or neither when
 * the disable checkbox is ticked. The selection table is filled lazily from the resolver's
 * children the first time that group is enabled. On OK, validate checks the active mode's input
 * and applyFilter writes the widget state back into the same NameFilter object; invalid input
 * keeps the dialog open.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Edits the NameFilter held by a DataTypeResolver. The filter is in one of three states:
 * disabled (match all), an expression on names, or a set of checked item names to include or
 * exclude.
 */
public class FilterDialog extends Dialog implements Listener {

	/**
	 * Supplies both the filter being edited, through resolveType, and the item names listed in the
	 * selection table, through getChildren.
	 */
	private DataTypeResolver filterSource;

	private Button disableFilterButton;
	private Button expressionButton;
	private Button selectionButton;

	private Group expressionGroup;
	private Group selectionGroup;
	private Label nameLabel;
	private Combo operatorCombo;
	private Text expressionText;
	private Combo selectionModeCombo;
	/**
	 * Check-style table: each row's text is an item name, and its checked state is what
	 * applyFilter saves in selection mode.
	 */
	public Table itemsTable;
	private Button selectAllButton;
	private Button deselectAllButton;

	/**
	 * These strings serve both as combo labels and as lookup keys, because loadFilter,
	 * createDialogArea and isIncludeSelected find entries by comparing against these exact texts.
	 */
	private String startsWithOption;
	private String containsOption;
	private String endsWithOption;
	private String notStartsWithOption;
	private String notContainsOption;
	private String notEndsWithOption;
	private String includeOption;
	private String excludeOption;

	/**
	 * Becomes true only once loadItems has put at least one row in the table, so an empty child
	 * list leaves it false and the next enabling of the selection group tries loading again.
	 */
	public boolean itemsLoaded = false;

	/**
	 * The single quote that validate rejects in an expression, together with the double quote.
	 */
	private static String quoteChar = "'";

	/**
	 * Constructor for the dialog.
	 */
	public FilterDialog(Shell shell, DataTypeResolver filterSource) {
		super(shell);
		this.filterSource = filterSource;
	}

	@Override
	public void okPressed() {
		// A failed validation has already shown its message, so the dialog simply stays open;
		// setNullable is called on the resolver only after the filter has been applied.
		if (validateAndApply()) {
			filterSource.setNullable(true);
			super.okPressed();
		}
	}
	
	public Button getOkButton() {
		return super.getButton(OK);
	}

	/**
	 * Handle events sent by widgets in the dialog.
	 */
	public void handleEvent(Event event) {

		// SWT also sends a Selection event to the radio button being deselected, so clicking the
		// selection radio reaches the expressionButton branch, where setFilterEnabled reads the
		// now-false expression radio and switches to the selection group.
		Widget widget = event.widget;

		if (widget == disableFilterButton) {
			// A ticked checkbox means the filter is off, hence the negation.
			setFilterEnabled(!disableFilterButton.getSelection());
		} else if (widget == expressionButton) {
			setFilterEnabled(true);
		} else if (widget == selectAllButton) {
			setAllChecked(true);
		} else if (widget == deselectAllButton) {
			setAllChecked(false);
		}

	}

	private void setAllChecked(boolean check) {

		TableItem[] items = itemsTable.getItems();
		for (TableItem item : items) {
			item.setChecked(check);
		}

	}

	private void setExpressionEnabled(boolean enabled) {

		expressionGroup.setEnabled(enabled);
		nameLabel.setEnabled(enabled);
		operatorCombo.setEnabled(enabled);
		expressionText.setEnabled(enabled);
	}

	private void setSelectionEnabled(boolean enabled) {

		selectionGroup.setEnabled(enabled);
		selectionModeCombo.setEnabled(enabled);
		itemsTable.setEnabled(enabled);
		selectAllButton.setEnabled(enabled);
		deselectAllButton.setEnabled(enabled);

		// Rows are grayed while the group is disabled and ungrayed when it is enabled; their
		// checked states are kept either way.
		TableItem[] items = itemsTable.getItems();
		for (TableItem item : items) {
			item.setGrayed(!enabled);
		}

		// The resolver's children are read only when the selection mode is actually used, not when
		// the dialog opens.
		if (enabled && !itemsLoaded) {
			loadItems();
		}
	}

	private void setFilterEnabled(boolean enabled) {

		// The radio buttons are usable only while the filter is on, and the group of the
		// unselected radio is disabled before the other group is enabled.
		if (enabled) {
			expressionButton.setEnabled(true);
			selectionButton.setEnabled(true);
			if (expressionButton.getSelection()) {
				setSelectionEnabled(false);
				setExpressionEnabled(true);
			} else {
				setExpressionEnabled(false);
				setSelectionEnabled(true);
			}
		} else {
			setExpressionEnabled(false);
			setSelectionEnabled(false);
			expressionButton.setEnabled(false);
			selectionButton.setEnabled(false);
		}

	}

	public Point getInitialSize() {
		// Fixed size in pixels, regardless of font or content.
		return new Point(522, 408);

	}

	public Control createDialogArea(Composite parent) {

		Composite dialogComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 5;
		dialogComposite.setLayout(layout);
		dialogComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData buttonData;

		expressionButton = new Button(dialogComposite, SWT.RADIO);
		expressionButton.setText("&Expression");
		buttonData = new GridData();
		buttonData.verticalAlignment = GridData.BEGINNING;
		expressionButton.setLayoutData(buttonData);

		expressionGroup = new Group(dialogComposite, SWT.NONE);
		GridLayout expressionGroupLayout = new GridLayout();
		expressionGroupLayout.numColumns = 3;
		expressionGroupLayout.verticalSpacing = 5;
		expressionGroup.setLayout(expressionGroupLayout);
		GridData expressionGroupData = new GridData(GridData.FILL_HORIZONTAL);
		expressionGroupData.verticalAlignment = GridData.BEGINNING;
		expressionGroup.setLayoutData(expressionGroupData);

		nameLabel = new Label(expressionGroup, SWT.NONE);
		nameLabel.setText("N&ame");
		GridData nameLabelData = new GridData();
		nameLabel.setLayoutData(nameLabelData);

		operatorCombo = new Combo(expressionGroup, SWT.READ_ONLY);
		GridData oc = new GridData();
		oc.verticalAlignment = GridData.BEGINNING;
		operatorCombo.setLayoutData(oc);

		startsWithOption = "Starts with the characters";
		containsOption = "Contains the characters";
		endsWithOption = "Ends with the characters";
		notStartsWithOption = "Does not start with the characters";
		notContainsOption = "Does not contain the characters";
		notEndsWithOption = "Does not end with the characters";

		// Each entry's position is the stored expression type: applyFilter saves getSelectionIndex
		// and loadFilter selects by getExpressionType, so 0 is starts-with through 5 for
		// does-not-end-with, and reordering these adds would change what saved filters mean.
		operatorCombo.add(startsWithOption);
		operatorCombo.add(containsOption);
		operatorCombo.add(endsWithOption);
		operatorCombo.add(notStartsWithOption);
		operatorCombo.add(notContainsOption);
		operatorCombo.add(notEndsWithOption);

		expressionText = new Text(expressionGroup, SWT.BORDER);
		GridData etd = new GridData(GridData.FILL_HORIZONTAL);
		expressionText.setLayoutData(etd);

		// Selection controls

		selectionButton = new Button(dialogComposite, SWT.RADIO);
		selectionButton.setText("Se&lection");
		buttonData = new GridData();
		buttonData.verticalAlignment = GridData.BEGINNING;
		selectionButton.setLayoutData(buttonData);

		selectionGroup = new Group(dialogComposite, SWT.NONE);
		GridLayout selectionGroupLayout = new GridLayout();
		selectionGroupLayout.numColumns = 2;
		selectionGroupLayout.verticalSpacing = 5;
		selectionGroup.setLayout(selectionGroupLayout);
		GridData selectionGroupData = new GridData(GridData.FILL_BOTH);
		selectionGroup.setLayoutData(selectionGroupData);

		selectionModeCombo = new Combo(selectionGroup, SWT.READ_ONLY);
		GridData selectionModeComboData = new GridData();
		selectionModeComboData.verticalAlignment = GridData.BEGINNING;
		selectionModeComboData.horizontalSpan = 2;
		selectionModeCombo.setLayoutData(selectionModeComboData);

		includeOption = "Include selected items";
		excludeOption = "Exclude selected items";

		selectionModeCombo.add(includeOption);
		selectionModeCombo.add(excludeOption);

		// SWT.CHECK gives each row a checkbox, which validate and applyFilter read.
		itemsTable = new Table(selectionGroup, SWT.BORDER | SWT.CHECK);
		GridData itemsTableData = new GridData(GridData.FILL_BOTH);
		itemsTable.setLayoutData(itemsTableData);

		Composite selectionButtonsComposite = new Composite(selectionGroup, SWT.NONE);
		GridLayout selectionButtonsLayout = new GridLayout();
		selectionButtonsLayout.numColumns = 1;
		selectionButtonsLayout.verticalSpacing = 5;
		selectionButtonsComposite.setLayout(selectionButtonsLayout);
		GridData selectionButtonsData = new GridData(GridData.FILL_VERTICAL | GridData.VERTICAL_ALIGN_BEGINNING);
		selectionButtonsComposite.setLayoutData(selectionButtonsData);

		selectAllButton = new Button(selectionButtonsComposite, SWT.NONE);
		selectAllButton.setText("&Select All");
		GridData saData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		selectAllButton.setLayoutData(saData);

		deselectAllButton = new Button(selectionButtonsComposite, SWT.NONE);
		deselectAllButton.setText("&Deselect All");
		GridData deData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
		deselectAllButton.setLayoutData(deData);

		// Remaining top level components

		disableFilterButton = new Button(dialogComposite, SWT.CHECK);
		disableFilterButton.setText("D&isable filter");
		buttonData = new GridData();
		buttonData.verticalAlignment = GridData.BEGINNING;
		disableFilterButton.setLayoutData(buttonData);

		// Initialize dialog units
		initializeDialogUnits(dialogComposite);

		// Listeners
		disableFilterButton.addListener(SWT.Selection, this);
		expressionButton.addListener(SWT.Selection, this);
		selectionButton.addListener(SWT.Selection, this);
		expressionText.addListener(SWT.Modify, this);
		itemsTable.addListener(SWT.Selection, this);
		selectionModeCombo.addListener(SWT.Selection, this);

		selectAllButton.addListener(SWT.Selection, this);
		deselectAllButton.addListener(SWT.Selection, this);

		// Disable elements
		disableFilterButton.setSelection(false);
		// Defaults for a new filter are expression mode with starts-with, and include mode for
		// selections; loadFilter then overrides them with the stored filter, so it must run after
		// every widget exists.
		expressionButton.setSelection(true);

		operatorCombo.select(operatorCombo.indexOf(startsWithOption));
		selectionModeCombo.select(selectionModeCombo.indexOf(includeOption));

		// The table starts empty and disabled; it is filled only when the selection group is
		// enabled or loadFilter finds a selection filter.
		setSelectionEnabled(false);

		loadFilter();

		return dialogComposite;
	}

	public void loadFilter() {

		// Clearing the rows and the flag first means stored selections are always matched against
		// a freshly loaded list.
		itemsLoaded = false;
		itemsTable.removeAll();

		NameFilter filter = filterSource.resolveType();
		// A missing filter is treated the same as match-all, so the dialog opens with the filter
		// disabled.
		if (filter == null || filter.isMatchAll()) {
			disableFilterButton.setSelection(true);
			setFilterEnabled(false);
		} else {
			disableFilterButton.setSelection(false);
			if (filter.isExpression()) {
				expressionButton.setSelection(true);
				selectionButton.setSelection(false);
				// Works only because the operator combo's entry order matches the stored
				// expression type codes.
				operatorCombo.select(filter.getExpressionType());
				expressionText.setText(filter.getPattern());
				setFilterEnabled(true);
			} else {
				selectionButton.setSelection(true);
				expressionButton.setSelection(false);
				// Include is already the combo's selection from createDialogArea, so only the
				// exclude case needs selecting here.
				if (!filter.isIncludeItems()) {
					selectionModeCombo.select(selectionModeCombo.indexOf(excludeOption));
				}
				// Items must be in the table before checkItems runs, because it matches stored
				// names against row text.
				loadItems();
				checkItems(toStringArray(filter.getItems()));
				setFilterEnabled(true);
			}
		}
	}

	private String[] toStringArray(List items) {

		// A null or empty list yields an empty array; otherwise every element is cast to String.
		String[] itemArray = new String[0];
		if (items != null && items.size() > 0) {
			itemArray = new String[items.size()];
			for (int i = 0; i < items.size(); i++) {
				itemArray[i] = (String) items.get(i);
			}
		}

		return itemArray;
	}

	private void checkItems(String[] items) {

		TableItem[] tableItems = itemsTable.getItems();
		// Keyed by row text, so when rows share a text only the last such row is kept and checked;
		// stored names with no matching row are skipped.
		Hashtable tableItemMap = new Hashtable();
		for (int i = 0, n = tableItems.length; i < n; i++) {
			tableItemMap.put(tableItems[i].getText(), tableItems[i]);
		}

		for (String item : items) {
			Object object = tableItemMap.get(item);
			if (object != null) {
				((TableItem) object).setChecked(true);
			}
		}

	}

	/**
	 * Validates the filter selection/specification.
	 * 
	 * @return whether validation for the filter passed
	 */
	public boolean validate() {

		boolean isValid = true;
		// A disabled filter always passes; otherwise only the active mode's input is checked, and
		// only the first failing rule is reported.
		if (!disableFilterButton.getSelection()) {
			if (!expressionButton.getSelection()) {
				TableItem[] tableItems = itemsTable.getItems();
				boolean itemChecked = false;
				for (TableItem tableItem : tableItems) {
					if (tableItem.getChecked()) {
						itemChecked = true;
						break;
					}
				}
				if (!itemChecked) {
					ErrorReporter.showMessage("Please select at least one item.");
					isValid = false;
				}
			} else {
				// Blank or whitespace-only text fails; quotes are then searched for in the
				// untrimmed text.
				if (expressionText.getText().trim().length() == 0) {
					ErrorReporter.showMessage("Please specify filtering criteria.");
					isValid = false;
				} else if (expressionText.getText().indexOf(quoteChar) > -1
						|| expressionText.getText().indexOf('\"') > -1) {
					ErrorReporter.showMessage("The expression value must not contain quotes.");
					isValid = false;
				}
			}
		}

		return isValid;
	}

	public void applyFilter() {

		// The resolver's NameFilter is changed in place rather than replaced, so an earlier
		// pattern or item list stays in it when the other mode or match-all is saved.
		NameFilter filter = filterSource.resolveType();
		if (isFilterEnabled()) {

			if (!expressionButton.getSelection()) {

				// Selections

				filter.setMatchAll(false);

				TableItem[] tableItems = itemsTable.getItems();
				// Checked rows are collected in table order and their texts become the saved
				// names; rows a, b, c with a and c checked save [a, c].
				Vector checkedItemVector = new Vector();

				for (int i = 0, n = tableItems.length; i < n; i++) {
					if (tableItems[i].getChecked()) {
						checkedItemVector.add(tableItems[i]);
					}
				}
				TableItem[] checkedItems = new TableItem[checkedItemVector.size()];
				checkedItemVector.copyInto(checkedItems);

				List itemList = new ArrayList();
				int selectedItemsLength = checkedItems.length;
				if (selectedItemsLength > 0) {
					for (int i = 0; i < selectedItemsLength; i++) {
						itemList.add(checkedItems[i].getText());
					}
				}

				filter.setExpression(false);
				filter.setIncludeItems(isIncludeSelected());
				filter.setItems(itemList);

			} else {

				// Expressions

				filter.setMatchAll(false);
				filter.setExpression(true);
				filter.setExpressionType(operatorCombo.getSelectionIndex());
				// The pattern is saved trimmed, so "  abc " is stored as "abc".
				filter.setPattern(expressionText.getText().trim());

			}
		} else {
			filter.setMatchAll(true);
		}
	}

	public boolean isFilterEnabled() {

		return !disableFilterButton.getSelection();
	}

	public boolean isIncludeSelected() {

		// Compares the chosen entry's text with includeOption; the only other entry,
		// excludeOption, gives false.
		String currentMode = selectionModeCombo.getItem(selectionModeCombo.getSelectionIndex());
		return (currentMode.equals(includeOption));
	}

	public void loadItems() {

		// Replaces all rows with the resolver's children in list order, dropping any checks, so
		// checkItems must follow when stored selections should show.
		List itemNames = filterSource.getChildren();
		itemsTable.removeAll();
		// A null or empty child list leaves the table empty and itemsLoaded unchanged.
		if (itemNames != null && !itemNames.isEmpty()) {
			Iterator iterator = itemNames.iterator();
			while (iterator.hasNext()) {
				new TableItem(itemsTable, 0).setText((String) iterator.next());
			}
			itemsLoaded = true;
		}
	}

	/* (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell) */

	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Filter Settings");
	}

	public boolean validateAndApply() {

		// The filter is changed only when every check passes.
		boolean valid = validate();

		if (valid)
			applyFilter();
		return valid;
	}
}

/*
 * Wizard page where the user builds the list of master-to-detail column pairs for a ForeignKey.
 * Entering the page going forward fills the two combos with column names of the source and target
 * tables and fills the table with the model's existing pairs. Add and Remove edit the table, while
 * two lowercased name sets reject reusing a column on either side. Leaving the page copies the
 * table rows back into the model; on Finish it also requires at least one pair and rejects a
 * relationship matching one in the other list in either direction. Deferred models show their
 * pairs but keep the editing controls disabled.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SelectColumnsPage extends WizardPage implements WizardStep {

	public TableRelationshipWizard project;
	
	private ConnectionRegistry databaseManager;
	
	private ForeignKey model;
	
	/**
	 * Relationships checked against on Finish; may be null, in which case no check is made.
	 */
	private List otherRelationships;

	public Combo masterCombo;
	
	public Combo detailCombo;
	
	public Table columnTable;
	
	public Button addButton;
	
	public Button removeButton;
	
	/**
	 * Lowercased names of master columns already in the table, kept in step with its rows so the
	 * duplicate check ignores case; for example "ID" is rejected once "id" is paired.
	 */
	private HashSet masterColumnNames;
	
	private HashSet detailColumnNames;
	
	/**
	 * Create the wizard page
	 */
	public SelectColumnsPage(TableRelationshipWizard project, ConnectionRegistry dm, ForeignKey aModel, List otherRels) {
		super("SelectColumns");
		setTitle("Select columns");
		setDescription("Please choose the relationship columns.");

		this.project = project;
		this.databaseManager = dm;
		this.model = aModel;
		this.otherRelationships = otherRels;
		
		masterColumnNames = new HashSet();
		detailColumnNames = new HashSet();
	}

	/**
	 * Create contents of the wizard page
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		// Three columns: master combo, detail combo, and the button panel beside the table, which
		// spans the first two.
		gridLayout.numColumns = 3;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		gridLayout.horizontalSpacing = 6;
		container.setLayout(gridLayout);
		setControl(container);

		// label
		Label masterColumnLabel = new Label(container, SWT.NONE);
		final GridData masterColumnData = new GridData();
		masterColumnData.horizontalSpan = 1;
		masterColumnLabel.setLayoutData(masterColumnData);
		masterColumnLabel.setText("Master table column:");
		
		// label
		Label detailColumnLabel = new Label(container, SWT.NONE);
		final GridData detailColumnData = new GridData();
		detailColumnData.horizontalSpan = 2;
		detailColumnLabel.setLayoutData(detailColumnData);
		detailColumnLabel.setText("Detail table column:");
		
		// combo
		masterCombo = new Combo(container, SWT.READ_ONLY);
		final GridData masterComboData = new GridData(GridData.FILL_HORIZONTAL);
		masterComboData.horizontalSpan = 1;
		masterCombo.setLayoutData(masterComboData);

		// combo
		detailCombo = new Combo(container, SWT.READ_ONLY);
		final GridData detailComboData = new GridData(GridData.FILL_HORIZONTAL);
		detailComboData.horizontalSpan = 1;
		detailCombo.setLayoutData(detailComboData);
		
		// label
		Label operatorLabel = new Label(container, SWT.NONE);
		final GridData operatorData = new GridData();
		operatorData.horizontalSpan = 1;
		operatorLabel.setLayoutData(operatorData);
		// The empty label fills the third cell of the combo row so the table starts on a new row.
		operatorLabel.setText("");
		
		// table
		columnTable = new Table(container, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		final GridData tableData = new GridData(GridData.FILL_BOTH);
		tableData.verticalAlignment = SWT.TOP;
		tableData.horizontalSpan = 2;
		tableData.widthHint = 180;
		tableData.heightHint = 160;
		columnTable.setLayoutData(tableData);
		columnTable.setHeaderVisible(false);
		columnTable.setLinesVisible(true);
		// Enables Remove only while a row is selected; skipped for deferred models so the disabled
		// state set below stays.
		columnTable.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (getModel(SelectColumnsPage.this).isDeferred())
					return;
				boolean ok = (columnTable.getSelectionIndex() > -1); 
				removeButton.setEnabled(ok);
			}
		});
		
		TableColumn masterCol = new TableColumn(columnTable, SWT.NONE);
		masterCol.setWidth(185);
		masterCol.setText("Master table columns");
		
		TableColumn detailCol = new TableColumn(columnTable, SWT.NONE);
		detailCol.setWidth(175);
		detailCol.setText("Detail table columns");
		
		// button panel
		Composite buttonPanel = new Composite(container, SWT.NONE);
		final GridData buttonPanelData = new GridData(GridData.FILL_VERTICAL);
		buttonPanelData.horizontalSpan = 1;
		buttonPanelData.verticalAlignment = SWT.TOP;
		buttonPanel.setLayoutData(buttonPanelData);

		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.verticalSpacing = 6;
		gridLayout1.marginWidth = 0;
		gridLayout1.marginHeight = 0;
		gridLayout1.horizontalSpacing = 0;
		buttonPanel.setLayout(gridLayout1);

		// add button
		addButton = new Button(buttonPanel, SWT.NONE);
		final GridData addButtonData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		addButtonData.widthHint = 60;
		addButton.setLayoutData(addButtonData);
		addButton.setText("Add");
		addButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleAdd(SelectColumnsPage.this);
			}
		});

		// remove button
		removeButton = new Button(buttonPanel, SWT.NONE);
		final GridData removeButtonData = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		removeButtonData.widthHint = 60;
		removeButton.setLayoutData(removeButtonData);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				handleRemove(SelectColumnsPage.this);
			}
		});
		
		// deferred relationships cannot be edited
		if (model.isDeferred()) {
			masterCombo.setEnabled(false);
			detailCombo.setEnabled(false);
			addButton.setEnabled(false);
			removeButton.setEnabled(false);
		}
		
		// The page starts incomplete; onPageEntered marks it complete when it is reached going
		// forward.
		setPageComplete(false);
	}
	
	/**
	 * Looks up the connection by providerId and the table by the two ids, then lists its column
	 * names and selects the first; a missing connection or table leaves the combo empty, and any
	 * exception is shown in an error dialog.
	 */
	private void populateCombo(int providerId, String schoemId, String ownerId, Combo combo) {
		try {
			combo.removeAll();
			
			ConnectionInfo cinfo = databaseManager.findConnectionById(providerId);
			if (cinfo == null)
				return;
			TableInfo tinfo = cinfo.findTable(schoemId, ownerId);
			if (tinfo == null)
				return;
			
			List cols = tinfo.getColumns();
			for (Iterator iter = cols.iterator(); iter.hasNext();) {
				ColumnInfo3 ci = (ColumnInfo3) iter.next();
				combo.add(ci.getName());
			}

			if (cols.size() > 0)
				combo.select(0);
			
		} catch (Exception ex) {
			ErrorDialogs.showError(getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Rebuilds the rows and both name sets from the model's pairs, so the sets always match what
	 * the table shows; a null pair list leaves everything empty.
	 */
	private void refreshColumnTable() {
		columnTable.removeAll();
		masterColumnNames.clear();
		detailColumnNames.clear();
		
		List pairs = model.getColumns();
		if (pairs == null)
			return;

		for (Iterator iter = pairs.iterator(); iter.hasNext();) {
			ColumnPair pair = (ColumnPair) iter.next();

			TableItem item = new TableItem(columnTable, SWT.NONE);
			item.setText(0, pair.getSourceColumn());
			item.setText(1, pair.getTargetColumn());
			
			masterColumnNames.add(pair.getSourceColumn().toLowerCase());
			detailColumnNames.add(pair.getTargetColumn().toLowerCase());
		}
	}

	private void refreshControls() {
		if (!model.isDeferred()) {
			// The update rule and delete rule values are passed as the connection ids for the
			// master and detail combos.
			populateCombo(
					model.getUpdateRule(), 
					model.getSourceSchema(), model.getSourceTable(), masterCombo);
			populateCombo(
					model.getDeleteRule(), 
					model.getTargetSchema(), model.getTargetTable(), detailCombo);
		}
		
		// Runs even for deferred models so their pairs are still displayed.
		refreshColumnTable();
	}

	/**
	 * Returning false keeps the wizard on this page, with an error dialog saying why.
	 */
	public boolean onPageLeaving(boolean forFinish) {
		// at least one column pair must be specified
		int size = columnTable.getItemCount();
		if (forFinish && size < 1) {
			ErrorDialogs.showError(getShell(), "Please select linked master and detail table columns, and add them to the related column list.");
			return false;
		}
		
		// copy into model
		ArrayList cols = new ArrayList(size);
		// Each row becomes a ColumnPair whose last argument is the row position, so pairs keep the
		// table order 0, 1, 2 and so on.
		for (int i = 0; i < size; i++) {
			TableItem item = columnTable.getItem(i);
			cols.add(new ColumnPair("", "", model.getSourceTable(), item.getText(0), model.getTargetTable(), item.getText(1), "", "", i));
		}
		// The copy happens on every leave, going back included, so the model always holds the
		// latest edits.
		model.setColumns(cols);
		
		if (forFinish) {
			// make sure relationship doesn't exist 
			if (otherRelationships != null) {
				for (Iterator iter = otherRelationships.iterator(); iter.hasNext();) {
					ForeignKey fk = (ForeignKey) iter.next();
					// A match in either direction counts, so a new master A to detail B
					// relationship also conflicts with an existing B to A one.
					if (fk.matches(model, true, model.hasSourceSchema()) || fk.matchesReversed(model, true, model.hasSourceSchema())) {
						ErrorDialogs.showError(getShell(), "The relationship between the master and detail tables already exists. Please define another one.");
						return false;
					}
				}
			}
			
			// Cascade delete is set on for each relationship finished here.
			model.setCascadeDelete(true);
		} else {
			// Going back marks the page incomplete until it is entered forward again.
			setPageComplete(false);
		}
		
		return true;
	}
	
	public boolean onPageEntered(boolean isNext) {
		// Entering from a later page keeps the current table and combos instead of reloading them
		// from the model.
		if (isNext) {
			setPageComplete(true);

			// load the column choices and the current column pairs
			refreshControls();
		}
		return true;
	}
	
	/**
	 * Does nothing unless both combos have a selection; otherwise rejects a column already used on
	 * its side, then appends a row and records both names in lowercase.
	 */
	private void addColumnPair() {
		// a master column must be selected
		int index = masterCombo.getSelectionIndex();
		if (index < 0)
			return;
		String masterName = masterCombo.getItem(index);

		// a detail column must be selected
		index = detailCombo.getSelectionIndex();
		if (index < 0)
			return;
		String detailName = detailCombo.getItem(index);

		// must not be dup
		if (masterColumnNames.contains(masterName.toLowerCase())) {
			ErrorDialogs.showError(getShell(), "The master table column is already linked to another detail table column. Please choose a different master table column.");
			return;
		}

		if (detailColumnNames.contains(detailName.toLowerCase())) {
			ErrorDialogs.showError(getShell(), "The detail table column is already linked to another master table column. Please choose a different detail table column.");
			return;
		}
		
		TableItem item = new TableItem(columnTable, SWT.NONE);
		item.setText(0, masterName);
		item.setText(1, detailName);
		
		masterColumnNames.add(masterName.toLowerCase());
		detailColumnNames.add(detailName.toLowerCase());
	}

	/**
	 * After removing, keeps a selection near the removed row: with three rows and row 2 removed,
	 * row 1 is selected; removing the last remaining row disables Remove instead.
	 */
	private void removeColumnPair() {
		int index = columnTable.getSelectionIndex();
		if (index < 0)
			return;
		
		TableItem item = columnTable.getItem(index);
		String masterName = item.getText(0);
		String detailName = item.getText(1);
		// Names leave the sets along with the row so those columns can be paired again.
		masterColumnNames.remove(masterName.toLowerCase());
		detailColumnNames.remove(detailName.toLowerCase());
		
		columnTable.remove(index);

		if (columnTable.getItemCount() > index)
			columnTable.select(index);
		else if (columnTable.getItemCount() > 0)
			columnTable.select(columnTable.getItemCount() - 1);
		else
			removeButton.setEnabled(false);
	}

	/**
	 * These static helpers give the anonymous listeners access to the page's private model and
	 * methods.
	 */
	public static ForeignKey getModel(SelectColumnsPage page) {
		return page.model;
	}

	public static void handleAdd(SelectColumnsPage page) {
		page.addColumnPair();
	}

	public static void handleRemove(SelectColumnsPage page) {
		page.removeColumnPair();
	}
}

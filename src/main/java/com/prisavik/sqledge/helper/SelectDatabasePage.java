/*
 * A wizard page for choosing one of the registered database connections, recording the choice in
 * the shared selection state. canAdvance fills the combo when isFirst is true, preselecting the
 * connection whose id equals the stored index, or else the first one; choosing an item stores its
 * id at once. canGoBack, when finishing, needs a selection that still maps to a connection by
 * name, and then stores both its id and the connection.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectDatabasePage extends WizardPage implements
		ValidatingWizardPage2 {
	private ConnectionRegistry databaseModel;
	/**
	 * Read for the previously chosen connection id and written with the new id and, on finish, the
	 * connection itself.
	 */
	private TreeNodeLoader selectionState;
	public Combo databaseCombo;

	public SelectDatabasePage(ConnectionRegistry databaseModel,
			TreeNodeLoader selectionState) {
		super("SelectDatabase");
		setTitle("Select database");
		setDescription("Please choose a database.");
		this.databaseModel = databaseModel;
		this.selectionState = selectionState;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);

		Label label = new Label(composite, SWT.NONE);
		label.setText("Database:");

		databaseCombo = new Combo(composite, SWT.READ_ONLY);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		databaseCombo.setLayoutData(data);
		databaseCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = databaseCombo.getSelectionIndex();
				// -1 means nothing is selected; otherwise the item text, a connection name, is
				// mapped back to a connection.
				if (index > -1) {
					String name = databaseCombo.getItem(index);
                    DatabaseConnection dbConnection = 
                        getModel(SelectDatabasePage.this).getConnectionByName(name);
                    if (dbConnection != null)
                    	getSelectionState(SelectDatabasePage.this).setIndex(dbConnection.getConnectionId());
				}
			}
		});
		
		setPageComplete(true);
	}

	private void populateDatabaseList() {
		// Cleared first so repeated filling doesn't duplicate items.
		databaseCombo.removeAll();
		List connections = databaseModel.getConnections();
		if (connections != null) {
			int selectedIndex = -1;
			int defaultId = selectionState.getIndex();
			// True only on the first loop pass, so firstId ends up with the first connection's id.
			// Example: ids [7, 3, 9] with stored id 3 select index 1; with stored id 5, index 0 is
			// selected and the stored id becomes 7.
			boolean defaultSelected = true;
			int firstId = 0;
			for (int i=0; i<connections.size(); i++) {
				DatabaseConnection connection = (DatabaseConnection)connections.get(i);
				databaseCombo.add(connection.getConnectionName());
				if (defaultId == connection.getConnectionId())
                	selectedIndex = i;
				if (defaultSelected)
                	firstId = connection.getConnectionId();
                defaultSelected = false;
			}
			// Without a matching connection, fall back to the first one
			if (selectedIndex > -1)
				databaseCombo.select(selectedIndex);
            else if (connections.size() > 0) {
                databaseCombo.select(0);
                // The fallback id is written back so the stored id matches the shown selection.
                selectionState.setIndex(firstId);
            }
		}
	}

	public boolean canGoBack(boolean isFinishing) {
		if (isFinishing) {
			int index = databaseCombo.getSelectionIndex();
			if (index < 0) {
				ErrorReporter.showError(getShell(),
						"Please select database.");
				databaseCombo.setFocus();
				return false;
			}
			// The name is looked up again at finish; a name with no matching connection blocks
			// finishing.
			String databaseName = databaseCombo.getItem(index);
            DatabaseConnection dbConnection = 
                databaseModel.getConnectionByName(databaseName);
			if (dbConnection == null) {
				ErrorReporter.showError(
						getShell(),
						new StringBuffer("Unable to find the database: ").append(
								databaseName).append(".").toString());
				databaseCombo.setFocus();
				return false;
			} else {
				// Id and connection are stored only when the lookup succeeds.
				selectionState.setIndex(dbConnection.getConnectionId());
				selectionState.setDatabase(dbConnection);
			}
		}
		return true;
	}

	public boolean canAdvance(boolean isFirst) {
		if (isFirst)
			populateDatabaseList();
		return true;
	}

	/**
	 * Static accessors let the anonymous selection listener reach the page's fields.
	 */
	public static ConnectionRegistry getModel(SelectDatabasePage wizardPage) {
		return wizardPage.databaseModel;
	}

	public static TreeNodeLoader getSelectionState(SelectDatabasePage wizardPage) {
		return wizardPage.selectionState;
	}
}

/*
 * Manages the JDBC provider definitions held in a JdbcProviderRegistry: the list shows each
 * provider's name, and the Add, Modify and Delete buttons open a JdbcProviderDialog or remove an
 * entry. Modify and Delete act on the provider at the list's selection index and are refused while
 * the ConnectionRegistry has connections using that provider's driver type. The registry is saved
 * and flushed whenever the dialog closes, whether through Close, Escape or the window's close
 * button.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class JdbcProvidersDialog extends Dialog {

	private IWorkbenchWindow workbenchWindow;
	private JdbcProviderRegistry providerRegistry;

	/**
	 * Custom button ids routed by buttonPressed; any other id, such as OK_ID on the Close button,
	 * goes to the base Dialog.
	 */
	private static final int addButtonId = 1025;
	private static final int modifyButtonId = 1026;
	private static final int deleteButtonId = 1027;

	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	
	/**
	 * SWT list widget rather than java.util.List, which is why refreshProviders spells out the
	 * collection type. It allows multiple selection, but each action uses only getSelectionIndex.
	 */
	public List providerList;

	public JdbcProvidersDialog(IWorkbenchWindow workbenchWindow, JdbcProviderRegistry providerRegistry) {
		super(workbenchWindow.getShell());
		this.workbenchWindow = workbenchWindow;
		this.providerRegistry = providerRegistry;
	}

	public Control createDialogArea(Composite dialogArea) {
		// Keeps the base dialog area and replaces its layout with a grid spaced by 6 pixels.
		Composite parent = (Composite) super.createDialogArea(dialogArea);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		parent.setLayout(layout);

		Group providerGroup = new Group(parent, SWT.NONE);
		GridLayout dialogLayout = new GridLayout();
		dialogLayout.marginWidth = 6;
		dialogLayout.marginHeight = 6;
		dialogLayout.numColumns = 1;
		dialogLayout.horizontalSpacing = 4;
		providerGroup.setLayout(dialogLayout);
		providerGroup.setText("JDBC Providers");
		providerGroup.setLayoutData(new GridData(GridData.FILL_BOTH));

		providerList = new List(providerGroup, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		GridData listData = new GridData(GridData.FILL_BOTH);
		providerList.setLayoutData(listData);
		providerList.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleSelectionChanged(JdbcProvidersDialog.this);
			}
		});

		// JFace creates the button bar after the dialog area, so the buttons do not exist yet;
		// init=true makes refreshProviders stop before touching them.
		refreshProviders(true);
		
		return parent;
	}

	public void createButtonsForButtonBar(Composite parent) {
		addButton = createButton(parent, addButtonId, "&Add", false);
		addButton.setEnabled(true);
		modifyButton = createButton(parent, modifyButtonId, "&Modify", false);
		// Modify and Delete start disabled and are enabled through the list's selection listener.
		modifyButton.setEnabled(false);
		deleteButton = createButton(parent, deleteButtonId, "&Delete", false);
		deleteButton.setEnabled(false);
		// The only closing button carries OK_ID with a Close label, so leaving through it runs
		// okPressed and saves.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Define JDBC Providers");
	}

	public Point getInitialSize() {
		Point size = super.getInitialSize();
		// Enforces a minimum of 360 by 280 pixels; larger computed sizes are kept.
		if (size.x < 360) {
			size.x = 360;
		}
		if (size.y < 280) {
			size.y = 280;
		}
		return size;
	}

	public void buttonPressed(int buttonId) {

		if (addButtonId == buttonId) {
			addProvider();
		} else if (modifyButtonId == buttonId) {
			modifyProvider();
		} else if (deleteButtonId == buttonId) {
			deleteProvider();
		} else {
			super.buttonPressed(buttonId);
		}

	}

	public void okPressed() {
		saveRegistry();
		super.okPressed();
	}

	protected void handleShellCloseEvent() {
		// Closing with Escape or the window close button also saves the registry.
		saveRegistry();
		super.handleShellCloseEvent();
	}

	/**
	 * A failed save is shown and the dialog still closes; the changes stay in the registry.
	 */
	private void saveRegistry() {
		try {
			providerRegistry.save();
		} catch (RuntimeException e) {
			ErrorReporter.showError(workbenchWindow.getShell(), e.getLocalizedMessage());
		}
		// flushChanges runs whether or not save threw.
		providerRegistry.flushChanges();
	}

	private void addProvider() {

		try {

			JdbcDriverDefinition newProvider = providerRegistry.createProvider();
			JdbcProviderDialog providerDialog = new JdbcProviderDialog(workbenchWindow, newProvider, providerRegistry.getProviderNames(),
					true);
			// Only a confirmed dialog adds the new definition to the registry; a cancelled one is
			// dropped. The dialog receives the names already in the registry and true to mark a
			// new provider.
			if (providerDialog.open() != Dialog.CANCEL) {
				providerRegistry.addProvider(newProvider);
				// Rebuilding the list clears its selection, so refreshProviders then disables
				// Modify and Delete.
				refreshProviders(false);
			}

		} catch (Exception e) {
			ErrorReporter.showError(workbenchWindow.getShell(), e.getLocalizedMessage());
		}
	}

	private void modifyProvider() {

		try {

			if (providerList.getSelectionIndex() < 0) {
				return;
			}

			String currentName = providerList.getItem(providerList.getSelectionIndex());
			JdbcDriverDefinition currentProvider = providerRegistry.findProviderByName(currentName);
			// Editing is blocked only by active connections, while deletion below is blocked by
			// any connection of the same driver type.
			if (ConnectionRegistry.getLoadedInstance().hasActiveConnectionOfType(currentProvider.getDriverType())) {
				ErrorReporter.showError(
						workbenchWindow.getShell(),
						"The JDBC provider '" + currentName
								+ "' is currently used to define active connections. Please close all connections using the JDBC provider before modify it.");
				return;
			}

			// The name list passed here leaves out the provider's own name, and false marks an
			// edit rather than the new provider of addProvider.
			JdbcProviderDialog providerDialog = new JdbcProviderDialog(workbenchWindow, currentProvider, providerRegistry
					.getProviderNamesExcept(currentName), false);
			// No registry call follows a confirmed edit; only the list is rebuilt to show the
			// provider's current name.
			if (providerDialog.open() != Dialog.CANCEL) {
				refreshProviders(false);
			}

		} catch (Exception e) {
			ErrorReporter.showError(workbenchWindow.getShell(), e.getLocalizedMessage());
		}

	}

	private void deleteProvider() {

		try {

			int currentIndex = providerList.getSelectionIndex();
			if (currentIndex < 0) {
				return;
			}

			String currentName = providerList.getItem(currentIndex);
			JdbcDriverDefinition currentProvider = providerRegistry.findProviderByName(currentName);
			// Any connection found for this driver type blocks deletion, and its name is shown in
			// the error.
			DatabaseConnection conn = ConnectionRegistry.getLoadedInstance().getConnectionByType(currentProvider.getDriverType());
			if (conn != null) {
				ErrorReporter.showError(workbenchWindow.getShell(), "Cannot delete JDBC provider '" + currentName
						+ "'. It is used to define database connection '" + conn.getConnectionName() + "'.");
				return;
			}

			// Remove provider

			providerRegistry.removeProvider(currentName);
			// The row is removed directly instead of rebuilding the list, so a neighbouring row
			// can be selected afterwards.
			providerList.remove(currentIndex);

			// Adjust list selection

			if (providerList.getItemCount() > 0) {
				// Selects the row that moved into the deleted position, or the new last row:
				// deleting index 2 of 3 rows leaves 2 and selects index 1, while deleting index 0
				// selects the new index 0. The buttons stay enabled from the earlier selection.
				if (currentIndex < providerList.getItemCount()) {
					providerList.select(currentIndex);
				} else {
					providerList.select(providerList.getItemCount() - 1);
				}
			} else {
				// With no rows left there is nothing to modify or delete.
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}

		} catch (Exception e) {
			ErrorReporter.showError(workbenchWindow.getShell(), e.getLocalizedMessage());
		}

	}

	private void refreshProviders(boolean init) {

		// Rows are listed in the registry's provider order.
		java.util.List providers = providerRegistry.getProviders();

		providerList.removeAll();

		for (int i = 0; i < providers.size(); i++) {
			JdbcDriverDefinition provider = (JdbcDriverDefinition) providers.get(i);
			providerList.add(provider.getProviderName());
		}

		// Handle partial refresh

		if (init) {
			return;
		}

		// Disable item buttons when nothing is selected

		if (providerList.getItemCount() < 1 || providerList.getSelectionIndex() < 0) {
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	private void enableItemButtons() {
		// Only enables the buttons; disabling happens in refreshProviders and deleteProvider.
		if (providerList.getSelectionIndex() > -1) {
			modifyButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * Static entry point called by the list's selection listener.
	 */
	public static void handleSelectionChanged(JdbcProvidersDialog dialog) {
		dialog.enableItemButtons();
	}

}

/*
 * Dialog for listing and editing JDBC providers managed by a JdbcProviders object, with each
 * provider shown by its driver name in a multi-select list. The Add, Modify and Delete buttons go
 * through buttonPressed to methods that open a JdbcProviderDialog or remove the selected entry.
 * Each method refuses to touch a provider whose kind is in use by a registered connection. Modify
 * and Delete start disabled and are enabled by a list selection. Close saves and persists the
 * provider manager before the dialog shuts.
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

public class JdbcProvidersDialog extends Dialog
{
	private IWorkbenchWindow window;
	private JdbcProviders providerManager;
	
	private static final int ADD_BUTTON_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int MODIFY_BUTTON_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int DELETE_BUTTON_ID = IDialogConstants.CLIENT_ID + 3;
	
	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	
	/**
	 * List items are driver names, and modify and delete look providers up again by that text
	 * through findProviderByName.
	 */
	public List providerList;
	
	public JdbcProvidersDialog(IWorkbenchWindow _window, JdbcProviders _providerManager)
	{
		super(_window.getShell());
		
		this.setShellStyle(this.getShellStyle() | 16);
		
		this.window = _window;
		this.providerManager = _providerManager;
	}
	
	/**
	 * JFace builds the dialog area before the button bar, so the first refresh passes true to skip
	 * touching the buttons, which are still null at that point.
	 */
	public Control createDialogArea(Composite parent)
	{
		Composite dialogArea = (Composite)super.createDialogArea(parent);
		
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		dialogArea.setLayout(layout);
		
		////////////////////
		// JDBC providers //
		Group grpJdbcProviders = new Group(dialogArea, SWT.NONE);
		
		GridLayout providersLayout = new GridLayout();
		providersLayout.marginWidth = 6;
		providersLayout.marginHeight = 6;
		providersLayout.numColumns = 1;
		providersLayout.horizontalSpacing = 4;
		grpJdbcProviders.setLayout(providersLayout);
		grpJdbcProviders.setText("JDBC Providers");
		GridData providersGd = new GridData(GridData.FILL_BOTH);
		grpJdbcProviders.setLayoutData(providersGd);
		
		// providers list
		providerList = new List(grpJdbcProviders, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData listGd = new GridData(GridData.FILL_BOTH);
		providerList.setLayoutData(listGd);
		providerList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				onProviderSelected(JdbcProvidersDialog.this);
			}
		});
		
		this.refreshList(true);
		
		return dialogArea;
	}
	
	/**
	 * Static bridge used by the anonymous list listener to reach the private updateButtonState.
	 */
	public static void onProviderSelected(JdbcProvidersDialog jdbcProvidersDialog)
	{
		jdbcProvidersDialog.updateButtonState();
	}
	
	// Add add/modify/delete buttons to the button bar
	public void createButtonsForButtonBar(Composite parent)
	{
		addButton = createButton(parent, ADD_BUTTON_ID, "&Add", false);
		addButton.setEnabled(true);
		
		modifyButton = createButton(parent, MODIFY_BUTTON_ID, "&Modify", false);
		modifyButton.setEnabled(false);
		
		deleteButton = createButton(parent, DELETE_BUTTON_ID, "&Delete", false);
		deleteButton.setEnabled(false);
		
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
	}
	
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("Define JDBC Providers");
	}
	
	/**
	 * Only enlarges the default size. For example, a default of 300x400 becomes 360x400, and
	 * 500x200 becomes 500x280.
	 */
	public Point getInitialSize()
	{
		int minWidth = 360;
		int minHight = 280;
		
		Point size = super.getInitialSize();
		
		if (size.x < minWidth)
		{
			size.x = minWidth;
		}
		
		if (size.y < minHight)
		{
			size.y = minHight;
		}
		
		return size;
	}
	
	public void buttonPressed(int buttonId)
	{
		if (ADD_BUTTON_ID == buttonId) {
			addProvider();
		} else if (MODIFY_BUTTON_ID == buttonId) {
			modifyProvider();
		} else if (DELETE_BUTTON_ID == buttonId) {
			deleteProvider();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * Save runs before persistChanges, and only after both does the dialog close.
	 */
	public void okPressed()
	{
		providerManager.save();
		providerManager.persistChanges();
		
		super.okPressed();
	}
	
	/**
	 * The provider is created first but is only registered with the manager when the dialog is not
	 * cancelled. The dialog gets the existing names, presumably to check the new one for clashes.
	 */
	private void addProvider()
	{
		try 
		{
			JdbcProvider provider = providerManager.newProvider();
			
			JdbcProviderDialog providerDlg = new JdbcProviderDialog(window, provider, providerManager.getProviderNames(), true);
			int dlgResult = providerDlg.open();
			if (dlgResult == JdbcProviderDialog.CANCEL) return;
			
			providerManager.addProvider(provider);
			
			refreshList(false);
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Modifying is blocked while a connection uses the provider's kind. Otherwise the dialog edits
	 * the provider object directly, and this method just rebuilds the list afterwards.
	 */
	private void modifyProvider()
	{
		try
		{
			int index = providerList.getSelectionIndex();
			if (index < 0) return;
			
			String name = providerList.getItem(providerList.getSelectionIndex());
			JdbcProvider provider = providerManager.findProviderByName(name);
			
			if (ConnectionRegistry.getInstance().isConnectedOnPort(provider.getKind()))
			{
				ErrorDialogs.showError(window.getShell(), "The JDBC provider '" + name + "' is currently used to define active connections. Please close all connections using the JDBC provider before modify it.");
				return;
			}
			
			// All names except the provider's own are passed, so keeping the current name is not
			// treated as a clash.
			JdbcProviderDialog providerDlg = new JdbcProviderDialog(window, provider, providerManager.getProviderNamesExcept(name), false);
			int dlgResult = providerDlg.open();
			
			if (dlgResult == JdbcProviderDialog.CANCEL)
			{
				return;
			}
			
			refreshList(false);
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * After removal, the selection stays at the same index or moves to the new last item. For
	 * example, deleting index 2 of 3 items leaves 2 items, and since 2 is not less than 2, index 1
	 * is selected.
	 */
	private void deleteProvider()
	{
		try
		{
			int index = providerList.getSelectionIndex();
			if (index < 0) return;
			
			String name = providerList.getItem(index);
			JdbcProvider provider = providerManager.findProviderByName(name);
			
			// Deletion is refused when any connection is found for this provider's kind, and the
			// message names that connection.
			ConnectionInfo connection = ConnectionRegistry.getInstance().findConnectionByPort(provider.getKind());
			if (connection != null)
			{
				ErrorDialogs.showError(window.getShell(), "Cannot delete JDBC provider '" + name + "'. It is used to define database connection '" + connection.getName() + "'.");
				return;
			}
			
			// The manager and the list widget are both updated at the same index, which keeps them
			// aligned without a full refresh.
			providerManager.removeProvider(name);
			providerList.remove(index);
			
			if (providerList.getItemCount() > 0)
			{
				if (index < providerList.getItemCount()) {
					providerList.select(index);
				} else {
					providerList.select(providerList.getItemCount() - 1);
				}
			}
			else
			{
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Rebuilds the list from the manager in its current order. Because removeAll clears the
	 * selection, Modify and Delete are disabled unless suppressUpdateButtons is true.
	 */
	private void refreshList(boolean suppressUpdateButtons)
	{
		java.util.List providers = providerManager.getProviders();
		
		providerList.removeAll();
		for (int i=0; i < providers.size(); ++i)
		{
			JdbcProvider provider = (JdbcProvider)providers.get(i);
			providerList.add(provider.getDriverName());
		}
		
		if (suppressUpdateButtons) return;
		
		if ( providerList.getItemCount() < 1
		  || providerList.getSelectionIndex() < 0)
		{
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	/**
	 * Only enables the buttons. Disabling is left to refreshList and deleteProvider.
	 */
	private void updateButtonState()
	{
		int selIndex = providerList.getSelectionIndex();
		
		if (selIndex > -1)
		{
			modifyButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}
}

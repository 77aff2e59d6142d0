/*
 * Shows the registry's connection names in a single-selection list, in one of two modes fixed at
 * construction. In open mode, the Open button or a double-click stores the chosen entry as the
 * registry's selected connection and closes the dialog, and the caller reads it back afterwards.
 * In definition mode, Add, Modify and Delete edit the registry through a wizard dialog, and Close
 * saves the registry and applies pending changes. The registry is shared with the caller, and the
 * constructor clears its selection, so a dialog closed without a choice leaves it null.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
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

/**
 * The dialog to display list of database connections and provide options to add,
 * modify, delete, and open a connection. 
 */
public class ConnectionListDialog extends Dialog {
	private IWorkbenchWindow workbenchWindow = null;
	/**
	 * Shared with the caller: the dialog writes the chosen connection into it and adds, edits and
	 * removes entries in it.
	 */
	private ConnectionRegistry connectionManager = null;
	
	/**
	 * These ids sit above CLIENT_ID so they cannot clash with JFace's standard button ids, and
	 * buttonPressed dispatches on them.
	 */
	private static final int ADD_ID = IDialogConstants.CLIENT_ID + 1;
	private static final int MODIFY_ID = IDialogConstants.CLIENT_ID + 2;
	private static final int DELETE_ID = IDialogConstants.CLIENT_ID + 3;
	
	/**
	 * Only the buttons of the current mode are created, so the others stay null and must be
	 * touched only in the matching mode.
	 */
	private Button addButton = null;
	private Button modifyButton = null;
	private Button deleteButton = null;
	
	public List connectionList;
	private Button openButton = null;
	
	private boolean openMode = false; //true to choose a connection to open
								//false to edit the connection definitions
	
	/**
	 * Construct the dialog.
	 * @param workbenchWindow workbenchWindow 
	 * @param connMgr the connection registry
	 * @param openMode true to choose a connection to open
	 */
	public ConnectionListDialog(IWorkbenchWindow workbenchWindow, ConnectionRegistry connMgr, boolean openMode) {
		// The workbench window's shell parents the dialog, so workbenchWindow must not be null.
		super(workbenchWindow.getShell());
		
		// Resizing is added to the default style, and the list fills its group so it grows with
		// the window.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.workbenchWindow = workbenchWindow;
		this.connectionManager = connMgr;
		// Cleared here so that a dialog closed without a choice leaves getSelectedConnection
		// returning null, which chooseConnection in OpenConnectionAction relies on.
		this.connectionManager.setSelectedConnection((ConnectionInfo)null);
		
		addButton = null;
		modifyButton = null;
		deleteButton = null;
		openButton = null;
		
		this.openMode = openMode;
	}

	/**
     * Create the inside of the dialog.
     * 
     * @param parent the parent composite
     * @return Control
     */
	public Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		GridLayout gl = new GridLayout();
        gl.verticalSpacing = 6;
        gl.horizontalSpacing = 6;
        gl.marginWidth = 6;
        gl.marginHeight = 6;
		composite.setLayout(gl);
		
		//overall layout composite
		Group g = new Group(composite, SWT.NONE);
        GridLayout gl2 = new GridLayout();
        gl2.marginWidth = 6;
        gl2.marginHeight = 6;
        gl2.numColumns = 1;
        gl2.horizontalSpacing = 4;
        
        g.setLayout(gl2);
        g.setText("Databases");
        g.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
        
        // Single selection: every action reads getSelectionIndex and treats a negative index as
        // nothing chosen.
        connectionList = new List(g, SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH | GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL);
        connectionList.setLayoutData(gd);
        connectionList.addSelectionListener(new SelectionAdapter(){

			/* (non-Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			public void widgetSelected(SelectionEvent e) {
				// Keeps Open, or Modify and Delete, enabled only while an item is selected.
				updateButtonState();
			}
        });
        
        //double click listener
        connectionList.addMouseListener(new MouseListener(){

			public void mouseDoubleClick(MouseEvent arg0) {
				// Only open mode reacts to a double-click; see onDoubleClick.
				onDoubleClick();
			}

			public void mouseDown(MouseEvent arg0) {
				// nothing to do
			}

			public void mouseUp(MouseEvent arg0) {
				// nothing to do
			}
        	
        });
        
		// JFace builds the dialog area before the button bar, so the button fields are still null
		// here; passing true stops refreshList from touching them.
		refreshList(true);
        
        return composite;
	}
	
	/**
	 * Create the buttons in the dialog.
	 * 
	 * @param parent the button bar composite
	 */
	public void createButtonsForButtonBar(Composite parent) 
	{
		if (openMode)
		{
			// It starts disabled because the list opens with no selection, and as the default
			// button it is triggered by Enter.
			openButton = createButton(parent, IDialogConstants.OPEN_ID, IDialogConstants.OPEN_LABEL, true);
			openButton.setEnabled(false);
			
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		}
		else //definition mode
		{
			addButton = createButton(parent, ADD_ID, "&Add", false);
			addButton.setEnabled(true);
			
			modifyButton = createButton(parent, MODIFY_ID, "&Modify", false);
			modifyButton.setEnabled(false);
			
			deleteButton = createButton(parent, DELETE_ID, "&Delete", false);
			deleteButton.setEnabled(false);
			
			// Close reuses OK_ID, so pressing it goes through super.buttonPressed to okPressed and
			// saves the registry.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, false);
		}
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell the shell
	 */
	public void configureShell(Shell newShell) 
	{
		super.configureShell(newShell);
		if (openMode)
		{
			newShell.setText("Open Connection");
		}
		else
		{
			newShell.setText("Define Database Connection Information");
		}
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
	 */
	public Point getInitialSize() 
	{
		Point size = super.getInitialSize();
		// A width below 360 becomes 360, and a height below 280 becomes 280.
		if (size.x < 360)
		{
			size.x = 360;
		}
		if (size.y < 280)
		{
			size.y = 280;
		}
		return size;
	}
	
	/**
	 * handle command action
	 */
	public void buttonPressed(int id)
	{
		// Custom ids and Open are handled here; every other id, including OK and Cancel, goes to
		// the Dialog default, which calls okPressed or cancelPressed.
		if (ADD_ID == id)
		{
			addConnection();
		}
		else if (MODIFY_ID == id)
		{
			modifyConnection();
		}
		else if (DELETE_ID == id)
		{
			deleteConnection();
		}
		else if (IDialogConstants.OPEN_ID == id)
		{
			selectConnection();
		}
		else
		{
			super.buttonPressed(id);
		}
	}
	
	private void selectConnection() 
	{
		if (connectionList.getSelectionIndex() < 0)
		{
			return;
		}
		
		// The list holds only names, so the chosen entry is looked up in the registry by name.
		String selConnName = connectionList.getItem(connectionList.getSelectionIndex());
		//find the option
		ConnectionInfo connection = this.connectionManager.findConnectionByName(selConnName);
		connectionManager.setSelectedConnection(connection);
		
		// Calls the inherited okPressed directly, skipping this class's override, so choosing a
		// connection does not save the registry.
		super.okPressed();
	}

	public void okPressed()
	{
		try
		{
			// Saves first and then applies pending changes; if either throws HelperException, the
			// message is shown and the dialog stays open.
			connectionManager.saveConnections();
			connectionManager.applyPendingChanges();
		
		}
		catch (HelperException oe)
		{
			showMessage("Error", oe.getMessage());
			return;
		}	
		
		super.okPressed();
		return;
	}
	
	private void addConnection() {
		try
		{
			ConnectionInfo connection = this.connectionManager.createConnection();	
			// The connection is marked new while the wizard edits it, and unmarked once it is
			// accepted and before it joins the registry.
			connection.setNew(true);// new connection
			ConnectionWizard cWizard = new ConnectionWizard(this.workbenchWindow, connection, this.connectionManager.getConnectionNames());
			cWizard.updateWindowTitle();
			
			SmallWizardDialog dlg = new SmallWizardDialog(this.workbenchWindow.getShell(), cWizard);
			dlg.open();
			
			// An entry that was not accepted is dropped without ever reaching the registry.
			if (!connection.isAccepted())
			{
				return;
			}
			
			connection.setNew(false);
			connectionManager.addConnection(connection);
			
			refreshList(false);
		}
		catch (Exception e)
		{
			ErrorDialogs.showError(this.workbenchWindow.getShell(), e.getLocalizedMessage());
		}
	}
	
	private void modifyConnection() 
	{
		try
		{
			if (connectionList.getSelectionIndex() < 0)
			{
				return;
			}
			
			String selConnName = connectionList.getItem(connectionList.getSelectionIndex());
			//find the option
			ConnectionInfo connection = this.connectionManager.findConnectionByName(selConnName);
			
			// A definition in use by an open connection cannot be edited; the user is told to
			// close it first.
			if (connection.isInUse())
			{
				String msg = "The connection definition '" + selConnName + "' is currently in use." +
				"Please close any opened connections before modify the connection definition.";
				ErrorDialogs.showError(this.workbenchWindow.getShell(), msg);
				return;
			}
			
			//modify the connection
			ConnectionInfo newConnection = connection.copy();
			newConnection.setNew(false);// not new
			newConnection.setId(connection.getId()); //keep the original ID!
			
			ConnectionWizard wizard = new ConnectionWizard(this.workbenchWindow, newConnection, 
					this.connectionManager.getNamesExcept(selConnName));
			wizard.updateWindowTitle();
			SmallWizardDialog dlg = new SmallWizardDialog(
					this.workbenchWindow.getShell(), wizard);
			dlg.open();
		
			if (!newConnection.isAccepted())
			{
				return;
			}
			
			// Only after acceptance are the edited values copied back into the registry's own
			// entry, and refreshList then shows a changed name.
			connection.copyFrom(newConnection);
				
			refreshList(false);
		}
		catch (Exception e)
		{
			ErrorDialogs.showError(this.workbenchWindow.getShell(), e.getLocalizedMessage());
		}

	}
	
	private void deleteConnection() 
	{
		try
		{
			int selIndex = connectionList.getSelectionIndex();
			if (selIndex < 0)
			{
				return;
			}
			
			String selConnName = connectionList.getItem(selIndex);
			//find the option
			ConnectionInfo connection = this.connectionManager.findConnectionByName(selConnName);
			
			// Deletion is refused while the connection is in use, or while the relationship
			// registry still holds tables for its id.
			if (connection.isInUse())
			{
				String msg = "The connection definition '" + selConnName + "' is currently in use. " +
				"Please close any opened connections before deleting the connection definition.";
				ErrorDialogs.showError(this.workbenchWindow.getShell(), msg);
				return;
			}
			
			int connId = connection.getId();
			RelationshipRegistry relReg = RelationshipRegistry.getInstance();
			if (relReg.containsTable(connId))
			{
				String msg = "The connection definition '" + selConnName + "' is used to define table relationships. " +
				"Please remove the table relationships first before deleting the connection definition.";
				ErrorDialogs.showError(this.workbenchWindow.getShell(), msg);
				return;
			}
			
			this.connectionManager.removeConnection(selConnName);
			
			// The item is removed by index instead of rebuilding the list, so a nearby selection
			// can be restored below.
			connectionList.remove(selIndex);
			
			//select an item
			if (connectionList.getItemCount() > 0)
			{
				if (selIndex < connectionList.getItemCount())
				{
					connectionList.select(selIndex);
				}
				else
				{
					connectionList.select(connectionList.getItemCount() - 1);
				}
			}
			else
			{
				// With no items left nothing can be selected, so Modify and Delete are disabled.
				this.modifyButton.setEnabled(false);
				this.deleteButton.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			ErrorDialogs.showError(this.workbenchWindow.getShell(), e.getLocalizedMessage());
		}
	}
	
	private void refreshList(boolean bFirstOpen)
	{
		// Rebuilds the list in registry order; removeAll also clears any selection.
		java.util.List connections = this.connectionManager.getConnections();
		connectionList.removeAll();
		for (int i=0; i<connections.size(); i++)
		{
			ConnectionInfo aConnection = (ConnectionInfo)connections.get(i);
			String status = aConnection.getName();
			connectionList.add(status);
			
		}
		
		if (bFirstOpen)
		{
			return;
		}
		
		//check button state
		if (connectionList.getItemCount() < 1 || connectionList.getSelectionIndex() < 0)
		{
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}
	
	private void updateButtonState()// update the enablement of Open, Modify and Delete buttons
	{
		// getSelectionIndex returns -1 when nothing is selected.
		boolean bSelected = (connectionList.getSelectionIndex() > -1 ? true : false);
		if (openMode)
		{
			openButton.setEnabled(bSelected);
		}
		else
		{
			modifyButton.setEnabled(bSelected);
			deleteButton.setEnabled(bSelected);
		}
	}
	
	private void onDoubleClick() {
		// In definition mode a double-click does nothing.
		if (!this.openMode)
		{
			return;
		}
		
		if (connectionList.getSelectionIndex() < 0)
		{
			return;
		}
		
		selectConnection();
	}
	
	private void showMessage(String title, String text)
	{	
		// Parented to the workbench shell, not to this dialog's shell.
		MessageDialog.openInformation(
				this.workbenchWindow.getShell(),
				title,
				text);		
	}
}

/*
 * Dialog that lists connection names from a ConnectionRegistry and works in one of two modes
 * chosen at construction. In open mode it offers Open and Cancel and stores the chosen entry as
 * the registry's active connection, which is how callers learn the choice. In maintenance mode it
 * offers Add, Modify, Delete and Close, edits entries through ConnectionWizard, and saves and
 * commits the registry when Close is pressed. The list widget is built in createDialogArea before
 * the button bar exists, and selection events keep the buttons in step with the list.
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
 * The dialog to support maintenance of database connection aliases
 * 
 */
public class ConnectionListDialog extends Dialog
{
	// The associated workspace window.
	private IWorkbenchWindow window;
	/**
	 * Registry shared with the caller; the dialog reads and edits its entries and sets its active
	 * connection.
	 */
	private ConnectionRegistry connectionManager;

	/**
	 * Custom ids start just above IDialogConstants.CLIENT_ID (1024), so they do not clash with the
	 * standard ids, and buttonPressed routes them.
	 */
	private static final int ADD_BUTTON_ID = 1025;
	private static final int MODIFY_BUTTON_ID = 1026;
	private static final int DELETE_BUTTON_ID = 1027;

	/**
	 * These stay null until createButtonsForButtonBar runs, and only the current mode's buttons
	 * are ever created: openButton in open mode, add, modify and delete otherwise.
	 */
	private Button addButton;
	private Button modifyButton;
	private Button deleteButton;
	/**
	 * Each item is a connection name, and that name is the key used to look up the
	 * DatabaseConnection.
	 */
	public List connectionList;
	private Button openButton;
	private boolean openMode; // flag whether the dialog is for open mode or
								// maintenance mode

	/**
	 * Constructor for ConnectionListDialog.
	 */
	public ConnectionListDialog(IWorkbenchWindow window,
			ConnectionRegistry mgr, boolean mode)
	{
		super(window.getShell());

		this.window = window;
		this.connectionManager = mgr;
		// Clearing the active connection means that closing the dialog any way other than Open
		// leaves no connection chosen.
		this.connectionManager.setActiveConnection((DatabaseConnection) null);
		this.openButton = null;
		this.deleteButton = null;
		this.modifyButton = null;
		this.addButton = null;
		this.openMode = mode;
	}

	/**
	 * Create database list in the dialog
	 */
	public Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite)super.createDialogArea(parent);
		GridLayout contentLayout = new GridLayout();
		contentLayout.verticalSpacing = 6;
		contentLayout.horizontalSpacing = 6;
		contentLayout.marginWidth = 6;
		contentLayout.marginHeight = 6;
		composite.setLayout(contentLayout);

		Group databaseListSection = new Group(composite, SWT.NONE);
		GridLayout databaseListLayout = new GridLayout();
		databaseListLayout.marginWidth = 6;
		databaseListLayout.marginHeight = 6;
		databaseListLayout.numColumns = 1;
		databaseListLayout.horizontalSpacing = 4;
		databaseListSection.setLayout(databaseListLayout);
		databaseListSection.setText("Databases");
		GridData gridData = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		databaseListSection.setLayoutData(gridData);

		connectionList = new List(databaseListSection, SWT.SINGLE | SWT.H_SCROLL
				| SWT.V_SCROLL | SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_BOTH
				| GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		connectionList.setLayoutData(gd);
		// Every selection change recomputes which buttons are enabled.
		connectionList.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent event)
			{
				ConnectionListDialog.onSelectionChanged(ConnectionListDialog.this);
			}
		});

		// Only double clicks are handled; the other two methods are empty because MouseListener
		// requires all three.
		connectionList.addMouseListener(new MouseListener()
		{

			public void mouseUp(MouseEvent e)
			{
			}

			public void mouseDoubleClick(MouseEvent e)
			{
                ConnectionListDialog.onDoubleClick(ConnectionListDialog.this);
			}

			public void mouseDown(MouseEvent e)
			{
			}

		});

		// populate the database connection list.
		refreshList(true);

		return composite;
	}

	/**
	 * Override to provide buttons
	 */
	public void createButtonsForButtonBar(Composite parent)
	{
		if (openMode)
		{
			// Open is the default button but starts disabled until an item is selected.
			openButton = createButton(parent, IDialogConstants.OPEN_ID,
					IDialogConstants.OPEN_LABEL, true);
			openButton.setEnabled(false);

			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL,
					false);
		}
		else
		{
			addButton = createButton(parent, ADD_BUTTON_ID, "&Add", false);
			addButton.setEnabled(true);
			modifyButton = createButton(parent, MODIFY_BUTTON_ID, "&Modify",
					false);
			modifyButton.setEnabled(false);
			deleteButton = createButton(parent, DELETE_BUTTON_ID, "&Delete",
					false);
			deleteButton.setEnabled(false);
	
			// Close uses OK_ID, so pressing it goes through okPressed and saves the registry.
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL,
					false);
		}
	}

	/**
	 * @see Window#configureShell(Shell)
	 */
	public void configureShell(Shell shell)
	{
		super.configureShell(shell);
		if (openMode)
		{
			shell.setText("Open Connection");
		}
		else
		{
			shell.setText("Define Database Connection Information");
		}
	}

	public Point getInitialSize()
	{
		// Enforces a minimum size of 360x280 while keeping larger computed sizes; for example,
		// 300x400 becomes 360x400.
		Point p = super.getInitialSize();
		if (p.x < 360)
		{
			p.x = 360;
		}

		if (p.y < 280)
		{
			p.y = 280;
		}

		return p;
	}

	/**
	 * Overriden to process button pressing.
	 */
	public void buttonPressed(int buttonId)
	{
		if (ADD_BUTTON_ID == buttonId)
		{
			addConnection();
		}
		else if (MODIFY_BUTTON_ID == buttonId)
		{
			modifyConnection();
		}
		else if (DELETE_BUTTON_ID == buttonId)
		{
			deleteConnection();
		}
		else if (IDialogConstants.OPEN_ID == buttonId)
		{
			openSelected();
		}
		else
		{
			// OK and Cancel go to the base class, which calls okPressed or cancelPressed.
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Opens the selected database connection.
	 */
	private void openSelected()
	{
		if (this.connectionList.getSelectionIndex() < 0)
		{
			return;
		}
    
		String connectionName = this.connectionList
				.getItem(this.connectionList.getSelectionIndex());

		DatabaseConnection conn = this.connectionManager
				.getConnectionByName(connectionName);

		// The chosen connection is handed to the caller through the registry.
		connectionManager.setActiveConnection(conn);

		// Calling super.okPressed skips this class's okPressed, so opening a connection does not
		// save or commit the registry.
		super.okPressed();
	}

	/**
	 * Override the parent class' ok processing to commit changes to
	 * database connection definition.
	 */
	public void okPressed()
	{
		try
		{
			// The registry is saved and then committed, and any SqlException returns early so the
			// dialog stays open.
			connectionManager.saveConnections();
			connectionManager.commitChanges();
		}
		catch (SqlException e)
		{
			showMessage("Error", e.getMessage());
			return;
		}

		super.okPressed();
	}

	/**
	 * Adds a database connection definition.
	 */
	private void addConnection()
	{
		try
		{
			DatabaseConnection conn = this.connectionManager
					.newConnection();
			conn.setDriverDirty(true);

			ConnectionWizard wizard = new ConnectionWizard(
					this.window, conn, this.connectionManager
							.getConnectionNames());
			wizard.updateWindowTitle();
			SizedWizardDialog5 dialog = new SizedWizardDialog5(
					window.getShell(), wizard);
			dialog.open();
			// The new connection is added only if isLenient() is true after the wizard closes;
			// otherwise nothing is added to the registry.
			if (!conn.isLenient())
			{
				return;
			}

			conn.setDriverDirty(false);
			this.connectionManager.addConnection(conn);
			// The list is rebuilt so that the new name appears.
			refreshList(false);
		}
		catch (Exception e)
		{
			ErrorReporter.showError(window.getShell(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * Modifies a database connection.
	 */
	private void modifyConnection()
	{
		try
		{
			if (this.connectionList.getSelectionIndex() < 0)
			{
				return;
			}

			String connectionName = this.connectionList
					.getItem(this.connectionList.getSelectionIndex());

			DatabaseConnection conn = this.connectionManager
					.getConnectionByName(connectionName);

			// A definition with open connections cannot be modified.
			if (conn.hasOpenConnections())
			{
				StringBuffer msgBuf = new StringBuffer();
				msgBuf.append("The connection definition '").append(
						connectionName).append("' is currently in use.");
				msgBuf
						.append("Please close any opened connections before modify the connection definition.");
				ErrorReporter.showError(window.getShell(),
						msgBuf.toString());
				return;
			}

			// copies the connection definition.
			DatabaseConnection modifiedName = conn.copy();
			// The wizard edits a copy that carries the original's connection id, so abandoning the
			// wizard leaves the original untouched.
			modifiedName.setDriverDirty(false);
			modifiedName.setConnectionId(conn.getConnectionId());

			ConnectionWizard wizard = new ConnectionWizard(
					window, modifiedName, connectionManager
							.getOtherConnectionNames(connectionName));
			wizard.updateWindowTitle();
			SizedWizardDialog5 dialog = new SizedWizardDialog5(
					window.getShell(), wizard);
			dialog.open();

			// Changes are copied back only under the same isLenient() test used in addConnection.
			if (!modifiedName.isLenient())
			{
				return;
			}

			// copy the modified connection back to original connection.
			conn.copyFrom(modifiedName);

			// The list is rebuilt because the connection's name may have changed.
			refreshList(false);
		}
		catch (Exception e)
		{
			ErrorReporter.showError(window.getShell(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * Deletes a database connection definition.
	 */
	private void deleteConnection()
	{
		try
		{
			int index = this.connectionList.getSelectionIndex();
			if (index < 0)
			{
				return;
			}
			
			String connectionName = this.connectionList.getItem(index);
			
			DatabaseConnection conn = 
				this.connectionManager.getConnectionByName(connectionName);
			// Deletion is refused while the connection is open or while DbSchemaCache uses its id
			// in table relationships.
			if (conn.hasOpenConnections())
			{
				StringBuffer msgBuf = new StringBuffer();
				msgBuf.append("The connection definition '").append(
						connectionName).append("' is currently in use. ");
				msgBuf
						.append("Please close any opened connections before deleting the connection definition.");
				ErrorReporter.showError(window.getShell(),
						msgBuf.toString());

				return;
			}

			int connectionId = conn.getConnectionId();
			DbSchemaCache store = DbSchemaCache.getInstance();
			if (store.involvesTable(connectionId))
			{
				StringBuffer msgBuf = new StringBuffer();
				msgBuf.append("The connection definition '").append(
						connectionName).append(
						"' is used to define table relationships. ");
				msgBuf
						.append("Please remove the table relationships first before deleting the connection definition.");
				ErrorReporter.showError(window.getShell(),
						msgBuf.toString());
				return;
			}

			// The entry is removed from the registry and from the list at the same index, without
			// rebuilding the whole list.
			this.connectionManager.removeConnection(connectionName);
			this.connectionList.remove(index);

			// select the appropriate item again.
			if (this.connectionList.getItemCount() > 0)
			{
				// The item that moved into the deleted slot is selected, or the last item when the
				// deleted one was last. For example, deleting index 2 of 3 leaves 2 items, so
				// index 1 is selected. Calling select programmatically fires no selection event,
				// so the buttons keep their current state.
				if (index < this.connectionList.getItemCount())
				{
					connectionList.select(index);
				}
				else
				{
					connectionList.select(this.connectionList.getItemCount() - 1);
				}
			}

			// Disable modify and delete buttons
			else
			{
				// Once the list is empty there is nothing left to modify or delete.
				modifyButton.setEnabled(false);
				deleteButton.setEnabled(false);
			}
		}
		catch (Exception e)
		{
			ErrorReporter.showError(window.getShell(), e.getLocalizedMessage());
		}
	}

	/**
	 * Populates the database connection list
	 */
	private void refreshList(boolean init)
	{
		// The list widget is rebuilt in the registry's order.
		java.util.List connList = this.connectionManager.getConnections();

		this.connectionList.removeAll();
		for (int i = 0; i < connList.size(); i++)
		{
			DatabaseConnection conn = (DatabaseConnection) connList.get(i);
			connectionList.add(conn.getConnectionName());
		}

		// On the first population the buttons do not exist yet.
		if (init)
		{
			// Dialog builds the dialog area before the button bar, so the button fields are still
			// null at this point.
			return;
		}

		// disable the modify and delete buttons when nothing is selected.
		if (connectionList.getItemCount() < 1)
		{
			// Because removeAll drops the selection, nothing is selected after a rebuild, and one
			// of these branches disables both buttons.
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		else if (this.connectionList.getSelectionIndex() < 0)
		{
			modifyButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
	}

	/**
	 * Update the button states based on the selection status
	 */
	private void updateButtonStates()
	{
		// Open, or Modify and Delete, are enabled only while an item is selected.
		boolean enabled = this.connectionList.getSelectionIndex() > -1;
		// Only the current mode's buttons exist, so the mode decides which ones are touched; the
		// others are null.
		if (openMode)
		{
			this.openButton.setEnabled(enabled);
		}
		else
		{
			this.modifyButton.setEnabled(enabled);
			this.deleteButton.setEnabled(enabled);
		}
	}

	/**
	 * Response to double clicking on connection list
	 */
	private void openSelectedOnDoubleClick()
	{
		// In maintenance mode a double click does nothing.
		if (!openMode)
		{
			return;
		}

		if (this.connectionList.getSelectionIndex() < 0)
		{
			return;
		}

		openSelected();
	}

	/**
	 * Shows a quick message dialog.
	 */
	private void showMessage(String title, String message)
	{
		// Used for save or commit errors raised in okPressed.
		MessageDialog.openInformation(window.getShell(), title, message);
	}
	
	/**
	 * Response to selection changed event of the connection list
	 */
	public static void onSelectionChanged(ConnectionListDialog box)
	{
		// These static entry points are called by the anonymous listeners, which pass in the
		// dialog instance.
		box.updateButtonStates();
	}

	/**
	 * Response to dbl-clicks on the connection list
	 */
	public static void onDoubleClick(ConnectionListDialog box)
	{
		box.openSelectedOnDoubleClick();
	}
}

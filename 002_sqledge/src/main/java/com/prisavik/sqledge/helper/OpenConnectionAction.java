/*
 * Lets the user pick a defined connection, opens a database connection from it and shows that in
 * an SQL editor. run calls chooseConnection, which shows the connection list in open mode and then
 * reads the registry's selected entry. A null result means nothing was chosen or no connection is
 * defined. Failures are reported in an error dialog instead of being thrown.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * An action to open connection for an exist database connection.
 * 
 */
public class OpenConnectionAction extends Action {
	private IWorkbenchWindow workbenchWindow;
	public static String ACTION_ID = "openConn";

	/**
	 * Constructor
	 * 
	 * @param window the workbench window
	 */
	public OpenConnectionAction(IWorkbenchWindow window) {
		super("&Open Connection...", ImageRegistry.OPEN_CONNECTION_ICON);
		
		setId(ACTION_ID);
		
		setToolTipText("Open Connection");
		this.workbenchWindow = window;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() 
	{
		DatabaseConnection jdbcConn = null;
		
		try
		{						
			ConnectionInfo selConn = chooseConnection(this.workbenchWindow);
			
			if (selConn == null)
			{
				return;
			}
			
			// The connection is opened before the editor so it can be handed to the editor input;
			// if a later step throws, the catch closes it.
			jdbcConn = selConn.openConnection();
			
			// The page comes from the workbench's active window, not from workbenchWindow.
			IWorkbenchPage page =PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			
			SqlEditorInput input = SqlEditorInput.newInstance();
			input.setConnectionInfo(selConn);
			input.setDatabaseConnection(jdbcConn);
			
			page.openEditor(input,"com.prisavik.sqledge.dataview.editor");
		}
		catch (Exception e)
		{
			// jdbcConn is still null if the failure came before or inside openConnection, so there
			// is nothing to close.
			if (jdbcConn != null)
			{
				jdbcConn.close();
			}
			ErrorDialogs.showError(this.workbenchWindow.getShell(), e.getLocalizedMessage());
		}
	}

	public static ConnectionInfo chooseConnection(IWorkbenchWindow window)
	{
		ConnectionInfo selConn = null;
		
		// bring up the connection list dialog to choose one
		try
		{		
			ConnectionRegistry manager = ConnectionRegistry.getInstanceAndConnect();	
			List settings = manager.getConnections();
			
			// With no connections defined, the dialog is not shown and null is returned.
			if (settings == null || settings.isEmpty())
			{
				ErrorDialogs.showError(window.getShell(), 
				"No database connect has been defined. Please go to Settings menu to define JDBC providers and database connections.");
				return null;
			}
			
			ConnectionListDialog dlg = new ConnectionListDialog(window, manager, true);
			// open blocks until the dialog closes. The selection is then read back, either set by
			// the dialog or left null by its constructor.
			dlg.open();		
			
			// check user's selection
			selConn = manager.getSelectedConnection();
		}
		catch (Exception e)
		{
			// Any failure is shown and null is returned, since the selection was not read.
			ErrorDialogs.showError(window.getShell(), e.getLocalizedMessage());
		}	
		
		return selConn;
	}
}

/*
 * Action that asks the user to pick a defined connection, opens a session on it, and opens an
 * untitled SQL script editor bound to that connection and session. chooseConnection returns null
 * when no connections are defined, when the dialog closes without Open, or when it fails, and run
 * then stops without doing anything.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The action that opens a database connection and creates
 * an SQL window to ask user to enter statements to run
 * against the database connection.
 * 
 */
public class OpenConnectionAction extends Action
{
	private IWorkbenchWindow workbenchWindow;
	/**
	 * Public, static and non-final; used as this action's id.
	 */
	public static String OPEN_CONNECTION_ID = "openConn";

	public OpenConnectionAction(IWorkbenchWindow window)
	{
		super("&Open Connection...", ImageRegistry.CONNECT_ICON);

		setId(OPEN_CONNECTION_ID);
		setToolTipText("Open Connection");
		this.workbenchWindow = window;
	}

	public void run()
	{
		DatabaseSession sess = null;
		try
		{
			DatabaseConnection conn = chooseConnection(workbenchWindow);
			if (conn == null)
			{
				return;
			}

			// The session is opened before the editor, so if any later step throws, the catch
			// block closes it.
			sess = conn.openConnection();

			IWorkbenchPage page = PlatformUI.getWorkbench()
					.getActiveWorkbenchWindow().getActivePage();
			SqlScriptInput input = SqlScriptInput.createUntitled();
			input.setSession(conn);
			input.addItem(sess);
			// This id must match the id under which the editor is registered.
			page.openEditor(input, "com.prisavik.sqledge.dataview.editor");
		} catch (Exception e)
		{
			if (sess != null)
			{
				sess.close();
			}
			ErrorReporter.showError(workbenchWindow.getShell(),
					e.getLocalizedMessage());
		}
	}

	/**
	 * Display the connection selection dialog.
	 */
	public static DatabaseConnection chooseConnection(IWorkbenchWindow window)
	{
		try
		{
			ConnectionRegistry cmgr = ConnectionRegistry
					.getSynchronizedInstance();
			List list = cmgr.getConnections();
			// With no connections defined, an error is shown instead of an empty dialog.
			if (list == null || list.isEmpty())
			{
				String message = "No database connect has been defined. Please go to Settings menu to define JDBC providers and database connections.";
				ErrorReporter.showError(window.getShell(),
						message);
				return null;
			}

			// Open mode; the dialog clears the active connection, so the value read afterwards is
			// whatever openSelected stored, or null.
			ConnectionListDialog dialog = new ConnectionListDialog(window, cmgr, true);
			dialog.open();
			return cmgr.getActiveConnection();
		} catch (Exception e)
		{
			ErrorReporter.showError(window.getShell(),
					e.getLocalizedMessage());
		}

		return null;
	}
}

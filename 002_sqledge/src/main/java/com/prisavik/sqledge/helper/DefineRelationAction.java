/*
 * Opens the table relationship dialog for a workbench window, passing it the connected
 * ConnectionManager and the RelationshipRegistry singleton.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class DefineRelationAction extends Action
{
	private IWorkbenchWindow window;

	public DefineRelationAction(IWorkbenchWindow window)
	{
		setText("&Define Table Relationship...");
		setId("defrelation");
		setToolTipText("Define Table Relationship");
		this.window = window;
	}

	public void run()
	{
		try
		{
			ConnectionManager connMgr = ConnectionManager.getInstanceAndConnect();
			List connList = connMgr.getConnections();
			// A null or empty connection list stops here with an error dialog, so the dialog is
			// never built without a connection to choose from.
			if (connList == null || connList.isEmpty())
			{
				ErrorDialogs.showError(window.getShell(), "No database connection has been defined. Please go to Settings menu to define database connections.");
				return;
			}
			RelationshipRegistry registry = RelationshipRegistry.getInstance();
			
			TableRelationsDialog dialog = new TableRelationsDialog(window, connMgr, registry);
			dialog.open();
		}
		catch (Exception e)
		{
			// Any failure, including one from connecting, is shown as a dialog with only the
			// exception message.
			ErrorDialogs.showError(window.getShell(), e.getMessage());
		}
	}
}

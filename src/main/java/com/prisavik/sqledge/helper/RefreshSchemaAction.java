package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;

/**
 * Force the workspace to reload the schema definitions for the connections.
 */
public class RefreshSchemaAction extends Action {

	/**
	 * @see org.eclipse.jface.action.Action#Action()
	 */
	public RefreshSchemaAction() {
		super();
		setText("Refresh");
		setToolTipText("Refresh schema");
	}

	/**
	 * @see org.eclipse.jface.action.IAction#run()
	 */
	public void run() {
		// Resets every connection held by the ConnectionRegistry, not only one.
		ConnectionRegistry.getInstance().resetAll();
	}
}

/*
 * Workbench action that, when run, checks that at least one JDBC provider is registered and then
 * opens a connection list dialog over the shared connection registry. If no provider is
 * registered, or any exception is thrown along the way, an error dialog is shown instead.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class DatabaseConnectionInfoAction extends Action {
	/**
	 * Supplies the shell that parents each error dialog this action shows.
	 */
	private IWorkbenchWindow window;
	
	public DatabaseConnectionInfoAction(IWorkbenchWindow window) {
        super();
        
        // The ampersand marks D as the menu mnemonic.
        setText("&Database Connection Information...");
        setId("dbinfo");
        setToolTipText("Define Database Connection Information");
        this.window = window;
    }
	
	public void run() {
		try {
			// Checked before connecting, so no connection is attempted without a provider.
			List providers = JdbcProviderRegistry.getInstance().getProviders();
			if (providers == null || providers.isEmpty()) {
				ErrorReporter.showError(window.getShell(),
						"No JDBC provider has been defined. Please go to Settings menu to define JDBC providers first.");
				return;
			}
			ConnectionRegistry connRegistry = ConnectionRegistry
					.getSynchronizedInstance();
			ConnectionListDialog dlg = new ConnectionListDialog(
					window, connRegistry, false);
			dlg.open();

		} catch (Exception e) {
			// The shown text is the exception message, which may be null.
			ErrorReporter.showError(window.getShell(),
					e.getMessage());
		}		
	}
}

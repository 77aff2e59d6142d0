/*
 * Menu action that opens the database connection list dialog for the workbench window it was built
 * with. It opens the dialog only after confirming that at least one JDBC provider is registered.
 * Otherwise, and on any exception, it shows an error dialog on the window's shell instead.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class DatabaseConnectionInfoAction extends Action {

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
            // check if provider defined or not
            List providers = JdbcProviderRegistry.getInstance().getProviders();
            // A null or empty provider list stops here, so the dialog never opens without a
            // provider to connect through.
            if (providers == null || providers.isEmpty()) {
                ErrorDialogs.showError(window.getShell(),
                           "No JDBC provider has been defined. Please go to Settings menu to define JDBC providers first.");
                return;
            }

            ConnectionManager manager = ConnectionManager.getSynchronizedInstance();
            ConnectionListDialog dlg = new ConnectionListDialog(window, manager, false);
            dlg.open();
        }
        catch (Exception ex) {
            ErrorDialogs.showError(window.getShell(), ex.getMessage());
        }
    }
}

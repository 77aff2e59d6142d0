/*
 * Workbench action that opens the JDBC provider dialog for the window it was created with.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenJdbcProviderAction extends Action {

    private IWorkbenchWindow window;
    
    public OpenJdbcProviderAction(IWorkbenchWindow window) {
        super();
        // The ampersand marks J as the mnemonic.
        setText("&JDBC Provider..."); //$NON-NLS-1$
        setId("jdbcprovider"); //$NON-NLS-1$
        setToolTipText("Define JDBC Providers"); //$NON-NLS-1$
        
        this.window = window;
    }
    
    public void run() {
        
        try {
            JdbcProviderRegistry providers = JdbcProviderRegistry.getInstance();
            JdbcProvidersDialog dialog = new JdbcProvidersDialog(window, providers);
            dialog.open();
        }
        catch (Exception ex) {
            // A failure getting the registry or opening the dialog is shown as an error message
            // instead of propagating.
            ErrorReporter.showError(window.getShell(), ex.getMessage());
        }
    }
}

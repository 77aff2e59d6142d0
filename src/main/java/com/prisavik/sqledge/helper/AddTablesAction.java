/*
 * Menu action that checks for database connections, loads filter settings, runs a table-selection
 * dialog and hands the chosen tables to the model view. The registry's filters are loaded before
 * the controller that shares that registry configures its wizard. The loader goes to the
 * controller and is read only after dialog.open returns.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class AddTablesAction extends Action {

    private IWorkbenchWindow window;
    private ModelView modelView;

    public static String ACTION_ID = "addtables"; //$NON-NLS-1$

    public AddTablesAction(IWorkbenchWindow window, ModelView modelView) {
        // The "&" marks A as the menu mnemonic letter.
        setText("&Add Tables..."); //$NON-NLS-1$

        setId(ACTION_ID);
        setToolTipText("Add Tables"); //$NON-NLS-1$

        this.window = window;
        this.modelView = modelView;
    }

    /**
     * Stops with a message when no connection is defined or filter settings fail to load, so the
     * dialog opens only with loaded filters.
     */
    public void run() {
        try {
            ConnectionRegistry cm = ConnectionRegistry.getSynchronizedInstance();
            List cons = cm.getConnections();
            if (cons == null || cons.isEmpty()) {
                ErrorReporter
                        .showError(window.getShell(),
                                "No database connection has been defined. Please go to Settings menu to define database connections.");
                return;
            }
            try {
                cm.loadFilterSettings();
            } catch (Exception ex) {
                ErrorReporter.showError(window.getShell(), ex.getLocalizedMessage());
                return;
            }

            TreeNodeLoader loader = new TreeNodeLoader();
            TableSelectionController controller = new TableSelectionController(cm, loader);
            // Configured before the dialog is built, since the dialog receives this controller.
            controller.configureWizard();

            ConfigDialog dialog = new ConfigDialog(window.getShell(), controller);
            dialog.open();

            // Tables reach the model view only when the loader reports it was loaded.
            if (!loader.isLoaded()) {
                return;
            }
            // Index and items both come from the same loader.
            modelView.addTables(loader.getIndex(), loader.getItems());

        } catch (Exception ex) {
            // Any other failure, such as one from the dialog or addTables, is shown as an error
            // instead of propagating.
            ErrorReporter.showError(window.getShell(), ex.getMessage());
        }
    }
}

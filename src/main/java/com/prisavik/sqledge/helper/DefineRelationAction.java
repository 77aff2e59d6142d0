/*
 * A menu action that opens the relationships dialog once at least one database connection is
 * registered. With no connections it shows an error and stops.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class DefineRelationAction extends Action {

	private IWorkbenchWindow window;
	
	public DefineRelationAction(IWorkbenchWindow window) {
		super();
		this.setText("&Define Table Relationship...");
		this.setId("defrelation");
		this.setToolTipText("Define Table Relationship");
		this.window = window;
	}

	/**
	 * A null or empty connection list both count as no connections. Any exception from the
	 * registry, the schema cache or the dialog is shown as an error message instead of being
	 * passed on.
	 */
	public void run(){
	    try {
            ConnectionRegistry registry =ConnectionRegistry.getSynchronizedInstance();
            List connetcions = registry.getConnections();
            if (connetcions == null || connetcions.isEmpty()) {
                ErrorReporter.showError(window.getShell(), "No database connection has been defined. Please go to " +
                		"Settings menu to define database connections.");
                return;
            }
            
            DbSchemaCache schemaCache = DbSchemaCache.getInstance();

            RelationshipsDialog dialog = new RelationshipsDialog(window, registry, schemaCache);
            dialog.open();
	    } catch (Exception e) {
	        ErrorReporter.showError(window.getShell(), e.getMessage());
	    }
	}

}

package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to run table relationship type wizard.
 */
public class NewRelationAction extends Action {

    private IWorkbenchWindow window;
    private ModelView modelView;

    public static String ACTION_ID="createrelation";

    public NewRelationAction(IWorkbenchWindow win, ModelView view) {
        setText("&New Table Relationship...");
        setId(ACTION_ID);
        setToolTipText("New Table Relationship");
        this.window = win;
        this.modelView = view;
    }

    public void run() {
        try {
        	List connlist = ConnectionRegistry.getSynchronizedInstance().getConnections();
            // Stops before the wizard when no connection is defined.
            if (connlist == null || connlist.isEmpty()) {
            	ErrorReporter.showError(window.getShell(), "No database connection has been defined. Please go to Settings menu to define database connections.");
                return;
            }

            DbSchemaCache store = DbSchemaCache.getInstance();
            // Starts with ids of -1, empty names and empty column lists; the wizard receives this
            // object.
            TableRelation rel = new TableRelation(-1, -1, "", "", new ArrayList(), new ArrayList()); // object to hold relation information
            rel.setDeferred(true);
            // nullable field is used to flag whether the relationship is created
            rel.setNullable(false);

            // Collect the existing relationships from the store and the diagram
            ArrayList relList = new ArrayList();
            // Existing relations from the store and the diagram are offered to the wizard; either
            // source may be null.
            List rlinks = store.getRelationships();
            if (rlinks != null)  relList.addAll(rlinks);
            // add previous ones in diagram
            List mlist = modelView.getRelations();
            if (mlist != null)  relList.addAll(mlist);

            RelationshipWizard wiz = new RelationshipWizard(window, ConnectionRegistry.getLoadedInstance(), rel, relList, modelView.getTableDescriptors());
            wiz.updateWindowTitle();
            SizedWizardDialog4 dialog = new SizedWizardDialog4(window.getShell(), wiz);
            // The nullable check below relies on open returning only after the wizard closes.
            dialog.open();

            if (!rel.isNullable()) {
            	// relation wasn't created, e.g., user cancelled out of wizard
                return;
            }

            // Reached only when the wizard flagged the relation as created.
            modelView.displayConnection(rel);
        } catch (Exception e) {
        	// Any failure, including one from the wizard, is shown in an error dialog rather than
        	// thrown.
        	ErrorReporter.showError(window.getShell(), e.getMessage());
        }
    }
}

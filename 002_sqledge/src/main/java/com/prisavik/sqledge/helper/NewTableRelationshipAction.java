/*
 * Opens a wizard for a new relationship between two tables, after first making sure at least one
 * database connection exists. The run method builds a blank foreign key, gathers the relations
 * already known to the registry and to the model view, and hands both to the wizard together with
 * the view's table descriptors. Once the dialog closes, the view may draw the new key.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action to create a new relationship between two tables. A relationship
 * wizard will be used to create this relationship.
 */
public class NewTableRelationshipAction extends Action {

	private IWorkbenchWindow window;
	private ModelView modelView;

	public static String ACTION_ID = "createrelation";
	
	public NewTableRelationshipAction(IWorkbenchWindow window, ModelView modelView) {
		this.setText("&New Table Relationship...");
		this.setId(ACTION_ID);
		this.setToolTipText("New Table Relationship");
		this.window = window;
		this.modelView = modelView;
	}

	public void run() {
		try {
			// Check if there is at least one connection defined to connect with a database.
			List dbConivec = ConnectionRegistry.getInstanceAndConnect().getConnections();
			
			// A null list and an empty list both stop here, before any wizard is built.
			if (dbConivec == null || dbConivec.isEmpty()) {
				ErrorDialogs.showError(window.getShell(), "No database connection has been defined. Please go to Settings menu to define database connections.");
				return;
			}
			
			RelationshipRegistry registry = RelationshipRegistry.getInstance();		
			// Starts from -1 ids and empty names and lists, with cascading update on and cascading
			// delete off.
			ForeignKey fk = new ForeignKey(-1, -1, "", "", new ArrayList(), new ArrayList());
			fk.setCascadeUpdate(true);
			fk.setCascadeDelete(false);
			
			// Merges into a new list so the registry's and the view's lists are left as they are;
			// a null source is skipped.
			List allFKs = new ArrayList();
			List fks = registry.getRelations();
			if (fks != null)
				allFKs.addAll(fks);
			fks = modelView.getRelations();
			if (fks != null)
				allFKs.addAll(fks);
			
			TableRelationshipWizard wzrd = new TableRelationshipWizard(window, ConnectionRegistry.getInstance(), 
					fk, allFKs, modelView.getTableDescriptors());
			wzrd.updateWindowTitle();
			RelationshipWizardDialog dialog = new RelationshipWizardDialog(window.getShell(), wzrd);
			dialog.open();
			// Read after open() returns, on the same key object that was handed to the wizard.
			if (fk.isCascadeDelete()) {
				modelView.displayConnection(fk);
			}
		} catch (Exception e) {
			// Any exception from the steps above is shown only as its message.
			ErrorDialogs.showError(window.getShell(), e.getMessage());
		}
	}
}

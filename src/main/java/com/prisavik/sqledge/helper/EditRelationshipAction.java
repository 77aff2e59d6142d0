/*
 * Selection action that opens a relationship wizard on a copy of the first selected foreign key
 * relation's key. calculateEnabled and run both go through getSelectedRelation, so the action is
 * enabled only while a relation edit part is selected. After the dialog, a copy that has nullable
 * set replaces the stored relationship in the schema cache, which is then saved.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchWindow;

public class EditRelationshipAction extends SelectionAction {
	
	/**
	 * the relation action id.
	 */
	public static final String ACTION_ID = "modifyrelation";
	
	/**
	 * the table model view.
	 */
	private ModelView modelView;
	
	/**
	 * @param modelView the model view the action works on
	 */
	public EditRelationshipAction(ModelView modelView) {
		super(modelView);
		// Lazy enablement is turned off, so calculateEnabled is evaluated as the selection
		// changes.
		setLazyEnablementCalculation(false);
		this.modelView = modelView;
	}
	
	/**
	 * see super
	 */
	@Override
	public boolean calculateEnabled() {		
		if (getSelectedRelation() != null) {
			return true;
		}
				
		return false;
	}
	
	/**
	 * @return the selected relation or null
	 */
	private ForeignKeyRelation getSelectedRelation() {	
		List selectedObjects = getSelectedObjects();
		ForeignKeyRelation relation = null;
		
		if (selectedObjects.isEmpty()) {
			return null;
		}
		
		// Only the first element is type-checked, yet the loop casts every element to EditPart.
		// The first ForeignKeyRelation model in selection order is used.
		if (!(selectedObjects.get(0) instanceof EditPart)) {
			return null;
		}
		
		for (int i = 0; i < selectedObjects.size(); i++) {
			EditPart part = (EditPart) selectedObjects.get(i);
			
			if (part.getModel() instanceof ForeignKeyRelation) {
				relation = (ForeignKeyRelation) part.getModel();
				break;
			}
		}		
		
		return relation;
	}
	
	/**
	 * see super
	 */
	@Override
	public void init() {
		super.init();
		setText("&Edit Table Relationship...");
		setToolTipText("Edit Table Relationship");
		setId(ACTION_ID);	
		// The action starts disabled until a selection containing a relation is seen.
		setEnabled(false);
	}
	
	/**
	 * see super
	 */
	@Override
	public void run() {		
		IWorkbenchWindow win = modelView.getSite().getWorkbenchWindow();
		
		try {
			ForeignKeyRelation relation = getSelectedRelation();
			
			if (relation == null) {
				return;
			}						

			TableRelation masterEnd = relation.getKey();
			// The wizard edits this copy, and masterEnd is kept so replaceRelationship can be
			// given both the old and the new key.
			TableRelation foreignEnd = masterEnd.copy();
			FieldNode masterField = relation.getSourceTable();

			if (masterField != null && masterField.table != null) {
				if (!masterField.table.hasSchema()) {
					foreignEnd.setMasterSchema(null);
				}
			}

			FieldNode foreignField = relation.getTargetTable();

			if (foreignField != null && foreignField.table != null) {
				if (!foreignField.table.hasSchema()) {
					foreignEnd.setForeignSchema(null);
				}
			}

			// Nullable starts false here, and afterwards it is read as the signal to replace the
			// relationship.
			foreignEnd.setDeferred(false);
			foreignEnd.setNullable(false);
			foreignEnd.setHidden(true);
			
			// Only a user-defined relation with an unresolved key is editable; a relation with
			// isUserDefined false opens read-only even when its key is unresolved.
			if (!relation.isUserDefined() || masterEnd.isResolved()) {
				foreignEnd.setReadOnly(true);
			} else {
				foreignEnd.setReadOnly(false);
			}		
		
			RelationshipWizard wizard 
				= new RelationshipWizard(win, ConnectionRegistry.getLoadedInstance(), foreignEnd, null, null);
			
			wizard.updateWindowTitle();
			
			new SizedWizardDialog4(win.getShell(), wizard).open();
			
			if (foreignEnd.isNullable()) {
				// The same editability condition is checked again, so a read-only relation is not
				// replaced even if nullable was set. The flags are reset before the copy is
				// stored, and the old relation is unlinked first.
				if (relation.isUserDefined() && !masterEnd.isResolved()) {
					DbSchemaCache cache = DbSchemaCache.getInstance();
					foreignEnd.setNullable(false);
					foreignEnd.setHidden(false);
					foreignEnd.setReadOnly(false);
					relation.unlink();
					cache.replaceRelationship(masterEnd, foreignEnd);
					cache.save();
				}			
			}
		} catch (Exception e) {
			// Any exception from building the wizard, opening it or updating the cache is reported
			// with its message instead of propagating.
			ErrorReporter.showError(win.getShell(), e.getMessage());
		}			
	}
}

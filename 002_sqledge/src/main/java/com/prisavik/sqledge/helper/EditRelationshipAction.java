package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.SelectionAction;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * An action to edit the table relationship selected in the model view.
 */
public class EditRelationshipAction extends SelectionAction {
	public static final String MODIFY_RELATION_ID = "modifyrelation";

	private ModelView modelView;

	public EditRelationshipAction(ModelView modelView) {
		
		super(modelView);
		// Enablement is recalculated on each selection change rather than on demand, so menus
		// reflect the current selection.
		setLazyEnablementCalculation(false);
		this.modelView = modelView;
	}

	/**
	 * Check whether the selected object in the model view is a
	 * ForeignKeyRelation. If yes, this method returns true.
	 */
	@Override
	public boolean calculateEnabled() {

		// Enabled exactly when the selection holds a ForeignKeyRelation.
		if (getSelectedRelationship() != null)
			return true;
		else
			return false;
	}

	/**
	 * @return non-null if selection contains a ForeignKeyRelation. If more than
	 *         one is selected, the first one is returned
	 */
	private ForeignKeyRelation getSelectedRelationship() {

		List selections = getSelectedObjects();
		if (selections.isEmpty())
			return null;
		if (!(selections.get(0) instanceof EditPart))
			return null;

		// The first ForeignKeyRelation in selection order wins; other selected parts are ignored.
		ForeignKeyRelation selRel = null;
		for (int i = 0; i < selections.size(); i++) {
			EditPart obj = (EditPart) selections.get(i);
			if (obj.getModel() instanceof ForeignKeyRelation) {
				selRel = (ForeignKeyRelation) obj.getModel();
				break;
			}
		}
		return selRel;
	}

	@Override
	public void init() {
		super.init();
		this.setText("&Edit Table Relationship...");
		this.setToolTipText("Edit Table Relationship");
		this.setId(MODIFY_RELATION_ID);
		// Disabled until a selection makes calculateEnabled return true.
		this.setEnabled(false);
	}

	/**
	 * Shows the relationship wizard for a copy of the selected relationship's
	 * key and, for user defined relationships, replaces the relationship in
	 * the registry with the edited copy.
	 */
	@Override
	public void run() {

		IWorkbenchWindow win = modelView.getSite().getWorkbenchWindow();
		try {
			ForeignKeyRelation selRel = getSelectedRelationship();
			if (selRel == null)
				return;
			ForeignKey key = selRel.getKey();

			// clear schemas where the table does not use them
			ForeignKey copyKey = key.copy();
			TableElement sourceTbl = selRel.getSourceTable();
			TableElement targetTbl = selRel.getTargetTable();
			if (sourceTbl != null && sourceTbl.table != null)
				if (!sourceTbl.table.usesSchemas())
					copyKey.setSourceSchema(null);
			if (targetTbl != null && targetTbl.table != null)
				if (!targetTbl.table.usesSchemas())
					copyKey.setTargetSchema(null);

			// add cascade update/delete and validated properties to the key so
			// we can view/edit them if known
			copyKey.setCascadeUpdate(false);
			copyKey.setCascadeDelete(false);
			copyKey.setValidated(true);
			copyKey.setDeferred(!selRel.isUserDefined() || key.isReversed());

			// Show wizard dialog for the relation

			TableRelationshipWizard wiz = new TableRelationshipWizard(win,
					ConnectionRegistry.getInstance(), copyKey, null, null);
			wiz.updateWindowTitle();
			RelationshipWizardDialog dialog = new RelationshipWizardDialog(win.getShell(), wiz);
			dialog.open();
			// if user cancelled, no more processing
			if (!copyKey.isCascadeDelete())
				return;

			// Now, apply new information to model

			if (selRel.isUserDefined() && !key.isReversed()) {
				RelationshipRegistry reg = RelationshipRegistry.getInstance();
				// These flags are reset to false before the copy goes into the registry.
				copyKey.setCascadeDelete(false);
				copyKey.setValidated(false);
				copyKey.setDeferred(false);
				// remove existing relationship from model
				selRel.unlink();
				// add new relationship to registry
				reg.replaceRelation(key, copyKey);
				reg.save();
			}

		} catch (Exception ex) {
			// Any failure, including from the registry save, is shown as an error dialog using
			// only the exception message.
			ErrorDialogs.showError(win.getShell(), ex.getMessage());
		}
	}
}

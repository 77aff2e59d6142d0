/*
 * Checkbox action that toggles ruler visibility in a graphical diagram viewer. Its checked state
 * is read from the viewer's ruler-visibility property. run flips that state, storing it as a
 * preference when the model view has a preference store and otherwise setting the viewer property
 * directly.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceStore;

public class ToggleRulerAction extends Action {
	
	public static final String ACTION_ID = "erd_toggle_ruler_visibility";

	private ModelView modelView;
	public GraphicalViewer viewer;

	public ToggleRulerAction(ModelView modelView, GraphicalViewer viewer) {
		super(GEFMessages.ToggleRulerVisibility_Label, IAction.AS_CHECK_BOX);
		this.modelView = modelView;
		this.viewer = viewer;
		
		setToolTipText(GEFMessages.ToggleRulerVisibility_Tooltip);
		setId(ACTION_ID);
		setActionDefinitionId("org.eclipse.gef.toggle_ruler_visibility");
		
		// Starts the checkbox in step with the viewer's current ruler property.
		setChecked(isChecked());
	}

	public boolean isChecked() {
		Boolean bVal = (Boolean)(viewer.getProperty(RulerProvider.PROPERTY_RULER_VISIBILITY));
		// A missing property counts as rulers hidden.
		if (bVal != null)
			return bVal.booleanValue();
		else
			return false;
	}

	@Override
	public void run() {
		boolean newVisStatus = !isChecked();

		PreferenceStore ps = modelView.getWorkspaceViewerPreferenceStore();
		
		if (ps != null) {
			// Only the preference is written here; the viewer property is left as it is on this
			// path.
			ps.setValue("rulergrid.viewrulers", newVisStatus);
		} else {
			viewer.setProperty(RulerProvider.PROPERTY_RULER_VISIBILITY, new Boolean(newVisStatus));			
		}
	}

}

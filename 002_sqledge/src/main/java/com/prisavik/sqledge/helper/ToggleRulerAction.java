package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * Action that toggles the visibility of rulers
 * 
 */
public class ToggleRulerAction extends Action {
	
	public static final String RULER_ACTION_ID = "erd_toggle_ruler_visibility";

	private ModelView modelView;
	public GraphicalViewer viewer;

	public ToggleRulerAction(ModelView part, GraphicalViewer viewer) {
		super(GEFMessages.ToggleRulerVisibility_Label, AS_CHECK_BOX);

		this.modelView = part;
		this.viewer = viewer;
		setToolTipText(GEFMessages.ToggleRulerVisibility_Tooltip);
		setId(RULER_ACTION_ID);
		setActionDefinitionId("org.eclipse.gef.toggle_ruler_visibility");
		setChecked(isChecked());
	}

	/**
	 * Returns whether or not rulers are visible. A return value of <code>true</code> indicates
	 * that they are visible, and a return value of <code>false</code> indicates that they are not.
	 * 
	 * @return <code>true</code> if rulers are visible
	 */
	public boolean isChecked() {
		Boolean bool = (Boolean) viewer.getProperty("ruler$visibility");
		// A missing property counts as hidden.
		return bool != null ? bool.booleanValue() : false;
	}

	/**
	 * When a workspace store exists, only the preference is written. The viewer property is set
	 * directly only when there is no store.
	 */
	public void run() {
		// Toggle the visibility of rulers
		boolean rulerVisibility = !isChecked();
		PreferenceStore workspaceStore = modelView.getWorkspaceViewerPreferenceStore();
		if (workspaceStore != null) {
			workspaceStore.setValue("rulergrid.viewrulers", rulerVisibility);
			
		} else {
			viewer.setProperty("ruler$visibility", new Boolean(rulerVisibility));
		}
	}
}

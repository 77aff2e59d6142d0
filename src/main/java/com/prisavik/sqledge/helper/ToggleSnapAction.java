package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * GEF snap to geometry
 *
 */
public class ToggleSnapAction extends Action {

	private ModelView modelView;
	private GraphicalViewer viewer;

	/**
	 * Creates an action to toggle snapping to the geometry of other parts.
	 */
	public ToggleSnapAction(ModelView modelView, GraphicalViewer viewer) {
		super(GEFMessages.ToggleSnapToGeometry_Label, IAction.AS_CHECK_BOX);
		this.modelView = modelView;
		this.viewer = viewer;
		setToolTipText(GEFMessages.ToggleSnapToGeometry_Tooltip);
		setId("erd_toggle_snapto_geometry");
		setActionDefinitionId("org.eclipse.gef.toggle_snapto_geometry");
		setChecked(isChecked());
	}

	/**
	 * @return	true if snapping is on; a missing property counts as off
	 */
	public boolean isChecked() {
		Boolean value = (Boolean) viewer.getProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED);
		return value != null && value.booleanValue();
	}

	/**
	 * Toggles snapping: through the preference key when the view has a store, otherwise directly
	 * on the viewer.
	 */
	public void run() {
		boolean snap = !isChecked();
		PreferenceStore store = modelView.getWorkspaceViewerPreferenceStore();
		if (store != null) {
			store.setValue("rulergrid.snaptogrid", snap);
		} else {
			viewer.setProperty(SnapToGeometry.PROPERTY_SNAP_ENABLED, new Boolean(snap));
		}
	}
}

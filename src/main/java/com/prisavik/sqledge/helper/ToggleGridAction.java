/*
 * Menu and toolbar action that shows or hides the diagram grid. Its checked state is read live
 * from the viewer's grid-enabled property. Running it flips that value: if the model view has a
 * workspace preference store it writes a preference, otherwise it sets the grid-visible and
 * grid-enabled viewer properties directly.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.internal.GEFMessages;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.PreferenceStore;

/**
 * GEF grid
 *
 */
public class ToggleGridAction extends Action {
	
	private ModelView modelView;
	private GraphicalViewer viewer;
	public static final String GRID_VISIBILITY_ACTION_ID = "erd_toggle_grid_visibility";

	/**
	 * Creates an action to toggle the visibility of grid. 
	 * 
	 * @param viewer 	the GraphicalViewer
	 */
	public ToggleGridAction(ModelView modelView, GraphicalViewer viewer) {
		super(GEFMessages.ToggleGrid_Label, 2);
		this.modelView = modelView;
		this.viewer = viewer;
		setToolTipText(GEFMessages.ToggleGrid_Tooltip);
		setId(GRID_VISIBILITY_ACTION_ID);
		setActionDefinitionId("org.eclipse.gef.toggle_grid_visibility");

		// The initial checked state mirrors the viewer property and is false when the property is
		// unset.
		boolean visible = isChecked();

		setChecked(visible);
	}

	/**
	 * @return	true if action is checked, else false
	 */
	public boolean isChecked() {
		
		Boolean value = (Boolean) viewer.getProperty(SnapToGrid.PROPERTY_GRID_ENABLED);
		if (value != null) {
			return value.booleanValue();
		}
		return false;
	}

	/**
	 * Toggles the visibility of a grid.
	 */
	public void run() {
		
		// The new state is the inverse of the current property, so an unset property turns the
		// grid on.
		boolean showGrid = !isChecked();
		PreferenceStore store = modelView.getWorkspaceViewerPreferenceStore();
		if (store != null) {
			store.setValue("rulergrid.viewgrid", showGrid);
		} else {
			viewer.setProperty(SnapToGrid.PROPERTY_GRID_VISIBLE, new Boolean(showGrid));
			viewer.setProperty(SnapToGrid.PROPERTY_GRID_ENABLED, new Boolean(showGrid));
		}
	}
}

/*
 * Builds a fixed workbench layout with the database table view on the left and the execution plan
 * view in a folder below the editor area, which stays visible.
 */
package com.prisavik.sqledge.planview;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends ViewLayoutPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		// A fixed layout keeps these views from being moved, zoomed or closed by the user.
		layout.setFixed(true);

		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, .2f,
				IPageLayout.ID_EDITOR_AREA);

		// The ratio 0.7 splits the editor area's space, leaving the editor the upper 70% and the
		// folder the lower part.
		IFolderLayout foldLayout = layout.createFolder("foldid", IPageLayout.BOTTOM, .7f,
				IPageLayout.ID_EDITOR_AREA);
		foldLayout.addView("com.prisavik.sqledge.planview.executionplanview");

		configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		configureView(layout, "com.prisavik.sqledge.planview.executionplanview");

		layout.setEditorAreaVisible(true);
	}
}

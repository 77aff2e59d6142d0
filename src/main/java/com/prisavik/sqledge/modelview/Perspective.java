/*
 * Builds a fixed page layout with the table view to the left of the editor area, which ends up
 * hidden. A folder holds the ER model view, the property sheet placeholder sits below that folder
 * and the model view outline sits to its right.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective extends ViewLayoutPerspective implements IPerspectiveFactory {

	public Perspective() {
	}

	public void createInitialLayout(IPageLayout layout) {
		layout.setFixed(true);

		layout.addView("com.prisavik.sqledge.dataview.dbtableview", //$NON-NLS-1$
				IPageLayout.LEFT, 0.2f, "org.eclipse.ui.editorss"); //$NON-NLS-1$
		
		final String folderId = "foldidmv"; //$NON-NLS-1$
		IFolderLayout folderLayout = layout
				.createFolder(
						folderId,
						IPageLayout.RIGHT,
						0.05f,
						"org.eclipse.ui.editorss"); //$NON-NLS-1$
		// The same view id that ModelViewOutline searches for when it looks up its contributing
		// part.
		folderLayout.addView("com.prisavik.sqledge.modelview.modelview");

		// Only a placeholder: the property sheet appears at this spot when it is opened, and is
		// not shown initially.
		layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM, 0.68f, folderId);

		layout.addView("com.prisavik.sqledge.modelview.modelviewoutline",
				IPageLayout.RIGHT, 0.75f, folderId);
		
		// configureView is inherited from ViewLayoutPerspective. setViewNonFixed makes the outline
		// and the property sheet closeable and movable even though the layout is fixed.
		configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		configureView(layout, "com.prisavik.sqledge.modelview.modelview");
		setViewNonFixed(layout, "com.prisavik.sqledge.modelview.modelviewoutline");
		setViewNonFixed(layout, IPageLayout.ID_PROP_SHEET);

		// hide the editor area
		layout.setEditorAreaVisible(false);
	}

	private void setViewNonFixed(IPageLayout layout, String viewId) {
		IViewLayout vl = layout.getViewLayout(viewId);
		// Skipped when the layout has no view layout for the id.
		if(vl != null){
			vl.setCloseable(true);
			vl.setMoveable(true);
		}
	}
}

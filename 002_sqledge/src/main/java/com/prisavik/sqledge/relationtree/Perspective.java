/*
 * Lays out the relation-tree workspace as a fixed page. The table view takes the left fifth. The
 * relation tree and a folder for the detail view then split the editor area's space, and the
 * editor area itself is hidden.
 */
package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective  extends ViewLayoutPerspective implements IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {	
		layout.setFixed(true);
		
		// add main view
		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, .2f, IPageLayout.ID_EDITOR_AREA);

		// add relation tree view
		layout.addView("com.prisavik.sqledge.relationtree.relationtreeview", IPageLayout.TOP, .7f, IPageLayout.ID_EDITOR_AREA);
		
		// add detail view. put into stack
		IFolderLayout foledLayout = layout.createFolder("reltrfoldid", IPageLayout.BOTTOM, .3f, IPageLayout.ID_EDITOR_AREA); 
		foledLayout.addView("com.prisavik.sqledge.relationtree.detailview");
		
		configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		configureView(layout, "com.prisavik.sqledge.relationtree.relationtreeview");
		configureView(layout, "com.prisavik.sqledge.relationtree.detailview");
		
		// With the editor area hidden, the relation tree and the detail folder fill the space it
		// held.
		layout.setEditorAreaVisible(false);		
	}
}

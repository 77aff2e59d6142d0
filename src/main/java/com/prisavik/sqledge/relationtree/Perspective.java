/*
 * Lays out a fixed perspective of three locked views around a hidden editor area: a database table
 * view on the left, the relation tree above, and the detail view in a folder below.
 */
package com.prisavik.sqledge.relationtree;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends PerspectiveFactoryBase implements IPerspectiveFactory {

	public Perspective() {
		super();
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		layout.setFixed(true);
		layout.addView("com.prisavik.sqledge.dataview.dbtableview",IPageLayout.LEFT, (float) 0.2,IPageLayout.ID_EDITOR_AREA);
		layout.addView("com.prisavik.sqledge.relationtree.relationtreeview", IPageLayout.TOP, (float) 0.7, IPageLayout.ID_EDITOR_AREA);
		// Each ratio divides the space the editor area holds at that moment, so the order of these
		// calls shapes the final sizes.
		IFolderLayout folder = layout.createFolder("reltrfoldid", IPageLayout.BOTTOM, (float) 0.3, IPageLayout.ID_EDITOR_AREA);
		folder.addView("com.prisavik.sqledge.relationtree.detailview");
		
		lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		lockView(layout, "com.prisavik.sqledge.relationtree.relationtreeview");
		lockView(layout, "com.prisavik.sqledge.relationtree.detailview");

		layout.setEditorAreaVisible(false);
	}
}

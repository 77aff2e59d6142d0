package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends PerspectiveFactoryBase implements
		IPerspectiveFactory {

	public void createInitialLayout(IPageLayout layout) {
		// A fixed layout keeps the user from rearranging the views placed below.
		layout.setFixed(true);
		
		IFolderLayout folder;
		
		// table selection view to the left of the editor area
		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, "org.eclipse.ui.editorss");
		
		// setup Table Schema to tab of folder column view
		folder = layout.createFolder("columnview", IPageLayout.TOP, (float).7, "org.eclipse.ui.editorss");
		folder.addView("com.prisavik.sqledge.schemaview.columnview");
		// Reserves a tab in this folder so the script view opens beside the column view instead of
		// in a new area.
		folder.addPlaceholder("com.prisavik.sqledge.schemaview.scriptview");

		// setup Index view and Referencing Views
		folder = layout.createFolder("schemafoldid", IPageLayout.BOTTOM, (float).3, "org.eclipse.ui.editorss");
		folder.addView("com.prisavik.sqledge.schemaview.indexview");
		folder.addView("com.prisavik.sqledge.schemaview.fkeyview");
		
		// Each view id locked here must match an id added above.
		lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		lockView(layout, "com.prisavik.sqledge.schemaview.columnview");
		lockView(layout, "com.prisavik.sqledge.schemaview.indexview");
		lockView(layout, "com.prisavik.sqledge.schemaview.fkeyview");
		
		// hide the editor area
		layout.setEditorAreaVisible(false);
	}
}

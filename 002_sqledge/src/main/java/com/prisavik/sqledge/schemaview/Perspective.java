/*
 * Lays out a fixed page with the table view on the left and the column, index and foreign-key
 * views around a hidden editor area, then passes each view to configureView.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Perspective that combines the views showing schema information
 * of the database tables.
 */

public class Perspective extends ViewLayoutPerspective implements IPerspectiveFactory
{
	public void createInitialLayout(IPageLayout layout)
	{
	    // In a fixed layout, parts cannot be moved or zoomed and the initial views cannot be
	    // closed.
	    layout.setFixed (true);
	    
		// Place the table view on the left hand side.
		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, 
				IPageLayout.ID_EDITOR_AREA);

	    IFolderLayout verticalFolder = layout.createFolder("columnview", IPageLayout.TOP, 
	    		0.7f, IPageLayout.ID_EDITOR_AREA);

	    verticalFolder.addView("com.prisavik.sqledge.schemaview.columnview");
	    // Placeholder: the script view opens in this folder when shown, but not at start.
	    verticalFolder.addPlaceholder("com.prisavik.sqledge.schemaview.scriptview");

	    IFolderLayout bottomFolder = layout.createFolder("schemafoldid", IPageLayout.BOTTOM,
	    		0.3f, IPageLayout.ID_EDITOR_AREA);
		bottomFolder.addView("com.prisavik.sqledge.schemaview.indexview");
	    bottomFolder.addView("com.prisavik.sqledge.schemaview.fkeyview");

	    configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
	    configureView(layout, "com.prisavik.sqledge.schemaview.columnview");
	    configureView(layout, "com.prisavik.sqledge.schemaview.indexview");
	    configureView(layout, "com.prisavik.sqledge.schemaview.fkeyview");
		
	    // Hiding the editor area leaves its space to the surrounding folders.
	    layout.setEditorAreaVisible(false);
	}	
}

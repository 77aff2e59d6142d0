/*
 * Lays out the plan view perspective as a fixed layout. The database table view sits on the left,
 * and a folder below the visible editor area holds the execution plan view, taking 30 percent of
 * its height. Both views are passed to lockView.
 */
package com.prisavik.sqledge.planview;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends PerspectiveFactoryBase implements IPerspectiveFactory
{
	public Perspective()
	{
		super();
	}

	@Override
	public void createInitialLayout(IPageLayout layout)
	{
		layout.setFixed(true);
		String editorArea = IPageLayout.ID_EDITOR_AREA;
		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, editorArea);
		IFolderLayout folder = layout.createFolder("foldid", IPageLayout.BOTTOM, 
				0.7f, editorArea);
		folder.addView("com.prisavik.sqledge.planview.executionplanview");
		
		lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		lockView(layout, "com.prisavik.sqledge.planview.executionplanview");
		layout.setEditorAreaVisible(true);
	}
}

/*
 * Builds the model view perspective with a fixed layout. The database table view sits left of the
 * editor area, and a folder holding the model view sits to its right. A property sheet placeholder
 * goes under that folder and the outline to its right. The editor area is then hidden.
 */
package com.prisavik.sqledge.modelview;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;
import org.eclipse.ui.IViewLayout;

public class Perspective extends PerspectiveFactoryBase implements
		IPerspectiveFactory
{
	@Override
	public void createInitialLayout(IPageLayout layout)
	{
		layout.setFixed(true);
		String editorArea = IPageLayout.ID_EDITOR_AREA;

		// Add the database table view on the left.
		layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, editorArea);

		String foldId = "foldid" + "mv";
		IFolderLayout fl = layout.createFolder(foldId, IPageLayout.RIGHT, 0.05f, editorArea);
		fl.addView("com.prisavik.sqledge.modelview.modelview");

		// The placeholder and the outline are placed relative to foldId, so the folder must exist
		// before them.
		layout.addPlaceholder(IPageLayout.ID_PROP_SHEET, IPageLayout.BOTTOM,
				0.68f, foldId);
		layout.addView("com.prisavik.sqledge.modelview.modelviewoutline", IPageLayout.RIGHT, 0.75f, foldId);
		
		lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
		lockView(layout, "com.prisavik.sqledge.modelview.modelview");
		
		setViewNonFixed(layout, "com.prisavik.sqledge.modelview.modelviewoutline");
		setViewNonFixed(layout, IPageLayout.ID_PROP_SHEET);
		
		layout.setEditorAreaVisible(false);
	}
	
	/**
	 * Makes a view closeable and movable despite the fixed layout, and skips ids for which the
	 * layout returns no view layout.
	 */
	private void setViewNonFixed(IPageLayout layout, String id)
	{
		IViewLayout vl = layout.getViewLayout(id);
		if (vl != null)
		{
			vl.setCloseable(true);
			vl.setMoveable(true);
		}
	}
}

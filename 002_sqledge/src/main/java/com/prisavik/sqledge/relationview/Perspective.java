/*
 * Lays out the relation perspective: the database table view on the left, the master view above,
 * and a folder below for detail views. The layout is fixed and the editor area is hidden.
 */
package com.prisavik.sqledge.relationview;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends ViewLayoutPerspective implements IPerspectiveFactory
{
    public void createInitialLayout(IPageLayout layout)
    {
        String editorArea = IPageLayout.ID_EDITOR_AREA; 

        layout.setFixed(true);
        
        // Each ratio splits the editor area's space at that point: the table view takes 0.2 on the
        // left, the master view 0.7 at the top, and the folder 0.3 at the bottom of what remains.
        layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, editorArea);
        layout.addView("com.prisavik.sqledge.relationview.masterview", IPageLayout.TOP, 0.7f, editorArea);

        IFolderLayout relFolder = layout.createFolder("relfoldid", IPageLayout.BOTTOM, 0.3f, editorArea);
        relFolder.addView("com.prisavik.sqledge.relationview.detailview");
        
        configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
        configureView(layout, "com.prisavik.sqledge.relationview.masterview");
		configureView(layout, "com.prisavik.sqledge.relationview.detailview");

        layout.setEditorAreaVisible(false);
    }
}

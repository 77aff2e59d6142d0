/*
 * Builds a fixed layout with the table list view on the left, the master view above the editor
 * area and a folder holding the detail view below it. Each of the three views is locked in place
 * and the editor area is hidden, so only these views are shown.
 */
package com.prisavik.sqledge.relationview;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends PerspectiveFactoryBase implements IPerspectiveFactory {
    public void createInitialLayout(IPageLayout layout) {

        layout.setFixed(true);

        String editorArea = IPageLayout.ID_EDITOR_AREA;
        layout.addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, editorArea);

        layout.addView("com.prisavik.sqledge.relationview.masterview", IPageLayout.TOP, 0.7f, editorArea);
        IFolderLayout folder = layout.createFolder("relfoldid", IPageLayout.BOTTOM, 0.3f, editorArea);
        folder.addView("com.prisavik.sqledge.relationview.detailview");
        
        this.lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
        this.lockView(layout, "com.prisavik.sqledge.relationview.masterview");
        this.lockView(layout, "com.prisavik.sqledge.relationview.detailview");

        layout.setEditorAreaVisible(false);
    }
}

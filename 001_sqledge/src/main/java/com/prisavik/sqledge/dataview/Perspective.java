/*
 * Builds a fixed layout for the data view. A table view is docked left of the editor area. A
 * folder below the editor holds the result and message views. The table and result views are
 * locked in place.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.PerspectiveFactoryBase;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 视图perspective.
 */
public class Perspective extends PerspectiveFactoryBase implements
    IPerspectiveFactory {
  public void createInitialLayout(IPageLayout layout) {
    layout.setFixed(true);

    //屏幕左边的表面板
    layout
        .addView("com.prisavik.sqledge.dataview.dbtableview", IPageLayout.LEFT, 0.2f, IPageLayout.ID_EDITOR_AREA);
    
    // The folder takes the bottom 30% of the editor area; the 0.7 ratio keeps 70% above it.
    IFolderLayout bottomFolder = layout.createFolder("foldid",
      IPageLayout.BOTTOM, 0.7f, IPageLayout.ID_EDITOR_AREA);
    bottomFolder.addView("com.prisavik.sqledge.dataview.queryresultview");
    bottomFolder.addView("com.prisavik.sqledge.dataview.querymessagetextview");
    // Only a placeholder, so the message table view opens into this folder on demand rather than
    // at startup.
    bottomFolder.addPlaceholder("com.prisavik.sqledge.dataview.querymessageview");
    
    lockView(layout, "com.prisavik.sqledge.dataview.dbtableview");
    lockView(layout, "com.prisavik.sqledge.dataview.queryresultview");
    layout.setEditorAreaVisible(true);
  }
}

package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ViewLayoutPerspective;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective extends ViewLayoutPerspective implements IPerspectiveFactory {

  /**
   * The layout is fixed, so the user cannot move or close the views placed here.
   */
  public void createInitialLayout(IPageLayout layout) {
    IFolderLayout folder;
		
	// lock position
	layout.setFixed(true);
	// put initial views in Layout
	// editor is taken care of by framework
	
	// second argument for addView is position, int or an existing part ID
	// third argument is ratio of source view to new view, 0-1
    layout.addView("com.prisavik.sqledge.dataview.dbtableview",IPageLayout.LEFT,(float) 0.2,IPageLayout.ID_EDITOR_AREA);
    
    String folderid = "foldid";
    // For BOTTOM the 0.7 goes to the editor area above, leaving the folder about 0.3 of the
    // height.
    folder = layout.createFolder(folderid,IPageLayout.BOTTOM, (float) 0.7,IPageLayout.ID_EDITOR_AREA);
    
    folder.addView("com.prisavik.sqledge.dataview.queryresultview");
    folder.addView("com.prisavik.sqledge.dataview.querymessagetextview");
    // Only a placeholder: the message table stays closed until opened, then appears in this
    // folder.
    folder.addPlaceholder("com.prisavik.sqledge.dataview.querymessageview");
    
    configureView(layout, "com.prisavik.sqledge.dataview.dbtableview");
    configureView(layout, "com.prisavik.sqledge.dataview.queryresultview");
    
    layout.setEditorAreaVisible(true);
  }
}

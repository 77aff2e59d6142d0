package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This action switches to a perspective.
 */
public class SwitchPerspectiveAction extends Action {

	private String perspectiveId;
	private PerspectiveActionManager perspectiveManager;

	public SwitchPerspectiveAction(String perspectiveId) {
		this.perspectiveId = perspectiveId;
		this.perspectiveManager = PerspectiveActionManager.getInstance();
	}

	public void run() {
		IWorkbench workbench = PlatformUI.getWorkbench();
	    IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	    try {
	    	// Any exception raised while reading the current perspective ends in the catch below.
	    	String perspectiveIdFrom = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
	    	// Selecting the current perspective does nothing. The manager is not notified and
	    	// focus is not moved.
	    	if (perspectiveIdFrom.equals(perspectiveId)) { // not on itself
	    		return;
	    	}
	    	// The manager is told before the switch, with the target id first and the source id
	    	// second.
	    	perspectiveManager.onPerspectiveChanged(perspectiveId,perspectiveIdFrom);	    	
	      IWorkbenchPage page = workbench.showPerspective(perspectiveId, window);

	      // set focus / reveal view
	      // 1. table view: grab focus to sql editor
	      // 2. other perspectives: focus to their main view
	      if (perspectiveId.equals("com.prisavik.sqledge.dataview.perspective") ||
	    	  perspectiveId.equals("com.prisavik.sqledge.planview.perspective")) {
	    	  // The data and plan perspectives focus the active editor. If there is none, an
	    	  // untitled SQL script editor is opened.
	    	  IEditorPart editor = page.getActiveEditor();
	    	  if (editor == null) {
	    		  SqlScriptInput input = SqlScriptInput.createUntitled();
	    		  try {
	    			  // A PartInitException here is reported in an error dialog.
	    			  page.openEditor(input, "com.prisavik.sqledge.dataview.editor").setFocus();
	    		  } catch (PartInitException e) {
	    			  ErrorReporter.showError(window.getShell(), e.getLocalizedMessage());
	    		  }
	    	  } else {	    		
	    		  editor.setFocus();
	    	  }
	      } else if (perspectiveId.equals("com.prisavik.sqledge.schemaview.perspective")) {
	    	  // The script view gets focus only if it is already visible on the page.
	    	  if (!focusVisibleView(page,"com.prisavik.sqledge.schemaview.scriptview")) { // fall back to the column view
	    		  focusView(page,"com.prisavik.sqledge.schemaview.columnview");
	    	  }	    	  
	      } else if (perspectiveId.equals("com.prisavik.sqledge.modelview.perspective")) {
    		  focusView(page,"com.prisavik.sqledge.modelview.modelview");
	      } else if (perspectiveId.equals("com.prisavik.sqledge.relationview.perspective")) {
	    	  focusView(page,"com.prisavik.sqledge.relationview.masterview");
	      } else if (perspectiveId.equals("com.prisavik.sqledge.relationtree.perspective")) {
	    	  focusView(page,"com.prisavik.sqledge.relationtree.relationtreeview");
	      } else {
	    	  // Any perspective id not listed above focuses the table view.
	    	  focusView(page,"com.prisavik.sqledge.dataview.dbtableview");
	      }
	    }
	    catch (Exception e) {	      
			Shell shell = window.getShell();
			ErrorReporter.showError(shell,e.getLocalizedMessage());
	    }
	}

	/**
	 * @param page active page
	 * @param viewId
	 * @return whether the given view could be found and focus set to it
	 */
	private boolean focusView(IWorkbenchPage page, String viewId) {
		IViewReference[] views = page.getViewReferences();
		for (int i = 0; i < views.length; i++) {
			if (views[i].getId().equals(viewId)) {
				// getView(true) restores the view if needed, so a referenced but not yet created
				// view is instantiated.
				views[i].getView(true).setFocus();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * @param page active page
	 * @param viewId
	 * @return whether the given view is currently visible and focus set to it
	 */
	private boolean focusVisibleView(IWorkbenchPage page, String viewId) {
		// findView returns null when the view is not open in the page. The visibility check keeps
		// a hidden stacked view from being brought forward.
		IViewPart view = page.findView(viewId);
		if (view != null && page.isPartVisible(view)) {
			view.setFocus();
			return true;
		}
		return false;
	}

}

package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Provide a way to open specified perspective. The difference with standard ones is 
 * that this class will redirect focus to a view or editor in the new perspective
 *
 */
public class OpenPerspectiveAction extends Action
{
	private String perspectiveId;
	private PerspectiveActionManager perspectiveLog;

	public OpenPerspectiveAction(String perspectiveId)
	{
		this.perspectiveId = perspectiveId;
		this.perspectiveLog = PerspectiveActionManager.getInstance();
	}

	/**
	 * Returns if the target perspective is already active. Otherwise it logs the switch, shows the
	 * perspective and focuses a part chosen by perspective id. Any exception is shown in an error
	 * dialog.
	 */
	public void run()
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		
		try
		{
			// only when user chooses a different perspective
			String currentPerspective = PlatformUI.getWorkbench().
				getActiveWorkbenchWindow().getActivePage().getPerspective().getId();
			// Reselecting the current perspective also skips the log call.
			if (currentPerspective.equals(perspectiveId))
				return;
			// Logged before the perspective is shown, so the switch is recorded even if showing it
			// then throws. The new id comes first, then the old one.
			perspectiveLog.onPerspectiveChanged(perspectiveId, currentPerspective);
			
			// show the new perspective page
			IWorkbenchPage activePage = workbench.showPerspective(perspectiveId, window);
			
			// Put a focus into one of the views.
			if (perspectiveId.equals("com.prisavik.sqledge.dataview.perspective") || 
					perspectiveId.equals("com.prisavik.sqledge.planview.perspective"))
			{
				// The data and plan perspectives focus an editor instead of a view. When no editor
				// is active, a default SQL editor input is opened in the data view editor.
				IEditorPart editor = activePage.getActiveEditor();
				if (editor == null)
				{
					SqlEditorInput sew = SqlEditorInput.createDefault();
					IEditorInput input = sew;
					try
					{
						// If the editor cannot be opened the exception is dropped and focus stays
						// where the workbench left it.
						editor = activePage.openEditor(input, "com.prisavik.sqledge.dataview.editor");
						editor.setFocus();
					}
					catch (PartInitException e){}					
				}
				else
				{
					editor.setFocus();
				}
			}
			else if (perspectiveId.equals("com.prisavik.sqledge.schemaview.perspective"))
			{
				// The script view is focused only if it is visible. Otherwise the column view is
				// focused if the page has it.
				if (!focusVisibleView(activePage, "com.prisavik.sqledge.schemaview.scriptview"))
					focusViewById(activePage, "com.prisavik.sqledge.schemaview.columnview");
			}
			else if (perspectiveId.equals("com.prisavik.sqledge.modelview.perspective"))
			{
				focusViewById(activePage, "com.prisavik.sqledge.modelview.modelview");
			}
			else if (perspectiveId.equals("com.prisavik.sqledge.relationview.perspective"))
			{
				focusViewById(activePage, "com.prisavik.sqledge.relationview.masterview");
			}
			else if (perspectiveId.equals("com.prisavik.sqledge.relationtree.perspective"))
			{
				focusViewById(activePage, "com.prisavik.sqledge.relationtree.relationtreeview");
			}
			else
			{
				// Any other perspective id falls back to the database table view.
				focusViewById(activePage, "com.prisavik.sqledge.dataview.dbtableview");
			}
		}
		catch (Exception e)
		{
			ErrorDialogs.showError(window.getShell(), e.getLocalizedMessage());
		}
		
		return;
	}

	// focus on a view with specified view id.
	// return false if view isn't found on this perspective
	private boolean focusViewById(IWorkbenchPage page, String viewId)
	{
		IViewReference[] viewRefs = page.getViewReferences();
		for (int i=0; i<viewRefs.length; ++i)
		{
			if (viewRefs[i].getId().equals(viewId))
			{
				// getView(true) creates the view if it has not been created yet. Only the first
				// view with a matching id gets focus.
				viewRefs[i].getView(true).setFocus();
				return true;
			}
		}
		return false;
	}
	
	// focus on a *visible* view with specified view id.
	// return false if view isn't visible
	private boolean focusVisibleView(IWorkbenchPage page, String viewId)
	{
		IViewPart view = page.findView(viewId);
		if ((view != null) && page.isPartVisible(view))
		{
			view.setFocus();
			return true;
		}
		
		return false;
	}
	
}

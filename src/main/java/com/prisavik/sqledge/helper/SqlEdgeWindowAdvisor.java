package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.statushandlers.StatusManager;

/*
 * Window advisor that sets the title for the application window and
 * opens the data view editor on startup
 */
public class SqlEdgeWindowAdvisor extends WorkbenchWindowAdvisor
{
	// our action bar
	public SqlEdgeActionBarAdvisor actionBarAdvisor = null;
	
	/**
	 * Create with a configurator
	 * @param configurer
	 */
	public SqlEdgeWindowAdvisor(IWorkbenchWindowConfigurer configurer)
	{
		super(configurer);
	}

	/*
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#createActionBarAdvisor(org.eclipse.ui.application.IActionBarConfigurer)
	 */
	public ActionBarAdvisor createActionBarAdvisor(
			IActionBarConfigurer configurer)
	{
		// use our specific advisor
		this.actionBarAdvisor = new SqlEdgeActionBarAdvisor(configurer);
		return actionBarAdvisor;
	}
	
	/*
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#preWindowOpen()
	 */
	public void preWindowOpen()
	{
		IWorkbenchWindowConfigurer configurer = getWindowConfigurer();
		
		// seed height and width of app
		configurer.setInitialSize(new Point(800,600));
		
		// set title pretty
		configurer.setTitle("SQL Edge");
	}
		
	/**
	 * Remove unused toolbars
	 * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#postWindowOpen()
	 */
	public void postWindowOpen()
	{
		try
		{
			// Removes these contribution ids from the cool bar. Failures are ignored so the window
			// still opens.
			ICoolBarManager cb  = getWindowConfigurer().getActionBarConfigurer().getCoolBarManager();
			cb.remove("org.eclipse.ui.WorkingSetActionset");
			cb.remove("org.eclipse.ui.edit.text.actionSet.annotationNavigation");
			cb.remove("org.eclipse.ui.edit.text.actionSet.navigation");
			cb.update(true);
		}
		catch (Exception ex)
		{			
		}
		
		// async
		WorkbenchJob wb = new WorkbenchJob("open editor")
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				openEditorOnStart(SqlEdgeWindowAdvisor.this);
				
	            return new Status(Status.OK, "com.prisavik.sqledge", IStatus.OK, 
	            		"open editor", null);
			}
		};
		wb.schedule();
	}
	
	/**
	 * Open the data view editor
	 */
	private void openDataViewEditor()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Only the data view perspective is handled. In any other perspective nothing opens and
		// the startup action does not run.
		if (page.getPerspective().getId().equals("com.prisavik.sqledge.dataview.perspective"))
		{			
			// get current editor
			IEditorPart aep = page.getActiveEditor();
			// An existing active editor is just focused. Otherwise a new untitled script editor is
			// opened, and open failures are logged.
			if (aep == null)
			{
				SqlScriptInput seu = SqlScriptInput.createUntitled();	
				try
				{
					IEditorPart iep = page.openEditor(seu,"com.prisavik.sqledge.dataview.editor");
					iep.setFocus();
				}
				catch (PartInitException e)
				{
					StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.prisavik.sqledge",
							IStatus.ERROR, "Could not open the script editor", e), StatusManager.LOG);
				}
			}
			else
				aep.setFocus();
			
			// run the startup action
			try
			{
				// Runs whether the editor was new or already there. actionBarAdvisor is set in
				// createActionBarAdvisor, and any failure here is logged.
				IAction item = actionBarAdvisor.findAction(Strings.STARTUP_ACTION_ID);
				if (item != null)
					item.run();					
			}
			catch (Exception ex)
			{				
				StatusManager.getManager().handle(new Status(IStatus.ERROR, "com.prisavik.sqledge",
						IStatus.ERROR, "Could not run the startup action", ex), StatusManager.LOG);
			}
		}
	}
	
	/**
	 * Open the data view editor on the given advisor
	 * @param wa
	 */
	public static void openEditorOnStart(SqlEdgeWindowAdvisor wa)
	{
		wa.openDataViewEditor();
	}
	
}

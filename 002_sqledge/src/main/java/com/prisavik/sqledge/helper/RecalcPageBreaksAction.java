/*
 * Menu or toolbar action that asks a ModelView to recalculate its page breaks. It is enabled only
 * while the view has page breaks on, and any exception's message is shown in an error dialog on
 * the window's shell.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class RecalcPageBreaksAction extends Action 
{
	private IWorkbenchWindow window;
    private ModelView view;
	public static String recalcActionId = "erdRecalcPageBreaks";

	public RecalcPageBreaksAction(IWorkbenchWindow window, ModelView view) 
	{
		setText("&Recalculate Page Breaks");
		setId(RecalcPageBreaksAction.recalcActionId);
		setToolTipText("Recalculate Page Breaks");
		setImageDescriptor(PluginImages.RECALC_PAGE_BREAKS);
		setDisabledImageDescriptor(PluginImages.RECALC_PAGE_BREAKS_DISABLED);
		this.window = window;
		this.view = view;		
	}

	public boolean isEnabled() 
	{
		// Read from the view on each call, so enablement follows the view's current page-break
		// setting.
		return this.view.isPageBreaksOn();
	}
	
	public void run()
	{
		try
        {
			this.view.recalcPageBreaks();
        }
        catch(Exception ex)
        {
        	ErrorDialogs.showError(window.getShell(), ex.getMessage());
        }
	}
}

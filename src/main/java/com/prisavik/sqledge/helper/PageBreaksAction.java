/*
 * Exposes a check-box workbench action that flips page-break display on the ER diagram held by a
 * ModelView, reading the check state from that view instead of storing it.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Toggles page breaks on the ER diagram.
 */
public class PageBreaksAction extends Action
{
	private IWorkbenchWindow window;
	private ModelView modelView;

	public static String PAGE_BREAKS_ACTION_ID = "erdViewPageBreaks";

	public PageBreaksAction(IWorkbenchWindow window, ModelView mview)
	{
		super();
		setText("&Page Breaks");
		setId(PAGE_BREAKS_ACTION_ID);
		setToolTipText("Show page breaks on the ER diagram");
		setImageDescriptor(ImageRegistry.VIEW_PAGE_BREAKS_ICON);
		setDisabledImageDescriptor(ImageRegistry.VIEW_PAGE_BREAKS1_ICON);

		setChecked(mview.isPageBreaksOn());

		this.window = window;
		this.modelView = mview;
	}

	/**
	 * Asks the view each time, so the check mark follows the view even if its state changes
	 * elsewhere.
	 */
	public boolean isChecked()
	{
		return modelView.isPageBreaksOn();
	}

	public int getStyle()
	{
		return AS_CHECK_BOX;
	}

	public void run()
	{
		try
		{
			modelView.togglePageBreaks();
		}
		catch (Exception e)
		{
			ErrorReporter.showError(window.getShell(), e.getMessage());
		}
	}
}

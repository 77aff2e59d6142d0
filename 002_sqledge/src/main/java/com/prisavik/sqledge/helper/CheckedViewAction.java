/*
 * Makes a view action that shows as a check box and, on each refresh, ticks itself only when its
 * fixed value equals the value that the inherited resolveCurrent gives for the current id.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.ui.IWorkbenchPage;

public class CheckedViewAction extends ViewAction
{
	private Object value;

	public CheckedViewAction(IWorkbenchPage page, String viewId, String text, Object value)
	{
		super(page, viewId, text);
		this.value = value;
	}

	@Override
	public boolean isCheckable()
	{
		return true;
	}

	public int getStyle()
	{
		return AS_CHECK_BOX;
	}

	@Override
	public void refresh()
	{
		super.refresh();
		setChecked(isCurrentValue());
	}

	public boolean isCurrentValue()
	{
		// The value must not be null, because equals is called on it.
		return value.equals(resolveCurrent(getCurrentId()));
	}

	@Override
	public Object getValue()
	{
		return value;
	}
	
}

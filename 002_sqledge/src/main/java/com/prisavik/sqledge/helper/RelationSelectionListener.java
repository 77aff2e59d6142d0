/*
 * Selection listener that forwards every widget selection to PanelListener.handleSelection for its
 * owner with fixed arguments 2 and 1, ignoring the event details.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class RelationSelectionListener extends SelectionAdapter
{
	public final PanelListener owner;
	
	public RelationSelectionListener(PanelListener panel)
	{
		super();
		owner = panel;
	}
	
	public void widgetSelected(SelectionEvent e)
	{
		PanelListener.handleSelection(
			  owner
			, 2
			, 1
		);
	}
}

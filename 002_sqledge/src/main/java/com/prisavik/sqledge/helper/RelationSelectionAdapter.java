/*
 * Adapts SWT button presses to a RelationSelectionHandler by passing the stored handler to its
 * static handleSelection method.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Listens for button presses.
 */
public class RelationSelectionAdapter extends SelectionAdapter
{
	public final RelationSelectionHandler handler;

	public RelationSelectionAdapter(RelationSelectionHandler selectionHandler) {
		this.handler = selectionHandler;
	}

	/**
	 * Button pressed.
	 */
	public void widgetSelected(SelectionEvent event)
	{
		// The event is not inspected, so every press passes the same fixed arguments.
		RelationSelectionHandler.handleSelection(handler, 1, 1);
	}

}

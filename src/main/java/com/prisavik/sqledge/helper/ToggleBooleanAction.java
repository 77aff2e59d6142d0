/*
 * A check action whose value is the inverse of the selection's current Boolean property value.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.ui.IWorkbenchPage;

public class ToggleBooleanAction extends ValueCheckAction {

	public ToggleBooleanAction(IWorkbenchPage page, String id, String text) {
		super(page, id, text, Boolean.TRUE);
	}

	@Override
	public Object computeValue() {
		// When the lookup yields null there is nothing to invert, so null is returned.
		Boolean b = (Boolean)getSelectedPropertyValue(getValue());
		if (b != null) {
			return b.booleanValue() ? Boolean.FALSE : Boolean.TRUE;
		}
		
		return null;
	}

}

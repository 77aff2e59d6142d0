/*
 * Check-box action that shows as checked while the selected element's property equals the expected
 * value given at construction, and returns that same value from computeValue.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.ui.IWorkbenchPage;

public class ValueCheckAction extends PropertyEditCommand {

	private Object expectedValue;

	public ValueCheckAction(IWorkbenchPage workbenchPage, String text, String propertyName, Object ev) {
		super(workbenchPage, text, propertyName);
		this.expectedValue = ev;
	}

	public boolean isEnabledAlways() {
		return true;

	}

	/**
	 * @see org.eclipse.jface.action.Action#getStyle()
	 */
	public int getStyle() {
		return AS_CHECK_BOX;
	}

	public void refresh() {
		super.refresh();

		// update state..
		setChecked(this.matchesValue());
	}

	public boolean matchesValue() {

		// equals runs on the expected value, so a null selected value gives false.
		return this.expectedValue.equals(this.getSelectedPropertyValue(this.getValue()));
	}

	public Object computeValue() {
		return this.expectedValue;
	}
}

/*
 * Carries an AbstractModelElement under the GEF request type "apply_appearance_properties"; the
 * element stays null until setAppearance is called.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.Request;

public class ApplyAppearanceRequest extends Request {
	private AbstractModelElement appearance = null;

	public ApplyAppearanceRequest() {
		super("apply_appearance_properties");
	}

	public AbstractModelElement getAppearance() {
		return appearance;
	}

	public void setAppearance(AbstractModelElement appearance) {
		this.appearance = appearance;
	}
}

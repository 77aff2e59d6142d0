// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.requests;

import org.eclipse.gef.Request;

/**
 * Request to set a property of the selected elements to a value.
 */
public class ChangePropertyValueRequest extends Request {

	private final String propertyName;
	private final String propertyID;
	private Object value;

	public ChangePropertyValueRequest(String propertyName, String propertyID) {
		super("property_change");
		this.propertyName = propertyName;
		this.propertyID = propertyID;
	}

	public void setValue(Object value) {
		this.value = value;
	}
}

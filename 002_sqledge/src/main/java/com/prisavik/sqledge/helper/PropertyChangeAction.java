package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.IWorkbenchPage;

/**
 * A simple convenience class for actions that need to set a property of the model
 * for the underlying edit parts.
 */
public abstract class PropertyChangeAction extends EditPartAction {

	// the value for the property as specified by the property name at
	// construction
	private String value = null;
	// the name of this property value
	private String propertyName = null;

	/**
	 * Creates a new action for the given page. The property name and value
	 * cannot be <code>null</code> or an assertion error will be thrown.
	 * 
	 * @param part
	 *            The workbench page
	 * @param id
	 *            The action id
	 * @param value
	 *            value for this property
	 * @param propertyName
	 *            name of this property
	 */
	public PropertyChangeAction(IWorkbenchPage part, String id, String value,
			String propertyName) {
		super(part, id);
		// Null is rejected here, but the setters below accept null later.
		Assert.isNotNull(value);
		Assert.isNotNull(propertyName);
		setValue(value);
		setPropertyName(propertyName);
	}

	/**
	 * Accessor for the value.
	 * 
	 * @return the value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the value for this property.
	 * 
	 * @param value
	 *            The value to set
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Returns the property name for this action.
	 * 
	 * @return propertyName The property name for this action
	 */
	public String getPropertyName() {
		return propertyName;
	}

	/**
	 * Sets the property name for this action.
	 * 
	 * @param propertyName
	 *            The property name to set
	 */
	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	/**
	 * Create and return a request to perform the action
	 * 
	 * @return Request
	 */
	@Override
	public Request createRequest() {
		// Built with the constructor value. updateRequest() overwrites it with getNewValue()
		// before each refresh and execute.
		return new ChangePropertyValueRequest(getPropertyName(), getValue());
	}

	/**
	 * Sets the value computed by {@link #getNewValue()} on the request.
	 */
	@Override
	public void updateRequest() {
		((ChangePropertyValueRequest) getRequest()).setValue(getNewValue());
	}

	/**
	 * Returns the property value for the last target edit part. By convention,
	 * the user should have the most recently selected item. This utility is
	 * most useful when the action target prop value should mirror the current
	 * value of the last selected item.
	 * 
	 * @param propertyName
	 *            The name of the property to be queried
	 * @return Object The property value to use
	 */
	public Object getTargetPropertyValue(String propertyName) {
		// Targets come from computeTargetEditParts(): by default the children of the selected
		// parts, not the selected parts.
		List targets = getTargetEditParts();
		// An empty target list yields null, so callers must handle null.
		if (!targets.isEmpty()) {
			// Last target, e.g. the third of three, in the order the targets were collected.
			EditPart last = (EditPart) targets.get(targets.size() - 1);
			return getPropertyValue(last, propertyName);
		}
		return null;
	}

	/**
	 * Returns the property value of the given editpart's model for the given
	 * property id.
	 * 
	 * @param editpart
	 * @param propertyId
	 * @return Object property value
	 */
	public Object getPropertyValue(EditPart editpart, String propertyId) {
		// Precondition: the model must be an AbstractModelElement, otherwise the cast throws.
		return ((AbstractModelElement) editpart.getModel())
				.getPropertyValue(propertyId);
	}

	/**
	 * Return the value for this property. This method must be implemented by
	 * subclasses since this code does not know how to compute the value.
	 * 
	 * @return the new value
	 */
	public abstract Object getNewValue();

	/**
	 * By default, all PropertyChangeAction subclasses are enabled.
	 */
	@Override
	public boolean isAlwaysEnabled() {
		// Enablement here does not depend on whether a command can be built for the targets.
		return true;
	}

}

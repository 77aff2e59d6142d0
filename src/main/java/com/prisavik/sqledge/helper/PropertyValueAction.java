/*
 * Base action that changes one named property of the selected diagram parts through a
 * ChangePropertyValueRequest. createRequest builds the request from the property name and value
 * text. prepareExecution fills in the value the subclass computes. getSelectedPropertyValue reads
 * the current value from the model of the last selected part.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.IWorkbenchPage;

public abstract class PropertyValueAction extends CommandBasedAction {

    private String valueText = null;

    private String propertyName = null;

    public PropertyValueAction(IWorkbenchPage workbenchPage, String text, String valueText, String propertyName) {

        super(workbenchPage, text);
        // Both strings are required; null fails these assertions before anything is stored.
        Assert.isNotNull(valueText);
        Assert.isNotNull(propertyName);

        setValueText(valueText);
        setPropertyName(propertyName);
    }

	public String getValueText() {
		return valueText;
	}

	public void setValueText(String valueText) {
		this.valueText = valueText;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public Request createRequest() {

		return new ChangePropertyValueRequest(getPropertyName(), getValueText());
	}

    /**
     * computeValue is called on each preparation. The request is cast, so it must be a
     * ChangePropertyValueRequest like the one createRequest builds.
     */
    public void prepareExecution() {

        // compute the new value and put it into the request..
        Object newValue = computeValue();

        ((ChangePropertyValueRequest)getRequest()).setValue(newValue);
    }

    public Object getSelectedPropertyValue(String propertyId) {
        // retrieve the value from the last selected part
        List editParts = getEditParts();
        if (!editParts.isEmpty()) {
            // The last part in the selection list is used; an empty selection returns null.
            return getPropertyValue2((EditPart) editParts.get(editParts.size()-1), propertyId);
        }
        return null;
    }

    public Object getPropertyValue2(EditPart ep, String propertyId) {
        // The part's model must be an AbstractElementModel, or the cast throws.
        return ((AbstractElementModel)ep.getModel()).getPropertyValue(propertyId);
    }

    /**
     * Computes the new property value.
     */
    public abstract Object computeValue();

    public boolean isApplicable() {
        return true;
    }
}

/*
 * Base for diagram actions that set one named property: createRequest packs the property name and
 * the initial value into a ChangePropertyValueRequest, and onRefresh overwrites that request's
 * value with the subclass's computeValue(). Subclasses can read the current value from the last
 * selected edit part's model through getSelectedPropertyValue.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.requests.ChangePropertyValueRequest;
import org.eclipse.jface.util.Assert;
import org.eclipse.ui.IWorkbenchPage;

public abstract class PropertyEditCommand extends AbstractDiagramAction {

	private String value = null;
	private String propertyName = null;
	
	public PropertyEditCommand(IWorkbenchPage page, String value, String propertyName) {
		
		super(page);
		
		// Both arguments must be non-null; the assertions run before anything is stored.
		Assert.isNotNull(value);
		Assert.isNotNull(propertyName);
		
		setValue2(value);
		setPropertyName(propertyName);
		
	}

	public String getValue() {
		return value;
	}

	public void setValue2(String value) {
		this.value = value;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}
	
	@Override
	public Request createRequest() {
		return new ChangePropertyValueRequest(getPropertyName(), getValue());
	}

	@Override
	public void onRefresh() {
		((ChangePropertyValueRequest)getRequest()).setValue(computeValue());
	}
	
	public Object getSelectedPropertyValue(String propertyName) {

		List editParts = getEditParts();
		
		if (!editParts.isEmpty()) {

			// The last edit part in the list supplies the value; an empty list gives null.
			EditPart part = (EditPart) editParts.get(editParts.size() - 1);
			
			return getPropertyValue3(part, propertyName);
		}
		
		return null;
	
	}

	public Object getPropertyValue3(EditPart part, String propertyName){
		
		// The part's model must be an AbstractElementModel, or the cast fails.
		AbstractElementModel model = (AbstractElementModel) part.getModel();
		return model.getPropertyValue(propertyName);
	
	}

	public abstract Object computeValue();
	
	@Override
	public boolean calculateEnabled() {
		return true;
	}

}

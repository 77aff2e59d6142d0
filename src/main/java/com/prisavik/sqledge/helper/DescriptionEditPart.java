/*
 * Shows a description model as an editable, wrapping label and keeps the label in step with the
 * model. activate registers the part as a listener on its DescriptionProperty model and deactivate
 * removes it, so propertyChange refreshes visuals only while the part is active. Both the printed
 * text and the edit text are read directly from the model's description.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrapLabel;
import org.eclipse.jface.viewers.ICellEditorValidator;

/**
 * Edit part that shows a description element as a wrapping label.
 */
public class DescriptionEditPart extends LabelEditPart implements PropertyChangeListener, ListProvider {

	/**
	 * see super
	 */
	@Override
	public void activate() {
		// The isActive guard keeps a repeated activate call from registering the same listener
		// twice.
		if (! isActive()) {
			super.activate();
			((DescriptionProperty) getModel()).addPropertyChangeListener(this);
		}
	}
	
	/**
	 * see super
	 */
	@Override
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((DescriptionProperty) getModel()).removePropertyChangeListener(this);
		}
	}
	
	/**
	 * see super
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Events for any other property name are ignored.
		if ("DescriptionElement.Description".equals(event.getPropertyName())) {
			refreshVisuals();
		}
	}	
	
	/**
	 * see super
	 */
	@Override
	public IFigure createFigure() {
		WrapLabel label = new WrapLabel("");
		label.setTextAlignment(9);
		label.setLabelAlignment(9);
		label.setTextWrapAlignment(1);
		// The label starts with no text, and wrapping is on so a long description breaks over
		// several lines.
		label.setTextWrap(true);		
		return label;
	}	
	
	/**
	 * see super
	 */
	@Override
	public boolean hasEditableText() {
		return true;
	}
	
	/** 
	 * see super
	 */
	@Override
	public void installEditPolicies() {
		super.installEditPolicies();
		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new EditableNameEditPolicy(false));
	}	
	
	/**
	 * see super
	 */
	@Override
	public IParser getParser() {
		return null;
	}

	/**
	 * Validator that accepts any entered text.
	 */
	@Override
	public ICellEditorValidator getEditTextValidator() {
		// Returning null from isValid reports no error, so every entered value passes.
		return new ICellEditorValidator() {
			public String isValid(Object value) {
				return null;
			}			
		};
	}
	
	/**
	 * @return the description model
	 */
	private DescriptionProperty getCastedModel()	{
		return (DescriptionProperty) getModel();
	}
	
	/**
	 * see super
	 */
	@Override
	public String getPrintText() {	
		return getCastedModel().getDescription();									
	}
	
	/**
	 * see super
	 */
	@Override
	public String getEditText() {
		return getCastedModel().getDescription();
	}
	
	/**
	 * see super
	 */
	@Override
	public void refreshLabel() {
		super.refreshLabel();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List getItems() {
		// The list always holds exactly one item, the parent edit part.
		return Collections.singletonList(getParent());
	}
}

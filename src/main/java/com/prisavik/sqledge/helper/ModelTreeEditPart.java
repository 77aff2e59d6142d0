package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A TreeEditPart that shows a model element with the table icon and its display name.
 */
public class ModelTreeEditPart extends AbstractTreeEditPart implements PropertyChangeListener, ListProvider {

	public ModelTreeEditPart(Object model) {
		super(model);
	}

	/**
	 * Activate this TreeEditPart by registering as a listener on its model.
	 * 
	 * @see org.eclipse.gef.EditPart#activate()
	 */
	public void activate() {
		super.activate();
		// Registered on activate and removed in deactivate, so the model holds no listener after
		// deactivation.
		getNodeModel().addPropertyChangeListener(this);
	}

	/**
	 * No EditPolicies are installed for this EditPart.
	 * 
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	public void createEditPolicies() {
	}

	/**
	 * Deactivate this TreeEditPart by unregistering from its model.
	 * 
	 * @see org.eclipse.gef.EditPart#deactivate()
	 */
	public void deactivate() {
		getNodeModel().removePropertyChangeListener(this);
		super.deactivate();
	}

	/**
	 * Get the TableElement model for this EditPart.
	 */
	public FieldNode getNodeModel() {
		// The model must be a TableElement; anything else fails with a ClassCastException.
		return (FieldNode) getModel();
	}

	/**
	 * Gets the model children of this EditPart.
	 */
	public List getModelChildren() {
		// Always a leaf in the tree.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Receive and process PropertyChangeEvents sent to this TreeEditPart.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		// Any property change refreshes both the image and the text.
		refreshVisuals();
	}

	/**
	 * Refresh the visual representation of this TreeEditPart.
	 */
	public void refreshVisuals() {
		// When the widget is the Tree itself, as for a root part, no image or text is set.
		if (getWidget() instanceof Tree)
			return;

		Image img = ImageRegistry.getInstance().getImage(
				ImageRegistry.TABLE_ICON);
		TreeItem tree = (TreeItem) getWidget();
		// The shared image takes the tree's background color before it is set on the item.
		if (img != null)
			img.setBackground(tree.getParent().getBackground());

		setWidgetImage(img);
		setWidgetText(getNodeModel().getDisplayName());
	}
	
	/**
	 * Returns a list holding only this EditPart.
	 */
	public List getItems() {
		return Collections.singletonList(this);
	}
}

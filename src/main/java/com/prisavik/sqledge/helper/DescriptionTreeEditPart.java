/*
 * Shows a text model as a single leaf in a GEF tree, with an icon and the model's description
 * text. Activation registers the part as a property listener on the model and deactivation removes
 * it. A change to the description property repaints this item and then refreshes the parent part.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree edit part that works with a text model and doesn't support any
 * children.
 */
public class DescriptionTreeEditPart extends AbstractTreeEditPart implements
		PropertyChangeListener, ListProvider {

	public DescriptionTreeEditPart(Object model) {
		super(model);
	}

	public void activate() {
		super.activate();
		getModelObject().addPropertyChangeListener(this);
	}

	public void createEditPolicies() {
	}

	public void deactivate() {
		getModelObject().removePropertyChangeListener(this);
		super.deactivate();
	}

	/**
	 * The cast throws ClassCastException if the model is not a TextModel, so activate and
	 * deactivate depend on it.
	 */
	public TextModel getModelObject() {
		return (TextModel) getModel();
	}

	public List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Only the description property triggers a refresh; every other property event is ignored.
		if (evt.getPropertyName().equals("DescriptionElement.Description")) {
			refreshVisuals();
			EditPart parent = getParent();
			if (parent != null)
				parent.refresh();
		}
	}

	public void refreshVisuals() {

		// When this part is the root, its widget is the Tree and not a TreeItem, so the cast below
		// would fail.
		if (getWidget() instanceof Tree) // the tree itself has no item to update
			return;

		Image image = ImageRegistry.getInstance().getImage(ImageRegistry.TEXT_ICON); // Load
																			// Image
		TreeItem treeItem = (TreeItem) getWidget();
		// Matches the icon background to the tree's background; a missing icon is still passed on
		// as null.
		if (image != null)
			image.setBackground(treeItem.getParent().getBackground());
		setWidgetImage(image);
		String text = getModelObject().getDescription().getDescription();

		setWidgetText(text);
	}

	/**
	 * The part lists itself as its only item.
	 */
	public List getItems() {
		return Collections.singletonList(this);
	}
	
}

package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class DescriptionTreeEditPart extends org.eclipse.gef.editparts.AbstractTreeEditPart implements PropertyChangeListener, ChildrenSource {
	
	public DescriptionTreeEditPart(Object model) {
		super(model);
	}

	/**
	 * Activates the EditPart as a listener to events.
	 */
	public void activate() {
		super.activate();
		// Paired with the removal in deactivate, so the model does not keep this part as a
		// listener.
		getDescriptionModel().addPropertyChangeListener(this);
	}

	/**
	 * No edit policies are installed.
	 *
	 * @see org.eclipse.gef.EditPart#createEditPolicies()
	 */
	public void createEditPolicies() {
		// nothing
	}

	/**
	 * Deactivates the EditPart as a listener to events.
	 */
	public void deactivate() {
		getDescriptionModel().removePropertyChangeListener(this);
		super.deactivate();
	}

	/**
	 * Returns the <code>DescriptionElement</code> that this EditPart is manipulating.
	 * 
	 * @return the <code>DescriptionElement</code> model element
	 */
	public DescriptionElement getDescriptionModel() {
		return (DescriptionElement) getModel();
	}

	/**
	 * This node has no children.
	 *
	 */
	public List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * This notifier function must be invoked if model changed for this {@link DescriptionElement}.
	 * 
	 * @param propertyChangeEvent
	 *            Only events whose name is <code>DescriptionElement.Description</code>
	 *            are handled.
	 * @see DescriptionProperty
	 */
	public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
		// Other property names are ignored. The parent is refreshed as well, so its view of this
		// node is updated.
		if (propertyChangeEvent.getPropertyName().equals("DescriptionElement.Description")) {
			refreshVisuals();
			EditPart p = getParent();
			if (p != null) {
				p.refresh();
			}
		}
	}

	/**
	 * Updates the display of the tree node based on the information provided by the underlying
	 * data model, including the <code>DescriptionElement</code> icon and label.
	 * <ol>
	 * <li>It first sets the icon.</li>
	 * <li>It then sets the actual description/text of the specified
	 * {@link DescriptionElement}.</li>
	 * </ol>
	 * 
	 * @see org.eclipse.gef.editparts.AbstractTreeEditPart#refreshVisuals()
	 */
	public void refreshVisuals() {
		
		// When the widget is the Tree itself, there is no item to set an icon or text on.
		if (getWidget() instanceof Tree) {
			return;
		}
		
		Image image = ImageRegistry.getInstance().getImage(ImageRegistry.TEXT_ELEMENT);
		TreeItem treeItem = (TreeItem) getWidget();
		if (image != null) {
			// Gives the icon the tree's background colour.
			image.setBackground(treeItem.getParent().getBackground());
		}
		setWidgetImage(image);

		setWidgetText(getDescriptionModel().getDescription().getText());
		
	}
	
	public java.util.List getActionParts() {
		// This node acts on its own behalf, so CommandRequestAction asks this part itself for a
		// command.
		return java.util.Collections.singletonList(this);
	}
	
}

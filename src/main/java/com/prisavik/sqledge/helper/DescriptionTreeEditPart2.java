/*
 * Shows a note model as a single leaf item in the outline tree, with the note icon and the note's
 * description as its text. The part listens to its model's property changes only while active, and
 * on a description change it relabels its own item and refreshes its parent part.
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

/*
 * For the Outline view
 * 
 */
public class DescriptionTreeEditPart2 
	extends AbstractTreeEditPart 
	implements PropertyChangeListener, ListProvider
{

    public DescriptionTreeEditPart2 (Object model) {
        super(model);
    }

    /*
     * @see org.eclipse.gef.EditPart#activate()
     */
    public void activate() {
        super.activate();
        // Registration follows super.activate and is undone in deactivate before super.deactivate,
        // so listening spans exactly the active period.
        getDescriptionModel().addPropertyChangeListener(this);
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
     */
    public void createEditPolicies() {
    	// No policies at present
    }

    /*
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    public void deactivate() {
        getDescriptionModel().removePropertyChangeListener(this);
        super.deactivate();
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#getModelChildren()
     */
    public List getModelChildren() {
        // Notes have no model children, so the tree item never expands.
        return Collections.EMPTY_LIST;
    }

    public NoteModel getDescriptionModel() {
        return (NoteModel) getModel();
    }

    /*
     * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Every other property name is ignored, so only description edits trigger a refresh.
        if (evt.getPropertyName().equals("DescriptionElement.Description")) {
            refreshVisuals();
            EditPart parent = getParent();
            if( parent != null )
            	parent.refresh();
        }
    }

    /*
     * @see org.eclipse.gef.EditPart#refreshVisuals()
     */
    public void refreshVisuals() {
        // When this part's widget is the Tree itself rather than an item, there is nothing to
        // label.
        if (getWidget() instanceof Tree)
            return;
        Image image = ImageRegistry.getInstance().getImage(ImageRegistry.NOTE_ICON);
        TreeItem item = (TreeItem) getWidget();
        if (image != null) {
            // Matches the image's transparent pixel to the tree's background color.
            image.setBackground(item.getParent().getBackground());
        }
        setWidgetImage(image);
        String content = (getDescriptionModel()).getNoteElement().getDescription();
        setWidgetText(content );
    }

	/**
	 * Returns this part as the only item.
	 * 
	 * @see com.prisavik.sqledge.helper.DiagramElementPart#getItems()
	 */
	public List getItems() {
		return Collections.singletonList(this);
	}

}

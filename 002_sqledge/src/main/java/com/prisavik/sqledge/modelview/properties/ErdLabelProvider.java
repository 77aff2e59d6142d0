/*
 * Supplies the title text and icon for ER diagram selections. Both methods first unwrap the input:
 * a structured selection becomes its first element, recursively, and an edit part becomes its
 * model. They then replace a DescriptionProperty with its element and map the resulting model type
 * to a fixed label or an ImageRegistry image. The two methods test the types in the same order, so
 * an object that matches several types gets the text and image of the first branch it matches.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.ForeignKeyRelation;
import com.prisavik.sqledge.helper.TableElement;
import com.prisavik.sqledge.helper.NoteModel;
import com.prisavik.sqledge.helper.DiagramModel;
import com.prisavik.sqledge.helper.ImageRegistry;
import com.prisavik.sqledge.helper.DescriptionElement;
import com.prisavik.sqledge.helper.DescriptionProperty;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ErdLabelProvider extends LabelProvider {

	public String getText(Object element) {
		element = unwrap(element);
		if (element instanceof DescriptionProperty) {
				element = ((DescriptionProperty) element).getElement();
		}
		if (element instanceof DiagramModel) {
			return "ER Diagram"; //$NON-NLS-1$;
		} else if (element instanceof TableElement) {
			return ((TableElement) element).getDisplayName();
		} else if (element instanceof NoteModel) {
			return "Note"; //$NON-NLS-1$;
		} else if (element instanceof DescriptionElement) {
			return "Text"; //$NON-NLS-1$;
		} else if (element instanceof ForeignKeyRelation) {
			return "Table Relationship"; //$NON-NLS-1$;
		} else {
			// Unmatched types fall back to LabelProvider, which gives the object's toString, or an
			// empty string for null.
			return super.getText(element);
		}
	}

	public Image getImage(Object element) {
		element = unwrap(element);
		if (element instanceof DescriptionProperty) {
				element = ((DescriptionProperty) element).getElement();
		}
		if (element instanceof DiagramModel) {
			return ImageRegistry.getDefault().getImage(ImageRegistry.IMG_ER_DIAGRAM);
		} else if (element instanceof TableElement) {
			return ImageRegistry.getDefault().getImage(ImageRegistry.IMG_TABLE);
		} else if (element instanceof NoteModel) {
			return ImageRegistry.getDefault().getImage(ImageRegistry.IMG_NOTE);
		} else if (element instanceof DescriptionElement) {
			return ImageRegistry.getDefault().getImage(ImageRegistry.IMG_TEXT);
		} else if (element instanceof ForeignKeyRelation) {
			return ImageRegistry.getDefault().getImage(ImageRegistry.IMG_RELATIONSHIP);
		}
		// Unlike getText, unmatched types get no image at all.
		return null;
	}

	private Object unwrap(Object element) {
		if (element instanceof IStructuredSelection) {
			// Recurses so that a selection whose first element is an edit part still resolves to
			// its model. An empty selection yields null, which fails every instanceof test later
			// on.
			return unwrap(((IStructuredSelection) element).getFirstElement());
		}
		if (element instanceof EditPart) {
			return ((EditPart) element).getModel();
		}
		return element;
	}

}

/*
 * Supplies the title text and icon for the diagram's properties view. getText and getImage both
 * reduce their input through unwrap, which takes a selection to its first element and an edit part
 * to its model. A DescriptionProperty is then replaced by its element. Finally a fixed label or
 * registry icon is chosen by model type.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.DescriptionProperty;
import com.prisavik.sqledge.helper.ImageRegistry;
import com.prisavik.sqledge.helper.ModelDiagram;
import com.prisavik.sqledge.helper.NoteModel;
import com.prisavik.sqledge.helper.FieldNode;
import com.prisavik.sqledge.helper.ForeignKeyRelation;
import com.prisavik.sqledge.helper.TextModel;

import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ErdLabelProvider extends LabelProvider
{
	public String getText(Object elem)
	{
		Object unwrapped = unwrap(elem);
		// A DescriptionProperty is labelled as the element it wraps.
		if (unwrapped instanceof DescriptionProperty)
		{
			unwrapped = ((DescriptionProperty)unwrapped).getElement();
		}
		
		if (unwrapped instanceof ModelDiagram)
		{
			// Diagrams, notes, text and relationships get fixed labels; only a FieldNode supplies
			// a per-instance name.
			return "ER Diagram";
		}
		else if (unwrapped instanceof FieldNode)
		{
			return ((FieldNode)unwrapped).getDisplayName();
		}
		else if (unwrapped instanceof NoteModel)
		{
			return "Note";
		}
		else if (unwrapped instanceof TextModel)
		{
			return "Text";
		}
		else if (unwrapped instanceof ForeignKeyRelation)
		{
			return "Table Relationship";
		}

		// Unrecognised types fall back to LabelProvider, which gives toString() of the object or
		// an empty string for null.
		return super.getText(unwrapped);
	}

	public Image getImage(Object elem)
	{
		Object unwrapped = unwrap(elem);
		if (unwrapped instanceof DescriptionProperty)
		{
			unwrapped = ((DescriptionProperty)unwrapped).getElement();
		}

		if (unwrapped instanceof ModelDiagram)
		{
			return ImageRegistry.getInstance().getImage(ImageRegistry.MODEL_VIEW_ICON);
		}
		else if (unwrapped instanceof FieldNode)
		{
			return ImageRegistry.getInstance().getImage(ImageRegistry.TABLE_ICON);
		}
		else if (unwrapped instanceof NoteModel)
		{
			return ImageRegistry.getInstance().getImage(ImageRegistry.NOTE_ICON);
		}
		else if (unwrapped instanceof TextModel)
		{
			return ImageRegistry.getInstance().getImage(ImageRegistry.TEXT_ICON);
		}
		else if (unwrapped instanceof ForeignKeyRelation)
		{
			return ImageRegistry.getInstance().getImage(ImageRegistry.RELATIONSHIP_ICON);
		}

		// No icon for unrecognised types, including null.
		return null;
	}
	
	private Object unwrap(Object elem)
	{
		// Unwrap selections and edit parts down to the model object
		if (elem instanceof IStructuredSelection)
		{
			Object first = ((IStructuredSelection)elem).getFirstElement();			
			// The recursion handles a selection whose first element is an edit part. An empty
			// selection gives null, which both callers send to their defaults.
			return unwrap(first);
		}
		else if (elem instanceof EditPart)
		{
			return ((EditPart)elem).getModel();
		}
		
		return elem;
	}
}

package com.prisavik.sqledge.helper;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartFactory;

/**
 * Factory for creating edit parts of the diagram domain model.
 */
public class DiagramEditPartFactory implements EditPartFactory
{
	/**
	 * Creates a part based on the specified model element, or null if the element is not known.
	 */
	public EditPart createEditPart(EditPart context, Object modelElement)
	{
		EditPart part = null;
		
		// Checks run in this order, so a model matching several types gets the part for the first
		// match. An unrecognised model yields null.
		if (modelElement instanceof FieldNode)
		{
			part = new ModelTreeEditPart(modelElement);
		}
		else if (modelElement instanceof NoteModel)
		{
			part = new DescriptionTreeEditPart2(modelElement);
		}
		else if (modelElement instanceof TextModel)
		{
			part = new DescriptionTreeEditPart(modelElement);
		}
		else if (modelElement instanceof ModelDiagram)
		{
			part = new DiagramTreeEditPart(modelElement);
		}

		return part;
	}
}

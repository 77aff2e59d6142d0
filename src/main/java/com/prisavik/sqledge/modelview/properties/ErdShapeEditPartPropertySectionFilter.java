/*
 * Decides whether a property section applies to a selected object, using only its runtime type and
 * never its state. An object matching any listed edit-part type is accepted and all others are
 * refused, so adding a type here extends the section to it.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.ConnectionEditPart2;
import com.prisavik.sqledge.helper.DescriptionEditPart;
import com.prisavik.sqledge.helper.DescriptionTreeEditPart;
import com.prisavik.sqledge.helper.DescriptionTreeEditPart2;
import com.prisavik.sqledge.helper.ModelTreeEditPart;
import com.prisavik.sqledge.helper.NoteEditPart;
import com.prisavik.sqledge.helper.TableEditPart;
import com.prisavik.sqledge.helper.TextEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Accepts table, note, connection, description and tree edit parts. The shape colors section casts
 * each accepted part's model to AbstractElementModel.
 */
@SuppressWarnings("restriction")
public class ErdShapeEditPartPropertySectionFilter implements IFilter 
{
	public boolean select(Object toTest) 
	{
		// Graphical diagram parts, text boxes included, are accepted together.
		if (toTest instanceof TableEditPart ||
			toTest instanceof NoteEditPart ||
			toTest instanceof TextEditPart ||
			toTest instanceof ConnectionEditPart2 )
		{
			return true;
		}
		else if (toTest instanceof DescriptionEditPart)
		{
			return true;
		}
		else if (toTest instanceof ModelTreeEditPart || 
				toTest instanceof DescriptionTreeEditPart2 || 
				toTest instanceof DescriptionTreeEditPart)
		{
			return true;
		}
		
		// Null and any unlisted type end here, because instanceof is false for null.
		return false;
	}
}

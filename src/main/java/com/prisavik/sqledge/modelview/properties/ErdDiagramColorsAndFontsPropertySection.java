/*
 * Colors and fonts section for a whole diagram selection: the selected diagram edit part is
 * replaced by its children, so the inherited shape section edits those. getInputIterator yields
 * all primary or child edit parts. getSingleInput offers the first as representative, and its
 * model feeds the fill color cache.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.DiagramTreeEditPart;
import com.prisavik.sqledge.helper.PageBreaksDiagramEditPart;

import java.util.Collections;
import java.util.Iterator;

import org.eclipse.gef.EditPart;

@SuppressWarnings("restriction")
public class ErdDiagramColorsAndFontsPropertySection extends ErdShapeColorsAndFontsPropertySection
{
	@Override
	@SuppressWarnings("unchecked")
	public Iterator getInputIterator()
	{
		EditPart selected = super.getSingleInput();
		if (selected != null)
		{
			if (selected instanceof PageBreaksDiagramEditPart)
			{
				return ((PageBreaksDiagramEditPart)selected).getPrimaryEditParts().iterator();
			}
			else if (selected instanceof DiagramTreeEditPart)
			{
				return ((DiagramTreeEditPart)selected).getChildren().iterator();
			}
		}
		
		// A null selection or any other edit part type yields an empty iterator, so nothing is
		// changed.
		return Collections.EMPTY_LIST.iterator();
	}	

	@Override
	public EditPart getSingleInput()
	{
		EditPart selected = super.getSingleInput();
		if (selected != null)
		{
			if (selected instanceof PageBreaksDiagramEditPart)
			{
				return ((PageBreaksDiagramEditPart)selected).getPrimaryChildEditPart();
			}
			else if (selected instanceof DiagramTreeEditPart)
			{
				return ((DiagramTreeEditPart)selected).getFirstChild();
			}
		}
		
		return null;
	}
}

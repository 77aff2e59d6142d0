/*
 * Property section filter that accepts an object only if it is a PageBreaksDiagramEditPart or a
 * DiagramTreeEditPart; null and every other type are rejected.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.DiagramTreeEditPart;
import com.prisavik.sqledge.helper.PageBreaksDiagramEditPart;

import org.eclipse.jface.viewers.IFilter;

@SuppressWarnings("restriction")
public class ErdDiagramEditPartPropertySectionFilter implements IFilter
{
	public boolean select(Object toTest)
	{
		if (toTest instanceof PageBreaksDiagramEditPart || 
				toTest instanceof DiagramTreeEditPart)
		{
			return true;
		}

		return false;
	}
}

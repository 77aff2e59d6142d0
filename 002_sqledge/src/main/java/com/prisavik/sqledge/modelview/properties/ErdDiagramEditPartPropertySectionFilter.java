package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.ErdChildShape;
import com.prisavik.sqledge.helper.DiagramEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Selects any diagram edit part as input of the properties view "Colors and
 * Fonts" section
 */
public class ErdDiagramEditPartPropertySectionFilter implements IFilter {

	/**
	 * @see org.eclipse.jface.viewers.IFilter#select(Object)
	 */
	public boolean select(Object toTest) {
		// Accepts exactly the two input kinds the diagram colors section can unwrap; null is
		// rejected.
		if(toTest instanceof DiagramEditPart || toTest instanceof ErdChildShape) {
			return true;
		}
		return false;
	}

}

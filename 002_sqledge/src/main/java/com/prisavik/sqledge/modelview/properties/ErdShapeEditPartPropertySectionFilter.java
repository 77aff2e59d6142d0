/*
 * Decides which selected objects get the shape colors and fonts section. It accepts note, table,
 * column, ErdShapePart, shape, index, text and description tree edit parts, and rejects everything
 * else, including null.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.TableEditPart;
import com.prisavik.sqledge.helper.ColumnEditPart;
import com.prisavik.sqledge.helper.IndexEditPart;
import com.prisavik.sqledge.helper.ErdShapePart;
import com.prisavik.sqledge.helper.NoteEditPart;
import com.prisavik.sqledge.helper.ShapeEditPart;
import com.prisavik.sqledge.helper.DescriptionTreeEditPart;
import com.prisavik.sqledge.helper.TextEditPart;

import org.eclipse.jface.viewers.IFilter;

/**
 * Selects the shape edit parts used as input of the properties view "Colors and
 * Fonts" section
 */
public class ErdShapeEditPartPropertySectionFilter implements IFilter {

	/**
	 * @see org.eclipse.jface.viewers.IFilter#select(Object)
	 */
	public boolean select(Object toTest) {
		if (toTest instanceof NoteEditPart || toTest instanceof TableEditPart
				|| toTest instanceof ColumnEditPart
				|| toTest instanceof ErdShapePart) {
			return true;
		} else if (toTest instanceof ShapeEditPart) {
			return true;
		} else if (toTest instanceof IndexEditPart || toTest instanceof TextEditPart || toTest instanceof DescriptionTreeEditPart) {
			return true;
		}
		return false;
	}

}

/*
 * Labels tree items: a QueryTreeNode shows its sort key and one of two icons chosen by its kind,
 * while any other object shows its toString text and no icon.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class IconLabelProvider extends LabelProvider {

	private Image standardIcon = ImageRegistry.ELEMENTS_ICON.createImage();
	private Image warningIcon = ImageRegistry.ELEMENT_ICON.createImage();

	public String getText(Object object) {
		if (object instanceof QueryTreeNode)
			return ((QueryTreeNode) object).getSortKey();
		return object.toString();
	}
	public Image getImage(Object object) {
		if (object instanceof QueryTreeNode) {
			if (((QueryTreeNode) object).getKind() == 2)
			   return warningIcon;
			return standardIcon;
		} else
			return null;
	}
	/**
	 * Errors while disposing the two images are swallowed so that super.dispose still runs.
	 */
	public void dispose() {
		try {
		    standardIcon.dispose();
		    warningIcon.dispose();
		} catch (Exception e) {
		}
		super.dispose();
	}
}

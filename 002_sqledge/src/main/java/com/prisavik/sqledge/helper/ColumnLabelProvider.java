/*
 * Supplies table-viewer images, text and bold font for ModelNode2 rows, with column 0 showing an
 * icon and the name and column 1 the description.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;

/** Table Label Provider. */
public class ColumnLabelProvider extends LabelProvider implements ITableLabelProvider, IFontProvider {

	/** {@inheritDoc} */
	public Image getColumnImage(Object element, int columnIndex) {

		// Only column 0 gets an image; highlight is checked first, so a highlighted node of type 1
		// still shows the highlighted image.
		if (columnIndex == 0) {
			ModelNode2 node = (ModelNode2)element;
			if (node.isHighlighted()) {
				return ImageRegistry.getInstance().getImage(ImageRegistry.IMG_HIGHLIGHTED);
			} else if (node.getType() == 2) {
				return ImageRegistry.getInstance().getImage(ImageRegistry.IMG_TYPE_2);
			} else if (node.getType() == 1) {
				return ImageRegistry.getInstance().getImage(ImageRegistry.IMG_TYPE_1);
			} else if (node.getType() == 0) {
				return ImageRegistry.getInstance().getImage(ImageRegistry.IMG_TYPE_0);
			}

			// Node types other than 0, 1 and 2 get no image.
			return null;
		}

		return null;
	}

	/** {@inheritDoc} */
	public String getColumnText(Object element, int columnIndex) {

		// Any index outside 0..1 yields null text.
		if (columnIndex >= 0 && columnIndex < 2) {
			ModelNode2 node = (ModelNode2)element;
			if (columnIndex == 0) {
				return node.getName();
			}
			return node.getDescription();
		}

		return null;
	}

	/** {@inheritDoc} */
	public Font getFont(Object element) {

		ModelNode2 node = (ModelNode2)element;
		if (node.isHighlighted()) {
			return JFaceResources.getFontRegistry().getBold("org.eclipse.jface.defaultfont");
		}

		// Null lets the viewer use its default font.
		return null;
	}
}

/*
 * Labels viewer items. A SchemaNode gets its search label as text, alternateImage for kind 2 and
 * defaultImage for any other kind; any other element gets its toString text and no image.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ItemLabelProvider extends LabelProvider {
	private Image defaultImage;
	private Image alternateImage;

	/**
	 * Creates both images once per provider; dispose releases them.
	 */
	public ItemLabelProvider() {
		defaultImage = ImageRegistry.ITEM_DEFAULT.createImage();
		alternateImage = ImageRegistry.ITEM_ALTERNATE.createImage();
	}

	public String getText(Object element) {		
		if (element instanceof SchemaNode) {
			return ((SchemaNode)element).getSearchLabel();
		} else {
			return element.toString();
		}
	}

	public Image getImage(Object element) {
		if (element instanceof SchemaNode) {
			int kind = ((SchemaNode)element).getKind();
			if (kind == 2) {
				return alternateImage;
			}
			return defaultImage;
		}
		
		return null;
	}

	public void dispose() {
		try {
			defaultImage.dispose();
			alternateImage.dispose();
		} catch (Exception e) {
			// ここで起こるはずのエラーは無視していい。
		}
		super.dispose();
	}
}

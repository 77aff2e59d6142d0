/*
 * Holds a name, display text, image and DiagramPart target, all set once by the constructor and
 * read only through final getters.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.swt.graphics.Image;

public class ItemEntry
{
	private String text = new String();
	private Image image = null;
	private String name;
	private DiagramPart target = null;

	public ItemEntry(String name, String text, Image image, DiagramPart target)
	{
		this.text = text;
		this.image = image;
		this.target = target;
		this.name = name;
	}

	public final String getName()
	{
		return name;
	}
	public final Image getImage()
	{
		return image;
	}
	public final DiagramPart getTarget()
	{
		return target;
	}
	public final String getText()
	{
		return text;
	}
}

/*
 * Draw2d label that reports fixed insets of 2 pixels above and below and none at the sides,
 * whatever constructor built it.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Image;

/**
 * label with padding
 * 
 */
public class PaddedLabel extends Label{


	public PaddedLabel(String text) {
		super(text);
	}
	
	public PaddedLabel(Image image) {
		super(image);
	}
	
	public PaddedLabel(String text, Image image) {
		super(text, image);
	}
	
	public Insets getInsets() {
		return new Insets(2, 0, 2, 0);
	}

}

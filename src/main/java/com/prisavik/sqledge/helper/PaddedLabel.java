/*
 * Draw2d label that reports fixed insets of two pixels at the top and bottom and none at the
 * sides, whatever text or image it shows.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.swt.graphics.Image;

public class PaddedLabel extends Label {

    public PaddedLabel(final String text) {
        super(text);
    }

    public PaddedLabel(final Image image) {
        super(image);
    }

    public PaddedLabel(final String text, final Image image) {
        super(text, image);
    }

    @Override
    public Insets getInsets() {
        // Insets take top, left, bottom and right in that order.
        return new Insets(2, 0, 2, 0);
    }

}

/*
 * Adds fill color handling to the inherited colors and fonts section for ER shapes.
 * createFontsGroup connects the fill color button to changeFillColor, and updateColorCache reads
 * the current fill color from the model of the single input. refresh then redraws the button icon
 * tinted with that color and enables the button for any input that is not an ErdShapePart.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.AbstractModelElement;
import com.prisavik.sqledge.helper.ErdShapePart;
import com.prisavik.sqledge.helper.ErdShapeColorsAndFontsBase;

import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesImages;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The Properties view "Colors and Fonts" section that manages the color and
 * font of a shape element.
 */
public class ErdShapeColorsAndFontsPropertySection extends ErdShapeColorsAndFontsBase {

	public Composite createFontsGroup(Composite parent) {
		Composite colorAndFontComposite = super.createFontsGroup(parent);
		fillColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeFillColor(e);
			}
		});

		// Read-only sections start with the button disabled, but refresh later sets the enabled
		// state from the input type alone.
		if (isReadOnly() == true) {
			fillColorButton.setEnabled(false);
		} else {
			fillColorButton.setEnabled(true);
		}

		return colorAndFontComposite;
	}

	public void updateColorCache() {
		super.updateColorCache();
		EditPart part = getSingleInput();
		if (part != null) {
			// Assumes the input's model is an AbstractModelElement; its stored integer color is
			// turned into an RGB for the icon.
			AbstractModelElement elem = (AbstractModelElement) part.getModel();
			fillColor = FigureUtilities.integerToRGB(new Integer(elem.getFillColor()));
		}
	}

	public void changeFillColor(SelectionEvent event) {
		// Keeps whatever changeColor returns as the new cached fill color, under the property key
		// Appearance.fillColor.
		fillColor = changeColor(event, fillColorButton, "Appearance.fillColor", 1, fillColorCommandName,
				DiagramUIPropertiesImages.DESC_FILL_COLOR);
	}

	public void refresh() {
		super.refresh();
	  	// A disposed section has no widgets left to update, so it stops after the inherited
	  	// refresh.
	  	if(isDisposed()) {
	  		return;
	  	}

		// Fill color
		ImageDescriptor desc = new ColorOverlayImageDescriptor(DiagramUIPropertiesImages.DESC_FILL_COLOR.getImageData(), fillColor);
		Image img = desc.createImage();
		Image old = fillColorButton.getImage();
		// The old icon is disposed before it is replaced, so repeated refreshes do not pile up SWT
		// images.
		disposeImage(old);
		fillColorButton.setImage(img);

		// disable the fill color button for ErdShapePart inputs
		EditPart part = getSingleInput();
		if (part != null) {
			boolean enabled = !(part instanceof ErdShapePart);
			fillColorButton.setEnabled(enabled);
		}
	}
}

/*
 * Colors and fonts property section that adds fill color editing to the inherited fonts group.
 * createFontsGroup wires the fill color button to changeFillColor and enables it unless the
 * section is read-only. updateColorCache reads the fill color from the selected element's model.
 * refresh redraws the button icon tinted with that color and disables the button for connection
 * edit parts.
 */
package com.prisavik.sqledge.modelview.properties;

import com.prisavik.sqledge.helper.AbstractElementModel;
import com.prisavik.sqledge.helper.BaseColorsAndFontsSection;
import com.prisavik.sqledge.helper.ConnectionEditPart2;

import org.eclipse.gef.EditPart;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesImages;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

@SuppressWarnings("restriction")
public class ErdShapeColorsAndFontsPropertySection extends BaseColorsAndFontsSection
{
	public ErdShapeColorsAndFontsPropertySection()
	{
		super();
	}	

	public Composite createFontsGroup(Composite parent)
	{
		Composite c = super.createFontsGroup(parent);
		
		fillColorButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				changeFillColor(e);
			}
		});
		
		if (isReadOnly())
		{
			fillColorButton.setEnabled(false);
		}
		else
		{
			fillColorButton.setEnabled(true);
		}
		
		return c;
	}

	@Override
	public void updateColorCache()
	{
		super.updateColorCache();
		
		EditPart ep = getSingleInput();
		if (ep != null)
		{
			// The selected edit part's model must be an AbstractElementModel, otherwise this cast
			// throws.
			AbstractElementModel ns = (AbstractElementModel)ep.getModel();
			// The model stores the color as an int, which FigureUtilities converts into the RGB
			// the overlay icon uses.
			fillColor = FigureUtilities.integerToRGB(new Integer(ns.getFillColor()));
		}
	}

	/**
	 * Selects a new fill color.
	 */
	public void changeFillColor(SelectionEvent e)
	{
		fillColor = changeColor(e,
			fillColorButton,
			"Appearance.fillColor", 1, fillColorCommandName, DiagramUIPropertiesImages.DESC_FILL_COLOR);
	}
	
	@Override
	public void refresh()
	{
		super.refresh();

		if (isDisposed() == false)
		{
			Image im = new BaseColorsAndFontsSection.ColorOverlayImageDescriptor(
					DiagramUIPropertiesImages.DESC_FILL_COLOR.getImageData(), fillColor).createImage();
			// The previous icon is disposed before the new one replaces it, so repeated refreshes
			// don't accumulate SWT images.
			disposeImage(fillColorButton.getImage());
			fillColorButton.setImage(im);
			
			EditPart ep = getSingleInput();
			if (ep != null)
			{
				boolean enable = !(ep instanceof ConnectionEditPart2);
				fillColorButton.setEnabled(enable);
			}
		}
	}
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.internal.properties.Properties;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesImages;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Tool bar button for the font, fill or line colour: it opens the colour palette and applies the
 * pick to the models of all selected parts through a ChangeColorCommand. Its icon shows the colour
 * of the last selected part.
 */
public class ColorPropertyItem extends PropertyValueAction implements Listener {

	/** ChangeColorCommand.FONT_COLOR, FILL_COLOR or LINE_COLOR. */
	private int colorKind;

	private ImageDescriptor imageDescriptor;

	/** The colour picked last, as the models store it; null until a pick. */
	private Integer color;

	/** True when the palette's Default entry was picked. */
	private boolean useDefault;

	private ColorPropertyItem(IWorkbenchPage page, String id, String propertyId, String propertyName,
			int colorKind, ImageDescriptor imageDescriptor) {
		super(page, id, propertyId, propertyName);
		this.colorKind = colorKind;
		this.imageDescriptor = imageDescriptor;
		setToolTipText(propertyName);
	}

	public static ColorPropertyItem createFontColorItem(IWorkbenchPage page) {
		return new ColorPropertyItem(page, "fontColorContributionItem", Properties.ID_FONTCOLOR, //$NON-NLS-1$
				"Font Color", ChangeColorCommand.FONT_COLOR, DiagramUIPropertiesImages.DESC_FONT_COLOR);
	}

	public static ColorPropertyItem createFillColorItem(IWorkbenchPage page) {
		return new ColorPropertyItem(page, "fillColorContributionItem", Properties.ID_FILLCOLOR, //$NON-NLS-1$
				"Fill Color", ChangeColorCommand.FILL_COLOR, DiagramUIPropertiesImages.DESC_FILL_COLOR);
	}

	public static ColorPropertyItem createLineColorItem(IWorkbenchPage page) {
		return new ColorPropertyItem(page, "lineColorContributionItem", Properties.ID_LINECOLOR, //$NON-NLS-1$
				"Line Color", ChangeColorCommand.LINE_COLOR, DiagramUIPropertiesImages.DESC_LINE_COLOR);
	}

	public Control createControl(Composite parent) {
		Button button = new Button(parent, SWT.PUSH | SWT.FLAT);
		button.setImage(imageDescriptor.createImage());
		button.addListener(SWT.Selection, this);
		return button;
	}

	public Object computeValue() {
		return color;
	}

	public Command buildCommand(Request request) {
		List models = new ArrayList();
		for (Iterator it = getEditParts().iterator(); it.hasNext();)
			models.add(((EditPart) it.next()).getModel());
		return new ChangeColorCommand(models, colorKind, color == null ? 0 : color.intValue(), useDefault);
	}

	/**
	 * Shows the colour of the last selected part in the icon; no colour shows the plain icon.
	 */
	public void refresh2() {
		Button button = (Button) getControl();
		if (button != null && !button.isDisposed()) {
			Integer selected = (Integer) getSelectedPropertyValue(getValueText());
			Image old = button.getImage();
			button.setImage(selected == null ? imageDescriptor.createImage()
				: new BaseColorsAndFontsSection.ColorOverlayImageDescriptor(imageDescriptor.getImageData(),
					FigureUtilities.integerToRGB(selected)).createImage());
			if (old != null)
				old.dispose();
		}
		super.refresh2();
	}

	/**
	 * Opens the palette below the button. Closing it without a pick changes nothing.
	 */
	public void handleEvent(Event event) {
		Button button = (Button) getControl();
		ColorPalettePopup popup = new ColorPalettePopup(button.getShell(), ColorPalettePopup.cellSize.x);
		Point location = button.toDisplay(0, button.getSize().y);
		RGB rgb = popup.open(location);
		useDefault = popup.isCustomSelected();
		if (rgb == null && !useDefault)
			return;
		color = useDefault ? null : FigureUtilities.RGBToInteger(rgb);
		runCommand(buildCommand((Request) null), null);
		refresh2();
	}

	public void dispose() {
		Control button = getControl();
		if (button != null && !button.isDisposed() && ((Button) button).getImage() != null)
			((Button) button).getImage().dispose();
		super.dispose();
	}
}

/*
 * Builds a row of font and colour controls in a property section and turns each user change into a
 * command over the models of every selected part. createControls must run before refresh or
 * changeColor, because it creates the widgets they read and write. refresh calls updateColorCache
 * to read the first selected part's model, then shows that model's font settings and paints the
 * cached colours onto the colour buttons. changeColor opens the palette, runs a
 * ChangeColorCommand, re-reads the cache and repaints its button from it. Each button owns its
 * image: every repaint frees the image it replaces, and a shared dispose listener frees the last
 * one.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.internal.util.FontHelper;
import org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n.DiagramUIPropertiesImages;
import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The "Fonts and Colors" section of the Properties view: font name, size, bold, italic and the
 * font, line and fill colours of the selected diagram parts. Every change runs as one command on
 * the diagram's command stack.
 */
public abstract class BaseColorsAndFontsSection extends DiagramPropertySection {

	/** The fill colour button; subclasses give it its listener. */
	public Button fillColorButton;

	/** The fill colour shown on the fill colour button. */
	public RGB fillColor;

	public String fillColorCommandName = "Change Fill Color";

	private Combo fontNameCombo;
	private Combo fontSizeCombo;
	private Button boldButton;
	private Button italicButton;
	private Button fontColorButton;
	private Button lineColorButton;
	private RGB fontColor;
	private RGB lineColor;

	/** Frees a colour button's image as the button goes, which may be before the section goes. */
	private final DisposeListener imageDisposer = new DisposeListener() {
		public void widgetDisposed(DisposeEvent e) {
			// The cast holds because this listener is added only to the three colour buttons.
			disposeImage(((Button) e.widget).getImage());
		}
	};

	public void createControls(Composite parent, TabbedPropertySheetPage aTabbedPropertySheetPage) {
		super.createControls(parent, aTabbedPropertySheetPage);
		Composite composite = getWidgetFactory().createFlatFormComposite(parent);
		composite.setLayout(new GridLayout(1, false));
		createFontsGroup(composite);
	}

	/**
	 * Creates the group holding the font and colour controls.
	 */
	public Composite createFontsGroup(Composite parent) {
		Group group = getWidgetFactory().createGroup(parent, "Fonts and Colors");
		// Seven columns match the seven controls created below: name, size, bold, italic, and the
		// font, line and fill colour buttons. That puts them all on one row.
		group.setLayout(new GridLayout(7, false));

		fontNameCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		fontNameCombo.setItems(FontHelper.getFontNames());
		fontNameCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeFont(FontChangeCommand.FONT_NAME, fontNameCombo.getText());
			}
		});
		fontSizeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);
		fontSizeCombo.setItems(FontHelper.getFontSizes());
		fontSizeCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The size reaches the command as an Integer parsed from the selected item's text.
				changeFont(FontChangeCommand.FONT_SIZE, Integer.valueOf(fontSizeCombo.getText()));
			}
		});
		boldButton = getWidgetFactory().createButton(group, "B", SWT.TOGGLE);
		boldButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeFont(FontChangeCommand.BOLD, Boolean.valueOf(boldButton.getSelection()));
			}
		});
		italicButton = getWidgetFactory().createButton(group, "I", SWT.TOGGLE);
		italicButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				changeFont(FontChangeCommand.ITALIC, Boolean.valueOf(italicButton.getSelection()));
			}
		});
		fontColorButton = getWidgetFactory().createButton(group, "", SWT.PUSH);
		fontColorButton.setToolTipText("Font Color");
		fontColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				fontColor = changeColor(e, fontColorButton, "Appearance.fontColor", ChangeColorCommand.FONT_COLOR,
					"Change Font Color", DiagramUIPropertiesImages.DESC_FONT_COLOR);
			}
		});
		lineColorButton = getWidgetFactory().createButton(group, "", SWT.PUSH);
		lineColorButton.setToolTipText("Line Color");
		lineColorButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				lineColor = changeColor(e, lineColorButton, "Appearance.lineColor", ChangeColorCommand.LINE_COLOR,
					"Change Line Color", DiagramUIPropertiesImages.DESC_LINE_COLOR);
			}
		});
		fillColorButton = getWidgetFactory().createButton(group, "", SWT.PUSH);
		fillColorButton.setToolTipText("Fill Color");
		fontColorButton.addDisposeListener(imageDisposer);
		lineColorButton.addDisposeListener(imageDisposer);
		fillColorButton.addDisposeListener(imageDisposer);

		// In a read-only section the six controls below start disabled, so their listeners cannot
		// fire a command.
		boolean enabled = !isReadOnly();
		fontNameCombo.setEnabled(enabled);
		fontSizeCombo.setEnabled(enabled);
		boldButton.setEnabled(enabled);
		italicButton.setEnabled(enabled);
		fontColorButton.setEnabled(enabled);
		lineColorButton.setEnabled(enabled);
		return group;
	}

	/**
	 * Reads the font and line colours of the single input.
	 */
	public void updateColorCache() {
		// When the first selection is not an EditPart, both cached colours keep their previous
		// values. Otherwise the model must be an AbstractElementModel, or the cast fails.
		EditPart ep = getSingleInput();
		if (ep != null) {
			AbstractElementModel model = (AbstractElementModel) ep.getModel();
			// Models store colours as ints; integerToRGB turns them back into RGB for the button
			// images.
			fontColor = FigureUtilities.integerToRGB(new Integer(model.getFontColor()));
			lineColor = FigureUtilities.integerToRGB(new Integer(model.getLineColor()));
		}
	}

	/**
	 * Shows the font and colours of the single input.
	 */
	public void refresh() {
		// refresh can arrive after the section's widgets are gone, so it returns before touching
		// them.
		if (isDisposed())
			return;
		updateColorCache();
		EditPart ep = getSingleInput();
		if (ep != null) {
			AbstractElementModel model = (AbstractElementModel) ep.getModel();
			// A name missing from the list gives indexOf -1. SWT's Combo.select ignores an
			// out-of-range index, so the previous entry stays shown.
			fontNameCombo.select(fontNameCombo.indexOf(model.getFontName()));
			// Sizes are matched as text. A height of 10 selects the item "10"; a height with no
			// matching item selects nothing.
			fontSizeCombo.select(fontSizeCombo.indexOf(Integer.toString(model.getFontHeight())));
			boldButton.setSelection(model.isBold());
			italicButton.setSelection(model.isItalic());
		}
		// The buttons are repainted even without a single input, using whatever colours are
		// cached.
		setColorImage(fontColorButton, DiagramUIPropertiesImages.DESC_FONT_COLOR, fontColor);
		setColorImage(lineColorButton, DiagramUIPropertiesImages.DESC_LINE_COLOR, lineColor);
	}

	/**
	 * Opens the colour palette below the button and applies the pick to every input. Returns the
	 * colour the inputs show afterwards; closing the palette without a pick changes nothing.
	 */
	public RGB changeColor(SelectionEvent event, Button button, String propertyId, int colorKind,
			String commandName, ImageDescriptor imageDescriptor) {
		ColorPalettePopup popup = new ColorPalettePopup(button.getShell(), ColorPalettePopup.cellSize.x);
		// The palette opens at the button's bottom-left corner, converted to display coordinates.
		Point location = button.toDisplay(0, button.getSize().y);
		RGB rgb = popup.open(location);
		boolean useDefault = popup.isCustomSelected();
		// Picking Default gives a null rgb with useDefault set. The command then gets 0 as the
		// colour and relies on the flag.
		if (rgb != null || useDefault) {
			Command command = new ChangeColorCommand(getInputModels(), colorKind,
				rgb == null ? 0 : FigureUtilities.RGBToInteger(rgb).intValue(), useDefault);
			command.setLabel(commandName);
			executeCommand(command);
		}
		// The returned colour is re-read from the first selected model, not taken from the pick,
		// so the button shows what the model now holds. FILL_COLOR returns the fillColor field,
		// which updateColorCache never changes.
		updateColorCache();
		RGB result = colorKind == ChangeColorCommand.FILL_COLOR ? fillColor
			: colorKind == ChangeColorCommand.FONT_COLOR ? fontColor : lineColor;
		setColorImage(button, imageDescriptor, result);
		return result;
	}

	/**
	 * Returns the first selected part, or null.
	 */
	public EditPart getSingleInput() {
		Object first = getFirstSelectedObject();
		return first instanceof EditPart ? (EditPart) first : null;
	}

	/**
	 * Iterates over the selected parts that changes apply to.
	 */
	public Iterator getInputIterator() {
		// A null selection yields an empty iterator, so a command then gets an empty model list.
		return getSelectedObjects() == null ? Collections.EMPTY_LIST.iterator() : getSelectedObjects().iterator();
	}

	public void disposeImage(Image image) {
		if (image != null && !image.isDisposed())
			image.dispose();
	}

	private List getInputModels() {
		List models = new ArrayList();
		for (Iterator it = getInputIterator(); it.hasNext();)
			models.add(((EditPart) it.next()).getModel());
		return models;
	}

	private void changeFont(int changeType, Object value) {
		// Font commands carry no label, unlike the colour commands.
		executeCommand(new FontChangeCommand(getInputModels(), changeType, value));
	}

	private void setColorImage(Button button, ImageDescriptor imageDescriptor, RGB rgb) {
		// The new image is set before the old one is freed, so the button never holds a disposed
		// image.
		Image old = button.getImage();
		button.setImage(new ColorOverlayImageDescriptor(imageDescriptor.getImageData(), rgb).createImage());
		disposeImage(old);
	}

	/**
	 * An icon with a bar of the given colour along its bottom edge; no colour leaves the icon as
	 * it is.
	 */
	public static class ColorOverlayImageDescriptor extends CompositeImageDescriptor {

		private static final int BAR_HEIGHT = 4;

		private ImageData basicImgData;

		private RGB rgb;

		public ColorOverlayImageDescriptor(ImageData basicImgData, RGB rgb) {
			this.basicImgData = basicImgData;
			this.rgb = rgb;
		}

		protected void drawCompositeImage(int width, int height) {
			drawImage(basicImgData, 0, 0);
			if (rgb != null) {
				// Both palette entries are rgb, so every pixel of this 1-bit bar draws in rgb
				// whatever its bit value. For a 16-pixel-wide icon the bar is 16 by 4 pixels,
				// drawn at y = height - 4.
				ImageData bar = new ImageData(width, BAR_HEIGHT, 1, new PaletteData(new RGB[] {rgb, rgb}));
				drawImage(bar, 0, height - BAR_HEIGHT);
			}
		}

		protected Point getSize() {
			// The composite takes the base icon's size, and that size is the width and height
			// passed to drawCompositeImage.
			return new Point(basicImgData.width, basicImgData.height);
		}
	}
}

package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.tools.DirectEditManager;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.common.ui.services.parser.IParser;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserOptions;
import org.eclipse.gmf.runtime.common.ui.services.parser.ParserService;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ITextAwareEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.diagram.ui.tools.TextDirectEditManager;
import org.eclipse.gmf.runtime.draw2d.ui.figures.WrapLabel;
import org.eclipse.gmf.runtime.emf.core.util.EObjectAdapter;
import org.eclipse.gmf.runtime.emf.ui.services.parser.ISemanticParser;
import org.eclipse.gmf.runtime.emf.ui.services.parser.ParserHintAdapter;
import org.eclipse.gmf.runtime.notation.FontStyle;
import org.eclipse.gmf.runtime.notation.NotationPackage;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;

/**
 * Label edit part whose text comes from a parser resolved from the view type. It re-registers
 * itself under the keys of every semantic element the parser reads, so changes to any of them
 * refresh the label.
 */
public class LabelEditPart extends ContainedEditPart implements ITextAwareEditPart {

	/**
	 * The object that manages the outstanding direct edit request.
	 */
    private DirectEditManager directEditManager;

	/** The parser that provides the text this label displays */
	public IParser parser;

	private ParserOptions parserOptions;

	/* This list will contain all EObjects and Views that are used when the parser computes the text*/
	private List semanticElements = null;
	
	/** 
	 * Defines the number of icons to be shown in the label
	 * The default is zero.
	 */	
	private int iconCount = 0;

	/**
	 * A single tool tip label is reused. Each refresh overwrites its text instead of making a new
	 * figure.
	 */
	private Label toolTipLabel = new Label();

	public void createEditPolicies() {
		// The creation policy is removed after the superclass call, so any creation policy
		// installed there is dropped and nothing can be created inside the label.
		super.createEditPolicies();

		installEditPolicy(EditPolicy.DIRECT_EDIT_ROLE, new LabelDirectEditPolicy());

		removeEditPolicy("CreationPolicy");
	}

	/**
	 * Creates the label figure.
	 * 
	 * @return the <code>Label</code> figure that directly renders the label
	 */
	public IFigure createFigure() {
		return createWrapLabel();
	}

	/**
	 * Creates the wraplabel
	 * @return the new top-aligned wrap label
	 */
	public WrapLabel createWrapLabel() {
		WrapLabel wrapLabel = new WrapLabel(""); //$NON-NLS-1$
		wrapLabel.setLabelAlignment(8);
		wrapLabel.setTextAlignment(8);
		return wrapLabel;
	}

	public IFigure getFigure() {
		return super.getFigure();
	}

	/**
	 * Returns the casted figure cast to a <code>WrapLabel</code>.
	 * 
	 * @return the WrapLabel
	 */
	public WrapLabel getWrapLabel() {
		// This cast holds only while createFigure returns a WrapLabel. A subclass that overrides
		// createFigure must keep that type, or every refresh fails.
		return (WrapLabel) getFigure();
	}

	/**
	 * Returns an image (icon) to be rendered in the label figure.
	 * 
	 * @param i
	 *            the index of the icon
	 * @return the image (icon) associated with the figure
	 */
	public Image getIcon(int i) {
		return null;
	}

	/**
	 * Computes the label text to be displayed
	 * 
	 * @return the text to be rendered as the label
	 */
	public String getPrintText() {

		EObject element = resolveSemanticElement();

		// Returns null when the semantic element or the parser cannot be resolved. The label text
		// is then set to null.
		return element == null ? null : 
			(getParser() == null ? null : getParser().getPrintString(
				new EObjectAdapter(element), getParserOptions().intValue()));
	}

	/**
	 * Computes the edit text to be used to pre-populate the edit widget 
	 */
	public String getEditText() {
		EObject element = resolveSemanticElement();
		return element == null ? "" : 
			(getParser() == null ? null : getParser().getEditString(
				new EObjectAdapter(element), getParserOptions().intValue()));
	}

	/**
	 * Sets the label display text
	 * 
	 * @param s
	 *            the text to display in the label
	 */
	public void setLabelText(String s) {
		getWrapLabel().setText(s);
	}

	/**
	 * Computes the IContentAssistProcessor defined by the parser for content
	 * assisting this label's input
	 * 
	 * @return the content assist processor defined by the parser
	 */
	public IContentAssistProcessor getCompletionProcessor() {
		EObject element = resolveSemanticElement();

		if (element != null)
			return getParser().getCompletionProcessor(
				new EObjectAdapter(element));

		return null;
	}

	/**
	 * Determines whether this edit part provides non-null edit text
	 * 
	 * @return boolean indicating if this edit part has text that can be edited
	 */
	private boolean hasEditText() {
		if (getEditText() != null)
			return true;
		else
			return false;
	}

	/**
	 * Gets a simple text validator to use for validating incremental user input
	 * Uses the parser to determine whether or not the user input is valid
	 * 
	 * @return a text validator for the direct edit manager
	 */
	public ICellEditorValidator getEditTextValidator() {
		return new EditTextValidator(this);
	}

	/**
	 * Returns the cached parser options, creating them when needed
	 */
	public final ParserOptions getParserOptions() {
		// The options are computed once and cached. Call resetParserOptions to pick up changes
		// that createParserOptions depends on.
		if (parserOptions == null) {
			parserOptions = createParserOptions();
		}
		return parserOptions;
	}

	/**
	 * Override in a subclass to specialize
	 */
	public ParserOptions createParserOptions() {
		return ParserOptions.NONE;
	}

	/**
	 * Forces a re-computation of the parser options
	 */
	public final void resetParserOptions() {
		parserOptions = createParserOptions();
	}

	/**
	 * Default implementation
	 */	
	public boolean isAffectedByPropertyChange(PropertyChangeEvent event) {
		return false;
	}

	/**
	 * Determines whether or not a model notification should cause the parser
	 * options to be reset Default implementation Override to specialize
	 */
	public boolean needsParserReset(Notification msg) {
		return false;
	}
	

	/**
	 * Returns the tool tip figure, or null when there is no tool tip text
	 */
	public IFigure getToolTipFigure() {
		String s = getToolTipText();
		// Null and empty texts both give no tool tip figure, so the label shows no tool tip.
		if (s != null && s.length() > 0) {
			toolTipLabel.setText(s);
			return toolTipLabel;
		}

		return null;
	}


	/**
	 * Returns the tool tip text Default implementation Subclasses can override
	 * 
	 * @return null or The text for the tool tip to be displayed when the mouse
	 * hovers over this edit part
	 */
	public String getToolTipText() {
		return null;
	}
	
	/** 
	 * Returns true if this edit part supports direct editing
	 * Editing means that the text can be both viewed and modified
	 */
	public boolean hasEditableText() {

		// if the semantic element is not resolvable, then do not allow edit
		if (resolveSemanticElement() == null)
			return false;

		// if the has no edit text, then do not allow edit
		if (!hasEditText())
			return false;
		
		return true;
	}

	public void showEditManager() {
		getDirectEditManager().show();
	}

	/**
	 * Performs a direct edit This method will be called on direct edit requests
	 */
	public void performDirectEdit(Point eventLocation) {
		// Exact class comparison: a subclass of LabelDirectEditManager does not get location-based
		// positioning.
		if (getDirectEditManager().getClass() == LabelDirectEditManager.class) {
			((LabelDirectEditManager) getDirectEditManager()).showAt(eventLocation.getSWTPoint());
		}
	}

	private void showEditManagerWithChar(char initialChar) {
		// Managers other than TextDirectEditManager open without the typed character.
		if (getDirectEditManager() instanceof TextDirectEditManager) {
			((TextDirectEditManager) getDirectEditManager()).show(initialChar);
		} else {
			showEditManager();
		}
	}

	/**
	 * Direct edit requests open the text editor
	 */
	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT == request.getType())
			performDirectEditRequest(request);
	}

	/**
	 * Handles a direct edit request inside an exclusive transaction
	 */
	public void performDirectEditRequest(final Request request) {
		try {
			// All model reads happen inside an exclusive transaction, so the text and element
			// checks see one consistent state. If interrupted, the request is only logged and no
			// editor opens.
			getEditingDomain().runExclusive(new Runnable() {

				public void run() {
					if (isActive() && hasEditableText()) {
						// A character in the extended data opens the editor with that character as
						// its first input. That case takes precedence over placing the editor at
						// the request location.
						if (request.getExtendedData().get(
							"directedit_extendeddata_initial_char") instanceof Character) { //$NON-NLS-1$
			
							Character initialChar = (Character) request
								.getExtendedData()
								.get(
									"directedit_extendeddata_initial_char"); //$NON-NLS-1$
			
							showEditManagerFor(LabelEditPart.this, initialChar.charValue());
						} else if (request instanceof DirectEditRequest && getEditText().equals(getPrintText())) {
							DirectEditRequest directEditReq = (DirectEditRequest) request;
							performDirectEdit(directEditReq.getLocation());
						} else {
							showEditManager();
						}
					}
				}
			});
		} catch (InterruptedException e) {
			Trace.catching(DiagramUIPlugin.getInstance(), DiagramUIDebugOptions.EXCEPTIONS_CATCHING, getClass(), "performDirectEditRequest",//$NON-NLS-1$
				e);
			Log.error(DiagramUIPlugin.getInstance(), 
				9, "performDirectEditRequest", e); //$NON-NLS-1$
		}
	}

	/**
	 * Updates the font, text and semantic views when the model changes
	 * 
	 * @param notification -
	 *            a notification of some change to the model element
	 *  
	 */
	public void handleModelChange(Notification notification) {
		Object feature = notification.getFeature();

		// The first matching branch wins. Font branches and the parser-reset branch fall through
		// to the superclass handler. The two parser branches return early and skip it.
		if (NotationPackage.eINSTANCE.getFontStyle_FontColor().equals(feature)) {
			// The new value is an Integer colour code, which is passed to the colour registry.
			Integer c = (Integer) notification.getNewValue();
			setTextColor(DiagramColorRegistry.getInstance()
				.getColor(c));
		} else if (NotationPackage.eINSTANCE.getFontStyle_Underline().equals(feature)) {
			refreshUnderline();
		} else if (NotationPackage.eINSTANCE.getFontStyle_StrikeThrough().equals(feature)) {
			refreshStrikeThrough();
		} else if (NotationPackage.eINSTANCE.getFontStyle_FontHeight().equals(
			feature)
			|| NotationPackage.eINSTANCE.getFontStyle_FontName().equals(
				feature)
			|| NotationPackage.eINSTANCE.getFontStyle_Bold().equals(feature)
			|| NotationPackage.eINSTANCE.getFontStyle_Italic().equals(feature)) {
			refreshFont();
		} else if (needsParserReset(notification)) {
			// Options are reset before refreshLabel so the text is printed with the recomputed
			// options.
			resetParserOptions();
			refreshLabel();
		} else if ((getParser() != null) && getParser().isAffectingEvent(notification, 
				getParserOptions().intValue())	) { 
			refreshLabel();
			return;
		} else if (getParser() instanceof ISemanticParser && 
				((ISemanticParser) getParser()).areSemanticElementsAffected(
				null, notification)) {
			// The old keys are removed first, using the previous element list, because registering
			// replaces that list. Re-registering needs a resolvable element, since the parser is
			// asked for the elements of that element.
			unregisterSemanticViews();
			if (resolveSemanticElement() != null) {
				registerSemanticViews();
			}
			refreshLabel();
			return;
		}
		super.handleModelChange(notification);
	}

	/**
	 * Overridden to refresh the label and label's parser options
	 */
	public void refreshVisuals() {
		super.refreshVisuals();
		// Parser options are reset before the label is refreshed, so the text reflects the current
		// model.
		resetParserOptions();
		refreshLabel();
		refreshFont();
		setTextColor(DiagramColorRegistry.getInstance().getColor(new Integer(getStyleModel().getFontColor())));
		refreshUnderline();
		refreshStrikeThrough();
		refreshTextDetails();
	}

        private ModelShape getStyleModel() {
		// The font is the owning shape's (note or text box); the model must be a View in getParser.
		return (ModelShape) getParent().getModel();
    }
	
	/**
	 * Updates the label's font
	 */
	public void refreshFont() {
		FontStyle style = getStyleModel().getFontStyle();
		FontData fontData = null;
		// Without a FontStyle, the diagram preference store's default font is used.
		if (style != null) {
			fontData = new FontData(style.getFontName(), style
				.getFontHeight(), (style.isBold() ? SWT.BOLD : SWT.NORMAL)
				| (style.isItalic() ? SWT.ITALIC : SWT.NORMAL));
		} else {
			fontData = PreferenceConverter.getFontData(
				(IPreferenceStore) getDiagramPreferencesHint().getPreferenceStore(),
				"Appearance.defaultFont"); //$NON-NLS-1$
		}
		setFont(fontData);
	}

	/**
	 * Updates the label's font color
	 */
	public void setTextColor(Color c) {
		this.getWrapLabel().setForegroundColor(
			c);
	}

	/**
	 * Registers this edit part and its semantic object as associated Assigns
	 * it the key "PrimaryView"
	 */
	public void registerPrimaryView() {
		registerView("PrimaryView", this, getPrimaryView()); //$NON-NLS-1$
	}

	/**
	 * Registers all the semantic objects the parser uses to compute this
	 * label's text
	 */
	public void registerSemanticViews() {
		if (getParser() instanceof ISemanticParser) {
			EObject semanticElement = resolveSemanticElement();
			// This replaces the list that unregisterSemanticViews later uses. With three elements,
			// the keys are SemanticModel0 to SemanticModel2. Both methods must build identical
			// keys.
			semanticElements = ((ISemanticParser) getParser())
				.getSemanticElementsBeingParsed(semanticElement);
			// register all semantic view using the index
			for (int i = 0; i < semanticElements.size(); i++) {
				registerView("SemanticModel" + i, this, (EObject) semanticElements.get(i)); //$NON-NLS-1$
			}
		} else {
			super.registerSemanticViews();
		}
	}

	/**
	 * Unregisters the primary view of this edit part
	 */
	public void unregisterPrimaryView() {
		super.unregisterPrimaryView();
		unregisterView("PrimaryView"); //$NON-NLS-1$
	}

	/**
	 * Unregisters the semantic views registered for this label
	 */
	public void unregisterSemanticViews() {
		// The superclass is used only if this label never stored a semantic element list.
		if (semanticElements != null) {
			// unregister all semantic view using the index
			for (int i = 0; i < semanticElements.size(); i++) {
				unregisterView("SemanticModel" + i); //$NON-NLS-1$
			}
		} else {
			super.unregisterSemanticViews();
		}
	}
	
	/**
	 * Returns the number of icons that are shown in the label
	 */
	public int getIconCount() {
		return iconCount;
	}

	/**
	 * Sets the number of icons visible inthe label
	 * 
	 * @param count
	 *            new icon count to set
	 */
	public void setIconCount(int count) {
		this.iconCount = count;
	}

	/**
	 * Returns an empty list because this edit part has no children
	 */
	public List getModelChildren() {
		return Collections.EMPTY_LIST;
	}

	/**
	 * Creates and caches the parser
	 */
	public IParser getParser() {
		// A parser is cached once found. While the element is unresolvable this returns null, and
		// the lookup is retried on the next call.
		if (parser == null) {
			String parserHint = ((View) getModel()).getType();
			EObject element = resolveSemanticElement();
			if (element != null) {
				ParserHintAdapter ha = new ParserHintAdapter(element,
					parserHint);
				parser = ParserService.getInstance().getParser(
						ha);
			}
		}

		return parser;
	}

	/**
	 * Updates the label's text, icons and tool tip
	 */
	public void refreshLabel() {
		getWrapLabel().setText(getPrintText());

		// Icon slots 0 to iconCount-1 are set. With the default getIcon, each slot receives null.
		for (int i = 0; i < iconCount; i++) {
			getWrapLabel().setIcon(getIcon(i), i);
		}

		getWrapLabel().setToolTip(getToolTipFigure());
	}
	
	/**
	 * Updates the label's underline style
	 */
	public void refreshUnderline() {
		FontStyle style = getStyleModel().getFontStyle();
		if (style != null)
			getWrapLabel().setTextUnderline(style.isUnderline());
	}
	
	/**
	 * Updates the labels strikeThrough style
	 */
	public void refreshStrikeThrough() {
		FontStyle style = getStyleModel().getFontStyle();
		if (style != null) {
			getWrapLabel().setTextStrikeThrough(style.isStrikeThrough());
		}
	}
	
	/** 
	 * Returns the accessible edit part for this object.
	 * 
	 * Override to return optimal labels.
	 * 
	 * @return The accessible edit part for accessibility clients.
	 */
	public AccessibleEditPart getAccessibleEditPart() {
		// Created once and reused. The accessible name is the label text only while the figure is
		// a WrapLabel.
		if (accessibleEditPart == null)
			accessibleEditPart = new AccessibleGraphicalEditPart() {
				public void getName(AccessibleEvent e) {
					IFigure f = getFigure();
					if (f instanceof WrapLabel)
						e.result = ((WrapLabel) f).getText();
				}
			};

		return accessibleEditPart;
	}
	
	public IGraphicalEditPart getChildBySemanticHint(String semanticHint) {
		return null;
	}
	
	/**
	 * @return Returns the directEditManager.
	 */
	public DirectEditManager getDirectEditManager() {
		// A LabelDirectEditManager is created lazily unless one was set beforehand.
		if (directEditManager == null)
			setDirectEditManager(new LabelDirectEditManager(this));
		return directEditManager;
	}
	/**
	 * @param directEditManager The directEditManager to set.
	 */
	public void setDirectEditManager(DirectEditManager directEditManager) {
		this.directEditManager = directEditManager;
	}
	/**
	 * @return the child view with the "Description" semantic hint, or null
	 */
	public View getDescriptionView() {
		if (getModel() != null) {
			return ViewUtil.getChildBySemanticHint((View)getModel(), "Description"); //$NON-NLS-1$
		};
		return null;
	}
	

	/**
	 * Shows the direct edit manager of the given edit part with an initial character
	 */
	public static void showEditManagerFor(LabelEditPart labelEditPart, char initialChar) {
		labelEditPart.showEditManagerWithChar(initialChar);
	}
}

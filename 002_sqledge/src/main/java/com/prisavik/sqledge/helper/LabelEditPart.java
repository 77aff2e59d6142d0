package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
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
 * Generic edit part which supports label rendering.
 *
 */
public class LabelEditPart extends BaseGraphicalEditPart implements
    ITextAwareEditPart {
    /**
     * Installs the direct edit policy and removes the creation policy.
     */
    @Override
    public void installEditPolicies() {
        // Runs after super, so the direct edit policy replaces any entry under that key and any
        // creation policy installed there is dropped.
        super.installEditPolicies();
        installEditPolicy("DirectEditPolicy", new LabelDirectEditPolicy());
        removeEditPolicy("CreationPolicy");
    }

    /**
     * Creates the main figure for this edit part.
     * 
     * @return the figure
     */
    public IFigure createFigure() {
        return createWrapLabel();
    }

    /**
     * Creates the WrapLabel for this edit part
     * 
     * @return the newly created label
     */
    public WrapLabel createWrapLabel() {
        // Starts with empty text. refreshLabel sets the actual text.
        WrapLabel label = new WrapLabel("");
        label.setLabelAlignment(PositionConstants.TOP);
        label.setTextAlignment(PositionConstants.TOP);
        return label;
    }

    @Override
    public IFigure getFigure() {
        return super.getFigure();
    }

    /**
     * Returns the WrapLabel contained in this edit part's main figure
     * 
     * @return this edit part's WrapLabel
     */
    public WrapLabel getWrapLabel() {
        // The cast holds only while createFigure returns a WrapLabel. An override must keep doing
        // so.
        return (WrapLabel) getFigure();
    }

    /**
     * Returns the icon shown at the given index; none by default.
     * 
     * @param index
     *            the zero based index of the icon in case of multiple icons
     * @return the image
     */
    public Image getIcon(int index) {
        return null;
    }

    /**
     * Returns null when no semantic element resolves or no parser is found.
     */
    public String getPrintText() {
        EObject modelObj = this.resolveSemanticElement();

        return modelObj == null ? null
            : getParser() == null ? null
                : getParser().getPrintString(new EObjectAdapter(modelObj),
                    getParserOptions().intValue());
    }

    /**
     * Returns an empty string without a semantic element, and null when no parser is found.
     */
    public String getEditText() {
        EObject modelObj = this.resolveSemanticElement();
        return modelObj == null ? "" : getParser() == null ? null : getParser().getEditString(
            new EObjectAdapter(modelObj), getParserOptions().intValue());
    }

    public void setLabelText(String text) {
        getWrapLabel().setText(text);
    }

    public IContentAssistProcessor getCompletionProcessor() {
        EObject modelObj = this.resolveSemanticElement();
        if (modelObj != null && getParser() != null) {
            return getParser()
                .getCompletionProcessor(new EObjectAdapter(modelObj));
        }
        return null;
    }
    
   /**
    * getEditText gives an empty string, not null, without an element. So this is false only when
    * the parser returns null.
    */
   private boolean hasEditText() {
        if (getEditText() != null){
            return true;
        }
        return false;
    }

    public ICellEditorValidator getEditTextValidator() {
        return new EditTextValidator(this);
    }

    /**
     * Gets the parser options set for this edit part.
     * 
     * @return <code>ParserOptions</code> that represent a integer number as
     *         bits. Use getDefaultParserOptions() method if no options set.
     * 
     */
    public final ParserOptions getParserOptions() {
        // The default is computed lazily and kept until resetParserOptions runs.
        if (parserOptions == null) {
            parserOptions = getDefaultParserOptions();
        }
        return parserOptions;
    }

    /**
     * Gets the default <code>IParser<code> options that specify the parser
     * behavior. Do not cache return value as parser options may change. To be overriden by
     * subclasses if necessary.
     * 
     * @return the default <code>ParserOptions</code> set for this edit part
     */
    public ParserOptions getDefaultParserOptions() {
        return ParserOptions.NONE;
    }

    /**
     * Resets parser options to default options.
     */
    public final void resetParserOptions() {
        // Called on refresh, so a change in getDefaultParserOptions takes effect.
        this.parserOptions = this.getDefaultParserOptions();
    }

    /**
     * Don't support notifications from semantic model.
     */
    public boolean handlePropertyChange(PropertyChangeEvent evt) {
        return false;
    }

    /**
     * Don't support notifications from semantic model.
     */
    public boolean isAffectingNotification(Notification notification) {
        return false;
    }

    /**
     * Returns the tooltip figure for the edit part. Returns
     * <code>null</code> in case no tooltip should be associated with part.
     * 
     * @return tooltip figure or <code>null</code>
     */
    public IFigure getToolTipFigure() {
        // Null or empty text means the label has no tooltip.
        String text = getToolTipText();
        if (text != null && text.length() > 0) {
            label.setText(text);
            return label;
        }
        return null;
    }

    /**
     * Returns the tooltip text for the edit part. Returns <code>null</code>
     * in case no tooltip should be associated with part. To be optionally
     * overridden by subclasses.
     * 
     * @return tooltip text or <code>null</code>
     */
    public String getToolTipText() {
        return null;
    }

    /**
     * A single tooltip figure per edit part, reused by each refresh.
     */
    private Label label = new Label();

    /**
     * Support editable
     * 
     * @return true if part is editable
     */
    public boolean isEditable() {
        // Editable only when a semantic element resolves and the parser yields edit text.
        if (resolveSemanticElement() != null && hasEditText()) {
            return true;
        }
        return false;
    }

    /**
     * Shows a default direct editor.
     */
    public void showDirectEdit() {
        getDirectEditManager().show();
    }

    public void showDirectEditAt(Point location) {
        // Compares the exact class, so a subclass of LabelDirectEditManager shows nothing here.
        if (getDirectEditManager().getClass() == LabelDirectEditManager.class) {
            LabelDirectEditManager directEdit = (LabelDirectEditManager) getDirectEditManager();
            directEdit.showAt(location.getSWTPoint());
        }
    }

    private void showDirectEditWithChar(char initialChar) {
        // Other managers open the plain editor, and the typed character is not passed on.
        if (getDirectEditManager() instanceof TextDirectEditManager) {
            TextDirectEditManager textManager = (TextDirectEditManager) getDirectEditManager();
            textManager.show(initialChar);
        } else {
            showDirectEdit();
        }
    }

    /**
     * Performs a direct edit.
     * 
     * @param request
     *            the direct edit request.
     */
    @Override
    public void performDirectEditRequest(final Request request) {
        try {
            // Reads the model under the editing domain's exclusive lock. If the thread is
            // interrupted, the request is logged and no editor opens.
            getEditingDomain().runExclusive(new Runnable() {
                public void run() {
                    if (isActive() && isEditable()) {

                        // A typed initial character takes priority over the request location.
                        if (request.getExtendedData().get("directedit_extendeddata_initial_char") instanceof Character) {
                            Character initialChar = (Character) request
                                .getExtendedData().get(
                                    "directedit_extendeddata_initial_char");
                            forwardCharToDirectEdit(LabelEditPart.this, initialChar
                                .charValue());
                        } else if (request instanceof DirectEditRequest
                            && getEditText().equals(getPrintText())) {
                            DirectEditRequest directRequest = (DirectEditRequest) request;
                            showDirectEditAt(directRequest.getLocation());
                        } else {
                            showDirectEdit();
                        }
                    }
                }
            }); //end run exc
        } catch (InterruptedException e) {
            // An interruption is traced and logged, and the request is dropped.
            Trace.catching(DiagramUIPlugin.getInstance(),
                DiagramUIDebugOptions.EXCEPTIONS_CATCHING, getClass(),
                "performDirectEditRequest", e); //$NON-NLS-1$
            Log.error(DiagramUIPlugin.getInstance(),
                9,
                "performDirectEditRequest", e); //$NON-NLS-1$
        }

    }

    /**
     * Updates the label for font, color and parser-relevant notifications
     * before passing the notification on.
     */
    @Override
    public void handleNotification(Notification event) {
        Object feature = event.getFeature();
        if (NotationPackage.eINSTANCE.getFontStyle_FontColor().equals(feature)) {
            // Font color arrives as an Integer and is converted through the diagram color
            // registry.
            Integer c = (Integer) event.getNewValue();
            setForegroundColor2(DiagramColorRegistry.getInstance().getColor(c));
        } else if (NotationPackage.eINSTANCE.getFontStyle_Underline().equals(
            feature)) {
            refreshUnderline();
        } else if (NotationPackage.eINSTANCE.getFontStyle_StrikeThrough()
            .equals(feature)) {
            refreshStrikeThrough();
        } else if (NotationPackage.eINSTANCE.getFontStyle_FontHeight().equals(
            feature)
            || NotationPackage.eINSTANCE.getFontStyle_FontName().equals(feature)
            || NotationPackage.eINSTANCE.getFontStyle_Bold().equals(feature)
            || NotationPackage.eINSTANCE.getFontStyle_Italic().equals(feature)) {
            // Font-related changes update the figure and then still reach super below.
            refreshFontStyle();
        } else if (isAffectingNotification(event)) {
            resetParserOptions();
            refreshLabel();
        } else if (getParser() != null && getParser().isAffectingEvent(event, getParserOptions().intValue())) {
            // Returns early, so super does not also handle parser-affecting events.
            refreshLabel();
            return;
        } else if (getParser() instanceof ISemanticParser && 
                ((ISemanticParser) getParser()).areSemanticElementsAffected(null, event)) {
            // re-initializing semantic models to ensure models in the parser are still valid models.
            unregisterSemanticModels();
            if (resolveSemanticElement() != null) {
                registerSemanticModels();
            }
            refreshLabel();
            return;
        }
        super.handleNotification(event);
    }

    /**
     * Forces the label to refresh.
     */
    @Override
    public void refreshVisuals() {
        // Parser options are reset before refreshLabel, so the print text uses the current
        // defaults.
        super.refreshVisuals();
        resetParserOptions();
        refreshLabel();
        refreshFontStyle();
        refreshUnderline();
        refreshStrikeThrough();
        refreshFontColor();
    }

    /**
     * Convenient method to get element geometry
     * 
     * @return element geometry
     */
    private ElementGeometry getElementGeometry() {
        // The model must be an ElementGeometry here, and getParser() also casts it to View.
        return (ElementGeometry) getModel();
    }

    /**
     * Refreshes the font style of the label, based on model
     * information.
     */
    @Override
    public void refreshFontStyle() {
        FontStyle style = getElementGeometry().getFontStyle();

        FontData fontData = null;
        if (style != null) {
            // Bold and italic combine as bits. For example, a bold italic style gives SWT.BOLD |
            // SWT.ITALIC.
            fontData = new FontData(
                style.getFontName(),
                style.getFontHeight(),
                (style.isBold() ? SWT.BOLD : SWT.NORMAL)
                    | (style.isItalic() ? SWT.ITALIC : SWT.NORMAL));
        } else {
            // Without a FontStyle, the default font from the diagram preference store is used.
            fontData = PreferenceConverter.getFontData(
                (IPreferenceStore) getDiagramPreferencesHint().getPreferenceStore(),
                "Appearance.defaultFont");
        }
        setFont(fontData);
    }

    /**
     * Set the foreground color of the label based on the param
     * 
     * @param fg
     */
    @Override
    public void setForegroundColor2(Color fg) {
        getWrapLabel().setForegroundColor(fg);
    }

    public void registerPrimaryView() {
        addListenerFilter("PrimaryView", this, getPrimaryView());//$NON-NLS-1$
    }

    @Override
    public void registerSemanticModels() {
        // Registers one filter per parsed element, keyed "SemanticModel0", "SemanticModel1" and so
        // on.
        if (getParser() instanceof ISemanticParser) {
            EObject elem = this.resolveSemanticElement();
            semanticElements = ((ISemanticParser) getParser()).getSemanticElementsBeingParsed(elem);

            for (int i = 0; i < semanticElements.size(); i++) {
                addListenerFilter("SemanticModel"+ i, this, (EObject)semanticElements.get(i));//$NON-NLS-1$ 
            }
        } else {
            super.registerSemanticModels();
        }
    }

    @Override
    public void unregisterPrimaryView() {
        super.unregisterPrimaryView();
        removeListenerFilter("PrimaryView"); //$NON-NLS-1$
    }

    // Removes the listeners registered for the parser's semantic elements.
    @Override
    public void unregisterSemanticModels() {
        // Once a list is stored, its indexes select the keys to remove, and super is skipped.
        if (semanticElements != null) {
            for (int i = 0; i < semanticElements.size(); i++) {
                removeListenerFilter("SemanticModel"  + i); //$NON-NLS-1$
            }
        } else {
            super.unregisterSemanticModels();
        }
    }

    private List semanticElements = null;

    /**
     * With the default of 0, refreshLabel sets no icons.
     */
    private int iconCount = 0;

    /**
     * Returns the number of icons that this label displays.
     * 
     * @return the number of icons
     */
    public int getIconCount() {
        return iconCount;
    }

    /**
     * Sets the number of icons that this label displays. Setting this count to
     * a value greater than 1 will cause multiple icons to be retrieved and
     * displayed.
     * 
     * @param count
     */
    public void setIconCount(int count) {
        // A count of zero or less sets no icons.
        iconCount = count;
    }

    /**
     * Returns an empty List because child edit parts are not supported.
     * @return an empty List
     */
    @Override
    public List getModelChildren() {
        return Collections.EMPTY_LIST;
    }

    public IParser parser;

    /**
     * The parser options set for this edit part.
     * 
     * @see #getDefaultParserOptions()
     * @see #getParserOptions()
     */
    private ParserOptions parserOptions;

    public IParser getParser() {
        // The parser is cached once found. While no element resolves, it stays null and the lookup
        // is retried on each call.
        if (parser == null) {
            String parserHint = ((View) getModel()).getType();
            EObject element = resolveSemanticElement();
            if (element != null) {
                ParserHintAdapter hintAdapter = new ParserHintAdapter(element,
                    parserHint);
                parser = ParserService.getInstance().getParser(hintAdapter);
            }
        }
        return parser;
    }

    /**
     * Forces this label to refresh.
     */
    public void refreshLabel() {
        // The print text can be null when there is no element or parser.
        getWrapLabel().setText(getPrintText());
        // Requests icons for indexes 0 through iconCount - 1.
        for (int i = 0; i < iconCount; i++) {
            getWrapLabel().setIcon(getIcon(i), i);
        }
        getWrapLabel().setToolTip(getToolTipFigure());
    }

    /**
     * Refresh the underline on the label based on FontStyle
     */
    public void refreshUnderline() {
        FontStyle style = getElementGeometry().getFontStyle();

        // Without a FontStyle, the current underline is left as it is.
        if (style != null)
            getWrapLabel().setTextUnderline(style.isUnderline());
    }

    /**
     * Refresh the strikethrough on the label based on FontStyle
     */
    public void refreshStrikeThrough() {
        FontStyle style = getElementGeometry().getFontStyle();
        if (style != null)
            getWrapLabel().setTextStrikeThrough(style.isStrikeThrough());
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractEditPart#getAccessibleEditPart()
     */
    @Override
    public AccessibleEditPart getAccessibleEditPart() {
        // Created once. Its accessible name is the label's text whenever the figure is a
        // WrapLabel.
        if (accessibleEditPart == null)
            accessibleEditPart = new AbstractGraphicalEditPart.AccessibleGraphicalEditPart() {

                public void getName(AccessibleEvent e) {
                    IFigure figure = getFigure();
                    if (figure instanceof WrapLabel)
                        e.result = ((WrapLabel) figure).getText();
                }

            };
        return accessibleEditPart;
    }

    /**
     * Returns <code>null</code>, it does not provide labels.
     * 
     * @param hint
     *            the <code>IElementType</code> hint
     * @return <code>null</code>
     */
    @Override
    public IGraphicalEditPart getChildBySemanticHint(String hint) {
        return null;
    }

    /**
     * @return the DirectEditManager for this EditPart
     */
    public DirectEditManager getDirectEditManager() {
        // Defaults lazily to a LabelDirectEditManager, unless setDirectEditManager has installed
        // another.
        if (directEditManager == null) {
            setDirectEditManager(new LabelDirectEditManager(this));
        }
        return directEditManager;
    }

    /**
     * Set the DirectEditManager to the specified direct edit manager
     * 
     * @param directEditManager
     *            the DirectEditManager to assign to this EditPart
     */
    public void setDirectEditManager(DirectEditManager directEditManager) {
        this.directEditManager = directEditManager;
    }

    /**
     * @return the View child with the hint 'Description'
     */
    public View getDescriptionView() {
        // Returns null when there is no model.
        if (getModel() != null) {
            return ViewUtil.getChildBySemanticHint((View) getModel(),
                "Description");
        }
        return null;
    }

    /**
     * Gives callers outside the class access to the private char-forwarding editor start.
     */
    public static void forwardCharToDirectEdit(LabelEditPart primaryEP,
        char firstChar) {
        primaryEP.showDirectEditWithChar(firstChar);
    }

    private DirectEditManager directEditManager;
}

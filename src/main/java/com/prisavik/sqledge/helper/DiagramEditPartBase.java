package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.transaction.TransactionalEditingDomain;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TopGraphicEditPart;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.swt.graphics.FontData;

/**
 * Base of the diagram edit parts that are not plain GEF parts. The diagram policies go in first,
 * then the part's own, so a part's policy wins over a default in the same role. Models that are
 * notation views resolve to their semantic element; the diagram's own models resolve to null.
 */
public abstract class DiagramEditPartBase extends AbstractGraphicalEditPart implements IGraphicalEditPart {

	/** The accessible part, created by a subclass on first request. */
	protected AccessibleEditPart accessibleEditPart;

	/** Elements this part is registered for, by key ("PrimaryView", "SemanticModel", ...). */
	private Map views = new HashMap();

	private TransactionalEditingDomain editingDomain = new NullEditingDomain();

	public void createEditPolicies() {
		installDiagramEditPolicies();
	}

	/**
	 * The policies every diagram part shares; none here.
	 */
	public void installDiagramEditPolicies() {
	}

	/**
	 * The part's own policies, installed after createEditPolicies.
	 */
	public void installEditPolicies() {
	}

	public void addNotify() {
		super.addNotify();
		initialize();
	}

	public void initialize() {
		installEditPolicies();
	}

	public void activate() {
		super.activate();
		registerPrimaryView();
		registerSemanticViews();
	}

	public void deactivate() {
		unregisterSemanticViews();
		unregisterPrimaryView();
		super.deactivate();
	}

	/**
	 * The nearest ancestor (or this part) that is a top graphic edit part, or null.
	 */
	public TopGraphicEditPart getTopGraphicEditPart() {
		EditPart part = this;
		while (part != null && !(part instanceof TopGraphicEditPart))
			part = part.getParent();
		return (TopGraphicEditPart) part;
	}

	public EditPart getPrimaryChildEditPart() {
		return getChildren().isEmpty() ? null : (EditPart) getChildren().get(0);
	}

	public View getPrimaryView() {
		return getModel() instanceof View ? (View) getModel() : null;
	}

	public EObject resolveSemanticElement() {
		View view = getPrimaryView();
		return view == null ? null : ViewUtil.resolveSemanticElement(view);
	}

	public TransactionalEditingDomain getEditingDomain() {
		return editingDomain;
	}

	public PreferencesHint getDiagramPreferencesHint() {
		return PreferencesHint.USE_DEFAULTS;
	}

	public void setFont(FontData fontData) {
		getFigure().setFont(FontCache2.getInstance().getFont(null, fontData));
	}

	/**
	 * Lays the text out again after a font or style change.
	 */
	public void refreshTextDetails() {
		getFigure().revalidate();
	}

	public void handleModelChange(Notification notification) {
		refreshVisuals();
	}

	public void registerView(String key, EditPart part, Object element) {
		if (element != null)
			views.put(key, element);
	}

	public void unregisterView(String key) {
		views.remove(key);
	}

	public void registerPrimaryView() {
		registerView("PrimaryView", this, getPrimaryView());
	}

	public void unregisterPrimaryView() {
		unregisterView("PrimaryView");
	}

	public void registerSemanticViews() {
		registerView("SemanticModel", this, resolveSemanticElement());
	}

	public void unregisterSemanticViews() {
		unregisterView("SemanticModel");
	}
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action which copies the appearance of the first selected element to the
 * other selected elements.
 * 
 */
public class CopyAppearanceAction
    extends AbstractDiagramAction
{

    /**
     * Constructor for CopyAppearanceAction.
     * @param part associated workbench page
     */
    public CopyAppearanceAction(IWorkbenchPage part) {
        // Text and images come from the diagram UI message and image bundles; only the id is a
        // literal.
        super(part);
        setId("copyAppearancePropertiesAction"); //$NON-NLS-1$
        setText(DiagramUIActionsMessages.CopyAppearancePropertiesAction_text); 
        setToolTipText(DiagramUIActionsMessages.CopyAppearancePropertiesAction_toolTip); 
        setImageDescriptor(DiagramUIActionsPluginImages.DESC_COPY_APPEARANCE);
        setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_COPY_APPEARANCE_DISABLED);
        setHoverImageDescriptor(DiagramUIActionsPluginImages.DESC_COPY_APPEARANCE);
    }

	/**
	 * The action is always enabled.
	 */
	public boolean calculateEnabled() {
		// Always enabled; when there is nothing to copy, buildCommand returns UnexecutableCommand
		// instead.
		return true;
	}

    /**
     * Creates the request that carries the appearance to copy.
     */
    public Request createRequest() {
        return new ApplyAppearanceRequest();
    } 

    /**
     * Builds the command that applies the request's appearance to the models
     * of the target editparts.
     */
    public Command buildCommand(Request request) {
        // Any other request type, a request with no appearance, or no target editparts yields
        // UnexecutableCommand.
        if (request != null && request instanceof ApplyAppearanceRequest) {
            if (((ApplyAppearanceRequest)request).getAppearance() == null) {
                return UnexecutableCommand.INSTANCE;
            }
            List modelList = new ArrayList();
            // Targets are the selection minus its first element (see collectEditParts), so the
            // source is never its own target.
            List editParts = getEditParts();
            if (editParts == null || editParts.isEmpty()) {
                return UnexecutableCommand.INSTANCE;
            }
            for (Iterator it = editParts.iterator(); it.hasNext();) {
                // Only the first selected object is checked to be an EditPart; every later one is
                // cast here.
                EditPart editPart = (EditPart)it.next();
                modelList.add(editPart.getModel());
            }
            return new CopyAppearanceCommand(modelList,
                    ((ApplyAppearanceRequest)request).getAppearance());
        }
        return UnexecutableCommand.INSTANCE;
    }

    /**
     * Intercept onRefresh to set the appearance based on selected editpart.
     */
    public void onRefresh() {
        ApplyAppearanceRequest appearanceRequest = (ApplyAppearanceRequest)getRequest();
        // super.collectEditParts is used so that the first selected editpart, which this class's
        // override drops, supplies the appearance. With an empty selection, the request keeps
        // whatever appearance it held before.
        List editParts = super.collectEditParts();
        if (!editParts.isEmpty()) {
            // The first editpart's model must be a DiagramElement, or this cast throws.
            appearanceRequest.setAppearance((AbstractElementModel)((EditPart)editParts.get(0))
                    .getModel());
        }
        super.onRefresh();
    }

    /**
     * Returns the selectable editparts except the first one, which supplies
     * the appearance.
     */
    public List collectEditParts() {
        List editparts = getSelectableEditParts();
        if (!editparts.isEmpty()) {
            // Guarded by isEmpty because getSelectableEditParts may return the immutable
            // Collections.EMPTY_LIST, which would reject remove.
            editparts.remove(0);
        }
        return editparts;
    }

    /**
     * @return a copy of the selected editparts, or an empty list when the
     *         first selected object is a page breaks editpart or not an
     *         editpart.
     */
    private List getSelectableEditParts() {
        List selectedEditParts = getSelectedObjects();
        if (!selectedEditParts.isEmpty()
                && !((selectedEditParts.get(0)) instanceof PageBreaksDiagramEditPart)
                && (selectedEditParts.get(0) instanceof EditPart)) {
            // A copy is needed because collectEditParts removes from the result, which must not
            // change the selection list itself.
            List selectableEditParts = new ArrayList();
            selectableEditParts.addAll(selectedEditParts);
            return selectableEditParts;
        }
        return Collections.EMPTY_LIST;
    }
}

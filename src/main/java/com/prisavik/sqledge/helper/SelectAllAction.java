/*
 * Selects shapes, connections or both in the diagram of the open model view by setting a
 * StructuredSelection of edit parts on that view's graphical viewer. Six static factories build
 * the variants, and because the constructor is private they are the only way to create one. They
 * differ only in the two include flags, the id, the label and the icons. Each lookup finds the
 * model view by scanning the page's view references for a fixed id, and the diagram edit part
 * comes from that view. Parts are collected only when the current selection is non-empty and
 * starts with an EditPart.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;

public class SelectAllAction extends AbstractDiagramAction {

    /**
     * When true, the diagram part's direct children, the shapes, are collected.
     */
    private boolean includeChildren;
    
    /**
     * When true, the diagram part's connection edit parts are collected.
     */
    private boolean includeConnectors;
    
    private SelectAllAction(IWorkbenchPage page, boolean includeChildren, boolean includeConnectors) {
        super(page);
        this.includeChildren = includeChildren;
        this.includeConnectors = includeConnectors;
    }
    
    /**
     * No request is built; selecting is done directly in runCommand.
     */
    public Request createRequest() {
        return null;
    }
    
    public List collectEditParts() {
    	List selected = getSelectedObjects();
    	// Only the first element is checked, so a selection starting with a non-EditPart returns
    	// the immutable empty list even if later elements are edit parts.
    	if (selected.isEmpty() || (!(selected.get(0) instanceof EditPart))) {
    		return Collections.EMPTY_LIST;
    	}
        List result = new ArrayList();
        // Looked up afresh on every call; with no model view open the result stays empty.
        PageBreaksDiagramEditPart part = getDiagramEditPart();
        if (part != null) {
	        // Children are added before connections, so with both flags set the list holds shapes
	        // first, then connections.
	        if (includeChildren) {
	            result.addAll(part.getChildren());
	        }
	        if (includeConnectors) {
	            result.addAll(part.getConnectionEditParts());
	        }
        }
        return result;
    }

    /**
     * Executable only when getEditParts yields at least one part.
     */
    public boolean canExecuteCommand() {
        return !getEditParts().isEmpty();
    }

    public void runCommand(IProgressMonitor progressMonitor) {
    	ModelView view = findModelView();
    	// If the model view was closed in the meantime, nothing is selected.
    	if (view != null) {
    		view.getGraphicalViewer().setSelection(
    				new StructuredSelection(getEditParts()));
    	}
    }


	/**
	 * @return Returns true always.
	 */
	public boolean calculateEnabled() {
		return true;
	}

    /**
     * Factory method creates the global SelectAll action. Includes everything on the diagram,
     * shapes and connections.
     */
    public static SelectAllAction createSelectAllAction(IWorkbenchPage page) {
        // Both flags true; the workbench's standard select-all id ties it to that global command.
        SelectAllAction action = new SelectAllAction(page, true, true);
        action.setId(ActionFactory.SELECT_ALL.getId());
        action.setText(DiagramUIActionsMessages.SelectAllAction_SelectAll);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectAll);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL_DISABLED);
        return action;
    }

    /**
     * Factory method creates SelectAll action for the toolbar. Includes everything on the diagram,
     * shapes and connections.
     */
    public static SelectAllAction createToolbarSelectAllAction(IWorkbenchPage page) {
        // Same flags as the global action; only the id, label and tooltip differ.
        SelectAllAction action = new SelectAllAction(page, true, true);
        action.setId("toolbarSelectAllAction"); //$NON-NLS-1$
        action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectAll);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectAll);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL_DISABLED);
        return action;
    }

    /**
     * Factory method creates a SelectAll action that selects all shapes on the
     * diagram.
     */
    public static SelectAllAction createSelectShapesAction(IWorkbenchPage page) {
        // Children only, connections excluded.
        SelectAllAction action = new SelectAllAction(page, true, false);
        action.setId("selectAllShapesAction"); //$NON-NLS-1$
        action.setText(DiagramUIActionsMessages.SelectAllAction_SelectShapes);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectShapes);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES_DISABLED);
        return action;
    }

    /**
     * Factory method creates a SelectAll action for the toolbar. Selects all shapes on the
     * diagram.
     */
    public static SelectAllAction createToolbarSelectShapesAction(IWorkbenchPage page) {
        // Same flags as createSelectShapesAction, with its own id and toolbar text.
        SelectAllAction action = new SelectAllAction(page, true, false);
        action.setId("toolbarSelectAllShapesAction"); //$NON-NLS-1$
        action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectShapes);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectShapes);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES_DISABLED);
        return action;
    }

    /**
     * Factory method creates a SelectAll action that selects all connections on the
     * diagram.
     */
    public static SelectAllAction createSelectConnectorsAction(IWorkbenchPage page) {
        // Connections only; direct children are skipped.
        SelectAllAction action = new SelectAllAction(page, false, true);
        action.setId("selectAllConnectorsAction"); //$NON-NLS-1$
        action.setText(DiagramUIActionsMessages.SelectAllAction_SelectConnections);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectConnections);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS_DISABLED);
        return action;
    }

    /**
     * Factory method creates a SelectAll action for the toolbar. Selects all connections on the
     * diagram.
     */
    public static SelectAllAction createToolbarSelectConnectorsAction(IWorkbenchPage page) {
        // Same flags as createSelectConnectorsAction, with its own id and toolbar text.
        SelectAllAction action = new SelectAllAction(page, false, true);
        action.setId("toolbarSelectAllConnectorsAction"); //$NON-NLS-1$
        action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectConnections);
        action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectConnections);
        action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS);
        action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS_DISABLED);
        return action;
    }
    
    /**
     * Returns the part of the first reference carrying the model view id, restoring it if needed
     * through getPart(true); null when there is no page, no reference or no match.
     */
    private ModelView findModelView() {
    	IWorkbenchPage page = getWorkbenchPage();
    	if (page != null) {
    		IViewReference[] viewReferences = page.getViewReferences();
    		if (viewReferences == null || viewReferences.length < 1) {
    			return null;
    		}
    		for (int i=0; i<viewReferences.length; i++) {
    			// The id must match exactly, and the cast assumes the part registered under it is
    			// a ModelView.
    			if ("com.prisavik.sqledge.modelview.modelview".equals(viewReferences[i].getId())) {
    				return (ModelView) viewReferences[i].getPart(true);
    			}
    		}
    	}
    	return null;
    }
    /**
     * Null when no model view is found, which leaves collectEditParts with an empty list.
     */
    private PageBreaksDiagramEditPart getDiagramEditPart() {
    	ModelView view = findModelView();
    	if (view != null) {
    		return view.getDiagramEditPart();
    	}
		return null;
	}

    
}

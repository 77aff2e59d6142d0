package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.Request;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsMessages;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n.DiagramUIActionsPluginImages;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This action selects all objects of the current diagram in the model view.
 */
public class SelectAllAction extends CommandRequestAction {

	/**
	 * Fixed per instance by the factory methods below. Shape actions set only includeChildren and
	 * connector actions set only includeConnections.
	 */
	private boolean includeChildren;
	private boolean includeConnections;

	/**
	 * Creates an instance of <code>SelectAllAction</code> with the specified
	 * workbench page.
	 * 
	 * @param part
	 *        the workbench page
	 * @param includeChildren
	 *        <code>true</code> if the children should be included in the result
	 * @param includeConnections
	 *        <code>true</code> if the connections should be included in the result
	 */
	private SelectAllAction(IWorkbenchPage part, boolean includeChildren, boolean includeConnections) {
		super(part);

		this.includeChildren = includeChildren;
		this.includeConnections = includeConnections;
	}

	/**
	 * This action uses no request.
	 * 
	 * @return <code>null</code>
	 */
	@Override
	public Request createRequest() {
		return null;
	}

	/**
	 * Returns a List of EditParts to select.
	 * 
	 * @return the Editparts to select
	 */
	@Override
	public List computeEditParts() {

		List list = getSelectionList();
		// The current selection only gates the action. It must be non-empty and its first element
		// an edit part, otherwise nothing is collected. Only the first element is checked.
		if (list.isEmpty() || (!(list.get(0) instanceof EditPart))) {
			return Collections.EMPTY_LIST;
		}

		List result = new ArrayList();

		// The parts to select come from the model view's diagram, not from the selection. Children
		// come before connections in the result.
		DiagramEditPart diagram = getDiagramEditPart();
		if (diagram != null) {
			if (includeChildren) {
				result.addAll(diagram.getChildren());
			}
			if (includeConnections) {
				result.addAll(diagram.getConnections());
			}
		}

		return result;
	}

	/**
	 * Indicates if the action is enabled or disabled. The action is disabled if
	 * there are no edit parts to select.
	 * 
	 * @return <code>true</code> if the action is enabled, <code>false</code> if the actions
	 *         is disabled
	 */
	@Override
	public boolean calculateEnabled() {
		// The action is enabled only when getSelectedEditParts returns at least one part.
		return !getSelectedEditParts().isEmpty();
	}

	/**
	 * Sets the current selection to the selectable edit parts of the current
	 * diagram.
	 * 
	 * @param progressMonitor
	 *        the progress monitor
	 */
	@Override
	public void run(IProgressMonitor progressMonitor) {
		ModelView modelViewPart = getModelView();
		// Without an open model view the action does nothing.
		if (modelViewPart != null) {
			GraphicalViewer viewer = modelViewPart.getGraphicalViewer();
			viewer.setSelection(new StructuredSelection(getSelectedEditParts()));
		}
	}

	/**
	 * Indicates that this action changes the selection.
	 * 
	 * @return <code>true</code>
	 */
	@Override
	public boolean isSelectionAction() {
		return true;
	}

	/**
	 * Returns a select all action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a select all action for the specified workbench page
	 */
	public static SelectAllAction createSelectAllAction(IWorkbenchPage part) {
		// Uses the workbench's standard Select All id, so it can serve as the global select-all
		// handler.
		SelectAllAction action = new SelectAllAction(part, true, true);
		action.setId(ActionFactory.SELECT_ALL.getId());
		action.setText(DiagramUIActionsMessages.SelectAllAction_SelectAll);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectAll);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL_DISABLED);

		return action;
	}

	/**
	 * Returns a toolbar select all action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a toolbar select all action for the specified workbench page
	 */
	public static SelectAllAction createToolbarSelectAllAction(IWorkbenchPage part) {
		SelectAllAction action = new SelectAllAction(part, true, true);
		// The toolbar and partial variants use their own ids so they do not collide with the
		// global Select All id.
		action.setId("toolbarSelectAllAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectAll);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectAll);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTALL_DISABLED);

		return action;
	}

	/**
	 * Returns a select shapes action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a select shapes action for the specified workbench page
	 */
	public static SelectAllAction createSelectShapesAction(IWorkbenchPage part) {
		// Shapes only: children are collected, connections are not.
		SelectAllAction action = new SelectAllAction(part, true, false);
		action.setId("selectAllShapesAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.SelectAllAction_SelectShapes);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectShapes);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES_DISABLED);

		return action;
	}

	/**
	 * Returns a toolbar select shapes action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a toolbar select shapes action for the specified workbench page
	 */
	public static SelectAllAction createToolbarSelectShapesAction(IWorkbenchPage part) {
		SelectAllAction action = new SelectAllAction(part, true, false);
		action.setId("toolbarSelectAllShapesAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectShapes);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectShapes);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTSHAPES_DISABLED);

		return action;
	}

	/**
	 * Returns a select connectors action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a select connectors action for the specified workbench page
	 */
	public static SelectAllAction createSelectConnectorsAction(IWorkbenchPage part) {
		// Connections only: diagram children are left out.
		SelectAllAction action = new SelectAllAction(part, false, true);
		action.setId("selectAllConnectorsAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.SelectAllAction_SelectConnections);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_SelectConnections);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS_DISABLED);

		return action;
	}

	/**
	 * Returns a toolbar select connectors action.
	 * 
	 * @param part
	 *        the workbench page
	 * @return a toolbar select connectors action for the specified workbench page
	 */
	public static SelectAllAction createToolbarSelectConnectorsAction(IWorkbenchPage part) {
		SelectAllAction action = new SelectAllAction(part, false, true);
		action.setId("toolbarSelectAllConnectorsAction"); //$NON-NLS-1$
		action.setText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectConnections);
		action.setToolTipText(DiagramUIActionsMessages.SelectAllAction_toolbar_SelectConnections);
		action.setImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS);
		action.setDisabledImageDescriptor(DiagramUIActionsPluginImages.DESC_SELECTCONNECTIONS_DISABLED);

		return action;
	}

	/** Returns the model view of the workbench page. Returns null if the page has no model view.
	 * 
	 * @return model view */
	private ModelView getModelView() {

		IWorkbenchPage page = getWorkbenchPage();
		if (page != null) {
			IViewReference viewRefs[] = page.getViewReferences();
			if (viewRefs != null && viewRefs.length > 0) {
				for (int i = 0; i < viewRefs.length; i++) {
					// The model view is found by matching this view id; the first matching
					// reference wins. getPart(true) restores the view if needed, and the cast
					// assumes that view is a ModelView.
					if ("com.prisavik.sqledge.modelview.modelview".equals(viewRefs[i].getId())) {
						return (ModelView)viewRefs[i].getPart(true);
					}
				}
			} else {
				return null;
			}
		} else {
			return null;
		}

		return null;
	}

	/** Returns the diagram edit part of the model view. Returns null if there is no model view.
	 * 
	 * @return diagram edit part of the model view */
	private DiagramEditPart getDiagramEditPart() {
		// Looks up the view on every call, so the diagram of the current model view is always
		// used.
		ModelView modelViewPart = getModelView();
		if (modelViewPart != null) {
			return modelViewPart.getDiagramEditPart();
		}
		return null;
	}
}

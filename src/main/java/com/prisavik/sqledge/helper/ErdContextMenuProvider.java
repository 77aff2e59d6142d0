package com.prisavik.sqledge.helper;

import org.eclipse.gef.ContextMenuProvider;
import org.eclipse.gef.GraphicalViewer;
import org.eclipse.gef.ui.actions.ActionRegistry;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.actions.ActionFactory;

/**
 * An extension of <code>ContextMenuProvider</code> that contains knowledge about the menu's
 * content.
 * 
 */
public class ErdContextMenuProvider
	extends ContextMenuProvider {

		private ActionRegistry actionRegistry;
	private GraphicalViewer viewer;

	/**
	 * Instantiates a new ERD context menu provider.
	 * 
	 * @param viewer
	 *            the viewer
	 * @param registry
	 *            The ActionRegistry containing the Actions used in the shortcut menu.
	 */
	public ErdContextMenuProvider(GraphicalViewer viewer, ActionRegistry registry) {
		super(viewer);
		// Every menu entry is looked up in the registry, so a null registry is rejected at
		// construction.
		if (registry == null)
			throw new IllegalArgumentException();
		actionRegistry = registry;
		this.viewer = viewer;
	}

	/**
	 * Constructs the shortcut menu. The order that groups are added determines the order of the groups in the shortcut
	 * menu. The groups are created by addGroupSeparators(IMenuManager).
	 * 
	 * @see org.eclipse.gef.ContextMenuProvider#buildContextMenu(org.eclipse.jface.action.IMenuManager)
	 */
	public void buildContextMenu(IMenuManager menu) {

		// The groups must exist before appendToGroup, which fails on an unknown group id.
		addGroupSeparators(menu);

		// Do the group for printing
		menu.appendToGroup(GEFActionConstants.GROUP_PRINT, findAction(ActionFactory.PRINT.getId()));

		// Do the group for edit stuff
		menu.appendToGroup(GEFActionConstants.GROUP_EDIT, findAction(ActionFactory.DELETE.getId()));

		MenuManager align = new MenuManager("&Align");
		align.add(findAction(GEFActionConstants.ALIGN_LEFT));
		align.add(findAction(GEFActionConstants.ALIGN_CENTER));
		align.add(findAction(GEFActionConstants.ALIGN_RIGHT));
		align.add(new Separator());
		align.add(findAction(GEFActionConstants.ALIGN_TOP));
		align.add(findAction(GEFActionConstants.ALIGN_MIDDLE));
		align.add(findAction(GEFActionConstants.ALIGN_BOTTOM));

		// "group.managing" and "group.add" are the custom ids created in addGroupSeparators, so
		// they must match those strings exactly.
		menu.appendToGroup("group.managing", align);

		menu.appendToGroup("group.managing", findAction(ArrangeAllAction.ARRANGE_ALL_ID));
		// Do the submenu for appearance
		MenuManager viewMenu = new MenuManager("&View");
		// Literal ids such as this one must equal the ids under which the actions were registered.
		// An unregistered id gives no action.
		viewMenu.add(findAction("erd_toggle_grid_visibility"));
		viewMenu.add(findAction("erd_toggle_ruler_visibility"));
		viewMenu.add(new Separator());
		viewMenu.add(findAction(PageBreaksAction.PAGE_BREAKS_ACTION_ID));
		viewMenu.add(findAction(RecalcPageBreaksAction.RECALC_ACTION_ID));
		viewMenu.add(new Separator());
		viewMenu.add(findAction("erd_toggle_snapto_geometry"));
		menu.appendToGroup(GEFActionConstants.GROUP_VIEW, viewMenu);

		// Do the zoom submenu
		MenuManager zoomMenu = new MenuManager("&Zoom");
		zoomMenu.add(findAction(GEFActionConstants.ZOOM_IN));
		zoomMenu.add(findAction(GEFActionConstants.ZOOM_OUT));
		zoomMenu.add(findAction("ErdZoom100"));
		zoomMenu.add(findAction("ErdZoomToFit"));
		zoomMenu.add(findAction("FitToWidth"));
		zoomMenu.add(findAction("FitToHeight"));
		// Both the View and Zoom submenus go into GROUP_VIEW, in this order.
		menu.appendToGroup(GEFActionConstants.GROUP_VIEW, zoomMenu);

		menu.appendToGroup("group.add", findAction(AddTablesAction.ACTION_ID));
		menu.appendToGroup("group.add", findAction(AddNoteAction.ID));
		menu.appendToGroup("group.add", findAction(AddTextAction.ACTION_ID));
		menu.appendToGroup("group.add", findAction(NewRelationAction.ACTION_ID));
		menu.appendToGroup("group.add", findAction("modifyrelation"));

		
		MenuManager showViewMenu = new MenuManager("&Show View"); 
		showViewMenu.add(findAction(ShowOutlineAction.SHOW_OUTLINE_ID)); 
		showViewMenu.add(findAction(ShowPropertiesViewAction.actionId)); 
		menu.appendToGroup(GEFActionConstants.GROUP_REST, showViewMenu);   
	}

	private IAction findAction(String id) {
		return actionRegistry.getAction(id);
	}

	/**
	 * Convenience method for adding the predefined groups that this ContextMenuProvider requires.The groups are added
	 * in the order listed.
	 * 
	 * @param om
	 *            the IContributionManager used to add the groups
	 */
	public static void addGroupSeparators(IMenuManager om) {

		om.add(new Separator("group.add"));
		om.add(new Separator("group.managing"));
		om.add(new Separator(GEFActionConstants.GROUP_COPY));
		om.add(new Separator(GEFActionConstants.GROUP_PRINT));
		om.add(new Separator(GEFActionConstants.GROUP_EDIT));
		om.add(new Separator(GEFActionConstants.GROUP_VIEW));
		om.add(new Separator(GEFActionConstants.GROUP_FIND));
		om.add(new Separator(GEFActionConstants.GROUP_REST));
		om.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

	}

}

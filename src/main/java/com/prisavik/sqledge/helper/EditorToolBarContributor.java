/*
 * Builds the diagram editor toolbar as font, color, appearance, selection, arrange, alignment,
 * auto-size and zoom groups, in that order with separators between them. The arrange, alignment
 * and zoom in/out entries are looked up by id from a map of actions that must be registered
 * beforehand. The other items are created fresh for the window's active page on each fill.
 */
package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.gef.ui.actions.GEFActionConstants;
import org.eclipse.gef.ui.actions.ZoomComboContributionItem;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.AlignMenuManager;
import org.eclipse.gmf.runtime.diagram.ui.actions.internal.SelectMenuManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public class EditorToolBarContributor implements ToolBarContributor {

    /**
     * Eagerly created shared instance; the public constructor still allows separate instances with
     * their own action maps.
     */
    private static EditorToolBarContributor instance = new EditorToolBarContributor();

    // registered actions by id
    private Map actions;

	/** Returns the singleton EditorToolBarContributor. */
	public static EditorToolBarContributor getInstance() {
		return instance;
	}

    public EditorToolBarContributor() {
        actions = new HashMap();
    }

    /**
     * Keyed by the action's id, so registering a second action with the same id replaces the
     * first.
     */
    public void registerAction(IAction action) {
        String id = action.getId();
        actions.put(id, action);
    }

    /**
     * Returns null for an id that was never registered.
     */
    public IAction findAction(String id) {
        return (IAction) actions.get(id);
    }

	/**
	 * @see ToolBarContributor#fillToolBar(IWorkbenchWindow, IToolBarManager)
	 */
	public void fillToolBar(IWorkbenchWindow window, IToolBarManager toolBarManager) {
		// A null window or manager leaves the toolbar untouched.
		if(window == null || toolBarManager == null) {
			return;
		}
		IWorkbenchPage page = window.getActivePage();

		// add font related items
		toolBarManager.add(new FontNamePropertyItem(page));
		toolBarManager.add(new FontSizeContributionItem(page));
		toolBarManager.add(FontStyleAction.createBoldAction(page));
		toolBarManager.add(FontStyleAction.createItalicAction(page));
		toolBarManager.add(new Separator());

		// add color buttons
		toolBarManager.add(ColorPropertyItem.createFontColorItem(page));
		toolBarManager.add(ColorPropertyItem.createFillColorItem(page));
		toolBarManager.add(ColorPropertyItem.createLineColorItem(page));
		toolBarManager.add(new Separator());

		// add copy and paste properties buttons
		toolBarManager.add(new CopyAppearanceAction(page));
		toolBarManager.add(new Separator());

		// add selection menu manager
		SelectMenuManager selectMgr = new SelectMenuManager();
		selectMgr.add(SelectAllAction.createSelectAllAction(page));
		selectMgr.add(SelectAllAction.createSelectShapesAction(page));
		selectMgr.add(SelectAllAction.createSelectConnectorsAction(page));
		toolBarManager.add(selectMgr);

        // Needs ArrangeAllAction.ARRANGE_ALL_ID registered first, as do the align and zoom ids
        // below; findAction returns null for any that are not.
        toolBarManager.add(findAction(ArrangeAllAction.ARRANGE_ALL_ID));

		// add alignment menu manager
		AlignMenuManager alignMgr = new AlignMenuManager();

        alignMgr.add(findAction(GEFActionConstants.ALIGN_LEFT));
        alignMgr.add(findAction(GEFActionConstants.ALIGN_CENTER));
        alignMgr.add(findAction(GEFActionConstants.ALIGN_RIGHT));
        alignMgr.add(new Separator());
        alignMgr.add(findAction(GEFActionConstants.ALIGN_TOP));
        alignMgr.add(findAction(GEFActionConstants.ALIGN_MIDDLE));
        alignMgr.add(findAction(GEFActionConstants.ALIGN_BOTTOM));

		toolBarManager.add(alignMgr);
		toolBarManager.add(new Separator());

		// add auto size menu manager
		toolBarManager.add(new AutoSizeAction(page));
		toolBarManager.add(new Separator());

        // add zoom in/out
		String zoomLevels[] = {
			ZoomManager.FIT_ALL,
			ZoomManager.FIT_HEIGHT,
			ZoomManager.FIT_WIDTH};

		// The combo offers only the three fit modes and follows the active part through the
		// window's part service.
		toolBarManager.add(
			new ZoomComboContributionItem(window.getPartService(), zoomLevels));

        // zoom in, zoom out icon view
        toolBarManager.add(findAction(GEFActionConstants.ZOOM_IN));
        toolBarManager.add(findAction(GEFActionConstants.ZOOM_OUT));
	}
}

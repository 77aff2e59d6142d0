package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class manages the enablement of workbench command actions based on the current
 * perspective.  It acts at the global level on menu, toolbar and coolbar managers.
 *
 */
public class PerspectiveActionManager {
    /**
     * Ids of the menu and toolbar groups and items that are moved when the perspective changes.
     */
    public static String newFileActionId = "SqlEdgeNewFile";
    public static String openFileActionId = "openFile";
    public static String sqlEdgeOpenFileId = "SqlEdgeOpenFile";

    // Id for the standard toolbar
    private static String standardToolBarId = "SqlEdgeStandardMV";

    // Map perspectiveID->list of actions
    private HashMap actionsByPerspective;

    // Action managers
    private IMenuManager menuManager;
    private IToolBarManager toolBarManager;
    private ICoolBarManager coolBarManager;

    // Actions to be placed in the menu for the model view perspective or the rest
    private IAction newModelAction;
    private IAction newDiagramAction;
    private IAction openFileAction;
    private IAction newFileAction;
    private IAction fileStartAction;
    private IAction printDiagramAction;
    private IAction printPreviewAction;

    // The perspective switcher buttons
    private IAction perspectiveAction;
    private IAction secondaryPerspectiveAction;

    // Notified whenever the perspective changes.
    private MessageSink changeListener;

    // Window passed to the toolbar contributor.
    private IWorkbenchWindow workbenchWindow;

    // Toolbar contributor
    private ToolBarContributor perspectiveHandler = null;

    // Singleton
    private static PerspectiveActionManager instance = new PerspectiveActionManager();

    /**
     * Returns the instance created at class load. The public constructor can still create separate
     * instances, each with its own registrations.
     */
    public static PerspectiveActionManager getInstance() {
        return instance;
    }


    public PerspectiveActionManager() {
        actionsByPerspective = new HashMap();
    }

    /**
     * An action may be registered under several perspectives. Registering the same pair twice
     * stores the action twice.
     */
    public void registerAction (IAction action, String perspectiveId) {
        List actions = (List) actionsByPerspective.get(perspectiveId);
        if (actions == null) {
            actions = new ArrayList();
            actionsByPerspective.put(perspectiveId, actions);
        }
        actions.add(action);
    }

    /**
     * Save the actions used to switch perspective.
     */
    public void setPerspectiveActions(IAction perspAction, IAction secondaryPerspAction) {
        perspectiveAction = perspAction;
        secondaryPerspectiveAction = secondaryPerspAction;
    }

    /**
     * Return the action used to switch perspective.
     */
    public IAction getPerspectiveAction() {
        return perspectiveAction;
    }

    /**
     * Return the follow up action that will switch perspective.
     */
    public IAction getSecondaryPerspectiveAction() {
        return secondaryPerspectiveAction;
    }

    /**
     * Update action enablement, menu and toolbar contributions when the perspective changes.
     */
    public void onPerspectiveChanged(String lastActivePerspectiveId,
                                     String newActivePerspectiveId) {
        // lastActivePerspectiveId must not be null. When the id is unchanged, nothing is updated
        // and the listener is not notified.
        if (lastActivePerspectiveId.equals(newActivePerspectiveId)) {
            return;
        }

        // The disable pass must run before the enable pass. An action registered under
        // lastActivePerspectiveId and under another id is first disabled with the other list, then
        // re-enabled below. Reversing the passes would leave it disabled.
        Set keys = actionsByPerspective.entrySet();

        for (Iterator iter = keys.iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry)iter.next();
            List actionList = (List)entry.getValue();

            if ((actionList != null) && !actionList.isEmpty()) {
                String perspectiveId = (String)entry.getKey();
                boolean enablement = lastActivePerspectiveId.equals(perspectiveId);

                if (enablement) { // these are enabled below
                    continue;
                }

                // need to disable this
                for (int i = 0; i < actionList.size(); i++) {
                    IAction action = (IAction)actionList.get(i);

                    action.setEnabled(enablement);
                }
            }
        }

        // enable the actions
        List actionList = (List)actionsByPerspective.get(lastActivePerspectiveId);

        if (actionList != null) {
            for (int i = 0; i < actionList.size(); i++) {
                IAction action = (IAction)actionList.get(i);

                action.setEnabled(true);
            }
        }

        // Update menu and toolbar
        updateMenuContributions(lastActivePerspectiveId, newActivePerspectiveId);
        updateToolBarContributions(lastActivePerspectiveId, newActivePerspectiveId);

        if (changeListener != null) {
            changeListener.addMessage(lastActivePerspectiveId, newActivePerspectiveId);
        }
    }


    /*
     * Update the menu items according to the perspective change.
     */
    private void updateMenuContributions(String oldPerspectiveId, String newPerspectiveId) {
        // Null managers or ids, or an unchanged id, leave the menu untouched. Only moves into or
        // out of the model view perspective change items. A move between two other perspectives
        // does nothing.
        if ((menuManager == null) || (oldPerspectiveId == null) || (newPerspectiveId == null)) {
            return;
        }
        if (oldPerspectiveId.equalsIgnoreCase(newPerspectiveId)) {
            return;
        }
        else {
            // Leaving the model view perspective swaps its connection and file items for the new
            // file, file start and print actions.
            if (oldPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
                removeMenuItem(OpenConnectionAction.OPEN_CONNECTION_ID);
                removeMenuItem(FileActionIds.STANDARD_FILE_ACTION_ID);
                removeMenuItem(openFileActionId);

                // Add the new file actions.
                menuManager.prependToGroup(newFileActionId, newFileAction);
                menuManager.prependToGroup("fileStart", fileStartAction);

                // The diagram actions.
                menuManager.appendToGroup("print.ext", printDiagramAction);
                menuManager.appendToGroup("print.ext", printPreviewAction);

                menuManager.updateAll(true);
            }

            // - remove the diagram menu items
            // - add the model, diagram and open file actions
            if (!oldPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective") &&
                    newPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {

                // Entering the model view perspective reverses the swap. setMenuActions must have
                // been called first, because the print action ids are read here.
                removeMenuItem("newdiagram");
                removeMenuItem("openDiagram");
                removeMenuItem(printDiagramAction.getId());
                removeMenuItem(printPreviewAction.getId());

                menuManager.prependToGroup(newFileActionId, newDiagramAction);
                menuManager.prependToGroup(newFileActionId, newModelAction);
                menuManager.prependToGroup("fileStart", openFileAction);

                menuManager.updateAll(true);
            }
        }
    }

    /*
     * Update the toolbar items according to the perspective change.
     */
    private void updateToolBarContributions(String oldPerspectiveId, String newPerspectiveId) {
        // Only toolBarManager is checked for null, so setToolBarManagers must supply a non-null
        // coolbar manager as well.
        boolean toolsChanged = false;
        if ((toolBarManager == null) || (oldPerspectiveId == null) || (newPerspectiveId == null)) {
            return;
        }
        if (oldPerspectiveId.equalsIgnoreCase(newPerspectiveId)) {
            return;
        }
        else {
            if (oldPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
                // Remove the file commands from the bar.
                removeToolBarItem(OpenConnectionAction.OPEN_CONNECTION_ID);
                removeToolBarItem(FileActionIds.STANDARD_FILE_ACTION_ID);
                removeToolBarItem(openFileActionId);

                // Add back the open file.
                toolBarManager.prependToGroup(sqlEdgeOpenFileId, fileStartAction);
                toolBarManager.update(true);

                // Add the standard toolbar
                ToolBarManager stdToolBar =
                    new ToolBarManager(SWT.FLAT | SWT.RIGHT);
                // A new standard toolbar is created each time the model view perspective is left.
                // It is removed by id and disposed when that perspective is entered again.
                ToolBarContributionItem stdToolBarContrib =
                    new ToolBarContributionItem(stdToolBar, standardToolBarId);
                coolBarManager.add(stdToolBarContrib);
                // With no handler set, the standard toolbar is added to the coolbar empty.
                if (perspectiveHandler != null) {
                    perspectiveHandler.fillToolBar(workbenchWindow, stdToolBar);
                }

                toolsChanged = true;
            }

            if (!oldPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective") &&
                newPerspectiveId.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
                removeToolBarItem("openDiagram");

                toolBarManager.prependToGroup(newFileActionId, newDiagramAction);
                toolBarManager.prependToGroup(newFileActionId, newModelAction);
                toolBarManager.prependToGroup(sqlEdgeOpenFileId, openFileAction);
                toolBarManager.update(true);

                // Remove the standard toolbar
                IContributionItem contrib = coolBarManager.remove(standardToolBarId);
                if (contrib != null) {
                    contrib.dispose();
                }

                toolsChanged = true;
            }
        }

        // Redisplay the toolbar
        if (toolsChanged) {
            // The coolbar is redrawn only when one of the branches above changed items.
            coolBarManager.update(true);
        }
    }

    /**
     * Initialize the menu actions.
     */
    public void setMenuActions(IAction newModel, IAction newDiagram,
                               IAction openFile, IAction newFile,
                               IAction aFileStart, IAction printDiagram,
                               IAction printPreview) {
        // Store the action to be added to the menu
        newModelAction = newModel;
        newDiagramAction = newDiagram;
        openFileAction = openFile;
        newFileAction = newFile;
        fileStartAction = aFileStart;
        printDiagramAction = printDiagram;
        printPreviewAction = printPreview;
    }

    public void setMenuManager(IMenuManager manager) {
        menuManager = manager;
    }

    /**
     * Set the toolbar and the coolbar managers.
     */
    public void setToolBarManagers(IToolBarManager toolBar,
                                   ICoolBarManager coolBar) {
        toolBarManager = toolBar;
        coolBarManager = coolBar;
    }

    /*
     * Remove the menu item corresponding to this id.
     */
    private void removeMenuItem(String id) {
        // Removed items are disposed. An id that is not present is ignored.
        IContributionItem item = menuManager.remove(id);

        if (item != null) {
            item.dispose();
        }
    }

    private void removeToolBarItem(String id) {
        IContributionItem item = toolBarManager.remove(id);

        if (item != null) {
            item.dispose();
        }
    }

    public void setChangeListener(MessageSink theListener) {
        changeListener = theListener;
    }

    public void clearChangeListener(MessageSink theListener) {
        changeListener = null;
    }

    public void setWorkbenchWindow(IWorkbenchWindow window) {
        workbenchWindow = window;
    }

    public void setPerspectiveHandler(ToolBarContributor handler) {
        perspectiveHandler = handler;
    }
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
 * Manages the perspective-specific actions contributed by the workbench.
 */
public class PerspectiveActionManager {

  /**
   * Used both as the menu and toolbar group that the new and open actions are prepended to.
   */
  public static String NEW_FILE_ID = "SqlEdgeNewFile";

  /**
   * Id of the open-file item, removed from the menu and toolbar when leaving the model view
   * perspective.
   */
  public static String OPEN_FILE_ID = "openFile";

  /**
   * Toolbar group that receives the open-file action when leaving the model view, and the open
   * SqlEdge file action when entering it.
   */
  public static String OPEN_SQLEDGE_FILE_ID = "SqlEdgeOpenFile";

  /**
   * Id of the extra cool bar toolbar. It is added when leaving the model view perspective and
   * removed and disposed when entering it.
   */
  private static String TOOLBAR_ID = "SqlEdgeStandardMV";


  /**
   * Keys are perspective ids and values are Lists of IAction. A list is created on the first
   * addAction for its id.
   */
  private HashMap actionsByPerspective = new HashMap(); // maps a perspective id to a list of actions

  private IMenuManager menuManager;
  private IToolBarManager toolBarManager;
  private ICoolBarManager coolBarManager;

  //fields to hold reference to the file, diagram and print actions
  private IAction newDiagramAction;
  private IAction openDiagramAction;
  private IAction openSqlEdgeFileAction;
  private IAction newSqlEdgeFileAction;
  private IAction openFileAction;
  private IAction printAction;
  private IAction printPreviewAction;
  private IAction editAction;
  private IAction undoAction;


  //A listener to perspective selections
  private PropertySink perspectiveListener;

  //stores a ref to a window in this workbench
  private IWorkbenchWindow window;

  //handles clients' event for toolbar contributions
  private ToolBarContributor toolBarHandler = null;


  /**
   * Every caller shares this one instance, which is created when the class loads.
   */
  public static PerspectiveActionManager getInstance() {
    return INSTANCE;
  }


  private static PerspectiveActionManager INSTANCE = new PerspectiveActionManager();


  /**
   * Add a perspective-specific action to the manager.
   * @param action IAction - the action to be added
   * @param perspective java.util.String - the perspective with which the action
   * is to be associated.
   */
  public void addAction(IAction action, String perspective) {
    // The same action may be added more than once, and every copy stays in the list.
    List actions = (List)actionsByPerspective.get(perspective);
    if (actions == null) {
      actions = new ArrayList();
      actionsByPerspective.put(perspective, actions);
    }
    actions.add(action);
  }


  /**
   * Caches references to the edit and undo actions.
   * @param editAction IAction - the edit
   * @param undoAction IAction - the undo
   */
  public void setEditAndUndoActions(IAction editAction, IAction undoAction) {
    this.editAction = editAction;
    this.undoAction = undoAction;
  }

  public IAction getEditAction() {
    return editAction;
  }

  public IAction getUndoAction() {
    return undoAction;
  }


  /**
   * Disables the actions registered for every perspective other than oldPerspective,
   * enables the actions registered for oldPerspective, then updates the menu and
   * toolbar contributions and notifies the perspective listener.
   *
   * @param oldPerspective java.lang.String id for old perspective
   * @param newPerspective java.lang.String id for new perspective
   */
  public void onPerspectiveChanged(String oldPerspective, String newPerspective) {

    // oldPerspective must not be null. When both ids match, no enable state, menu, toolbar or
    // listener is touched.
    if (oldPerspective.equals(newPerspective)) {
      return;
    }

    // Every registered list whose key differs from oldPerspective is disabled. Empty or null lists
    // are skipped.
    for (Iterator iter = actionsByPerspective.entrySet().iterator(); iter.hasNext(); ) {
      Map.Entry entry = (Map.Entry)iter.next();

      List actionList = (List)entry.getValue();
      if (actionList == null || actionList.isEmpty()) {
        continue;
      }
      // Past the continue below, enabled is always false, so this loop only ever disables actions.
      boolean enabled = oldPerspective.equals(entry.getKey());
      if (enabled) {
        continue;
      }
      for (int i = 0; i < actionList.size(); i++) {
        ((IAction)actionList.get(i)).setEnabled(enabled);
      }

    }

    //reenable the actions associated with the perspective we're exiting
    List actionList = (List)actionsByPerspective.get(oldPerspective);
    // This is null when nothing was registered for oldPerspective. In that case nothing is
    // enabled.
    if (actionList != null) {
      for (int i = 0; i < actionList.size(); i++) {
        ((IAction)actionList.get(i)).setEnabled(true);
      }
    }

    // Menus and toolbars are rebuilt only after the enable states are set. The listener is called
    // last, so it sees the final state.
    updateMenuContributions(oldPerspective, newPerspective);
    updateToolBarContributions(oldPerspective, newPerspective);

    //notify any listeners that the perspective has been changed
    if (perspectiveListener != null) {
      // The listener receives the old id first and the new id second.
      perspectiveListener.setProperty(oldPerspective, newPerspective);
    }

  }   //onPerspectiveChange(...)


  /**
   * Adjusts the generated workbench menu to provide appropriate
   * file menu functionality.
   *
   * @param oldPerspective java.lang.String perspectiveId for the previous perspective
   * @param newPerspective java.lang.String perspectiveId for the newly selected persp.
   */
  private void updateMenuContributions(String oldPerspective, String newPerspective) {
    //return if we don't have a menu manager or the perspectives are the same
    if (menuManager == null || oldPerspective == null || newPerspective == null) {
      // Null ids and a missing menu manager leave the menu unchanged.
      return;
    }
    // This comparison ignores case, unlike the exact equals check in onPerspectiveChanged.
    if (oldPerspective.equalsIgnoreCase(newPerspective)) {
      return;
    }

    //leaving the model view perspective
    if (oldPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
      // Leaving the model view swaps its connection, model view and open-file items for the file
      // and print actions.
      removeMenuItem(OpenConnectionAction.ACTION_ID);
      removeMenuItem(ModelViewAction.ACTION_ID);
      removeMenuItem(OPEN_FILE_ID);
      // These actions are the ones cached by setDiagramActions, so that call must come first.
      menuManager.prependToGroup(NEW_FILE_ID, newSqlEdgeFileAction);
      menuManager.prependToGroup("fileStart", openFileAction);
      menuManager.appendToGroup("print.ext", printAction);
      menuManager.appendToGroup("print.ext", printPreviewAction);
      // Forces the menu to rebuild, so the items removed and added here take effect immediately.
      menuManager.updateAll(true);
    }

    //entering the model view perspective
    if (!oldPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective") &&
        newPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
      // Excludes the leaving branch above. A switch between two perspectives that are not the
      // model view changes no menu items.
      removeMenuItem("newdiagram");
      removeMenuItem("openDiagram");
      // Print items are removed by their action ids, so those ids must match the ids used when the
      // actions were appended.
      removeMenuItem(printAction.getId());
      removeMenuItem(printPreviewAction.getId());
      // Each prepend puts the action at the front of the group. Open diagram goes first, so new
      // diagram ends up ahead of it.
      menuManager.prependToGroup(NEW_FILE_ID, openDiagramAction);
      menuManager.prependToGroup(NEW_FILE_ID, newDiagramAction);
      menuManager.prependToGroup("fileStart", openSqlEdgeFileAction);
      menuManager.updateAll(true);
    }
  } //updateMenuContributions


  /**
   * Adjusts the generated workbench toolbar to provide appropriate
   * functionality for the selected perspective.
   *
   * @param oldPerspective java.lang.String perspectiveId for the previous perspective
   * @param newPerspective java.lang.String perspectiveId for the newly selected persp.
   */
  private void updateToolBarContributions(String oldPerspective, String newPerspective) {
    //return if we don't have a toolbar manager or the perspectives are the same
    boolean needsUpdate = false;
    // Only toolBarManager is checked here. The cool bar manager is used below as well, so it must
    // be set alongside it.
    if (toolBarManager != null && oldPerspective != null && newPerspective != null) {
      if (oldPerspective.equalsIgnoreCase(newPerspective)) {
        return;
      }

      //leaving the model view perspective
      if (oldPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
        removeToolBarItem(OpenConnectionAction.ACTION_ID);
        removeToolBarItem(ModelViewAction.ACTION_ID);
        removeToolBarItem(OPEN_FILE_ID);
        toolBarManager.prependToGroup(OPEN_SQLEDGE_FILE_ID, openFileAction);
        toolBarManager.update(true);

        // Each exit from the model view builds a fresh toolbar under TOOLBAR_ID. The matching
        // entry removes and disposes it.
        ToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
        ToolBarContributionItem contribution = new ToolBarContributionItem(toolbar, TOOLBAR_ID);
        coolBarManager.add(contribution);
        if (toolBarHandler != null) {
          // Without a handler, the added toolbar stays empty.
          toolBarHandler.fillToolBar(window, toolbar);
        }
        needsUpdate = true;
      }

      //entering the model view perspective
      if (!oldPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective") &&
          newPerspective.equalsIgnoreCase("com.prisavik.sqledge.modelview.perspective")) {
        removeToolBarItem("newdiagram");
        removeToolBarItem("openDiagram");
        toolBarManager.prependToGroup(NEW_FILE_ID, openDiagramAction);
        toolBarManager.prependToGroup(NEW_FILE_ID, newDiagramAction);
        toolBarManager.prependToGroup(OPEN_SQLEDGE_FILE_ID, openSqlEdgeFileAction);
        toolBarManager.update(true);

        // Returns null when no toolbar with this id is present, for example on a first entry into
        // the model view.
        IContributionItem contributionItem = coolBarManager.remove(TOOLBAR_ID);
        if (contributionItem != null) {
          contributionItem.dispose();
        }
        needsUpdate = true;
      }
    }

    // The cool bar refreshes once, and only if one of the branches above changed it.
    if (needsUpdate) {
      coolBarManager.update(true);
    }
  } //updateToolBarContributions()


  /**
   * Caches the file, diagram and print actions that are moved between
   * the menu and toolbar when the perspective changes.
   *
   * @param newDiagramAction IAction - the new diagram action
   * @param openDiagramAction IAction - the open diagram action
   * @param openSqlEdgeFileAction IAction - the open SqlEdge file action
   * @param newSqlEdgeFileAction IAction - the new SqlEdge file action
   * @param openFileAction IAction - the open file action
   * @param printAction IAction - the print action
   * @param printPreviewAction IAction - the print preview action
   */
  public void setDiagramActions(IAction newDiagramAction, IAction openDiagramAction, IAction openSqlEdgeFileAction,
                                IAction newSqlEdgeFileAction, IAction openFileAction,
                                IAction printAction, IAction printPreviewAction) {
    this.newDiagramAction = newDiagramAction;
    this.openDiagramAction = openDiagramAction;
    this.openSqlEdgeFileAction = openSqlEdgeFileAction;
    this.newSqlEdgeFileAction = newSqlEdgeFileAction;
    this.openFileAction = openFileAction;
    this.printAction = printAction;
    this.printPreviewAction = printPreviewAction;
  }


  /**
   * Caches a reference to the workbench file menu manager.
   * The file menu forms the context into which perspective-specific
   * actions (new and open file) are displayed.
   *
   * @param menuManager IMenuManager - the workbench window's IMenuManager
   */
  public void setMenuManager(IMenuManager menuManager) {
    this.menuManager = menuManager;
  }


  /**
   * Caches references to the workbench toolbar and cool bar manager.
   * The toolbar forms the context into which the perspective-specific
   * actions (new and open file) are displayed.  The cool bar manager
   * receives the additional model view toolbar.
   *
   * @param toolBarManager IToolBarManager - the workbench window's IToolBarManager
   * @param coolBarManager ICoolBarManager- the workbench window's ICoolBarManager
   */
  public void setToolBarManagers(IToolBarManager toolBarManager, ICoolBarManager coolBarManager) {
    // Both managers are always replaced together.
    this.toolBarManager = toolBarManager;
    this.coolBarManager = coolBarManager;
  }


  /**
   * Removes and disposes the menu contribution with the given id.
   * @param itemId java.lang.String the id of the of MenuItem contribution to remove
   */
  private void removeMenuItem(String itemId) {
    // Removed items are disposed here. An id that is not present is a no-op.
    IContributionItem item = menuManager.remove(itemId);
    if (item != null) {
      item.dispose();
    }
  } //removeItem(...)


  /**
   * Removes itemId from the workbench toolbar
   * @param itemId java.lang.String the id of the of ToolBarItem contribution to remove
   */
  private void removeToolBarItem(String itemId) {
    IContributionItem item = toolBarManager.remove(itemId);
    if (item != null) {
      item.dispose();
    }
  } //removeItem(...)


  /**
   * Install a listener that is notified when the perspective changes.
   *
   * @param listener PropertySink - the newly specified listener  (can be null)
   */
  public void setPerspectiveListener(PropertySink listener) {
    this.perspectiveListener = listener;
  }


  /**
   * Clears the listener whatever argument is passed.
   */
  public void removePerspectiveListener(PropertySink listener) {
    this.perspectiveListener = null;
  }


  /**
   * Caches a reference to an IWorkbenchWindow.
   *
   * @param window IWorkbenchWindow - the window that is displaying these views
   */
  public void setWindow(IWorkbenchWindow window) {
    this.window = window;
  }


  /**
   * Sets the handler that fills the model view toolbar added to the cool bar.
   */
  public void setToolBarHandler(ToolBarContributor handler) {
    // The handler is used only when leaving the model view perspective, to fill the new cool bar
    // toolbar.
    this.toolBarHandler = handler;
  }


} //PerspectiveActionManager

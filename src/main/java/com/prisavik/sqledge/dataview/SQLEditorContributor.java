/*
 * Installs the SQL editor's open, run and cancel actions as global workbench handlers and keeps
 * them pointed at the active SQL editor. init creates the actions before the base init runs.
 * setActiveEditor passes the active part to each action. dispose detaches the actions and removes
 * the run action from the shared perspective action manager.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.CancelJobAction;
import com.prisavik.sqledge.helper.EditorContributorBase;
import com.prisavik.sqledge.helper.OpenSqlFileAction;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.RunSqlAction;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

/**
 * Manages the installation / deinstallation of global actions for the SQL
 * editor. Responsible for the redirection of global actions to the active
 * editor.
 */

public class SQLEditorContributor extends EditorContributorBase  {
  private OpenSqlFileAction openFileAction;
  private RunSqlAction runSQLAction;
  private CancelJobAction cancelSQLAction;

  public void createActions(IActionBars bars) { 
    openFileAction = new OpenSqlFileAction(); //自定义的Action
    runSQLAction = new RunSqlAction();
    cancelSQLAction = new CancelJobAction();
    //使用定制的 Action 
    bars.setGlobalActionHandler("openFile", openFileAction);
    bars.setGlobalActionHandler("execute", runSQLAction);
    bars.setGlobalActionHandler("stop", cancelSQLAction);
    // The run action is registered as the perspective change listener on the singleton manager;
    // dispose removes it again.
    PerspectiveActionManager.getInstance().setChangeListener(runSQLAction);
  }
  
  public void init(IActionBars bars) {
    createActions(bars);
    super.init(bars);
  }

  private void doSetActiveEditor(IEditorPart part) {
    super.setActiveEditor(part);
    // A null part clears the editor from all three actions.
    if (part == null) { 
      runSQLAction.setEditor((SQLEditor) null);
      openFileAction.setEditor(null);
      cancelSQLAction.setEditor(null);
    } else if (part instanceof SQLEditor) {
      runSQLAction.setEditor((SQLEditor) part); //设置当前操作的 editor
      openFileAction.setEditor((SQLEditor) part);
      cancelSQLAction.setEditor((SQLEditor) part);
    }
  }

  /*
   * 当编辑器变化是，Contributor的ToolBar和菜单会跟着显示
   */
  public void setActiveEditor(IEditorPart part) {
    super.setActiveEditor(part);
    doSetActiveEditor(part);
  }
  
  public void dispose() {
    // Detaches the actions from any editor before the contributor is released.
    doSetActiveEditor(null);
    // 当前是单例模式的 Manager，当Editor退出时，恢复runSQLAction。
    try {
      // Failures while removing the listener are ignored, so the base disposal still runs.
      PerspectiveActionManager.getInstance().clearChangeListener(runSQLAction);
    } catch (Exception e) {
    }    
    super.dispose();  
  }
}

/*
 * Installs open, run and cancel actions as global handlers on the editor's action bars and keeps
 * them pointed at the active SQL editor. init creates the actions before super.init,
 * setActiveEditor retargets all three, and dispose detaches them and unregisters the run action
 * from the perspective action manager.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.CancelSQLAction;
import com.prisavik.sqledge.helper.OpenSqlFileAction;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.RunSQLAction;
import com.prisavik.sqledge.helper.SQLEditorContributorBase;

import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;

public class SQLEditorContributor extends SQLEditorContributorBase {
    
	private OpenSqlFileAction openFileAction;
	private RunSQLAction runSQLAction;
	private CancelSQLAction cancelSQLAction;


	/**
	 * 
	 * Creates the actions and action groups for this editor.
	 * Called during the creation of this object.
	 */
	public void createActions(IActionBars bars) {
		openFileAction = new OpenSqlFileAction();
		runSQLAction = new RunSQLAction();
		cancelSQLAction = new CancelSQLAction();
		
		bars.setGlobalActionHandler("openFile", openFileAction);
		bars.setGlobalActionHandler("execute", runSQLAction);
		bars.setGlobalActionHandler("stop", cancelSQLAction);
		
		PerspectiveActionManager manager = PerspectiveActionManager.getInstance();
		manager.register(runSQLAction);
	}

	public void init(IActionBars bars) {
		// Runs before super.init, so the three handlers are already set on the bars when the base
		// class initializes.
		createActions(bars);
		
		super.init(bars);
	}


	//points the actions at the given editor, or at none
	private void doSetActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		
		if (part == null) {
			runSQLAction.setEditor((SQLEditor)null);
			openFileAction.setEditor(null);
			cancelSQLAction.setEditor(null);
		} else if (part instanceof SQLEditor) {
			runSQLAction.setEditor((SQLEditor)part);
			openFileAction.setEditor((SQLEditor)part);
			cancelSQLAction.setEditor((SQLEditor)part);
		}
	}
	
	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		// super.setActiveEditor thus runs twice, once here and once inside doSetActiveEditor.
		doSetActiveEditor(part);
	}

	public void dispose() {
		doSetActiveEditor(null);
		
		try {
			// Any exception from unregistering is ignored, so super.dispose still runs.
			PerspectiveActionManager.getInstance().unregister(runSQLAction);
		} catch (Exception e) {
		}
		super.dispose();
	}
}

package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Base action-bar contributor of the SQL editor: the standard text editor actions (edit, find, goto
 * line, status fields) are redirected to the active editor. The menus are the workbench window's
 * (SqlEdgeActionBarAdvisor): its find and goto retarget actions get the editor's actions here.
 */
public class EditorContributorBase extends TextEditorActionContributor {
	private final static String actionIds[] = {"FindNext", "FindPrevious", "FindIncremental",
			"FindIncrementalReverse", "GotoLine", };

	public void contributeToMenu(IMenuManager menu) {
	}

	public void setActiveEditor(IEditorPart part) {
		super.setActiveEditor(part);
		IActionBars bars = getActionBars();
		ITextEditor editor = (part instanceof ITextEditor) ? (ITextEditor) part : null;
		for (int i = 0; i < actionIds.length; i++) {
			bars.setGlobalActionHandler(actionIds[i], getAction(editor, actionIds[i]));
		}
	}
}

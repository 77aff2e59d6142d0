/*
 * An action whose run forwards to the editor's cancelRunningJob, so setEditor must be called
 * before run.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import org.eclipse.jface.action.Action;

public class CancelJobAction extends Action {
	public SQLEditor editor;

	public CancelJobAction() {
	}

	public void setEditor(SQLEditor editor) {
		this.editor = editor;
	}

	public void run() {
		this.editor.cancelRunningJob();
	}
}

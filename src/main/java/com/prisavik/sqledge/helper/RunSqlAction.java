package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import org.eclipse.jface.action.Action;

/**
 * The "execute" handler of the SQL editor. It also follows the perspective changes: only the data
 * and plan perspectives show the SQL editor.
 */
public class RunSqlAction extends Action implements MessageSink {
	public SQLEditor editor;

	public RunSqlAction() {
	}

	public void setEditor(SQLEditor editor) {
		this.editor = editor;
	}

	/**
	 * The perspective manager passes the perspective being shown first and the one left second.
	 */
	public void addMessage(String perspectiveId, String previousPerspectiveId) {
		setEnabled("com.prisavik.sqledge.dataview.perspective".equals(perspectiveId)
				|| "com.prisavik.sqledge.planview.perspective".equals(perspectiveId));
	}

	/**
	 * setEditor must have been called first, because the constructor leaves editor unset.
	 */
	public void run() {
		this.editor.executeSelectedSQL();
	}
}

/*
 * Replaces the contents of the attached SQL editor with a .sql file the user picks, after the user
 * has had a chance to save unsaved changes. setEditor must be called before run.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.PlatformUI;

public class OpenFileAction  extends Action {
	public SQLEditor editor;
	
	public OpenFileAction() {
		
	}

	public void setEditor(SQLEditor value) {
		editor = value;
	}

	/**
	 * saveEditor with confirmation asks the user and returns false on cancel, which ends the
	 * action before the file dialog opens.
	 */
	public void run() {
		//save current editor if dirty
		boolean cancelled = !PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().saveEditor(editor, true);

		// no, just return
		if (cancelled) {
			return;
		}

		// choose a new file:
		String path = null;
		path = chooseFile();
		// A null path means the file dialog was dismissed, so the editor keeps its current input.
		if (path == null) {
			return;
		}

		// now open this file
		SqlEditorInput input = new SqlEditorInput(new File(path));
		editor.openInPlace(input);
		return;
	}

	private String chooseFile() {
		// The dialog's parent is the active shell of the current thread's display, so this must
		// run on the UI thread.
		FileDialog dialog = new org.eclipse.swt.widgets.FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		dialog.setText("Open File");
		String[] filterExt = {"*.sql"};
		dialog.setFilterExtensions(filterExt);
		String selected = dialog.open();
		if (selected != null) {
			return selected;
		}
		return null;
	}

}

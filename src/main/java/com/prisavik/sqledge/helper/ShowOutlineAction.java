/*
 * An Outline action that asks the given ModelView to show its outline view. Any exception is
 * reported in an error dialog on the window's shell.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

public class ShowOutlineAction extends Action {
	private IWorkbenchWindow window;
	private ModelView modelView;
	public static String SHOW_OUTLINE_ID = "showoutline";

	public ShowOutlineAction(IWorkbenchWindow window, ModelView modelView) {
		setText("Outline");
		setId(SHOW_OUTLINE_ID);
		setToolTipText("Show Outline View");
		this.setImageDescriptor(ImageRegistry.OUTLINE_CONTENTS_ICON);
		this.window = window;
		this.modelView = modelView;
	}

	public void run() {
		try {
			modelView.showOutlineView();
		} catch (Exception e) {
			// Catching here keeps a failure from propagating out of run; the user sees the message
			// instead.
			ErrorReporter.showError(window.getShell(), e.getMessage());
		}
	}
}

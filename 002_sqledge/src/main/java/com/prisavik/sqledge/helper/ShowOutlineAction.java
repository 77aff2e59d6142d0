/*
 * Wraps the model view's outline display as a JFace action labelled "Outline" with id
 * SHOW_OUTLINE_ID; running it calls showOutlineView on the ModelView given at construction and
 * reports any exception in an error dialog.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This action is used to show the outline view.
 */
public class ShowOutlineAction extends Action {

	private IWorkbenchWindow window;
	private ModelView modelView;

	public static String SHOW_OUTLINE_ID = "showoutline";

	/**
	 * The constructor.
	 */
	public ShowOutlineAction(IWorkbenchWindow window, ModelView modelView) {
		super();
		setText("Outline");
		setId(SHOW_OUTLINE_ID);
		setToolTipText("Show Outline View");
		setImageDescriptor(ImageRegistry.OUTLINE_IMAGE);
		this.window = window;
		this.modelView = modelView;
	}

	/**
	 * Show the outline view.
	 */
	public void run() {
		try {
			modelView.showOutlineView();
		} catch (Exception e) {
			// The window is kept only to parent this dialog on its shell.
			ErrorDialogs.showError(window.getShell(), e.getMessage());
		}
	}
}

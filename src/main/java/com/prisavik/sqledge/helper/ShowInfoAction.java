/*
 * Workbench action that verifies the license manager, then opens the setup wizard in a sized
 * dialog on the window's shell. Any other failure is shown in an error dialog.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Open setup window action.
 */
public class ShowInfoAction extends Action {
	private IWorkbenchWindow window;

	public ShowInfoAction(IWorkbenchWindow window) {
		setText(Strings.INFO_ACTION_TEXT);
		setId("linfo");
		this.window = window;
	}

	public void run() {
		try {
			LicenseManager appContext = LicenseManager.getInstance();
			try {
				appContext.verify();
			} catch (Exception e1) {
				// a failed verification does not keep the dialog from opening
			}
			// The wizard gets the same license manager instance whether or not verification
			// succeeded.
			SetupWizard wizard = new SetupWizard(appContext);
			wizard.initWindow();
			SizedWizardDialog2 dialog = new SizedWizardDialog2(window.getShell(), wizard);
			dialog.open();
		} catch (Exception e) {
			ErrorReporter.showError(window.getShell(), e.getMessage());
		}
	}

}

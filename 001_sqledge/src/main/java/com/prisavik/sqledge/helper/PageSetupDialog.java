/*
 * Shows a JFace dialog for page margins and paper, and hands the widgets, their initial values and
 * their saving to a PageSetupController. That controller is built on the preference store of the
 * active ModelView's graphical viewer. The dialog hooks call the controller in a fixed order:
 * createContents then initialize when the area is built, restoreDefaults for the extra button, and
 * save before OK closes the dialog.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.ILabels;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * A dialog to pick the print/page margins and printer paper
 */
public class PageSetupDialog extends Dialog implements ILabels {

	/**
	 * Custom id given to createButton and matched again in buttonPressed; it must stay distinct
	 * from the standard IDialogConstants ids so the extra button is not handled as OK or Cancel.
	 */
	private static final int RESTORE_DEFAULTS_ID = 1025;

	/** The setup controller */
	private static PageSetupController controller;

	/** The "restore defaults" button */
	private Button restoreDefaultsButton;

	public PageSetupDialog(Shell shell) {
		super(shell);
		// The store is taken from the active workbench part at construction time, so the dialog
		// has to be created while a ModelView is the active part.
		IPreferenceStore store = getActivePreferenceStore();
		controller = new PageSetupController(store, this);
	}

	public void cancelPressed() {
		super.cancelPressed();
	}

	public Control createDialogArea(Composite parent) {
		// Controls are created first, because initialize fills them with the stored values.
		controller.createContents(parent);
		controller.initialize();
		getShell().setText(LABEL_TITLE_PAGE_SETUP);
		PlatformUI.getWorkbench().getHelpSystem()
				.setHelp(parent, "org.eclipse.gmf.runtime.diagram.ui.egmf0300");
		// The parent composite itself is returned as the dialog area instead of a new child
		// composite.
		return parent;
	}

	public void createButtonsForButtonBar(Composite parent) {
		// Created before the superclass adds OK and Cancel, so Restore Defaults comes first in the
		// button bar.
		restoreDefaultsButton = createButton(parent, RESTORE_DEFAULTS_ID,
				"&Restore Defaults",//$NON-NLS-1$
				false);
		restoreDefaultsButton.setEnabled(true);
		super.createButtonsForButtonBar(parent);
	}

	public void buttonPressed(int id) {
		// Restore Defaults only resets the values through the controller and leaves the dialog
		// open; every other id goes to the default handling.
		if (RESTORE_DEFAULTS_ID == id) {
			controller.restoreDefaults();
		} else
			super.buttonPressed(id);
	}

	public void okPressed() {
		// Saves while the controller's controls still exist, before the superclass closes the
		// dialog.
		controller.save();
		super.okPressed();
	}

	public Button getOkButton() {
		return super.getButton(IDialogConstants.OK_ID);
	}

	public PageSetupController getController() {
		return controller;
	}

	private static DiagramViewer getActiveGraphicalViewer() {

		IWorkbenchWindow window = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		IWorkbenchPart targetPart = window.getActivePage().getActivePart();

		// Only a ModelView part yields a viewer; any other active part gives null.
		if (targetPart instanceof ModelView)
			return ((ModelView) targetPart).getGraphicalViewer();
		return null;
	}

	private static IPreferenceStore getActivePreferenceStore() {
		return getActiveGraphicalViewer().getPreferenceStore();
	}

}

/*
 * Page setup dialog that delegates its controls, defaults and saving to a PageSetupPanel built on
 * the preference store of the active diagram viewer. It adds a restore-defaults button that resets
 * the panel without closing, and saves the panel's settings only when OK is pressed.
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
import org.eclipse.ui.PlatformUI;

public class PageSetupDialog extends Dialog implements ILabels {

    /** restore defaults button */
	private static final int RESTORE_DEFAULTS_ID = IDialogConstants.CLIENT_ID + 1;
	
	/** dialog delegate */
	private static PageSetupPanel controller;
	
	/**
	 * dialog controls
	 */
	private Button restoreButton;
	
	/**
	 * Constructor
	 */
	public PageSetupDialog(Shell shell) {
		super(shell);

		// The active workbench part must be a ModelView at this point, since the store comes from
		// its graphical viewer.
		IPreferenceStore preferenceStore = getPreferenceStore();
		
		// controller is static, so each new dialog replaces the panel that getController returns
		// for all instances.
		controller = new PageSetupPanel(preferenceStore, this);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	public void cancelPressed() {
		super.cancelPressed();
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	public Control createDialogArea(Composite parent) {
		getController().createControl(parent);
		getController().enableControls();
		getShell().setText(LABEL_TITLE_PAGE_SETUP);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "org.eclipse.gmf.runtime.diagram.ui.egmf0300"); //$NON-NLS-1$
		return parent;
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	public void createButtonsForButtonBar(Composite parent) {
		// It is created before the standard buttons, so it comes first in the bar; it is not the
		// default button, and its id CLIENT_ID + 1 stays clear of the standard ids.
		restoreButton = createButton(parent, RESTORE_DEFAULTS_ID, "&Restore Defaults", false);
		restoreButton.setEnabled(true);
		super.createButtonsForButtonBar(parent);
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
	 */
	public void buttonPressed(int buttonId) {
		// Restore defaults only resets the panel and keeps the dialog open; other ids go to the
		// base class, which calls okPressed or cancelPressed.
		if (RESTORE_DEFAULTS_ID == buttonId) {
			getController().restoreDefaults();
		} else {
			super.buttonPressed(buttonId);
		}
	}
	
	/**
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	public void okPressed() {
		// Settings are saved before the base class closes the dialog.
		getController().saveSettings();
		super.okPressed();
	}
	
	/**
	 * Get the ok button
	 * @return the Ok button
	 */
    public Button getOkButton() {
        return super.getButton(IDialogConstants.OK_ID);
    }
    
	/**
	 * @return Returns the controller.
	 */
	public PageSetupPanel getController() {
		return controller;
	}
	
	/**
	 * Get the active editor
	 * @return the active editor
	 */
	private static DiagramViewer getActiveEditor() {
        IWorkbenchPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart();
        
        if (editor instanceof ModelView) {
            return ((ModelView)editor).getGraphicalViewer();
        }
        return null;
    }
	
    /**
     * Get the preference store
     * @return the preference store
     */
    private static IPreferenceStore getPreferenceStore() {
        return getActiveEditor().getPreferenceStore();
    }
}

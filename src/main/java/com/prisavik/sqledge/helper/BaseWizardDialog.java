/*
 * Wizard dialog whose page moves are gated by the pages themselves. Next and Back first ask the
 * current page's canGoBack, passing true for forward and false for back. If the page agrees and a
 * target page exists, that page gets canAdvance with the same flag before the base dialog switches
 * pages. Closing the window goes through the base dialog's own close-event handling instead of
 * closing directly.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.widgets.Shell;

public class BaseWizardDialog extends WizardDialog {

	public BaseWizardDialog(Shell shell, IWizard newWizard) {
		super(shell, newWizard);
	}
	
    public void nextPressed() {
    	// forward on to the next page
        ValidatingWizardPage2 currentPage = (ValidatingWizardPage2) getCurrentPage();
        // Every page must be a ValidatingWizardPage2, or the cast of the current page throws
        // ClassCastException; a null current page or a refusal from canGoBack drops the press.
        if (currentPage != null && currentPage.canGoBack(true)) {

        	ValidatingWizardPage2 nextPage = (ValidatingWizardPage2) currentPage.getNextPage();
            // With no next page the press is dropped without reaching the base dialog.
            if (nextPage == null) {
            	return; 
            }
            
            nextPage.canAdvance(true);
    		super.nextPressed();
        }
    }
    
    public void backPressed() {
    	
    	// go back to the prev page
        ValidatingWizardPage2 currentPage = (ValidatingWizardPage2) getCurrentPage();
        if (currentPage != null && currentPage.canGoBack(false)) {

        	ValidatingWizardPage2 backPage = (ValidatingWizardPage2) currentPage.getPreviousPage();
            if (backPage == null) {
            	return; 
            }
            
            backPage.canAdvance(false);
    		super.backPressed();
        }
    }
    
    public boolean allowsShellClose() {
    	return true;
    }
    
    public static boolean canHandleShellClose(final BaseWizardDialog baseWizardDialog) {
    	return baseWizardDialog.canHandleShellCloseEvent();
    }
    
    public static void handleShellClose(final BaseWizardDialog baseWizardDialog) {
    	baseWizardDialog.handleShellCloseEvent();
    }
    
	public ShellListener getShellListener() {
        return new ShellAdapter() {
        	final BaseWizardDialog dialog = BaseWizardDialog.this;
        	
            public void shellActivated(ShellEvent event) {
                super.shellActivated(event);
                dialog.allowsShellClose();
            }

            public void shellClosed(ShellEvent event) {
                // Vetoing the event keeps SWT from closing the shell; the dialog's close handling
                // runs only when it reports that it can handle the close.
                event.doit = false;
                if (canHandleShellClose(dialog)) {
                    handleShellClose(dialog);
                }
            }
        };
    }

}

/*
 * Workbench action that opens the page setup dialog on the active window's shell. It is enabled
 * only while SWT reports at least one installed printer, and runAction just delegates to run.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class PageSetupAction extends WorkbenchPartAction{
    
    
    public static final String PAGE_SETUP_ACTION_ID = "erdPageSetupAction"; //$NON-NLS-1$
    
    public PageSetupAction(IWorkbenchPart part) {
        super(part);
        setId(PAGE_SETUP_ACTION_ID);
        setText("Page Setup...");
    }

    
    /**
     * Re-evaluated by the action framework: a null or empty printer list from SWT leaves isEnabled
     * false, so the entry stays greyed out when no printer is installed.
     */
    public boolean calculateEnabled() {
        boolean isEnabled = false;
        // See if any printers exist
        PrinterData[] printerData = Printer.getPrinterList();
        if (printerData != null && printerData.length > 0)
            isEnabled = true;
        
        return isEnabled;
    }

    public void run() {
        // The parent shell is taken from whichever workbench window is active at the moment the
        // action runs.
        PageSetupDialog pageSetupDialog = new PageSetupDialog(
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
        pageSetupDialog.open();
    }

    public void runAction(IAction action) {
            run();
        }

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}
}

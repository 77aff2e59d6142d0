/*
 * Workbench-part action with a fixed id that opens a page setup dialog on the active workbench
 * window's shell. It is enabled only when the system reports at least one printer. run2 forwards
 * to run, and dispose, init and selectionChanged do nothing.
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

public class PageSetupAction extends WorkbenchPartAction {

  public static final String PAGE_SETUP_ACTION_ID = "erdPageSetupAction"; //$NON-NLS-1$

  
  /**
   * Constructor.
   * @param part 
   */
  public PageSetupAction(IWorkbenchPart part)
  {
    super(part);
    setId(PAGE_SETUP_ACTION_ID);
    setText("Page Setup...");  //$NON-NLS-1$
  }

  /**
   * Determines whether the action is enabled.
   * 
   * Returns <code>true</code> if printers exist.
   * <code>false</code> if the action is disabled.
   * 
   * @see org.eclipse.gef.ui.actions.WorkbenchPartAction#calculateEnabled()
   */
  
  @Override
  public boolean calculateEnabled()
  {
	// A null or empty printer list, for example on a machine with no printers installed, disables
	// the action.
	PrinterData[] list = Printer.getPrinterList();
	if(list != null && list.length > 0)
	  return true;
	else
	  return false;
  }
  
  @Override
  public void run()
  {
	 
	// The dialog is parented to the active workbench window's shell, not to the part's own site.
	PageSetupDialog pageSetupDlg = new PageSetupDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
    pageSetupDlg.open();
  }

  /**
   * The action argument is ignored.
   */
  public void run2(IAction action)
  {
    run();
  }

	@Override
	public void dispose() {}

	public void init(IWorkbenchWindow window) {}

	public void selectionChanged(IAction action, ISelection selection) {}
	
}

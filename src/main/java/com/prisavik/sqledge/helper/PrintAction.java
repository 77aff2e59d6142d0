/*
 * Workbench print action that is enabled only while at least one printer is installed. It takes
 * the standard print id, which lets it fill the global Print command. Running it passes the
 * workbench part to a new ModelViewPrintHelper.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

public class PrintAction extends WorkbenchPartAction
{
	public PrintAction(IWorkbenchPart part)
	{
		super(part);
	}

	public boolean calculateEnabled()
	{
		// A null or empty printer list disables the action.
		PrinterData[] list = Printer.getPrinterList();
		if (list != null && list.length > 0)
			return true;
		else
			return false;
	}

	@Override
	public void init()
	{
		super.init();
		setText("&Print");
		setToolTipText("Print"); //$NON-NLS-1$
		// Using the standard print id links this action to the workbench's global print command.
		setId(ActionFactory.PRINT.getId());
	}

	public void run()
	{
		((IPrintActionHelper) new ModelViewPrintHelper()).doPrint(getWorkbenchPart());
	}

}

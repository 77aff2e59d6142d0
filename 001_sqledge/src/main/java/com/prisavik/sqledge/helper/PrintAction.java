/*
 * Workbench action that prints the current part through ModelViewPrintHelperToImage. It uses the
 * standard workbench print id, so it can act as the handler behind the global Print command.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionFactory;

/**
 * Print action for the workbench part; enabled only when at least one
 * printer is available.
 */
public class PrintAction extends WorkbenchPartAction {
	public PrintAction(IWorkbenchPart part) {
		super(part);
	}

	public boolean calculateEnabled() {
		// The printer list is read again on every call, so enablement follows the printers present
		// whenever it is recalculated; a null or empty list disables the action.
		PrinterData[] datas = Printer.getPrinterList();
		if (datas != null && datas.length > 0)
			return true;
		else
			return false;
	}

	public void init() {
		super.init();
		setText("&Print");
		setToolTipText("Print");
		setId(ActionFactory.PRINT.getId());
	}

	public void run() {
		ModelViewPrintHelperToImage printHelper = new ModelViewPrintHelperToImage();
		((IPrintActionHelper) printHelper).doPrint(getWorkbenchPart());
	}
}

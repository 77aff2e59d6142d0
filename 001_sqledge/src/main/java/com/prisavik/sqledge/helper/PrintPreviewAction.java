/*
 * Shows a print preview as a workbench action: run passes the print helper to the preview target's
 * printPreview. The constructor installs a ModelViewPrintHelper and a MapModeGraphicsProvider, and
 * the public setters can replace either one before run is called. The action is enabled only while
 * Printer.getPrinterList reports at least one printer. init gives the action its id, label and
 * tooltip.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;

public class PrintPreviewAction extends WorkbenchPartAction {
	
	public static final String ID = "erdPrintPreviewAction";
	private IPrintActionHelper printActionHelper;
	private GraphicsBase printPreviewTarget;

	public PrintPreviewAction(IWorkbenchPart part) {
		super(part);
		setPrintActionHelper(new ModelViewPrintHelper());
		setPrintPreviewTarget(new MapModeGraphicsProvider());
	}

	public boolean calculateEnabled() {
		PrinterData[] printerData = Printer.getPrinterList();
		if ( printerData != null && printerData.length > 0 ) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void init() {
		super.init();
		setId(ID);
		setText("Print Pre&view");
		setToolTipText("Print Preview");
	}

	public void run() {
		getPrintPreviewTarget().printPreview(getPrintActionHelper());
	}

	private IPrintActionHelper getPrintActionHelper() {
		return printActionHelper;
	}

	public void setPrintActionHelper(IPrintActionHelper printActionHelper) {
		this.printActionHelper = printActionHelper;
	}

	private GraphicsBase getPrintPreviewTarget() {
		return printPreviewTarget;
	}

	public void setPrintPreviewTarget(GraphicsBase printPreviewTarget) {
		this.printPreviewTarget = printPreviewTarget;
	}
}

/*
 * Asks the user for a printer and prints the view's diagram at scale 100. If the dialog is
 * cancelled, nothing is created. The printer is disposed on both exit paths after it is created.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

public class DiagramPrinter {
	public static void print(ModelView modelView, DiagramPrintJob gp) 
	{
		// get printer from the user.
		PrintDialog printDialog = new PrintDialog(modelView.getSite().getShell(), SWT.NONE);
		PrinterData data = printDialog.open();
		if (data == null)
			return;
		final Printer printer = new Printer(data);
		gp.setPrinter(printer);
		gp.setScrollOrigin(Display.getDefault().getDPI());
		// The first argument is true whenever the user chose a scope other than a page range.
		gp.setPageRange(data.scope != PrinterData.PAGE_RANGE, data.startPage, data.endPage);
		if (modelView.getDiagramEditPart() == null)
		{
			printer.dispose();
			return;
		}
		gp.setDiagram(modelView.getDiagramEditPart().getCastedModel());
		gp.setScale(100);
		gp.run();
		printer.dispose();		
	}
}

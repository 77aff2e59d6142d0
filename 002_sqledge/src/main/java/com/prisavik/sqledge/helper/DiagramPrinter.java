package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Display;

/**
 * Prints the diagram of a ModelView through the given DiagramPrintJob, after the user picks a
 * printer and page range.
 */
public class DiagramPrinter
{
	public static void print(ModelView view, DiagramPrintJob printer)
	{
		PrinterData prtData = (new PrintDialog(view.getSite().getShell(), SWT.NULL)).open();
		// A null result means the user cancelled the print dialog, so nothing is created or
		// printed.
		if (prtData == null)
		 	return;

		Printer prt = new Printer(prtData);
		printer.setPrinter(prt);
		printer.setScrollOrigin(Display.getDefault().getDPI());
		// The first argument is true unless the user chose a page range, and then the start and
		// end pages apply.
		printer.setPageRange(prtData.scope != PrinterData.PAGE_RANGE, prtData.startPage, prtData.endPage);
		
		// The printer was already created, so it is disposed here before returning when the view
		// has no diagram.
		if (view.getDiagramEditPart() == null)
		{
			prt.dispose();
			return;
		}

		DiagramModel model = view.getDiagramEditPart().getCastedModel();

		printer.setDiagram(model);
		// Prints at scale 100 no matter what zoom the view shows.
		printer.setScale(100);
		printer.run();
		prt.dispose();
	}
}

/*
 * Adds a print preview action to a workbench part. The constructor installs a ModelViewPrintHelper
 * and a MapModeGraphicsProvider, and init sets the id and labels. run passes the helper to the
 * handler's printPreview. The action is enabled only while a printer is listed.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.actions.WorkbenchPartAction;
import org.eclipse.gmf.runtime.common.ui.action.actions.IPrintActionHelper;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.ui.IWorkbenchPart;

public class PrintPreviewAction extends WorkbenchPartAction {
    public static final String printPreviewActionId = "erdPrintPreviewAction";
    private IPrintActionHelper printHelper;
    private GraphicsBase previewHandler;
    
    public PrintPreviewAction(IWorkbenchPart part) {
        super(part);
        // Both collaborators can be swapped later through the public setters; run uses whatever
        // was set last.
        setPrintHelper(new ModelViewPrintHelper());
        setPreviewHandler(new MapModeGraphicsProvider());
    }

    public boolean calculateEnabled() {
        //Check printer availability, if no printer is available, disable print action
        PrinterData[] pd = Printer.getPrinterList();
        // A null or empty printer list disables the action.
        if (pd != null && pd.length > 0) {
            return true;
        }
        
        return false;
    }

    @Override
    public void init() {
        super.init();
        
        setId(printPreviewActionId);
        // The ampersand makes v the menu mnemonic.
        setText("Print Pre&view");
        setToolTipText("Print Preview");
    }

    public void run() {
        getPreviewHandler().printPreview(getPrintHelper());
    }

    private IPrintActionHelper getPrintHelper() {
        return printHelper;
    }

    /**
     * @param printHelper The printHelper to set.
     */
    public void setPrintHelper(IPrintActionHelper printHelper) {
        this.printHelper = printHelper;
    }

    private GraphicsBase getPreviewHandler() {
        return previewHandler;
    }

    /**
     * @param previewHandler The previewHandler to set.
     */
    public void setPreviewHandler(GraphicsBase previewHandler) {
        this.previewHandler = previewHandler;
    }

}

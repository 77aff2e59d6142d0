/*
 * Workbench action that asks a model view to recalculate its page breaks. It is enabled only while
 * that view has page breaks turned on. Any exception from the recalculation is shown as an error
 * dialog on the workbench window's shell instead of propagating.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Action for recalculating page breaks of a model diagram
 */
public class RecalcPageBreaksAction extends Action {
    private IWorkbenchWindow workbenchWindow;
    private ModelView modelView;
    
    public static String RECALC_ACTION_ID = "erdRecalcPageBreaks"; 
        
    /**
     * Constructor
     */
    public RecalcPageBreaksAction(IWorkbenchWindow workbenchWindow, ModelView modelView) {
        setText("&Recalculate Page Breaks");
        setId(RECALC_ACTION_ID);
        setToolTipText("Recalculate Page Breaks");
        setImageDescriptor(ImageRegistry.RECALC_PAGE_BREAKS_ICON);
        setDisabledImageDescriptor(ImageRegistry.RECALC_PAGE_BREAKS1_ICON);
        
        this.workbenchWindow = workbenchWindow;
        
        this.modelView = modelView;
    }
    
    /**
     * Enablement is read from the view on each call rather than stored.
     */
    public boolean isEnabled() {
        return modelView.isPageBreaksOn();
    }
    
    public void run() {
        try {
        	modelView.recalcPageBreaks();
        }
        catch (Exception ee) {
        	ErrorReporter.showError(workbenchWindow.getShell(), ee.getMessage());
        }
    }
}

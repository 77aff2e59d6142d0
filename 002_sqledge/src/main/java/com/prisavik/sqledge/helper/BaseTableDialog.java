/*
 * Wizard dialog with a fixed 522×408 initial size. On its first isCloseEnabled call only, it calls
 * canFlipToPrevious(true) on the controller's where-clause page.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class BaseTableDialog extends PageWizardDialog {
    private QueryConditionWizard controller;

    public BaseTableDialog(Shell parent, QueryConditionWizard controller) {
        super(parent, controller);
        
        this.controller = controller;
    }

    public Point getInitialSize() {
    	return new Point(522, 408);
    }

    private boolean finished = false;

    // Only the first call fills the page's lists
    @Override
    public boolean isCloseEnabled() {
        // The flag makes every later call skip the page callback, and every call returns true
        // either way.
        if (finished) return true;
        else finished = true;
        
        controller.whereClausePage.canFlipToPrevious(true);
        return true;
    }
    
}

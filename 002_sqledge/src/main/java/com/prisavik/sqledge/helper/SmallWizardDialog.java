/*
 * Wizard dialog that opens at a fixed 458 by 326 pixels, replacing the size the base dialog would
 * compute from its contents.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog with a small default size.
 */
public class SmallWizardDialog extends PageWizardDialog {
    
    public SmallWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    public Point getInitialSize() {
        return new Point(458, 326);
    }
}

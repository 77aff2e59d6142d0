/*
 * Wizard dialog whose initial shell size is always 522 by 408 pixels, replacing the size the base
 * dialog would compute.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class LargeWizardDialog extends PageWizardDialog {
    
    public LargeWizardDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    @Override
    public Point getInitialSize() {
        return new Point(522, 408);
    }
}

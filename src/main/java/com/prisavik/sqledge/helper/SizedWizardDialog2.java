/*
 * Wizard dialog that reports a fixed initial size of 522 pixels wide by 408 high for any wizard it
 * shows.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SizedWizardDialog2 extends BaseWizardDialog {

    public SizedWizardDialog2(Shell parentShell, IWizard wizard) {
        super(parentShell, wizard);
    }

    @Override
    public Point getInitialSize() {
        return new Point(522, 408);
    }
}

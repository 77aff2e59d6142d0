/*
 * Wizard dialog that always opens at a fixed initial size of 560 by 460 pixels.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SizedWizardDialog extends BaseWizardDialog {
    public SizedWizardDialog(Shell parent, IWizard wizard) {
        super(parent, wizard);
    }

    public Point getInitialSize() {
        return new Point(560, 460);
    }
}

/*
 * Wizard dialog that always opens at 460 by 360 pixels instead of the size computed by its base
 * class.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SizedWizardDialog4 extends BaseWizardDialog
{
	public SizedWizardDialog4(Shell parentShell, IWizard wizard) {
		super(parentShell, wizard);
	}

    public Point getInitialSize() {
        return new Point(460, 360);
    }

}

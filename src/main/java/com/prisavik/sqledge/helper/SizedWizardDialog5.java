/*
 * Wizard dialog whose only change to its base is the starting window size; the constructor just
 * passes the shell and wizard on.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SizedWizardDialog5 extends BaseWizardDialog {
	public SizedWizardDialog5(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
    }

    /**
     * Fixed at 458 by 326 pixels, whatever the page contents.
     */
    public Point getInitialSize() {
    	return new Point(458, 326);
    }
}

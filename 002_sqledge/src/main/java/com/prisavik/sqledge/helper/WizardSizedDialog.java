/*
 * Wizard dialog that always opens at a fixed 560 by 460 pixel size rather than one computed from
 * its pages.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class WizardSizedDialog extends PageWizardDialog {

	public WizardSizedDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	public Point getInitialSize() {
		return new Point(560, 460);
	}

}

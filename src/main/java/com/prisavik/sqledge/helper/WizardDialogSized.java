/*
 * Wizard dialog that always opens at a fixed 560 by 460 size.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class WizardDialogSized extends BaseWizardDialog {
	public WizardDialogSized(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
	
	public Point getInitialSize() {
		Point p;
		// The computed default size is ignored.
		p = new Point(560,460);
		return p;
	}	
}

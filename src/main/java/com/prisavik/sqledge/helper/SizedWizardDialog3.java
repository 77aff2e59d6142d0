/*
 * Opens the base wizard dialog with a fixed initial size of 560 by 460 pixels.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class SizedWizardDialog3 extends BaseWizardDialog {

	public SizedWizardDialog3(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}
	
	/*
	 * (non-Javadoc)
	 * Method declared on Window.
	 */
	public Point getInitialSize() {
		return new Point(560, 460);
	}	
	

}

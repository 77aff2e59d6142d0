/*
 * Wizard dialog that opens its wizard at a fixed initial size of 560 by 460 pixels.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class CreateSynonymDialog extends BaseWizardDialog {

    public CreateSynonymDialog(Shell parentShell, IWizard newWizard) {
        super(parentShell, newWizard);
    }

    public Point getInitialSize() {
        return new Point(560, 460);
    }
}

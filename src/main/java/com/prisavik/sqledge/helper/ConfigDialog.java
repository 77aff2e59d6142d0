/*
 * Shows a dialog at a fixed 556 by 408 size that always allows closing; the first close check
 * alone calls canAdvance(true) on the controller's first page.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public class ConfigDialog extends BaseWizardDialog {

    private TableSelectionController context;

    public ConfigDialog(Shell parentShell, TableSelectionController wizard) {
        super(parentShell, wizard);
        this.context = wizard;
    }

    public Point getInitialSize() {
        return new Point(556, 408);
    }

    private boolean initialized = false;

    public boolean allowsShellClose() {
        if (initialized) {
            return true;
        }
        initialized = true;
        context.firstPage.canAdvance(true);
        return true;
    }
}

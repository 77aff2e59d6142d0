package com.prisavik.sqledge.helper;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog with a fixed initial size.
 */
public class SetupDialog extends BaseWizardDialog {

	/**
	 * Creates the dialog.
	 * 
	 * @param parent the parent shell.
	 * @param model the wizard model.
	 */
	public SetupDialog(Shell parent, ColumnWizardContext model) {
		super(parent, model);
		this.model = model;
	}

	/**
	 * Returns the initial size.
	 * 
	 * @return the initial size.
	 */
	public Point getInitialSize() {
		// The initial size is fixed at 522 by 408 pixels whatever the pages contain.
		return new Point(522, 408);
	}

	/**
	 * Notifies the model once that the shell is closing.
	 * 
	 * @return always true.
	 */
	public boolean allowsShellClose() {
		// Only the first call marks the model as closing. Closing is never vetoed.
		if (prepared) {
			// Already notified.
			return true;
		}

		prepared = true;

		model.columnPage.canAdvance(true);

		return true;
	}

	/** Wizard model. */
	private ColumnWizardContext model;

	/** Whether the model was already notified. */
	private boolean prepared = false;
}

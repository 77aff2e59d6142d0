package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

/**
 * A wizard dialog with a fixed initial size.
 */
public class RelationshipWizardDialog extends PageWizardDialog
{
	/**
	 * Constructor for RelationshipWizardDialog.
	 * @param parent The parent shell.
	 * @param wizard The wizard being run.
	 */
	public RelationshipWizardDialog(Shell parent, IWizard wizard)
	{
		super(parent, wizard);
	}

	/**
	 * Return the initial size of the dialog.
	 * @return Point
	 */
	public Point getInitialSize()
	{
		// The dialog opens at 460 by 360 pixels, not at a size computed from its pages.
		return new Point(460, 360);
	}

}

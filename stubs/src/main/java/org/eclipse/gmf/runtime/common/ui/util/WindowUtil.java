// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.util;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Window placement helpers.
 */
public class WindowUtil {

	/**
	 * Moves the dialog shell so that it sits in the middle of the parent shell.
	 */
	public static void centerDialog(Shell dialogShell, Shell parentShell) {
		Point size = dialogShell.getSize();
		Rectangle parent = parentShell.getBounds();
		dialogShell.setLocation(parent.x + (parent.width - size.x) / 2, parent.y + (parent.height - size.y) / 2);
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.ui.action.actions;

import org.eclipse.ui.IWorkbenchPart;

/**
 * Prints the contents of a workbench part.
 */
public interface IPrintActionHelper {

	void doPrint(IWorkbenchPart workbenchPart);
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.actions.internal;

/**
 * Tool bar drop-down of the alignment actions.
 */
public class AlignMenuManager extends DropDownMenuManager {

	public AlignMenuManager() {
		super("Align");
	}
}

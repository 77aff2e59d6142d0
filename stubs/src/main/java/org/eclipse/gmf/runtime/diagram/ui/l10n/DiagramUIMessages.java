// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.l10n;

/**
 * Texts of the diagram UI.
 */
public class DiagramUIMessages {

	public static String ShowPropertiesViewAction_ActionToolTipText = "Show Properties View";
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.actions.internal.l10n;

/**
 * Texts of the diagram actions.
 */
public class DiagramUIActionsMessages {

	/**
	 * These texts are fixed English strings here, whereas the GMF class fills its message fields
	 * at class load from a localized properties bundle.
	 */
	public static String AutoSizeAction_ActionLabelText = "Auto Size";
	public static String AutoSizeAction_ActionToolTipText = "Auto Size";
	public static String CopyAppearancePropertiesAction_text = "Copy Appearance Properties";
	public static String CopyAppearancePropertiesAction_toolTip = "Copy Appearance Properties";
	public static String FontNameContributionItem_tooltip = "Font";
	public static String FontSizeContributionItem_tooltip = "Font Size";
	public static String FontStyleAction_bold_text = "Bold";
	public static String FontStyleAction_bold_tooltip = "Bold";
	public static String FontStyleAction_italic_text = "Italic";
	public static String FontStyleAction_italic_tooltip = "Italic";
	public static String PropertyDescriptorFactory_FontName = "Font";
	public static String PropertyDescriptorFactory_FontSize = "Font Size";
	public static String PropertyDescriptorFactory_FontStyle_Bold = "Bold";
	public static String PropertyDescriptorFactory_FontStyle_Italic = "Italic";
	public static String SelectAllAction_SelectAll = "Select &All";
	public static String SelectAllAction_SelectShapes = "Select All &Shapes";
	public static String SelectAllAction_SelectConnections = "Select All &Connections";
	public static String SelectAllAction_toolbar_SelectAll = "All";
	public static String SelectAllAction_toolbar_SelectShapes = "All Shapes";
	public static String SelectAllAction_toolbar_SelectConnections = "All Connections";
}

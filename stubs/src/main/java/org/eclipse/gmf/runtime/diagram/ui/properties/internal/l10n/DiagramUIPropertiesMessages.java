// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.properties.internal.l10n;

/**
 * Texts of the property sections.
 */
public class DiagramUIPropertiesMessages {

	public static String ColorPalettePopup_default = "Default";
	public static String ColorPalettePopup_custom = "Custom...";
	public static String AbstractPropertySection_UndoIntervalPropertyString = "Property Change";
}

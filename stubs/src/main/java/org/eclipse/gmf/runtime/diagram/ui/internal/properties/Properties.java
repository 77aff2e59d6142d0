// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.properties;

/**
 * Ids of the appearance properties of diagram elements.
 */
public class Properties {

	public static final String ID_FONTNAME = "Appearance.fontName";
	public static final String ID_FONTSIZE = "Appearance.fontHeight";
	public static final String ID_FONTBOLD = "Appearance.bold";
	public static final String ID_FONTITALIC = "Appearance.italic";
	public static final String ID_FONTCOLOR = "Appearance.fontColor";
	public static final String ID_FILLCOLOR = "Appearance.fillColor";
	public static final String ID_LINECOLOR = "Appearance.lineColor";
}

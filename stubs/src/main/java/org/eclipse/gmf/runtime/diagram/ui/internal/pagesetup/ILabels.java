// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

/**
 * Texts of the page setup dialog.
 */
public interface ILabels {

	String LABEL_TITLE_PAGE_SETUP = "Page Setup";
	String LABEL_TITLE_GROUP_ORIENTATION = "Orientation";
	String LABEL_TITLE_GROUP_UNITS = "Units";
	String LABEL_TITLE_GROUP_PAPER_SIZE = "Paper Size";
	String LABEL_TITLE_GROUP_MARGIN = "Margins";
	String LABEL_BUTTON_PORTRAIT = "&Portrait";
	String LABEL_BUTTON_LANDSCAPE = "&Landscape";
	String LABEL_BUTTON_INCHES = "&Inches";
	String LABEL_BUTTON_MILLIMETRES = "&Millimetres";
	String LABEL_INCHES = "Inches";
	String LABEL_MILLIMETRES = "Millimetres";
	String LABEL_PAGE_SIZE = "Si&ze:";
	String LABEL_PAGE_WIDTH_INCHES = "&Width (in):";
	String LABEL_PAGE_WIDTH_MM = "&Width (mm):";
	String LABEL_PAGE_HEIGHT_INCHES = "&Height (in):";
	String LABEL_PAGE_HEIGHT_MM = "&Height (mm):";
	String LABEL_MARGIN_TOP_INCHES = "&Top (in):";
	String LABEL_MARGIN_TOP_MM = "&Top (mm):";
	String LABEL_MARGIN_BOTTOM_INCHES = "&Bottom (in):";
	String LABEL_MARGIN_BOTTOM_MM = "&Bottom (mm):";
	String LABEL_MARGIN_LEFT_INCHES = "L&eft (in):";
	String LABEL_MARGIN_LEFT_MM = "L&eft (mm):";
	String LABEL_MARGIN_RIGHT_INCHES = "&Right (in):";
	String LABEL_MARGIN_RIGHT_MM = "&Right (mm):";
}

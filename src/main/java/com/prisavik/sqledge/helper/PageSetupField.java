package com.prisavik.sqledge.helper;

/**
 * The fields of the page setup panel, each a key to its control. Only these instances exist, so
 * equal fields are the same object.
 */
public class PageSetupField {
	public static final PageSetupField INCHES = new PageSetupField();
	public static final PageSetupField MILLIMETRES = new PageSetupField();
	public static final PageSetupField PORTRAIT = new PageSetupField();
	public static final PageSetupField LANDSCAPE = new PageSetupField();
	public static final PageSetupField PAGE_SIZE = new PageSetupField();
	public static final PageSetupField PAGE_HEIGHT = new PageSetupField();
	public static final PageSetupField PAGE_WIDTH = new PageSetupField();
	public static final PageSetupField MARGIN_TOP = new PageSetupField();
	public static final PageSetupField MARGIN_BOTTOM = new PageSetupField();
	public static final PageSetupField MARGIN_LEFT = new PageSetupField();
	public static final PageSetupField MARGIN_RIGHT = new PageSetupField();
	public static final PageSetupField WIDTH_FILLER = new PageSetupField();
	public static final PageSetupField TOP_FILLER = new PageSetupField();
	public static final PageSetupField LEFT_FILLER = new PageSetupField();

	private PageSetupField() {
	}
}

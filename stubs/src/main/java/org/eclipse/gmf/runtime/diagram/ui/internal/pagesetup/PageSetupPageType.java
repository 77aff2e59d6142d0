// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

/**
 * Paper sizes of the page setup, in inches. The index of a type is its place in pages, which is
 * also the order of the page size combo.
 */
public class PageSetupPageType {

	public static final PageSetupPageType LETTER = new PageSetupPageType("Letter", 8.5, 11, 0);
	public static final PageSetupPageType LEGAL = new PageSetupPageType("Legal", 8.5, 14, 1);
	public static final PageSetupPageType EXECUTIVE = new PageSetupPageType("Executive", 7.25, 10.5, 2);
	public static final PageSetupPageType llX17 = new PageSetupPageType("11x17", 11, 17, 3);
	public static final PageSetupPageType A3 = new PageSetupPageType("A3", 11.69, 16.54, 4);
	public static final PageSetupPageType A4 = new PageSetupPageType("A4", 8.27, 11.69, 5);
	public static final PageSetupPageType B4 = new PageSetupPageType("B4", 10.12, 14.33, 6);
	public static final PageSetupPageType B5 = new PageSetupPageType("B5", 7.17, 10.12, 7);
	public static final PageSetupPageType USER_DEFINED = new PageSetupPageType("User Defined", 8.5, 11, 8);

	public static final PageSetupPageType[] pages = {LETTER, LEGAL, EXECUTIVE, llX17, A3, A4, B4, B5, USER_DEFINED};

	private final String name;
	private final double width;
	private final double height;
	private final int index;

	private PageSetupPageType(String name, double width, double height, int index) {
		this.name = name;
		this.width = width;
		this.height = height;
		this.index = index;
	}

	public String getName() {
		return name;
	}

	public double getWidth() {
		return width;
	}

	public double getHeight() {
		return height;
	}

	public int getIndex() {
		return index;
	}
}

package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertEquals;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeTypes;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.junit.Test;

/**
 * The printable page size of the page setup preferences. Needs an X display (xvfb-run).
 */
public class PrinterPageUtilsTest {

	/**
	 * A landscape Letter page is turned before its margins are taken off: the left and right
	 * margins shorten the long side.
	 */
	@Test
	public void landscapePageLosesItsMarginsAfterTurning() {
		PreferenceStore store = new PreferenceStore();
		store.setValue("print.page.width", 8.5);
		store.setValue("print.page.height", 11.0);
		store.setValue("print.margin.left", 0.5);
		store.setValue("print.margin.right", 1.0);
		store.setValue("print.margin.top", 0.25);
		store.setValue("print.margin.bottom", 0.25);
		store.setValue("print.useLandscape", true);
		org.eclipse.swt.graphics.Point dpi = Display.getDefault().getDPI();

		Point printable = PrinterPageUtils.getPrintablePageSize(store, true, MapModeTypes.IDENTITY_MM);
		assertEquals(new Point((int) (9.5 * dpi.x), (int) (8.0 * dpi.y)), printable);
		Point paper = PrinterPageUtils.getPrintablePageSize(store, false, MapModeTypes.IDENTITY_MM);
		assertEquals(new Point(11 * dpi.x, (int) (8.5 * dpi.y)), paper);
	}
}

package com.prisavik.sqledge.helper;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.BeforeClass;
import org.junit.Test;

import com.prisavik.sqledge.modelview.properties.ErdShapeColorsAndFontsPropertySection;

/**
 * The appearance section of the Properties view takes as input the selected diagram parts, which
 * the platform adapts to the section's adapter type; other selected objects are left out.
 */
public class AppearanceSectionInputTest {

	/** Adapters come from the platform's adapter manager. */
	@BeforeClass
	public static void platform() throws Exception {
		RunningPlatform.start();
	}

	@Test
	public void selectedPartsBecomeTheInput() {
		TableEditPart table = new TableEditPart();
		ErdShapeColorsAndFontsPropertySection section = new ErdShapeColorsAndFontsPropertySection();
		section.setInput(null, new StructuredSelection(new Object[] { "not a part", table }));
		assertSame(table, section.getSingleInput());
		assertSame(table, section.getPrimarySelection());

		section.setInput(null, new StructuredSelection("not a part"));
		assertNull(section.getSingleInput());
	}
}

/*
 * Builds the header or footer line for a printed diagram page from preferences stored under
 * keyBase. The result joins, in this order, the free text, the diagram title, today's date and a
 * "page-count" marker, with three spaces between the parts that are switched on. For example, text
 * "Sales", title on, date off and page 2 of 5 give "Sales   Orders   2-5" when the title is
 * "Orders".
 */
package com.prisavik.sqledge.helper;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.eclipse.jface.preference.IPreferenceStore;

public class PrintHeaderBuilder {
	public static final int HEADER_MARGIN = 5;
	public static final int FOOTER_MARGIN = 5;
	public static final int LINE_HEIGHT = 20;

	private static final String SEPARATOR = "   ";
	
	public static String buildPrintText(String keyBase, int pageNumber, int pageCount, DiagramEditPart dep)
	{
		IPreferenceStore pst = ((DiagramViewer) dep.getViewer()).getPreferenceStore();
		
		String result = pst.getString(keyBase + "PrintText");
		// Empty or missing text adds nothing, not even a separator.
		if (result == null) result = "";
		
		if (result.equals("") == false) {
			result = result + SEPARATOR;
		}
				
		if (pst.getBoolean(keyBase + "PrintTitle")) {
			String title = dep.getCastedModel().getTitle();
			result = result + (title==null?"":title) + SEPARATOR;
		}

		if (pst.getBoolean(keyBase + "PrintDate")) {
			String date  = DateFormat.getDateInstance().format(new GregorianCalendar().getTime());
			result = result + date + SEPARATOR;
			
		}
		if (pst.getBoolean(keyBase + "PrintPage")) {
			// The page part has no trailing separator, but when it is off, the preceding title or
			// date part still ends with one.
			result = result + pageNumber + "-" + pageCount;
		}
		
		return result;
	}
}

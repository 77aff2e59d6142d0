/*
 * Builds the header line for a printed diagram page from preference keys, each made of a
 * caller-given prefix plus a fixed suffix.
 */
package com.prisavik.sqledge.helper;

import java.text.DateFormat;
import java.util.GregorianCalendar;

import org.eclipse.jface.preference.IPreferenceStore;

public class PrintHeader {

    public final static int MARGIN = 5;

    public final static int PADDING = 5;

    public final static int MAX_LENGTH = 20;

    private static final String SEPARATOR = "   ";

    public PrintHeader() {
    }

    public static String buildPrintText(String prefix, int from, int to, PageBreaksDiagramEditPart pagePart) {
        // Assumes the part's viewer is a DiagramViewer; its store supplies the free text and the
        // title, date and page switches.
        IPreferenceStore store = ((DiagramViewer) pagePart.getViewer()).getPreferenceStore();

        String printText = store.getString(prefix + "PrintText");
        if (printText == null) {
            printText = "";
        }

        // Parts are joined with three spaces, and the free text gets a trailing separator only
        // when it is not empty.
        if (!printText.equals("")) {
            printText += SEPARATOR;
        }

        if (store.getBoolean(prefix + "PrintTitle")) {
            String title = pagePart.getCastedModel().getDiagramName();
            printText += ((title == null ? "" : title) + SEPARATOR);
        }

        if (store.getBoolean(prefix + "PrintDate")) {
            java.util.Date date = new GregorianCalendar().getTime();
            printText += DateFormat.getDateInstance().format(date) + SEPARATOR;
        }

        // The page range comes last with no separator after it, so free text "Sales" with every
        // switch on, from 1 and to 3 gives "Sales   <title>   <date>   1-3".
        if (store.getBoolean(prefix + "PrintPage")) {
            printText += from + "-" + to;
        }
        return printText;
    }

}

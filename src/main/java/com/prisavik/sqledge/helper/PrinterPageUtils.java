package com.prisavik.sqledge.helper;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.common.core.util.Log;
import org.eclipse.gmf.runtime.common.core.util.Trace;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIDebugOptions;
import org.eclipse.gmf.runtime.diagram.ui.internal.DiagramUIPlugin;
import org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup.PageSetupPageType;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;

/**
 * A mode-aware set of utility methods to assist with printing. For more info on
 * mode-aware see IMapMode
 * @see org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode
 * 
 */
public class PrinterPageUtils {

    /**
     * Calculates and returns the union of the bounds of all the figures in
     * the content pane of the given edit part, with its location moved to
     * the most top-left child location.
     * 
     * @param diagramEditPart The PageBreaksDiagramEditPart for the diagram for
     * which this method is to calculate the printable diagram bounds.
     * @param ignoreFilter every children except instances of ignoreFilter will 
     * be included the union bounds calculation. If ignoreFilter is null no filter is applied
     *
     * @return the union of the children bounds, or an empty rectangle if
     * there are none
     */
    public static Rectangle unionBounds(PageBreaksDiagramEditPart diagramEditPart, Class ignoreFilter) {

        Rectangle unionBounds = null;

        // Ensure that the location lands at 0, 0
        Point locationTransOffset = new Point();
        
        List children = diagramEditPart.getContentPane().getChildren();
        
        // This identity check catches only the shared empty list. Any other empty list falls
        // through to the null check below.
        if (Collections.EMPTY_LIST == children) {            
            return new Rectangle();
        }

        boolean first = true;
        for (int i = 0; i < children.size(); i++) {

            Figure figure = (Figure)children.get(i);
            
            if( ignoreFilter != null && ignoreFilter.isInstance(figure) ){
            	continue;
            }
            
            Rectangle figureBounds = figure.getBounds();
            Point locA = figure.getLocation();

            // The first unfiltered figure seeds both the union and the top-left offset; later
            // figures widen the union and can only lower the offset.
            if (first) {

                locationTransOffset.x = locA.x;
                locationTransOffset.y = locA.y;
                unionBounds = figureBounds;
                first = false;
            }
            unionBounds = unionBounds.getUnion(figureBounds);
            if (locA.x < locationTransOffset.x) {			// get the most top-left position
                locationTransOffset.x = locA.x;
            }
            if (locA.y < locationTransOffset.y) {
                locationTransOffset.y = locA.y;
            }
        }
        // Null means no child survived the filter, or the list was an empty list other than the
        // shared one.
        if (unionBounds == null) {
        	return new Rectangle();
        }
        
        // translate the printable diagram bounds location to the top-left position
        unionBounds.x = locationTransOffset.x;
        unionBounds.y = locationTransOffset.y;
        // Only x and y were replaced, and width and height remain those of the union. Figures at
        // (10,20) and (40,5) give a result located at (10,5).
        return unionBounds;
    }

    /**
     * Convenience method that will read from the preference store to calculate
     * the page size while taking into account the margin size.
     * @see #getPrintablePageSize
     */
    public static Point getPageSize(IPreferenceStore preferences, IMapMode mm) {
        return getPrintablePageSize(preferences, true, mm);
    }

    /**
     * Gets the size of the page as it relates to the specified
     * IPreferenceStore. Note that the print preference store specifies the page size
     * in inches (DP) and this method will handle the conversion to logical
     * pixels (LP).
     * @param sizeWithoutMargins subtracting the margin size to calculate the
     * page size, if e.g. the margin is one inch thick then the result will be
     * one inch smaller in both dimensions
     * @param mm the IMapMode for handling the conversion to logical pixels
     * @return the printable page size
     */
    public static Point getPrintablePageSize(IPreferenceStore preferences,
            boolean sizeWithoutMargins, IMapMode mm) {

        double pageWidth = preferences.getDouble("print.page.width");
        double pageHeight = preferences.getDouble("print.page.height");

        double printMarginLeft = preferences
                .getDouble("print.margin.left");
        double printMarginTop = preferences
                .getDouble("print.margin.top");
        double printMarginBottom = preferences
                .getDouble("print.margin.bottom");
        double printMarginRight = preferences
                .getDouble("print.margin.right");

        // The swap happens before margins are subtracted, so the left and right margins reduce the
        // width of the rotated page.
        if (preferences.getBoolean("print.useLandscape")) {
            // switch for landscape
            double temp = pageWidth;
            pageWidth = pageHeight;
            pageHeight = temp;
        }

        double x = pageWidth;
        double y = pageHeight;

        if (sizeWithoutMargins) {
            // Example: 8.5 x 11 in landscape with every margin 0.5 gives 10 x 7.5 inches, which at
            // 96 DPI is 960 x 720 device pixels before DPtoLP.
            x -= printMarginLeft + printMarginRight;
            y -= printMarginTop + printMarginBottom;
        }

        // convert inches to device pixels with the display DPI, then to logical pixels
        int xInLp = 0;
        int yInLp = 0;

        // The display DPI is used, so the result depends on the screen rather than on any printer.
        org.eclipse.swt.graphics.Point dpi = Display.getDefault().getDPI();

        // The int cast truncates, dropping fractional device pixels before mapping.
        xInLp = mm.DPtoLP((int)(x * dpi.x));
        yInLp = mm.DPtoLP((int)(y * dpi.y));
        
        Point retValue = new Point(xInLp, yInLp);
        return retValue;
    }
    
    /**
     * Picks the supported page type whose size is closest to the page
     * dimension of the default printer.
     * 
     * @return a String representing the page type that is closest to 
     * the current printer's page dimension.
     */
    public static String getClosestPageType(){
        Printer printer = null;
        // Letter is returned when the Printer cannot be created with error code 2.
        String closestPage = PageSetupPageType.LETTER.getName();
        
        try {
            printer = new Printer();
        }
        catch (SWTError e) {
            Trace.catching(DiagramUIPlugin.getInstance(),
                DiagramUIDebugOptions.EXCEPTIONS_CATCHING, PrinterPageUtils.class,
                "getPrinterPage", e);//$NON-NLS-1$
            // error code 2 (no handles) falls back to the default page type
            if (e.code != 2) {
                Log.error(DiagramUIPlugin.getInstance(), 6,
                    "Failed to make instance of Printer object", e);//$NON-NLS-1$
                Trace.throwing(DiagramUIPlugin.getInstance(),
                    DiagramUIDebugOptions.EXCEPTIONS_CATCHING, PrinterPageUtils.class,
                    "getPrinterPage", e);//$NON-NLS-1$
                throw e;
            }
        }
        
        if (printer != null){
            org.eclipse.swt.graphics.Rectangle printerBounds = printer.getBounds();
            org.eclipse.swt.graphics.Point printerDPI = printer.getDPI();
            // Printer page size in inches. Width is compared to width and height to height, so the
            // page's orientation affects which type is closest.
            Point2D.Double printerPage = new Point2D.Double((double) printerBounds.width / printerDPI.x, (double) printerBounds.height / printerDPI.y);
            Map pageSizes = getPageSizes();
            double record = 0;
            boolean first = true;
            // Euclidean distance in inches. With strict less-than, a tie keeps the first key seen,
            // and HashMap iteration order is not fixed.
            for (Iterator iter = pageSizes.keySet().iterator(); iter.hasNext();)
            {
                PageSetupPageType nextPageType = (PageSetupPageType) iter.next();
                Point2D.Double nextPage = (Point2D.Double) pageSizes.get(nextPageType);
                if (first){
                    record = printerPage.distance(nextPage);
                    closestPage = nextPageType.getName();
                    first = false;
                }
                else{
                    double distance = printerPage.distance(nextPage);
                    if (distance < record){
                        record = distance;
                        closestPage = nextPageType.getName();
                    }
                }
            }
            printer.dispose();
        }
        return closestPage;
    }
	/**
	 * Width by height in inches. getPageSizes returns this same instance, so a change made through
	 * it is seen by every caller, including getClosestPageType.
	 */
	private final static Map pageSizes = new HashMap();
	static {
		pageSizes.put(PageSetupPageType.LETTER, new Point2D.Double(8.5, 11));
		pageSizes.put(PageSetupPageType.LEGAL, new Point2D.Double(8.5, 14));
		pageSizes.put(PageSetupPageType.EXECUTIVE, new Point2D.Double(7.25, 10.5));
		pageSizes.put(PageSetupPageType.llX17, new Point2D.Double(11, 17));
		pageSizes.put(PageSetupPageType.A3, new Point2D.Double(11.69, 16.54));		
		pageSizes.put(PageSetupPageType.A4, new Point2D.Double(8.268, 11.69));
		pageSizes.put(PageSetupPageType.B4, new Point2D.Double(10.12, 14.33));
		pageSizes.put(PageSetupPageType.B5, new Point2D.Double(7.165, 10.12));
	}
    /**
     * A map of supported printer paper (page) sizes and its dimensions.
     * @return the map of supported page sizes.
     */
    public final static Map getPageSizes(){
            return pageSizes;
    }
    
    /**
     * Margins in logical pixels.
     */
    public final static class PageMargins {
    	public int left, right, top, bottom;
    }
    /**
     * Converts each margin from inches to logical pixels using the display DPI, as
     * getPrintablePageSize does. The landscape preference is not applied here, so margins keep
     * their stored sides.
     */
    public static PageMargins getPageMargins(IPreferenceStore preferences, IMapMode mm) {
        double printMarginLeft = preferences
        .getDouble("print.margin.left");
        double printMarginTop = preferences
                .getDouble("print.margin.top");
        double printMarginBottom = preferences
                .getDouble("print.margin.bottom");
        double printMarginRight = preferences
                .getDouble("print.margin.right");
        
        org.eclipse.swt.graphics.Point dpi = Display.getDefault().getDPI();

        PageMargins retValue = new PageMargins();
        retValue.left = mm.DPtoLP((int)(printMarginLeft * dpi.x));
        retValue.right = mm.DPtoLP((int)(printMarginRight * dpi.x));
        retValue.top = mm.DPtoLP((int)(printMarginTop * dpi.y));
        retValue.bottom = mm.DPtoLP((int)(printMarginBottom * dpi.y));
        
        return retValue;
    }

}

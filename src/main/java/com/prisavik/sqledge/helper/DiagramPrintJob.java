/*
 * Prints a diagram to an SWT printer as a grid of pages. run starts the printer job, opens the
 * diagram's edit part and applies its preferences, then initGraphics wraps a printer GC in
 * SWTGraphics, ScaledPrinterGraphics and MapModeGraphics, scaled by the printer DPI over
 * scrollOrigin.x. printPages calls printFixedScale when setScale was used and printFitted
 * otherwise. Both walk the pages, and printPage draws the header and footer, then shifts and clips
 * the shared mapModeGraphics to one page and paints the printable layers. The printer, diagram and
 * scroll origin must be set before run, and the graphics are disposed after the job ends.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.MapModeGraphics;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Display;

public class DiagramPrintJob implements Runnable {
    private ScaledPrinterGraphics deviceGraphics;
    private Graphics mapModeGraphics;
    private Graphics printGraphics;
    private GC printGc;
    /**
     * Set only by setScale; it selects printFixedScale over printFitted.
     */
    private boolean customScale = false;
    /**
     * When false, only pages numbered firstPage to lastPage (inclusive, counted from 1 in loop
     * order) are sent to the printer.
     */
    private boolean printAll = true;
    private int firstPage;
    private int lastPage;

    public Printer printer;
    public Rectangle clipArea;
    public ModelDiagram diagram;
    /**
     * Set by printFixedScale or printFitted; drawHeaderFooter reverses it, so it must be set
     * before any page is printed.
     */
    private Point translation = null;
    /**
     * Used only by printFitted; printFixedScale computes its own page counts from the diagram
     * bounds.
     */
    private int pagesWide = 1;
    private int pagesHigh = 1;
    /**
     * Set by setScale or computed in printFitted; page offsets, margins and the margin offset are
     * all divided by it.
     */
    private float zoomFactor;

    private PreferencesHint preferencesHint;

    private IMapMode mapMode;

    private Point scrollOrigin;
    /**
     * Computed once by getMarginOffset and then reused.
     */
    public Point marginOffset;

    public void setPageRange(boolean printAll, int first, int last) {
        this.printAll = printAll;

        this.firstPage = first;
        this.lastPage = last;
    }


    public DiagramPrintJob(PreferencesHint preferencesHint, IMapMode mapMode) {
        super();

        this.preferencesHint = preferencesHint;
        this.mapMode = mapMode;
    }


    public DiagramPrintJob(PreferencesHint preferencesHint) {
        this(preferencesHint, MapModeUtil.getMapMode());
    }


    public IMapMode getMapMode() {
        return mapMode;
    }


    // set methods
    public void setPagesHigh(int pagesHigh) {
        this.pagesHigh = pagesHigh;
    }

    public void setDiagram(ModelDiagram diagram) {
        this.diagram = diagram;
    }

    public void setScrollOrigin(Point o) {
        // Copies the coordinates; computeScale and getMarginOffset divide by them, so this must be
        // called before run.
        scrollOrigin = new Point(o.x, o.y);
    }

    public void setPrinter(Printer aPrinter) {
        printer = aPrinter;
    }

    public void setPagesWide(int pages) {
        pagesWide = pages;
    }

    public void setScale(int percent) {
        customScale = true;
        // For example, 150 gives a zoom of 1.5.
        zoomFactor = ((float) percent) / 100f;
    }


    public void run() {
        // If the printer refuses to start a job, nothing is opened or drawn.
        if (!printer.startJob("Printing"))
            return;

        PageBreaksDiagramEditPart editPart = DiagramPreferences.openDiagramEditor(this.diagram, preferencesHint);
        boolean preferencesLoaded = DiagramPreferences
                .applyPreferences(editPart, this.preferencesHint);

        DiagramViewer viewer = (DiagramViewer) editPart.getViewer();
        // The landscape flag comes from the diagram viewer's preference store, so the editor must
        // be opened before the graphics are built.
        initGraphics(viewer.getPreferenceStore().getBoolean("print.useLandscape"));
        printPages(editPart, preferencesLoaded, viewer.getPreferenceStore());

        printer.endJob();
        disposeGraphics();

        EditPart parent = editPart.getParent();
        if (parent != null) {
            try {
                // Exceptions while deactivating the parent are ignored, after the job has already
                // ended.
                parent.deactivate();
            } catch (Exception e) {
            }
        }

    }

    private void printPages(PageBreaksDiagramEditPart editpart, boolean preferencesLoaded, IPreferenceStore prefStore) {
        // The push/pop pair undoes the translation and zoom that either print method applies.
        mapModeGraphics.pushState();
        if (customScale)
            printFixedScale(editpart, preferencesLoaded, prefStore);
        else
            printFitted(editpart, preferencesLoaded, prefStore);
        mapModeGraphics.popState();
    }


    private void initGraphics(boolean landscape) {
        printGc = new GC(printer);
        printGc.setXORMode(false);
        // An SWT 3.3 printer GC draws a line of width 0 one unit wide, but drops it once turned.
        printGraphics = new SWTGraphics(printGc) {
            public void setLineWidth(int width) {
                // Any width below 1, including 0, is drawn 1 unit wide.
                super.setLineWidth(Math.max(1, width));
            }
        };
        // The pieces wrap each other in order: the printer GC, SWTGraphics, ScaledPrinterGraphics,
        // then MapModeGraphics. All later drawing goes through the outermost one.
        printGraphics.setLineWidth(1);
        org.eclipse.swt.graphics.Rectangle area = printer.getClientArea();
        // An SWT 3.3 printer takes no orientation: a landscape page is drawn turned on portrait paper.
        if (landscape && area.width < area.height) {
            // The page is moved right by the paper width and then turned 90 degrees, and the
            // area's width and height are swapped so the rest of the code sees a landscape page.
            printGraphics.translate(printer.getBounds().width, 0);
            printGraphics.rotate(90);
            area = new org.eclipse.swt.graphics.Rectangle(0, 0, area.height, area.width);
        }
        // SWTGraphics starts from the GC's clipping, which SWT 3.3 gives as 1 x 1 on GTK printers.
        printGraphics.setClip(new Rectangle(area));
        deviceGraphics = createDeviceGraphics(printGraphics);
        mapModeGraphics = createMapModeGraphics(deviceGraphics);
        mapModeGraphics.scale(computeScale());
        // clipArea is the page area in map-mode units after scaling, and drawHeaderFooter uses it
        // as the page size.
        clipArea = mapModeGraphics.getClip(new Rectangle(area));
    }

    public Point getMarginOffset() {
        // Takes half of the gap between the paper and the printable area, multiplies it by
        // scrollOrigin over the printer DPI, converts it from device to logical units and divides
        // it by the zoom. The result is cached, so the zoomFactor at the first call decides it.
        if (marginOffset == null) {
            org.eclipse.swt.graphics.Rectangle clientBounds = printer.getBounds();
            org.eclipse.swt.graphics.Rectangle clientArea = printer.getClientArea();
            int leftMarginBounds = clientBounds.width - clientArea.width;
            int topMarginBounds = clientBounds.height - clientArea.height;
            // SWT 3.3 on GTK draws from the paper's corner, not from the printable area's: no offset.
            if ("gtk".equals(SWT.getPlatform()))
                leftMarginBounds = topMarginBounds = 0;
            int xasix = (int) ((float) leftMarginBounds / 2f * (float) scrollOrigin.x / (float) printer
                    .getDPI().x);
            xasix = getMapMode().DPtoLP(xasix);
            xasix = (int) ((float) xasix / zoomFactor);
            int yasix = (int) ((float) topMarginBounds / 2f * (float) scrollOrigin.y / (float) printer
                    .getDPI().y);
            yasix = getMapMode().DPtoLP(yasix);
            yasix = (int) ((float) yasix / zoomFactor);
            marginOffset = new Point(xasix, yasix);
        }
        return marginOffset;
    }

    public void printFixedScale(PageBreaksDiagramEditPart editPart, boolean preferencesLoaded, IPreferenceStore prefStore) {
        Rectangle bounds = DiagramPreferences.getDiagramBounds(editPart, preferencesLoaded);
        // The diagram's top-left corner is moved to the origin before the zoom is applied.
        translation = new Point(-bounds.x, -bounds.y);
        mapModeGraphics.translate(translation.x, translation.y);
        mapModeGraphics.scale(zoomFactor);

        // get the page size
        org.eclipse.draw2d.geometry.Point mapSize = PrinterPageUtils.getPrintablePageSize(prefStore, false, getMapMode());

        // scale the page size by the zoom factor
        int pagesHigh = (int) Math.ceil((bounds.height) * zoomFactor / mapSize.y);
        int pagesWide = (int) Math.ceil((bounds.width) * zoomFactor / mapSize.x);

        PrinterPageUtils.PageMargins margins = PrinterPageUtils.getPageMargins(prefStore, this.getMapMode());
        adjustMargins(margins, zoomFactor, this.getMarginOffset());

        // Counts pages across each row, then down, so page numbers run row by row.
        int pageno = 1;
        boolean somethingPrinted = false;

        // A display GC is used only to measure header and footer text widths.
        GC gc = new GC(Display.getDefault());
        FontData initFontDada = JFaceResources.getDefaultFont().getFontData()[0];
        Font font;
        font = new Font(printer, initFontDada);
        try {
            for (int y = 1; y <= pagesHigh; y++) {
                for (int x = 1; x <= pagesWide; x++) {
                    try {
                        if (printAll) {
                            printer.startPage();
                            printPage(gc, editPart, prefStore, bounds, margins, font, y, x);
                            printer.endPage();
                            somethingPrinted = true;
                        } else {
                            if (pageno >= firstPage && pageno <= lastPage) {
                                printer.startPage();
                                printPage(gc, editPart, prefStore, bounds, margins, font, y, x);
                                printer.endPage();
                                somethingPrinted = true;
                            }
                        }
                    } finally {
                        // Incremented in finally, so a page that throws still uses up its number.
                        pageno++;
                    }
                }
            }

            // If the range skipped every page, one empty page is still emitted.
            if (!somethingPrinted) {
                printer.startPage();
                printer.endPage();
            }
        } finally {
            font.dispose();
            gc.dispose();
        }

    }

    /**
     * Temporarily undoes the zoom and translation so the text lands at page coordinates. Each line
     * is centred by its measured width plus 5 units: on a page 1000 wide, text 200 wide starts at
     * 5 + 400. The header sits 5 units from the top and the footer 20 units above the bottom.
     */
    public void drawHeaderFooter(GC gc, PageBreaksDiagramEditPart editPart, Rectangle bounds, Font textFont, int row, int colomn) {
        int pagewidth = clipArea.width;
        int pageHeight = clipArea.height;

        // Set the text font
        mapModeGraphics.pushState();
        mapModeGraphics.setFont(textFont);
        mapModeGraphics.scale(1 / zoomFactor);
        mapModeGraphics.translate(-this.translation.x, -this.translation.y);

        String s = PrintHeader.buildPrintText("header", row, colomn, editPart);
        int x = getMapMode().DPtoLP(5) + (pagewidth - getMapMode().DPtoLP(gc.textExtent(s).x)) / 2;
        int y = getMapMode().DPtoLP(5);
        mapModeGraphics.drawText(s, x, y);

        s = PrintHeader.buildPrintText("footer", row, colomn, editPart);
        x = getMapMode().DPtoLP(5)
                + (pagewidth - getMapMode().DPtoLP(gc.textExtent(s).x)) / 2;
        y = pageHeight - getMapMode().DPtoLP(20);
        mapModeGraphics.drawText(s, x, y);
        mapModeGraphics.popState();

    }

    public void printPage(GC gc, PageBreaksDiagramEditPart editpart, IPreferenceStore store, Rectangle bounds, PrinterPageUtils.PageMargins margins, Font textFont, int row, int colomn) {
        org.eclipse.draw2d.geometry.Point mapSize = PrinterPageUtils.getPrintablePageSize(store, false, getMapMode());
        // get the page size
        int indexRightWithoutScale = mapSize.x;
        int indexDownWithoutScale = mapSize.y;

        // determine the current x,y offset from the top left corner
        int xOffset = -(indexRightWithoutScale * (colomn - 1));
        int yOffset = -(indexDownWithoutScale * (row - 1));

        //Get the offset from top left
        xOffset = (int) ((xOffset) / zoomFactor);
        yOffset = (int) ((yOffset) / zoomFactor);

        indexRightWithoutScale = (int) ((indexRightWithoutScale) / zoomFactor);
        indexDownWithoutScale = (int) ((indexDownWithoutScale) / zoomFactor);

        // Every earlier page also had its left and right margins, so both are added for each page
        // passed.
        xOffset += margins.left * colomn + margins.right * (colomn - 1);
        yOffset += margins.top * row + margins.bottom * (row - 1);

        drawHeaderFooter(gc, editpart, bounds, textFont, row, colomn);

        mapModeGraphics.pushState();
        mapModeGraphics.translate(xOffset, yOffset);

        // clip to the printable part of the current page
        int rightMargin = indexRightWithoutScale - margins.left - margins.right;
        int bottomMargin = indexDownWithoutScale - margins.top - margins.bottom;


        indexRightWithoutScale = indexRightWithoutScale - margins.left - margins.right;
        indexDownWithoutScale = indexDownWithoutScale - margins.top - margins.bottom;

        // The clip starts one printable page (page minus margins) further for each earlier column
        // or row, measured from the bounds' corner. In the example above it is 1900 wide and
        // starts at 1900 + bounds.x.
        Rectangle clipping = new Rectangle((indexRightWithoutScale) * (colomn - 1) + bounds.x, (indexDownWithoutScale) * (row - 1) + bounds.y, rightMargin, bottomMargin);

        mapModeGraphics.clipRect(clipping);
        // Only the printable layers are painted, so handles and feedback layers are left off the
        // page.
        editpart.getLayer(LayerConstants.PRINTABLE_LAYERS).paint(mapModeGraphics);
        mapModeGraphics.popState();

    }

    // fitted & scaling
    public void printFitted(PageBreaksDiagramEditPart editpart, boolean preferencesLoaded, IPreferenceStore prefStore) {
        Rectangle bounds = DiagramPreferences.getDiagramBounds(editpart, preferencesLoaded);
        org.eclipse.draw2d.geometry.Point mapPaperArea = PrinterPageUtils.getPageSize(prefStore, this.getMapMode());
        // The bounds are stretched to include the origin and to be at least one paper in size. For
        // example, x = 100 with right = 600 gives x = 0 and width max(paper width, 600).
        bounds = new Rectangle(Math.min(0, bounds.x), Math.min(0, bounds.y), Math.max(mapPaperArea.x, bounds.right() - Math.min(0, bounds.x)), Math.max(mapPaperArea.y, bounds.bottom() - Math.min(0, bounds.y)));

        org.eclipse.draw2d.geometry.Point mapSize = PrinterPageUtils.getPrintablePageSize(prefStore, true, getMapMode());
        org.eclipse.swt.graphics.Rectangle printableBounds = printer.getBounds();
        org.eclipse.swt.graphics.Rectangle clientArea = printer.getClientArea();
        int rightMarginBounds = printableBounds.width - clientArea.width;
        int bottomMarginBounds = printableBounds.height - clientArea.height;

        // subtract for print margins
        mapSize.x -= rightMarginBounds * pagesWide;
        // The unprintable border is subtracted once for each page across or down.
        mapSize.y -= bottomMarginBounds * pagesHigh;

        // get the zoom for the page area to print area ratio
        float zoomW = ((float) (pagesWide * mapSize.x) / bounds.width);
        // For example, 2 pages of 1000 across 4000 of diagram gives a zoom of 0.5; the smaller of
        // the two ratios is kept.
        float zoomH = ((float) (pagesHigh * mapSize.y) / bounds.height);

        // use the smallest ratio, so all is shown & still fits on the page
        this.zoomFactor = Math.min(zoomW, zoomH);

        // work out the x,y offsets
        int xOffset = (int) (zoomFactor * (-bounds.x));
        int yOffset = (int) (zoomFactor * (-bounds.y));
        translation = new Point(xOffset, yOffset);
        mapModeGraphics.translate(translation.x, translation.y);

        // scale the graphics
        mapModeGraphics.scale(zoomFactor);

        PrinterPageUtils.PageMargins margins = PrinterPageUtils.getPageMargins(prefStore, this.getMapMode());
        adjustMargins(margins, zoomFactor, this.getMarginOffset());

        int pageno = 1;

        GC gc = new GC(Display.getDefault());
        FontData initFontDada = JFaceResources.getDefaultFont().getFontData()[0];
        Font font = new Font(printer, initFontDada);
        try {

            // Unlike printFixedScale, this loop goes down each column first, so page numbers run
            // column by column, and no blank page is sent when the range matches nothing.
            for (int x = 1; x <= pagesWide; x++) {
                for (int y = 1; y <= pagesHigh; y++) {
                    try {
                        if (printAll) {
                            printer.startPage();
                            printPage(gc, editpart, prefStore, bounds, margins, font, y, x);
                            printer.endPage();
                        } else {
                            if (pageno >= firstPage && pageno <= lastPage) {
                                printer.startPage();
                                printPage(gc, editpart, prefStore, bounds, margins, font, y, x);
                                printer.endPage();
                            }
                        }
                    } finally {
                        pageno++;
                    }
                }
            }
        } finally {
            font.dispose();
            gc.dispose();
        }
    }

    private float computeScale() {
        Point dpi = printer.getDPI();
        // Only the horizontal DPI is used, for both axes; for example, 600 DPI over 100 gives 6.
        float horizontalScale = (float) dpi.x / scrollOrigin.x;

        return horizontalScale;
    }

    private void disposeGraphics() {
        // Disposed from the outermost wrapper inward, with the GC last, and each field is reset to
        // null.
        if (mapModeGraphics != null) {
            mapModeGraphics.dispose();
            mapModeGraphics = null;
        }
        if (deviceGraphics != null) {
            deviceGraphics.dispose();
            deviceGraphics = null;
        }
        if (printGraphics != null) {
            printGraphics.dispose();
            printGraphics = null;
        }
        if (printGc != null) {
            printGc.dispose();
            printGc = null;
        }
    }

    public MapModeGraphics createMapModeGraphics(Graphics g) {
        return new MapModeGraphics(g, getMapMode());
    }

    public ScaledPrinterGraphics createDeviceGraphics(Graphics g) {
        return new ScaledPrinterGraphics(g, printer, true);
    }

    public PreferencesHint getPreferencesHint() {
        return this.preferencesHint;
    }

    /**
     * Converts the margins to zoomed units, then shifts left and top by the offset and right and
     * bottom the opposite way, clamping each to 0. For example, left 100 at zoom 2 with offset 20
     * gives 50 - 20 = 30.
     */
    public void adjustMargins(PrinterPageUtils.PageMargins margins, float zoom, Point offset) {
        margins.left = ((int) ((margins.left / zoom)));
        margins.top = ((int) ((margins.top / zoom)));
        margins.right = ((int) ((margins.right / zoom)));
        margins.bottom = ((int) ((margins.bottom / zoom)));
        margins.left -= offset.x;
        margins.right += offset.x;
        margins.top -= offset.y;
        margins.bottom += offset.y;

        if (margins.left < 0)
            margins.left = 0;
        if (margins.right < 0)
            margins.right = 0;
        if (margins.top < 0)
            margins.top = 0;
        if (margins.bottom < 0)
            margins.bottom = 0;
    }

}

package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Cursors;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.Request;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.editpolicies.PageBreakNonResizableEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure;
import org.eclipse.gmf.runtime.diagram.ui.tools.DragEditPartsTrackerEx;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.jface.preference.IPreferenceStore;

public class PageBreaksEditPart
	extends AbstractGraphicalEditPart {

    private PageBreaksFigure pageBreaksFigure;
	private Rectangle lastBounds = new Rectangle();

	/**
	 * Places the page break regions.
	 * 
	 * @param location top-left position of the breaks area
	 * @param modelBounds bounds of the content
	 */
	public void placeBreaks(Point location, Rectangle modelBounds) {
	    // Content starting left of or above the stored location cannot be covered from that
	    // location, so the page count is recomputed from the content size alone and centred on the
	    // last known bounds.
	    if (modelBounds.x < location.x || modelBounds.y < location.y) {      
	        // reset page breaks when setting moved before model content
      updatePages(true, modelBounds.getSize());
      
	    } else {
    // The span runs from the breaks' top-left corner to the far edge of the content, so space
    // before the content counts too. For example, location x 0 and content right edge 1200 give a
    // width of 1200.
    int width = Math.abs(modelBounds.right()-location.x);
    int height = Math.abs(modelBounds.bottom()-location.y);
    setPageCounts(width, height);
    getPageBreaksFigure().setLocation(location);
  }
	}
	
	/**
     * Sets the counts of pages.
     * 
     * @param width the total page area width
     * @param height the total page area height
     */
    private void setPageCounts(int width, int height) {
	    // Page counts are whole pages, and 0 or a negative size still gives one page. For example,
	    // width 1700 with a page width of 850 gives 2 columns; width 1701 gives 3.
	    Point pageSize = getPageSize();
	    
	    // calculate new page counts - ensure at least one page!
	    int cols = Math.max(1, (int)Math.ceil((float)width/(float)pageSize.x));
	    int rows = Math.max(1, (int)Math.ceil((float)height/(float)pageSize.y));

		// The figure is always an exact multiple of the page size, never the raw content size.
		int pageWidth = pageSize.x * cols;
		int pageHeight = pageSize.y * rows;
		getPageBreaksFigure().setSize(new Dimension(pageWidth, pageHeight));
       
        getPageBreaksFigure().setPageCount(rows, cols);
    }
    
    /**
     * Refreshes the pages based on the last known size of the diagram.
     * 
     * @param center true if the pages should be centered, false if not
     */
    public void refreshPages(boolean center) {
		// The size comes from lastBounds, which only resizePages updates.
		updatePages(center, lastBounds.getSize());
    }
   
    /**
     * Refreshes the pages based on the last known size of the diagram.
     * Always sets the pages to a non-centered position.
     */
    public void refreshAllPages() {
		updatePages(false, lastBounds.getSize());
    }
   
    /**
     * Updates the number and positions of the pages based on the page size and provided bounds.
     * 
     * @param center true if the pages should be centered, false if not
     * @param dimension the size to use when calculating the number of pages
     */
    private void updatePages(boolean center, Dimension dimension) {
	    // calculate the new page count
	    setPageCounts(dimension.width, dimension.height);
	    // only place the figure again if specified
	    if (center) {
		    // Without centring, the figure keeps its current location and only its size changes.
		    centerFigure();
	    }
    }
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
	 */
	public IFigure createFigure() {

		// The figure is created on first use, either by GEF or by getPageBreaksFigure, and is kept
		// in the field so later calls reuse it.
		pageBreaksFigure = new PageBreaksFigure(true);
		pageBreaksFigure.setCursor(Cursors.SIZEALL);
		
        return pageBreaksFigure;
    }
    
    /**
     * Gets the page breaks figure.
     * 
     * @return the figure
     */
    private PageBreaksFigure getPageBreaksFigure() {
	    // Callers may reach the figure before GEF has asked for it, so it is created on demand
	    // here.
	    if (pageBreaksFigure == null)
	    	createFigure();
	    	
	    return pageBreaksFigure;	
	}
	
	/**
	 * @see org.eclipse.gef.editparts.AbstractEditPart#createEditPolicies()
	 */
	public void createEditPolicies() {
		installEditPolicy(EditPolicy.PRIMARY_DRAG_ROLE, new PageBreakNonResizableEditPolicy());
	}
	
	/**
     * Gets the page size.
     * 
     * @return the page size
     */
    public Point getPageSize() {
        // determine the page size based on the map mode
    	IPreferenceStore prefs = getPreferenceStore();
        IMapMode mapModeUsed = MapModeUtil.getMapMode();
          
        RootEditPart root = getRoot();
        // A diagram root's own map mode takes precedence over the global one, so page sizes match
        // that diagram's units.
        if(root instanceof RulerGridEditPart) {
          IMapMode diagramMapMode = ((RulerGridEditPart)root).getMapMode();
          mapModeUsed = diagramMapMode;
      }
        return PrinterPageUtils.getPageSize(prefs, mapModeUsed);
    }

    /**
     * Places the figure.  
     * Centers it on the printable figure.
     */
    private void centerFigure() {
        Rectangle bounds = getPageBreaksFigure().getBounds();
        Rectangle fig = lastBounds;

        // get difference between the widths/heights
        Point diff = new Point((bounds.width-lastBounds.width)/2, (bounds.height-lastBounds.height)/2);
        Rectangle newFig = new Rectangle(fig.x - diff.x, fig.y - diff.y, bounds.width, bounds.height);
        getPageBreaksFigure().setBounds(newFig);
    }
    
    /**
     * Resizes the pages figure if needed based on the size of the printable figure.
     * Resizes the figure in increments of the page size.
     * 
     * @param size the size of the printable figure
     */
    public void resizePages(Rectangle size) {
        // These bounds are read before any change. The horizontal branch below may replace them,
        // but it keeps y and height, so the vertical checks still compare against the same top and
        // bottom.
        Rectangle bounds = getFigure().getBounds();        
        Point defPageSize = getPageSize();
        
        // Width and height are adjusted separately, each only when its own position or extent
        // differs from the previous size.
        if (size.x != lastBounds.x || size.width != lastBounds.width) {
    	    // Moving left, or a right edge that moves in, both count as decreasing.
    	    if (size.x < lastBounds.x || size.right() < lastBounds.right()) {
				// SIZE DECREASING
    	    	
                if (size.x < bounds.x) {
                    // new location larger page count
        			int cols = (int)Math.ceil(Math.abs((float)(Math.abs(bounds.right()-size.right()) + size.width) / (float)defPageSize.x));
        			int width = Math.round(cols * defPageSize.x);
	                getPageBreaksFigure().setCols(cols);
        			Rectangle figBounds = getPageBreaksFigure().getBounds();
        			Rectangle newSize = new Rectangle(figBounds.right()-width, figBounds.y, width, figBounds.height);
        			getPageBreaksFigure().setBounds(newSize);
    	        }

                // always check bounds
    			bounds = getPageBreaksFigure().getBounds();
    			// The columns cover the gap from the figure's left edge plus the content width.
    			// For example, gap 100 plus width 1600 with a page width of 850 gives 2 columns,
    			// 1700 wide.
    			int cols = (int)Math.ceil(Math.abs((float)(Math.abs(size.x-bounds.x) + size.width) / (float)defPageSize.x));
    			int width = Math.round(cols * defPageSize.x);
                getPageBreaksFigure().setCols(cols);
				Rectangle newBounds = new Rectangle(bounds.x, bounds.y, width, bounds.height);
				getPageBreaksFigure().setBounds(newBounds);		
                
	        } else {
				// SIZE INCREASING
	        			        	
				if (size.right() > bounds.right()) {
	            	// XXX: assumes start x & y pos is in the top, left-most corner (i.e. no right-to-left, top-to-bottom)
        			int cols = (int)Math.ceil(Math.abs((float)(Math.abs(size.x-bounds.x) + size.width) / (float)defPageSize.x));
					int width = Math.round(cols * defPageSize.x);
	                getPageBreaksFigure().setCols(cols);
					Rectangle figBounds = getFigure().getBounds();
					getPageBreaksFigure().setBounds(new Rectangle(figBounds.x, figBounds.y, width, figBounds.height));
	            } 
	            
	            // always set new right side bounds
				bounds = getPageBreaksFigure().getBounds();				
    			// Measured from the right edge and re-anchored there, so the right side stays
    			// fixed while the width snaps to whole pages.
    			int cols = (int)Math.ceil(Math.abs((float)(Math.abs(bounds.right()-size.right()) + size.width) / (float)defPageSize.x));
				int width = Math.round(cols * defPageSize.x);
				getPageBreaksFigure().setCols(cols);
                Rectangle newBounds = new Rectangle(bounds.right()-width, bounds.y, width, bounds.height);
                getPageBreaksFigure().setBounds(newBounds);
	        } // endif
		}
        
    	// Same steps as the horizontal pass, applied to rows, y and height.
    	if (size.y != lastBounds.y || size.height != lastBounds.height) {
    		if (size.y < lastBounds.y || size.bottom() < lastBounds.bottom()) {
	    		// SIZE DECREASING
	    		
                if (size.y < bounds.y) {
					// new location larger height
	                int rows = (int)Math.ceil(Math.abs((float)((bounds.bottom()-size.bottom()) + size.height) / (float)defPageSize.y));
	                int height = Math.round(rows * defPageSize.y);
	    			getPageBreaksFigure().setRows(rows);
	    			Rectangle figBounds = getFigure().getBounds();
	                getPageBreaksFigure().setBounds(new Rectangle(figBounds.x, figBounds.bottom()-height, figBounds.width, height));
    			}
                
    			// check top bounds
    			bounds = getPageBreaksFigure().getBounds();
                int rows = (int)Math.ceil(Math.abs((float)(Math.abs(size.y-bounds.y) + size.height) / (float)defPageSize.y));
				int height = Math.round(rows * defPageSize.y);
                getPageBreaksFigure().setRows(rows);
				Rectangle figBounds = getFigure().getBounds();
				getPageBreaksFigure().setBounds(new Rectangle(figBounds.x, figBounds.y, figBounds.width, height));
    		} else {
	    		// SIZE INCREASING
    			
    			if (size.bottom() > bounds.bottom()) {
    	        	// XXX: assumes start x & y pos is in the top, left-most corner (i.e. no right-to-left, top-to-bottom)
                    int rows = (int)Math.ceil(Math.abs((float)((size.y-bounds.y) + size.height) / (float)defPageSize.y));
					int height = Math.round(rows * defPageSize.y);
    				getPageBreaksFigure().setRows(rows);
					Rectangle figBounds = getFigure().getBounds();
					getPageBreaksFigure().setBounds(new Rectangle(figBounds.x, figBounds.y, figBounds.width, height));
    	            	            		
    			} 
    			
                // always check bottom bounds
    			int rows = (int)Math.ceil(Math.abs((float)(Math.abs(getPageBreaksFigure().getBounds().bottom()-size.bottom()) + size.height) / (float)defPageSize.y));
				int height = Math.round(rows * defPageSize.y);
                getPageBreaksFigure().setRows(rows);
                Rectangle figBounds = getFigure().getBounds();
				getPageBreaksFigure().setBounds(new Rectangle(figBounds.x, figBounds.bottom()-height, figBounds.width, height));
    		}
		}
				
		// This must stay the last step. Every comparison above uses the previous size, and
		// refreshPages relies on this value.
		lastBounds = size;
    }
    
    /**
     * Saves the new position of the page breaks region into the preference store.
     */
    public void savePosition() {
        Rectangle bounds = getPageBreaksFigure().getBounds();
        // If the viewer has no preference store, nothing is saved.
        IPreferenceStore prefs = ((DiagramViewer)getRoot().getViewer()).getPreferenceStore();
        if(prefs!=null){
			// These two keys hold only the location. Size is always recomputed from the page size.
			prefs.setValue("pagebreak.x", bounds.x); //$NON-NLS-1$
			prefs.setValue("pagebreak.y", bounds.y); //$NON-NLS-1$
		}
    }

    /**
     * @see org.eclipse.gef.EditPart#getDragTracker(org.eclipse.gef.Request)
     */
    public DragTracker getDragTracker(Request request) {
    	
        return new DragEditPartsTrackerEx(this) {
            // Every drag is treated as a move, so the breaks region is only repositioned, never
            // reparented or copied.
            public boolean isMove() {
                return true;
            }
        };
    }
    
    /**
     * @return The preference store used by the Diagram editor.
     */
    private IPreferenceStore getPreferenceStore() {
        return ((DiagramViewer)getRoot().getViewer()).getPreferenceStore();
    }
}

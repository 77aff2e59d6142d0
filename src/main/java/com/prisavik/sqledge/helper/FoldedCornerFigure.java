/*
 * Draws a note shape: a rectangle whose top-right corner is cut diagonally, with an optional fold
 * line under the cut. paintFigure fills the outline and paintBorder strokes it, both from
 * getOutlinePoints on the current bounds. Fold sizes are converted from device to logical units
 * through the figure's map mode. Children are stacked by a toolbar layout inside a margin border
 * made from the given padding.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.MarginBorder;
import org.eclipse.draw2d.ToolbarLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

public class FoldedCornerFigure extends Figure {
	
	private Dimension size = new Dimension();
	private boolean showDivider = true;	
	private int lineWidth = 1;

	public static final int TAB_SIZE = 12;
	public static final int PADDING = 5;
	public static final int CORNER_SIZE = 14;
	
	public FoldedCornerFigure(int width, int height, Insets padding) {
		setBaseSize(width, height);
		setBorder(new MarginBorder(
				padding.top, padding.left, padding.bottom, padding.right));
		setLayoutManager(new ToolbarLayout());
		setOpaque(false);
	}

	public void setBaseSize(int width, int height) {
		size.width = width;
		size.height = height;
	}
	
	public Dimension getBaseSize() {
		return size;
	}
	
	private int getTabHeight() {
		return MapModeUtil.getMapMode(this).DPtoLP(TAB_SIZE);
	}	
	
	/**
	 * The fold is one device unit wider than the tab is tall.
	 */
	private int getFoldWidth() {
		return getTabHeight()+MapModeUtil.getMapMode(this).DPtoLP(1);
	}	
	
	/**
	 * Closed outline of five corners. With r=(0,0,100,50) and a 1:1 map mode (tab 12, fold 13):
	 * (0,0),(87,0),(99,12),(99,49),(0,49),(0,0). The -1 keeps the right and bottom edges inside
	 * the bounds.
	 */
	public PointList getOutlinePoints(Rectangle r) {
		PointList shape = new PointList();		
		shape.addPoint(r.x,r.y);
		shape.addPoint(r.x+r.width-getFoldWidth(),r.y);		
		shape.addPoint(r.x+r.width-1,r.y+getTabHeight());		
		shape.addPoint(r.x+r.width-1,r.y+r.height-1);		
		shape.addPoint(r.x,r.y+r.height-1);		
		shape.addPoint(r.x,r.y);				
		return shape;
	}

	public void paintBorder(Graphics graphics) {
		Rectangle bounds = getBounds();

		PointList outline = getOutlinePoints(bounds);		
		
		graphics.setLineWidth(lineWidth);
		graphics.drawPolyline(outline);				
		
		// fold divider
		if (showDivider) {
			PointList border = new PointList();
			border.addPoint(bounds.x+bounds.width-getFoldWidth(),bounds.y);
			border.addPoint(bounds.x+bounds.width-getFoldWidth(),bounds.y+getTabHeight());						
			border.addPoint(bounds.x+bounds.width,bounds.y+getTabHeight());		
			graphics.drawPolyline(border);
		}
	}		

	/**
	 * Fills the folded outline.
	 *
	 * @see org.eclipse.draw2d.IFigure#paintFigure(org.eclipse.draw2d.Graphics)
	 */
	public void paintFigure(Graphics g) {
		super.paintFigure(g);
		g.fillPolygon(getOutlinePoints(getBounds()));		
	}
	
	public Dimension getPreferredSize(int wHint, int hHint) {
		// Adds a floor of 100 by 50 device units on top of the size from computePreferredSize.
		return computePreferredSize(wHint, hHint).getUnioned(new Dimension(MapModeUtil.getMapMode(this).DPtoLP(100),
				MapModeUtil.getMapMode(this).DPtoLP(50)));
	}

	public Dimension computePreferredSize(int wHint, int hHint) {
		// The union takes the larger width and height separately: a layout of 80x60 with a base of
		// 120x40 gives 120x60.
		return super.getPreferredSize(wHint, hHint).getUnioned(getBaseSize());
	}
	
}

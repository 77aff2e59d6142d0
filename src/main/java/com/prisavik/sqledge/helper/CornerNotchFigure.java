/*
 * Draws a box whose top-right corner is cut off diagonally, with optional fold lines marking the
 * cut, and lays out its children vertically inside a margin border. Notch size and minimum size
 * are given in device units and converted to logical units through the figure's map mode.
 * paintFigure fills the cut outline and paintBorder strokes the same outline.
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

public class CornerNotchFigure extends Figure {

  private Dimension size = new Dimension();
  private boolean showFold = true;
  private int lineWidth = 1;

  public static final int NOTCH_DP = 12;
  public static final int PAD_DP = 5;
  public static final int SPACING_DP = PAD_DP + NOTCH_DP - 3;

  public CornerNotchFigure(int width, int height, Insets borders) {
    setDefaultSize(width, height);
    setBorder(new MarginBorder(borders.top, borders.left, borders.bottom, borders.right));
    setLayoutManager(new ToolbarLayout());
    setOpaque(true);
  }

  public void setDefaultSize(int width, int height) {
    size.width = width;
    size.height = height;
  }

  public Dimension getDefaultSize() {
    return size;
  }

  private int getNotchSize() {
    return MapModeUtil.getMapMode(this).DPtoLP(NOTCH_DP);
  }

  /**
   * One device unit wider than the notch, so the diagonal starts just left of where the notch
   * ends.
   */
  private int getCutWidth() {
    return getNotchSize() + MapModeUtil.getMapMode(this).DPtoLP(1);
  }

  /**
   * With r = (0,0,100,50) and an identity map mode (notch 12, cut 13), the points are (0,0),
   * (87,0), (99,12), (99,49), (0,49), back to (0,0). The -1 keeps the right and bottom lines
   * inside the bounds.
   */
  public PointList getOutlinePoints(Rectangle r) {
    PointList points = new PointList();
    points.addPoint(r.x, r.y);
    points.addPoint(r.x + r.width - getCutWidth(), r.y);
    points.addPoint(r.x + r.width - 1, r.y + getNotchSize());
    points.addPoint(r.x + r.width - 1, r.y + r.height - 1);
    points.addPoint(r.x, r.y + r.height - 1);
    points.addPoint(r.x, r.y);
    return points;
  }

  public void paintBorder(Graphics g) {
    Rectangle r = getBounds();

    PointList pl = getOutlinePoints(r);

    g.setLineWidth(lineWidth);
    g.drawPolyline(pl);

    // For the same rectangle the fold runs (87,0) to (87,12) to (100,12): down from the start of
    // the cut, then across to the right edge.
    if (showFold) {
      PointList cornerPoints = new PointList();
      cornerPoints.addPoint(r.x + r.width - getCutWidth(), r.y);
      cornerPoints.addPoint(r.x + r.width - getCutWidth(), r.y + getNotchSize());
      cornerPoints.addPoint(r.x + r.width, r.y + getNotchSize());

      g.drawPolyline(cornerPoints);
    }
  }

  public void paintFigure(Graphics graphics) {
    super.paintFigure(graphics);
    PointList outlinePoints = getOutlinePoints(getBounds());
    graphics.fillPolygon(outlinePoints);
  }

  /**
   * getUnioned keeps the larger width and height, so the figure is never smaller than 100x50
   * device units. With children wanting 80x30 and a default of 60x70 in an identity map mode, the
   * result is 80x70 and then 100x70.
   */
  public Dimension getPreferredSize(int wHint, int hHint) {
    return unionPreferredSize(wHint, hHint).getUnioned(
        new Dimension(MapModeUtil.getMapMode(this).DPtoLP(100),
            MapModeUtil.getMapMode(this).DPtoLP(50)));
  }

  public Dimension unionPreferredSize(int wHint, int hHint) {
    return super.getPreferredSize(wHint, hHint).getUnioned(getDefaultSize());
  }

}

package com.prisavik.sqledge.helper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbstractRouter;
import org.eclipse.draw2d.Bendpoint;
import org.eclipse.draw2d.Connection;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.PrecisionPoint;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A ConnectionRouter that routes a connection between two figures with
 * horizontal and vertical segments.
 */
public class ConnectionRouter2 extends AbstractRouter {
	
	/**
	 * The amount of space (in pixels), which is left next to the source figure.
	 */
	public static final int SHORT_OFFSET = 10;
	/**
	 * The amount of space (in pixels), which is left next to the target figure.
	 */
	public static final int LONG_OFFSET = 15;

	/**
	 * Constraints per connection, set through setConstraint; route reads each one as a List of
	 * Bendpoint.
	 */
	private Map constraints = new HashMap(11);

	/**
	 * These scratch points are static, so all instances share them. This works because addPoint
	 * copies the coordinates before a point is moved again.
	 */
	private static final PrecisionPoint workPoint = new PrecisionPoint();
	private static final PrecisionPoint midPoint = new PrecisionPoint();
	private static final PrecisionPoint endPoint = new PrecisionPoint();

	public Object getConstraint(Connection connection) {
		return constraints.get(connection);
	}
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#remove(org.eclipse.draw2d.Connection)
	 */
	public void remove(Connection connection) {
		constraints.remove(connection);
	}
	
	/**
	 * Rebuilds the point list from scratch. With bendpoints, the route passes through them with
	 * horizontal stubs at both ends; without them, the shape depends on the horizontal gap between
	 * the figures. Both anchors must be ReferenceAnchor instances.
	 */
	public void route(Connection conn) {
		PointList points = conn.getPoints();
		points.removeAllPoints();

		ReferenceAnchor targetAnchor = (ReferenceAnchor)conn.getTargetAnchor();
		ReferenceAnchor sourceAnchor = (ReferenceAnchor)conn.getSourceAnchor();
		IFigure targetFigure = targetAnchor.getReferenceFigure();
		IFigure sourceFigure = sourceAnchor.getReferenceFigure();

		List constraint = (List)getConstraint(conn);
		if (constraint != null && !constraint.isEmpty()) {
			// The first and last bendpoints are made absolute before the anchors use them as
			// reference points.
			Point p0 = new Point(((Bendpoint)constraint.get(0)).getLocation());
			conn.translateToAbsolute(p0);
			Point pn = new Point(((Bendpoint)constraint.get(constraint.size()-1)).getLocation());
			conn.translateToAbsolute(pn);
			workPoint.setLocation(conn.getSourceAnchor().getLocation(p0));
			midPoint.setLocation(workPoint);
			conn.translateToRelative(workPoint);
			points.addPoint(workPoint);

			Rectangle r = sourceFigure.getBounds();
			// If the first bendpoint lies within SHORT_OFFSET of the source figure horizontally,
			// the route steps sideways and then vertically to the bendpoint's y. Otherwise it uses
			// a single stub toward the bendpoint.
			if (p0.x >= r.x-SHORT_OFFSET && p0.x <= r.x+r.width+SHORT_OFFSET) {
				midPoint.performTranslate((midPoint.x > r.x+1) ? SHORT_OFFSET : -SHORT_OFFSET, 0);
				workPoint.setLocation(midPoint);
				conn.translateToRelative(midPoint);
				points.addPoint(midPoint);
				workPoint.performTranslate(0, p0.y-workPoint.y);
				conn.translateToRelative(workPoint);
				points.addPoint(workPoint);
			} else {
				midPoint.performTranslate((p0.x > midPoint.x) ? SHORT_OFFSET : -SHORT_OFFSET, 0);
				conn.translateToRelative(midPoint);
				points.addPoint(midPoint);
			}
			// Bendpoints are added as stored, without translation.
			for (int i = 0; i < constraint.size(); i++)
				points.addPoint(((Bendpoint)constraint.get(i)).getLocation());
			
			workPoint.setLocation(conn.getTargetAnchor().getLocation(pn));
			midPoint.setLocation(workPoint);
			r = targetFigure.getBounds();
			// This mirrors the source side using LONG_OFFSET. endPoint, at the bendpoint's y,
			// precedes midPoint so that the last segment into the target is horizontal.
			if (pn.x >= r.x-LONG_OFFSET && pn.x <= r.x+r.width+LONG_OFFSET) {
				midPoint.performTranslate((midPoint.x > r.x+1) ? LONG_OFFSET : -LONG_OFFSET, 0);
				endPoint.setLocation(midPoint);
				endPoint.performTranslate(0, pn.y-endPoint.y);
				conn.translateToRelative(endPoint);
				points.addPoint(endPoint);
				conn.translateToRelative(midPoint);
				points.addPoint(midPoint);
			} else {
				midPoint.performTranslate((pn.x > midPoint.x) ? LONG_OFFSET : -LONG_OFFSET, 0);
				conn.translateToRelative(midPoint);
				points.addPoint(midPoint);
			}
			conn.translateToRelative(workPoint);
			points.addPoint(workPoint);
			conn.setPoints(points);
			return;
		}

		// A gap below 25 pixels counts as too close for a plain side-to-side route.
		int gap = horizontalGap(sourceFigure, targetFigure);
		Point sourceAnchorLoc = conn.getSourceAnchor().getReferencePoint();
		Point targetAnchorLoc = conn.getTargetAnchor().getReferencePoint();

		// Uh oh. Overlaps.
		if (gap < 25) {
			// Heavy overlap (-3) or vertical overlap uses a vertical segment left of both anchors.
			// Otherwise -1, or a source lying right of the target, goes around the target's right
			// side.
			if (gap == -3 || overlapsVertically(sourceFigure, targetFigure))
				routeStraightHorizontal(points, sourceAnchorLoc, targetAnchorLoc);
			else if (gap == -1 || (gap > 0 && sourceAnchorLoc.x > targetAnchorLoc.x + targetFigure.getBounds().width))
				routeVerticallyBetween(points, targetFigure, sourceFigure, sourceAnchorLoc, targetAnchorLoc);

			else
				routeBetweenFigures(points, targetFigure, sourceFigure, sourceAnchorLoc, targetAnchorLoc);

			// Source is to the left of the target.
		} else if (sourceAnchorLoc.x < targetAnchorLoc.x)
			routeLeftOfSource(points, sourceFigure, sourceAnchorLoc, targetAnchorLoc);
		else // Draw around the right of the target figure if all else
			routeRightOfFigure(points, targetFigure, sourceAnchorLoc, targetAnchorLoc);

		conn.setPoints(points);
	}

	/**
	 * The target's right edge is taken as its anchor x plus its width.
	 */
	private void routeRightOfFigure(PointList points, IFigure targetFigure,
		Point sourceAnchorLoc, Point targetAnchorLoc) {
		points.addPoint(sourceAnchorLoc);
		workPoint.setLocation(sourceAnchorLoc.x - SHORT_OFFSET, sourceAnchorLoc.y);
		points.addPoint(workPoint);
		int x = targetAnchorLoc.x + targetFigure.getBounds().width;
		workPoint.setLocation(x + LONG_OFFSET, targetAnchorLoc.y);
		points.addPoint(workPoint);
		workPoint.setLocation(x, targetAnchorLoc.y);
		points.addPoint(workPoint);
	}
	
	/**
	 * Example: source anchor (100,50) with width 80 and target anchor (300,120) give (180,50),
	 * (190,50), (285,120), (300,120).
	 */
	private void routeLeftOfSource(PointList points, IFigure sourceFigure, 
		Point sourceAnchorLoc, Point targetAnchorLoc) {
		int x = sourceAnchorLoc.x + sourceFigure.getBounds().width;
		workPoint.setLocation(x, sourceAnchorLoc.y);
		points.addPoint(workPoint);
		workPoint.setLocation(x + SHORT_OFFSET, sourceAnchorLoc.y);
		points.addPoint(workPoint);
		workPoint.setLocation(targetAnchorLoc.x - LONG_OFFSET, targetAnchorLoc.y);
		points.addPoint(workPoint);
		points.addPoint(targetAnchorLoc);
	}

	/**
	 * Like routeLeftOfSource, but it crosses at the vertical midpoint so that every segment is
	 * horizontal or vertical.
	 */
	private void routeBetweenFigures(PointList points, IFigure targetFigure,
		IFigure sourceFigure, Point sourceAnchorLoc, Point targetAnchorLoc) {
		int x = sourceAnchorLoc.x + sourceFigure.getBounds().width;
			workPoint.setLocation(x, sourceAnchorLoc.y);
			points.addPoint(workPoint);
			workPoint.setLocation(x + SHORT_OFFSET, sourceAnchorLoc.y);
			points.addPoint(workPoint);
			int y = verticalMidpoint(sourceFigure, targetFigure);
			workPoint.setLocation(x + SHORT_OFFSET, y);
			points.addPoint(workPoint);
			workPoint.setLocation(targetAnchorLoc.x - LONG_OFFSET, y);
			points.addPoint(workPoint);
			workPoint.setLocation(targetAnchorLoc.x - LONG_OFFSET, targetAnchorLoc.y);
			points.addPoint(workPoint);
			
			points.addPoint(targetAnchorLoc);
	}

	/**
	 * Routes an edge out of the left side of the source figure, through the
	 * vertical middle between both figures and around the right side of the
	 * target figure.
	 */
	private void routeVerticallyBetween(PointList points, IFigure targetFigure,
		IFigure sourceFigure, Point sourceAnchorLoc, Point targetAnchorLoc) {
		points.addPoint(sourceAnchorLoc);
		workPoint.setLocation(sourceAnchorLoc.x - SHORT_OFFSET, sourceAnchorLoc.y);
		points.addPoint(workPoint);
		int y = verticalMidpoint(sourceFigure, targetFigure);
		workPoint.setLocation(sourceAnchorLoc.x - SHORT_OFFSET, y);
		points.addPoint(workPoint);
		int x = targetAnchorLoc.x + targetFigure.getBounds().width;
		workPoint.setLocation(x + LONG_OFFSET, y);
		points.addPoint(workPoint);
		workPoint.setLocation(x + LONG_OFFSET, targetAnchorLoc.y);
		points.addPoint(workPoint);
		workPoint.setLocation(x, targetAnchorLoc.y);
		points.addPoint(workPoint);
	}
	/**
	 * Routes from the source anchor to the target anchor through a vertical
	 * segment left of the leftmost anchor.
	 */
	private void routeStraightHorizontal(PointList points, Point sourceAnchorLoc, Point targetAnchorLoc) {
		points.addPoint(sourceAnchorLoc);
		int x;
		if (sourceAnchorLoc.x <= targetAnchorLoc.x)
			x = sourceAnchorLoc.x - SHORT_OFFSET;
		else
			x = targetAnchorLoc.x - SHORT_OFFSET;
		workPoint.setLocation(x, sourceAnchorLoc.y);
		points.addPoint(workPoint);
		workPoint.setLocation(x, targetAnchorLoc.y);
		points.addPoint(workPoint);
		points.addPoint(targetAnchorLoc);
	}

	/**
	 * Calculates how much seperation is horizontally present between the two figures.
	 * This value is positive if seperation exists.  It is negative if the figures
	 * are overlapping.
	 * <UL>
	 * <LI> -1 means that the left edge of Figure A lies within Figure B and they overlap by less than half of A's width</LI>
	 * <LI> -2 means that the right edge of Figure A lies within Figure B and they overlap by less than half of A's width</LI>
	 * <LI> -3 means much heavier overlapping</LI>
	 * </UL>
	 * @param figureA
	 * @param figureB
	 * @return horizontal gap between the two figures
	 */
	private int horizontalGap(IFigure figureA, IFigure figureB) {
		// The checks run in order and the first match wins. Example: A spans 0..100 and B spans
		// 60..160. A's right edge overlaps by 40, and 80 < 100, so the result is -2.
		Rectangle rA = figureA.getBounds();
		Rectangle rB = figureB.getBounds();
		int lA = rA.x, rightA = lA + rA.width, lB = rB.x, rightB = lB + rB.width;

		if (lA <= rightB && lA >= lB) {
			int x = (rightB - lA);
			return x+x < rA.width ? -1 : -3;
		}
		if (rightA <= rightB && rightA >= lB) {
			int x = (rightA - lB);
			return x+x < rA.width ? -2 : -3;
		}
		// A spans all of B horizontally.
		if (lA <= lB && rightA >= rightB)
			return -3;
		
		if (rightA < lB)
			return (lB - rightA);
		// B lies entirely left of A.
		return (lA - rightB);
	}
	
	/**
	 * Returns <code>true</code> if the source and target figures overlap vertically.
	 */
	private boolean overlapsVertically(IFigure figureA, IFigure figureB) {
		Rectangle rA = figureA.getBounds();
		Rectangle rB = figureB.getBounds();
		int topA = rA.y, bottomA = topA + rA.height, topB = rB.y, bottomB = topB + rB.height;
		
		// A's top or bottom edge is tested against B, then whether A spans all of B's height.
		if (topA <= bottomB && topA >= topB)
			return true;
		if (bottomA <= bottomB && bottomA >= topB)
			return true;
		if (topA <= topB && bottomA >= bottomB)
			return true;
		
		return false;
	}
	
	/**
	 * If A lies above B, this is the middle of the gap between them. Otherwise it is the middle
	 * between A's top and B's bottom; for example, A at 200..260 and B at 50..120 give 160.
	 */
	private int verticalMidpoint(IFigure figureA, IFigure figureB) {
		Rectangle rA = figureA.getBounds();
		Rectangle rB = figureB.getBounds();
		int topA = rA.y, bottomA = topA + rA.height, topB = rB.y, bottomB = topB + rB.height;
		
		if (bottomA < topB)
			return (bottomA + topB) / 2;
		return (topA + bottomB) / 2;
	}
	
	/**
	 * @see org.eclipse.draw2d.ConnectionRouter#setConstraint(org.eclipse.draw2d.Connection, Object)
	 */
	public void setConstraint(Connection connection, Object newConstraint) {
		constraints.put(connection, newConstraint);
	}
}

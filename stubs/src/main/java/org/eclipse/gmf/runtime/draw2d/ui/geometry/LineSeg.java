// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.geometry;

import org.eclipse.draw2d.geometry.Point;

/**
 * A line segment from an origin to a terminus.
 */
public class LineSeg {

	/** The side of a segment, seen from its origin towards its terminus. */
	public static class Sign {
		/** The side to the right on screen (y grows downwards). */
		public static final Sign POSITIVE = new Sign(1);
		/** The side to the left on screen. */
		public static final Sign NEGATIVE = new Sign(-1);

		private final int value;

		private Sign(int value) {
			this.value = value;
		}
	}

	private final Point origin;
	private final Point terminus;

	public LineSeg(Point origin, Point terminus) {
		this.origin = origin.getCopy();
		this.terminus = terminus.getCopy();
	}

	/** Returns a copy of the origin. */
	public Point getOrigin() {
		return origin.getCopy();
	}

	/** Returns a copy of the terminus. */
	public Point getTerminus() {
		return terminus.getCopy();
	}

	/**
	 * Returns the point at the given fraction of the way from origin to terminus (0 = origin,
	 * 1 = terminus), moved the given distance square to the segment on the given side. A segment
	 * of no length has no sides: the point is not moved.
	 */
	public Point locatePoint(double fraction, int distance, Sign side) {
		double dx = terminus.x - origin.x;
		double dy = terminus.y - origin.y;
		double x = origin.x + fraction * dx;
		double y = origin.y + fraction * dy;
		double length = Math.sqrt(dx * dx + dy * dy);
		if (length > 0) {
			x -= side.value * distance * dy / length;
			y += side.value * distance * dx / length;
		}
		return new Point((int) Math.round(x), (int) Math.round(y));
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.geometry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.draw2d.geometry.PointList;

/**
 * Point list helpers.
 */
public class PointListUtilities {

	/** Returns the segments (LineSeg) between consecutive points; none for fewer than 2 points. */
	public static List getLineSegments(PointList points) {
		List segments = new ArrayList();
		for (int i = 1; i < points.size(); i++)
			segments.add(new LineSeg(points.getPoint(i - 1), points.getPoint(i)));
		return segments;
	}
}

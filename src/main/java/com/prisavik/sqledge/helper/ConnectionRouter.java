/*
 * Lays out the connections of a diagram so that they bend around its tables. routeConnections
 * gathers each table's padded bounds as obstacles and each outgoing connection's end points as a
 * path, lets the shortest-path router solve them, and then writes the solved inner points back as
 * bendpoints. The steps share the edgeConnectionPaths map, which is filled while paths are added
 * and read while routing is applied, so they must run in that order through routeConnections.
 * Every source connection of a table is cast to ConnectionEditPart2, so a connection of any other
 * type fails with a class cast error.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.AbsoluteBendpoint;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.Path;
import org.eclipse.draw2d.graph.ShortestPathRouter;
import org.eclipse.gef.EditPart;

public class ConnectionRouter {
	/**
	 * Maps each connection edit part to the Path submitted for it. It is rebuilt on every
	 * routeConnections call and stays null until the first call, so applying routing before that
	 * fails.
	 */
	public Map edgeConnectionPaths;

	public void routeConnections(PageBreaksDiagramEditPart dep) {
		edgeConnectionPaths = new HashMap();
		ShortestPathRouter shortestPathRouter = new ShortestPathRouter();
		addNodeObstacles(dep, shortestPathRouter);
		addConnectionPaths(dep, shortestPathRouter);
		// Spacing 0 lets paths run directly along obstacle edges; the 15-pixel padding alone keeps
		// the lines clear of the tables.
		shortestPathRouter.setSpacing(0);
		shortestPathRouter.solve();
		applyRouting(dep);
	}

	public void addNodeObstacles(PageBreaksDiagramEditPart dep, ShortestPathRouter shortestPathRouter) {
		for (int i = 0; i < dep.getChildren().size(); i++) {
			EditPart ep = (EditPart) dep.getChildren().get(i);
			if (ep instanceof TableEditPart) {
				addNodeObstacle((TableEditPart) ep, shortestPathRouter);
			}
		}
	}

	public void addNodeObstacle(TableEditPart tep, ShortestPathRouter shortestPathRouter) {
		// Copies the figure bounds so that padding them does not move the table figure itself.
		Rectangle figureBounds = new Rectangle(tep.getFigure().getBounds());
		Insets padding = new Insets(15, 15, 15, 15);
		figureBounds.width += padding.right + padding.left;
		figureBounds.height += padding.top + padding.bottom;
		// Example: bounds (100,100,50,30) become (84,84,80,60). The left and top edges move out by
		// 16 and the right and bottom edges by 14, because x and y are shifted one extra pixel.
		figureBounds.x -= padding.left + 1;
		figureBounds.y -= padding.top + 1;
		shortestPathRouter.addObstacle(figureBounds);
	}

	public void addConnectionPaths(PageBreaksDiagramEditPart dep, ShortestPathRouter shortestPathRouter) {
		for (int i = 0; i < dep.getChildren().size(); i++) {
			EditPart ep = (EditPart) dep.getChildren().get(i);
			if (ep instanceof TableEditPart) {
				addNodeConnectionPaths((TableEditPart) ep, shortestPathRouter);
			}
		}
	}

	public void addNodeConnectionPaths(TableEditPart tep, ShortestPathRouter shortestPathRouter) {
		List sourceConnections = tep.getSourceConnections();
		for (int i = 0; i < sourceConnections.size(); i++) {
			addConnectionPath((ConnectionEditPart2) tep.getSourceConnections().get(i), shortestPathRouter);
		}
	}

	public void addConnectionPath(ConnectionEditPart2 cep, ShortestPathRouter shortestPathRouter) {
		PolylineConnection pc = (PolylineConnection) cep.getFigure();
		PointList pl = pc.getPoints();
		// A connection with fewer than two points has no distinct ends, so it gets no path and
		// later falls back to a straight line.
		if (pl == null || pl.size() <= 1) {
			return;
		}
		Path path = new Path(pl.getFirstPoint(), pl.getLastPoint());
		shortestPathRouter.addPath(path);
		edgeConnectionPaths.put(cep, path);
	}

	public void applyRouting(PageBreaksDiagramEditPart dep) {
		applyNodeRouting(dep);
	}

	public void applyNodeRouting(PageBreaksDiagramEditPart dep) {
		for (int i = 0; i < dep.getChildren().size(); i++) {
			EditPart ep = (EditPart) dep.getChildren().get(i);
			if (ep instanceof TableEditPart) {
				applyNodeConnectionRouting((TableEditPart) ep);
			}
		}
	}

	public void applyNodeConnectionRouting(TableEditPart tep) {
		for (int i = 0; i < tep.getSourceConnections().size(); i++) {
			applyConnectionRouting((ConnectionEditPart2) tep.getSourceConnections().get(i));
		}
	}

	public void applyConnectionRouting(ConnectionEditPart2 cep) {
		Path path = (Path) edgeConnectionPaths.get(cep);
		PointList pl = null;
		if (path != null) {
			pl = path.getPoints();
		}
		PolylineConnection pc = (PolylineConnection) cep.getConnectionFigure();
		// A fresh default polygon decoration replaces the target decoration on every routing pass,
		// so each routed connection ends in an arrowhead.
		PolygonDecoration decoration = new PolygonDecoration();
		pc.setTargetDecoration(decoration);
		// A missing path, or one with only its two end points, means there is nothing to bend
		// around, so an empty constraint draws the line straight.
		if (pl == null || pl.size() <= 2) {
			pc.setRoutingConstraint(Collections.EMPTY_LIST);
			return;
		}
		// inner points of the solved path become bendpoints
		List bendpoints = new ArrayList();
		// Example: a solved path with 4 points yields bendpoints from indices 1 and 2.
		for (int i = 1; i < pl.size() - 1; i++) {
			bendpoints.add(new AbsoluteBendpoint(pl.getPoint(i)));
		}
		pc.setRoutingConstraint(bendpoints);
	}

}

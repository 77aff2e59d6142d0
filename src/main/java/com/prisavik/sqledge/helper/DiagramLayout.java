/*
 * Automatically arranges table figures by building a draw2d DirectedGraph that flows east. Each
 * TableEditPart becomes a padded node, and each of its source connections becomes an edge.
 * DirectedGraphLayout then computes positions. Those positions are written back to the figures and
 * the table models, and edges that span several layers get bendpoints. nodeMap is the shared state
 * that links edit parts to graph objects across these steps, so nodes must exist before edges and
 * the layout must run before results are applied.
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
import org.eclipse.draw2d.PositionConstants;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.draw2d.graph.DirectedGraph;
import org.eclipse.draw2d.graph.DirectedGraphLayout;
import org.eclipse.draw2d.graph.Edge;
import org.eclipse.draw2d.graph.Node;
import org.eclipse.draw2d.graph.NodeList;
import org.eclipse.gef.EditPart;

public class DiagramLayout 
{	
    /**
     * Maps each TableEditPart to its Node and each ConnectionEditPart2 to its Edge; it is replaced
     * on every layout call.
     */
    public Map nodeMap;
    public DirectedGraph graph;
    
    public void layout(PageBreaksDiagramEditPart diagram) 
    {
        nodeMap = new HashMap();
        graph = new DirectedGraph();
        graph.setDirection(PositionConstants.EAST);

        // create the digraph locally
        createNodes(diagram);
        // With no table children, edge creation and the layout run are both skipped.
        if (graph.nodes.size() > 0) 
        {
            createEdges(diagram);
            // then run the algorithm
            new DirectedGraphLayout().visit(graph);
            // then apply the results
            applyLayout(diagram);
        };
    }

    public void createNodes(PageBreaksDiagramEditPart diagram) 
    {
        for (int i = 0; i < diagram.getChildren().size(); i++) 
        {
            EditPart node = (EditPart) diagram.getChildren().get(i);
            if (node instanceof TableEditPart) 
                createNode((TableEditPart) node);
        }
    }
    
    public void createNode(TableEditPart node) 
    {
        Node n = new Node(node);
        // The preferred size is measured with width and height hints of 400 and 300.
        n.width = node.getFigure().getPreferredSize(400, 300).width;
        n.height = node.getFigure().getPreferredSize(400, 300).height;
        // The 15-pixel padding keeps laid-out tables apart on every side.
        n.setPadding(new Insets(15, 15, 15, 15));
        nodeMap.put(node, n);
        graph.nodes.add(n);
    }

    public void createEdges(PageBreaksDiagramEditPart diagram) 
    {
        for (int i = 0; i < diagram.getChildren().size(); i++) 
        {
            EditPart node = (EditPart) diagram.getChildren().get(i);
            if (node instanceof TableEditPart) 
                createEdgesFrom((TableEditPart) node);
        }
    }

    public void createEdgesFrom(TableEditPart node) 
    {
        List modelSourceConnections = node.getSourceConnections();
        for (int i = 0; i < modelSourceConnections.size(); i++) 
            createEdge((ConnectionEditPart2) node.getSourceConnections().get(i));
    }
    
    public void createEdge(ConnectionEditPart2 edge) 
    {
        // Both ends are looked up in nodeMap, so createNodes must already have run.
        Node source = (Node) nodeMap.get(edge.getSource());
        Node target = (Node) nodeMap.get(edge.getTarget());
        Edge e = new Edge(edge, source, target);
        // Every edge gets the same weight of 2.
        e.weight = 2;
        graph.edges.add(e);
        // The Edge is stored under its connection part so applyEdgeRouting can find its virtual
        // nodes later.
        nodeMap.put(edge, e);
    }

    public void applyLayout(PageBreaksDiagramEditPart diagram) 
    {
        applyBounds(diagram);
    }

    public void applyBounds(PageBreaksDiagramEditPart diagram) 
    {
        for (int i = 0; i < diagram.getChildren().size(); i++) 
        {
            EditPart node = (EditPart) diagram.getChildren().get(i);
            if (node instanceof TableEditPart) 
                applyNodeBounds((TableEditPart) node);
        }
    }

    public void applyNodeBounds(TableEditPart node) 
    {
        Node computedBounds = (Node) nodeMap.get(node);
        NodeFigure fig = (NodeFigure) node.getFigure();
        // Position comes from the graph, but size comes from the unhinted preferred size rather
        // than the node's computed width and height.
        fig.setBounds(new Rectangle(
                computedBounds.x, 
                computedBounds.y, 
                fig.getPreferredSize().width, 
                fig.getPreferredSize().height));

        // The same bounds are stored in the table model so they persist beyond the figure.
        node.getTableModel().setBounds(
            new Point(computedBounds.x, computedBounds.y),
            new Dimension(fig.getPreferredSize().width, fig.getPreferredSize().height));

        for (int i = 0; i < node.getSourceConnections().size(); i++) 
            applyEdgeRouting((ConnectionEditPart2) node.getSourceConnections().get(i));
    }
    
    public void applyEdgeRouting(ConnectionEditPart2 edge) 
    {
        Edge computedBounds = (Edge) nodeMap.get(edge);
        // vNodes holds the virtual nodes the layout inserts when an edge crosses several layers;
        // it is null for an edge between adjacent layers.
        NodeList nodes = computedBounds.vNodes;
        PolylineConnection figure = (PolylineConnection) edge.getConnectionFigure();
        figure.setTargetDecoration(new PolygonDecoration());
        if (nodes != null) 
        {
            List newPoints = new ArrayList();
            for (int i = 0; i < nodes.size(); i++) 
            {
                Node dummyNode = nodes.getNode(i);
                int x = dummyNode.x;
                int y = dummyNode.y;
                // Each virtual node gives two bendpoints at its y: x and x plus its height. A node
                // at (100, 40) with height 20 gives (100,40) then (120,40), or the reverse order
                // for a feedback edge.
                if (computedBounds.isFeedback()) 
                {
                    // feedback edges need to be reversed
                    newPoints
                          .add(new AbsoluteBendpoint(x + dummyNode.height, y));
                    newPoints.add(new AbsoluteBendpoint(x, y));
                } 
                else 
                {
                    newPoints.add(new AbsoluteBendpoint(x, y));
                    newPoints
                          .add(new AbsoluteBendpoint(x + dummyNode.height, y));
                }
            }
            figure.setRoutingConstraint(newPoints);
        } 
        else 
            figure.setRoutingConstraint(Collections.EMPTY_LIST);
    }
}

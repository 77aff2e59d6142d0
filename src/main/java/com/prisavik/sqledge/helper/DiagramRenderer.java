/*
 * Renders the primary edit parts of the diagram host, or a given list of parts, into an image
 * descriptor, and reports where each shape and connection ends up. Subclasses supply the drawing
 * surface and turn it into an image. createDescriptor sizes that surface from computeBounds, then
 * paintParts paints node figures before connection figures, shifted so the corner of the bounds
 * falls on the surface origin. Figure coordinates are lifted to the host's printable layer by
 * translateToRoot and converted between logical and device units through the host figure's map
 * mode. getPartPositions uses the same bounds, so its positions line up with the painted image.
 */
package com.prisavik.sqledge.helper;

import java.awt.Image;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.core.util.ViewUtil;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeCompartmentEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.ShapeEditPart;
import org.eclipse.gmf.runtime.diagram.ui.image.PartPositionInfo;
import org.eclipse.gmf.runtime.diagram.ui.l10n.SharedImages;
import org.eclipse.gmf.runtime.draw2d.ui.geometry.LineSeg;
import org.eclipse.gmf.runtime.draw2d.ui.geometry.PointListUtilities;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.draw2d.ui.render.internal.graphics.RenderedMapModeGraphics;
import org.eclipse.gmf.runtime.notation.View;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;

public abstract class DiagramRenderer
{	
	/**
	 * Supplies the primary edit parts, the figure whose map mode sets the units, and the printable
	 * layer that ends every translateToRoot walk.
	 */
	private PageBreaksDiagramEditPart host;
	/**
	 * The margin on each side of the diagram in logical units
	 */
	private int margin = 0;

	public DiagramRenderer(PageBreaksDiagramEditPart pHost)
	{
		this.host = pHost;
		// getMapMode reads the host's figure, so the host must be assigned before this line; the
		// margin becomes 10 device pixels expressed in logical units.
		IMapMode mapMode = getMapMode();
		margin = mapMode.DPtoLP(10);
	}

	public PageBreaksDiagramEditPart getHost()
	{
		return this.host;
	}
	
	/**
	 * Returns a drawing surface sized in device pixels; createDescriptor passes the computed
	 * bounds after converting them from logical units.
	 */
	public abstract org.eclipse.draw2d.Graphics createGraphics(int width, int height);
	
	public void disposeGraphics(Graphics pGraphics)
	{
		pGraphics.dispose();
	}
	
	public abstract ImageDescriptor toDescriptor(Graphics graphics);
	
	public final Image createImage()
	{
		return createImage(getHost().getPrimaryEditParts());
	}
	
	public abstract Image createImage(List pParts);

	public final ImageDescriptor createDescriptor()
	{
		return createDescriptor(getHost().getPrimaryEditParts());
	}

	/**
	 * The error icon descriptor is the fallback: if creating the graphics, painting or
	 * toDescriptor throws any Error or Exception, the failure is swallowed and that icon is
	 * returned.
	 */
	public final ImageDescriptor createDescriptor(List pParts)
	{
		Rectangle bounds = computeBounds(pParts);
		ImageDescriptor result = new ImageDescriptor() 
		{
			public ImageData getImageData() 
			{
				return SharedImages.get("icons/error.gif").getImageData();
			}
		};

		Graphics g = null;
		try
		{						
			IMapMode mm = getMapMode();
			g = createGraphics(mm.LPtoDP(bounds.width), mm.LPtoDP(bounds.height));				
			// The wrapper lets figures paint in logical units onto the device-sized surface, and
			// the offset moves the top-left corner of the bounds, margin included, onto the
			// surface origin.
			paintParts(new RenderedMapModeGraphics(g, getMapMode()), new Point(bounds.x, bounds.y), pParts);
			result = toDescriptor(g);
		}
		catch (Error er)
		{
			/*ignore*/
		}
		catch (Exception ex)
		{
			/*ignore*/
		}		

		// Runs after both success and failure; only a graphics that was never created skips
		// disposal.
		if (g != null)
			disposeGraphics(g);			
		
		return result;
	}
	
	public IMapMode getMapMode()
	{
		return MapModeUtil.getMapMode(getHost().getFigure());
	}
	
	/**
	 * Parts are painted in host tree order: orderParts lists them in the order a depth-first walk
	 * from the host meets them, with any part it cannot find appended. Non-connection parts are
	 * painted in that order and all connections afterwards, so lines are drawn over shapes.
	 */
	public final void paintParts(Graphics graphics, Point rootOffset, List parts)
	{		
		List sortedParts = orderParts(parts);
		graphics.translate(-rootOffset.x, -rootOffset.y);
		graphics.pushState();

		List connectionParts = new ArrayList();

		for (int i = 0; i < parts.size(); i++)
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) sortedParts.get(i);
			if (part instanceof AbstractConnectionEditPart)
				connectionParts.add(part);			
			else 
			{
				List children = new ArrayList();
				collectDescendants(part, children);

				IFigure partFigure = part.getFigure();

				// paint parent figure
				paintFigure(graphics, partFigure);
			}
		}

		for (int i = 0; i < connectionParts.size(); i++)
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) connectionParts.get(i);
			IFigure partFigure = part.getFigure();
			paintFigure(graphics, partFigure);
		}
	}

	/**
	 * A figure paints in its own local coordinates, so the graphics is shifted by the gap between
	 * its root-relative and local bounds. Example: a figure at local (5,5) whose parent chain adds
	 * (100,40) gives dx=100 and dy=40. Invisible figures are skipped.
	 */
	private void paintFigure(Graphics graphics, IFigure partFigure)
	{	
		if (! partFigure.isVisible())
			return;
    
		org.eclipse.draw2d.geometry.Rectangle b = partFigure.getBounds().getCopy();
		org.eclipse.draw2d.geometry.Rectangle b2 = b.getCopy();		

		translateToRoot(partFigure, b2);

		graphics.pushState();		
		int dx = b2.x - b.x;
		int dy = b2.y - b.y;
		graphics.translate(dx, dy);

		partFigure.paint(graphics);

		graphics.popState();
		graphics.restoreState();
	}

	/**
	 * Keys each part by its figure; when two parts share a figure, the later one replaces the
	 * earlier.
	 */
	private Map mapFiguresToParts(Collection parts)
	{
		Map map = new HashMap();
		for (Iterator iter = parts.iterator(); iter.hasNext();) 
		{
			AbstractGraphicalEditPart replica = (AbstractGraphicalEditPart) iter.next();
			map.put(replica.getFigure(), replica);
		}
		return map;
	}
	
	private void paintMapped(Graphics g, IFigure myFig, Map figureToParts)
	{
		Object myLiveObject = figureToParts.get(myFig);
		if (myLiveObject != null) 
		{
			// a key may map to several figures
			if (myLiveObject instanceof Collection) 
			{
				for (Iterator iter2 = ((Collection)myLiveObject).iterator(); iter2.hasNext();) 
				{
					IFigure lFig = (IFigure)iter2.next();
					paintFigure(g, lFig);
				}
				
			} 
			else 
			{
				IFigure lFig = (IFigure)myLiveObject;
				paintFigure(g, lFig);
			}
		}
	}

	/**
	 * Depth-first walk that moves each part it finds from pParts to pResult in visit order, parent
	 * before children, and stops descending once pParts is empty. remove drops one occurrence
	 * only, so if a part is listed twice, the second copy stays in pParts.
	 */
	private void collectParts(GraphicalEditPart pEditPart, List pParts, List pResult)
	{
		if (pParts.isEmpty())
			return;
	
		// find this part
		if (pParts.contains(pEditPart))
		{
			pResult.add(pEditPart);
			pParts.remove(pEditPart);
		}

		// traverse children
		Iterator iterator = pEditPart.getChildren().iterator();
		while(iterator.hasNext())
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart)iterator.next();
			collectParts(part, pParts, pResult);			
		}		
	}

	/**
	 * Works on a copy so the caller's list is untouched. Parts not reachable from the host keep
	 * their given order at the end, and the result has as many entries as parts.
	 */
	private List orderParts(List parts)
	{
		List result = new ArrayList(parts.size());
		List temp = new ArrayList(parts.size());
		
		temp.addAll(parts);
		collectParts(getHost(), temp, result);

		if (! temp.isEmpty())
		result.addAll(temp);

		return result;
	}

	/**
	 * Adds the part, then every descendant in depth-first preorder.
	 */
	private void collectDescendants(AbstractGraphicalEditPart child, List list) 
	{
		list.add(child);
		Iterator i = child.getChildren().iterator();

		while (i.hasNext()) 
		{
			child = (AbstractGraphicalEditPart) i.next();
			collectDescendants(child, list);
		}
	}
	
	/**
	 * Unions each figure's root-relative bounds after growing them by the margin on every side.
	 * Example with margin 10: figures at (0,0,40,40) and (100,20,30,30) grow to (-10,-10,60,60)
	 * and (90,10,50,50), giving x1=-10, x2=140, y1=-10, y2=60 and bounds (-10,-10,150,70). An
	 * empty list, or an extent of zero or less, falls back to 100 device pixels in logical units
	 * for that side.
	 */
	public Rectangle computeBounds(List pParts)
	{
		int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
		int size = pParts.size();
		IMapMode mapMode = getMapMode();

		for (int i = 0; i < size; i++)
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) pParts.get(i);
			IFigure fig = part.getFigure();
			org.eclipse.draw2d.geometry.Rectangle b = fig.getBounds().getCopy();					
			translateToRoot(fig, b);			
			b = b.getExpanded(getMargin(), getMargin());
			
			if (i == 0)
			{
				x1 = b.x; 
				x2 = b.x + b.width;
				y1 = b.y;
				y2 = b.y + b.height;
			}
			else
			{
				x1 = Math.min(x1, b.x);
				x2 = Math.max(x2, b.x + b.width);
				y1 = Math.min(y1, b.y);
				y2 = Math.max(y2, b.y + b.height);
			}
		}
		
		int width = x2 - x1;
		int height = y2 - y1;
		if (width <= 0) 
			width = mapMode.DPtoLP(100);
		if (height <= 0) 
			height = mapMode.DPtoLP(100);
	
		Rectangle bounds = new Rectangle(x1, y1, width, height);
		return bounds;
	}
	
	/**
	 * Positions are measured from the same corner used for painting and then converted to device
	 * units. Every descendant of each primary part is visited. Shapes and shape compartments get a
	 * rectangle, polyline connections get an outline polygon, and any other part, including a
	 * connection whose figure is not a polyline, is dropped. Inserting at index 0 leaves the list
	 * in reverse visit order.
	 */
	public List getPartPositions(PageBreaksDiagramEditPart rootPart)
	{
		List result = new ArrayList();
		List parts = new ArrayList();
		List primaryParts = rootPart.getPrimaryEditParts();
		IMapMode mapMode = getMapMode();

		// compute offset
		Rectangle bounds = computeBounds(primaryParts);
		
		// traverse parts
		Iterator iterator = primaryParts.iterator();
		while (iterator.hasNext())
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) iterator.next();
			collectDescendants(part, parts);
		}				
		
		// build positions
		iterator = parts.iterator();
		while (iterator.hasNext())
		{
			AbstractGraphicalEditPart part = (AbstractGraphicalEditPart) iterator.next();
			IFigure fig = part.getFigure();
			
			if ((part instanceof ShapeEditPart) || (part instanceof ShapeCompartmentEditPart))
			{
				PartPositionInfo ppi = new PartPositionInfo();
				// The part's model is cast to a notation View, so each part handled here must be
				// backed by one; ViewUtil resolves it to its semantic element.
				EObject target = ViewUtil.resolveSemanticElement((View) part.getModel());
				ppi.setSemanticElement(target);
				org.eclipse.draw2d.geometry.Rectangle b = fig.getBounds().getCopy();
				translateToRoot(fig, b);
				b.translate(-bounds.x, -bounds.y);
				int x = mapMode.LPtoDP(b.x);
				int y = mapMode.LPtoDP(b.y);
				int width = mapMode.LPtoDP(b.width);
				int height = mapMode.LPtoDP(b.height);
				ppi.setPartHeight(height);
				ppi.setPartWidth(width);
				ppi.setPartX(x);
				ppi.setPartY(y);
				result.add(0, ppi);
			}	
			else if (part instanceof ConnectionEditPart) 
			{
				PartPositionInfo ppi = new PartPositionInfo();
				EObject target = ViewUtil.resolveSemanticElement((View) part.getModel());
				ppi.setSemanticElement(target);
				if (fig instanceof PolylineConnection)
				{					
					// get polyline
					PointList pl = ((PolylineConnection) fig).getPoints().getCopy();
					translateToRoot(fig, pl);
					List polyline = buildPolygon(pl, new Point(bounds.x, bounds.y));
					polyline = scalePoints(polyline);
					ppi.setPolyline(polyline);
					result.add(0, ppi);
				} 
			}
		}

		return result;
	}

	/**
	 * Climbs the parent chain, letting each figure translate the value into its parent's
	 * coordinates. It stops at the host's printable layer, whose own translation is not applied,
	 * or when the chain runs out.
	 */
	private void translateToRoot(IFigure fig, Translatable obj)
	{		
		IFigure hostFig = this.host.getLayer("Printable Layers");
		if (fig == null || fig.equals(hostFig))
			return;

		fig.translateToParent(obj);
		translateToRoot(fig.getParent(), obj);
	}

	/**
	 * Turns a connection path into a closed outline at margin distance from the line. The first
	 * pass walks the segments forward on the positive side, the second walks them backward on the
	 * negative side, and the first point is repeated to close the shape. Each segment adds two
	 * points per side, so n segments give 4n+1 points, all shifted by the offset.
	 */
	private List buildPolygon(PointList pl, Point offset)
	{
		ArrayList result = new ArrayList();
		// build a shape from the line segments, constant distance to the line
		List segments = PointListUtilities.getLineSegments(pl);
		int count = segments.size();
		Point lastSegTerm = null;
		Point lastP1 = null;
		Point lastP2 = null;

		for(int i = 0; i < count; i++)	 
		{
			LineSeg currentSeg = (LineSeg) segments.get(i);
			Point p1 = currentSeg.locatePoint(0.0, getMargin(), LineSeg.Sign.POSITIVE);
			p1.translate(-offset.x, -offset.y);
			Point p2 = currentSeg.locatePoint(1.0, getMargin(), LineSeg.Sign.POSITIVE);
			p2.translate(-offset.x, -offset.y);
			result.add(p1);
			result.add(p2);
		}

		// build the other side
		for(int i = count - 1; i >= 0; --i) 
		{
			LineSeg currentSeg = (LineSeg) segments.get(i);
			Point p1 = currentSeg.locatePoint(1.0, getMargin(), LineSeg.Sign.NEGATIVE);
			p1.translate(-offset.x, -offset.y);
			result.add(p1);
			Point p2 = currentSeg.locatePoint(0.0, getMargin(), LineSeg.Sign.NEGATIVE);
			p2.translate(-offset.x, -offset.y);
			result.add(p2);
		}
		result.add(result.get(0));

		return result;
	}

	/**
	 * Builds new points converted from logical to device units; the input points themselves are
	 * not modified.
	 */
	private List scalePoints(List pPoints)
	{
		ArrayList result = new ArrayList();
		Iterator iterator = pPoints.iterator();
		IMapMode mm = getMapMode();
		
		while (iterator.hasNext())
		{
			Point obj = (Point) iterator.next();
			
			int x = mm.LPtoDP(obj.x);
			int y = mm.LPtoDP(obj.y);
			obj = new Point(x, y);
			
			result.add(obj);
		}

		return result;
	}
	
	public int getMargin()
	{
		return this.margin;
	}
}

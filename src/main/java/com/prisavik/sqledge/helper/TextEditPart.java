/*
 * A GEF edit part for a text box on the diagram. It listens to its model's property changes and
 * maps each one to a refresh of bounds, colors or the description child. Its only model child is
 * the model's description. Direct-edit and open requests are passed on to the DescriptionEditPart
 * child. Connection and reconnection requests produce no command.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.StackLayout;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TopGraphicEditPart;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;
import org.eclipse.gmf.runtime.gef.ui.figures.DefaultSizeNodeFigure;
import org.eclipse.swt.graphics.Color;

public class TextEditPart extends TopGraphicEditPart implements PropertyChangeListener, ListProvider {

	/**
	 * Given in device units; createFigure converts both sizes to logical units through the map
	 * mode.
	 */
	private static final int DEFAULT_WIDTH = 100;

	private static final int DEFAULT_HEIGHT = 13;

	/**
	 * The isActive guard keeps the listener from being added twice; deactivate removes it the same
	 * way.
	 */
	public void activate() {
		if (!isActive()) {
			super.activate();
			((AbstractElementModel) getModel()).addPropertyChangeListener(this);
		}
	}
	
	public void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE,
				new DeleteComponentEditPolicy());
		// All four methods return null, so connection creation and reconnection involving this
		// part yield no command.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
				new GraphicalNodeEditPolicy(){

				    public Command getConnectionCompleteCommand(
				            CreateConnectionRequest request) {
				        return null;
				    }

				    public Command getConnectionCreateCommand(
				            CreateConnectionRequest request) {
				        return null;
				    }

				    public Command getReconnectSourceCommand(
				            ReconnectRequest request) {
				        return null;
				    }

				    public Command getReconnectTargetCommand(
				            ReconnectRequest request) {
				        return null;
				    }
					
				});
	}

    public IFigure createFigure() {
        // Converted with the same map mode that getMapMode picks, so the default size matches the
        // diagram's units.
        Dimension size = new Dimension(getMapMode().DPtoLP(DEFAULT_WIDTH), getMapMode().DPtoLP(DEFAULT_HEIGHT));
		DefaultSizeNodeFigure figure = new DefaultSizeNodeFigure(size.width, size.height);
        figure.setBorder(null);
        figure.setOpaque(false);
        figure.setLayoutManager(new StackLayout());
        figure.setDefaultSize(size);
		return figure;
	}

	/**
	 * Ignores its argument. A null background in draw2d makes the figure use its parent's
	 * background.
	 */
	public void clearBackground(Color backgroundColor) {
		getFigure().setBackgroundColor(null);
	}

    /**
     * A RulerGridEditPart root supplies its own map mode; any other root uses the default from
     * MapModeUtil.
     */
    final public IMapMode getMapMode() {
        RootEditPart rootEditPart = getRoot();
        if (rootEditPart instanceof RulerGridEditPart)
            return ((RulerGridEditPart)rootEditPart).getMapMode();
        else
            return MapModeUtil.getMapMode();
    }

	/**
	 * Stop refreshing the view when the part is being deactivated.
	 */
	public void deactivate() {
		if (isActive()) {
			super.deactivate();
			((AbstractElementModel) getModel()).removePropertyChangeListener(this);
		}
	}

	public TextModel getElementModel() {
		return (TextModel) getModel();
	}

	/**
	 * Filled on the first getModelChildren call and then kept, so it holds the description object
	 * that was current at that time.
	 */
	private List children = new ArrayList();
	
	public List getModelChildren() {
		if(children.isEmpty())
			children.add((getElementModel().getDescription()));
		return children;
	}

	/**
	 * Receives notification that some property of this editpart's model
	 * has changed.
	 * 
	 * @param event
	 *            the <code>PropertyChangeEvent</code> of the changed value.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) {
		// Property names are matched as literal strings; any name not listed is ignored.
		String property = event.getPropertyName();
		if ("ModelElement.Size".equals(property)) {
			refreshBounds();
		} else if ("ModelElement.Location".equals(property)) {
			refreshBounds();
		} else if ("ModelElement.FillColor".equals(property)) {
			refreshBackgroundColor();
		} else if ("ModelElement.LineColor".equals(property)) {
			refreshForegroundColor();
		} else if ("ModelElement.FontBold".equals(property)
				|| "ModelElement.FontItalic".equals(property)
				|| "ModelElement.FontColor".equals(property)
				|| "ModelElement.FontName".equals(property)
				|| "ModelElement.FontSize".equals(property)) {
			refreshChild();
		} else if ("ModelElement.AutoSize".equals(property)){
            // 240 and 320 are the width and height hints passed to the layout. The resulting
            // preferred size is written into the model.
            Dimension dim = getFigure().getLayoutManager().getPreferredSize(getFigure(), 240, 320);
            getElementModel().setSize(dim);
        }

	}
	
	/**
	 * Bounds are set before the child and the colors are refreshed.
	 */
	public void refreshVisuals() {
		super.refreshVisuals();
		refreshBounds();
		refreshAll();
	}

	/**
	 * The model's location and size become the layout constraint in the parent, so the parent must
	 * be a GraphicalEditPart.
	 */
	public void refreshBounds() {
		Rectangle bounds = new Rectangle(getElementModel().getLocation(),
				getElementModel().getSize());
		((GraphicalEditPart)getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}

	public void refreshAll() {
		refreshChild();
		refreshBackgroundColor();
		refreshForegroundColor();
	}

	public void refreshBackgroundColor() {
		// The model stores colors as ints; DiagramColorRegistry turns them into SWT colors.
		// Foreground is handled the same way below.
		getFigure().setBackgroundColor(DiagramColorRegistry.getInstance().getColor(new Integer(getElementModel().getFillColor())));
	}

	public void refreshForegroundColor() {
		getFigure().setForegroundColor(DiagramColorRegistry.getInstance().getColor(new Integer(getElementModel().getLineColor())));
	}

	public void refreshChild() {
		// Only the first DescriptionEditPart child is refreshed; with none, nothing happens.
		EditPart childEditPart = getContentEditPart();
		if (childEditPart != null)
			childEditPart.refresh();
	}
	
	/**
	 * Searches the actual GEF child parts, not the model children, and returns null if there is no
	 * DescriptionEditPart.
	 */
	public EditPart getContentEditPart(){
		List children = super.getChildren();
		if(children !=null){
			for(Iterator it = children.iterator(); it.hasNext();){
				Object object = it.next();
				if(object instanceof DescriptionEditPart)
					return (EditPart)object;
			}
		}
		return null;
	}
	
	/**
	 * Forwards the request to the description child part.
	 */
	public void routeRequest(Request request) {
		// For a direct edit, the request location is converted to coordinates relative to this
		// figure. The figure at that point is found, and the edit part registered for it in the
		// visual part map becomes the target. That target can be null.
		EditPart editPart = this;
		if (request instanceof DirectEditRequest) {
			Point point = new Point (((DirectEditRequest)request).getLocation());
			getFigure().translateToRelative(point);
			IFigure figure = getFigure().findFigureAt(point);
			editPart = (EditPart)getViewer().getVisualPartMap().get(figure);
		} else if (RequestConstants.REQ_OPEN == request.getType()) {
			editPart = this;
		}
		// A hit on the description part forwards the request to it. A hit on this part also goes
		// to the description child. A hit on any other part drops the request.
		if(editPart instanceof DescriptionEditPart){
			EditPart labelEditPart = getContentEditPart();
			if (editPart == labelEditPart)
				labelEditPart.performRequest(request);
		}
		if (editPart == this) {
			EditPart labelEditPart = getContentEditPart();
			if (labelEditPart != null)
				labelEditPart.performRequest(request);
		}
	}	
	
	/**
	 * Request types are compared with ==, against the RequestConstants values. Every request other
	 * than direct edit and open is ignored.
	 */
	public void performRequest(Request request) {
		if (RequestConstants.REQ_DIRECT_EDIT == request.getType()
			|| RequestConstants.REQ_OPEN == request.getType())
			routeRequest(request);	
	}

	/**
	 * A one-element list holding only this part.
	 */
	public List getItems() {
		return Collections.singletonList(this);
	}

}

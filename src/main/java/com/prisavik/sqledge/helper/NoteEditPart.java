/*
 * A GEF edit part that draws a note as a folded-corner figure and keeps it in step with its
 * NoteModel. activate registers it as a property listener on the model and deactivate removes it;
 * between the two, propertyChange routes each changed property to a bounds refresh, a colour
 * refresh or a refresh of the child part. The only model child is the note's DescriptionProperty,
 * shown by a DescriptionEditPart, and direct-edit and open requests are passed on to that child.
 * The node policy returns null for every connection command.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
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

public class NoteEditPart extends TopGraphicEditPart implements
        PropertyChangeListener, ListProvider {

    public void activate() {
        // The guard keeps the listener from being added twice when activate is called again.
        if (!isActive()) {
            super.activate();
            ((AbstractElementModel) getModel()).addPropertyChangeListener(this);
        }
    }

    public void createEditPolicies() {
        installEditPolicy(EditPolicy.COMPONENT_ROLE,
                new DeleteComponentEditPolicy());
        installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE,
       		new GraphicalNodeEditPolicy() {
       		    // Null commands mean no connection can start at, end at or be reattached to a
       		    // note.
       		    public Command getConnectionCompleteCommand(CreateConnectionRequest request) { return null; }
       		    public Command getConnectionCreateCommand(CreateConnectionRequest request) { return null; }
       		    public Command getReconnectSourceCommand(ReconnectRequest request) { return null; }
       		    public Command getReconnectTargetCommand(ReconnectRequest request) { return null; }
       		} );
    }

    public IFigure createFigure() {
        return createNoteFigure();
    }
    
    private IFigure createNoteFigure() {
        IMapMode mm = getMapMode();
        // Insets take top, left, bottom, right: 5 device pixels on three sides and 14 on the
        // right, converted to logical units through the map mode.
        Insets insets = new Insets(mm.DPtoLP(5),  mm.DPtoLP(5), mm.DPtoLP(5), mm.DPtoLP(14));
        // Default size is 100 by 56 device pixels, converted to logical units the same way.
        FoldedCornerFigure fig = new FoldedCornerFigure(
        		mm.DPtoLP(100),
        		mm.DPtoLP(56),
        		insets);
        NoteModel model = getNoteModel();
        DiagramColorRegistry reg = DiagramColorRegistry.getInstance();
        // Colours are stored in the model as ints and turned into colour objects by the registry.
        fig.setBackgroundColor(reg.getColor(new Integer(model.getFillColor())));
        fig.setForegroundColor(reg.getColor(new Integer(model.getLineColor())));

        return fig;
    }
    
    public final IMapMode getMapMode() {
        RootEditPart rp = getRoot();
        // Takes the map mode of the root when it is a RulerGridEditPart, otherwise the default
        // from MapModeUtil.
        if( rp instanceof RulerGridEditPart )
            return ((RulerGridEditPart) rp).getMapMode();
        return MapModeUtil.getMapMode();
    }

    public void deactivate() {
        if (isActive()) {
            // Mirrors activate, so the listener is removed only while the part is active.
            super.deactivate();
            ((AbstractElementModel) getModel())
                    .removePropertyChangeListener(this);
        }
    }

    public NoteModel getNoteModel() {
        return (NoteModel) getModel();
    }

    /**
     * Filled lazily by getModelChildren.
     */
    private List modelChildren = new ArrayList();

    public List getModelChildren() {
        // Filled once with the description element; each later call returns the same one-element
        // list.
        if (modelChildren.isEmpty()) {
            DescriptionProperty model = getNoteModel().getNoteElement();
            modelChildren.add(model);
        }
        return modelChildren;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        // Size and location move the figure, colour changes recolour it, and every font change
        // refreshes the description child that shows the text.
        if ("ModelElement.Size".equals(propName))
            refreshBounds();
        else if ("ModelElement.Location".equals(propName))
            refreshBounds();
        else if ("ModelElement.FillColor".equals(propName))
            refreshFillColor();
        else if ("ModelElement.LineColor".equals(propName))
            refreshLineColor();
        else if ("ModelElement.FontBold".equals(propName))
            refreshChildPart();
        else if ("ModelElement.FontItalic".equals(propName))
            refreshChildPart();
        else if ("ModelElement.FontColor".equals(propName))
            refreshChildPart();
        else if ("ModelElement.FontName".equals(propName))
            refreshChildPart();
        else if ("ModelElement.FontSize".equals(propName))
            refreshChildPart();
        else if ("ModelElement.AutoSize".equals(propName)) {            
            // The layout's preferred size, asked with width hint 240 and height hint 320, becomes
            // the model's size.
            Dimension sz = getFigure().getLayoutManager().getPreferredSize(getFigure(), 240, 320);
            getNoteModel().setSize(sz);
        }
    }

    public void refreshVisuals() {
        super.refreshVisuals();
        // After the base refresh, bounds and colours are read again from the model.
        refreshBounds();
        refreshAllVisuals();
    }

    public void refreshBounds() {
        // The model's location and size become the layout constraint on the parent, which places
        // the figure.
        Rectangle r = new Rectangle(getNoteModel().getLocation(), getNoteModel()
                .getSize());
        ((GraphicalEditPart) getParent()).setLayoutConstraint(this,
                getFigure(), r);
    }

    public void refreshAllVisuals() {
        refreshChildPart();
        refreshFillColor();
        refreshLineColor();
    }
    
    public void refreshFillColor() {
        getFigure().setBackgroundColor(
        	DiagramColorRegistry.getInstance().getColor(new Integer(getNoteModel().getFillColor())));
    }
    
    public void refreshLineColor() {
        getFigure().setForegroundColor(
            DiagramColorRegistry.getInstance().getColor(new Integer(getNoteModel().getLineColor())));
    }

    public void refreshChildPart() {
        // Does nothing while no description child part exists.
        EditPart part = getChildEditPart();
        if( part != null )
            part.refresh();
    }

    public EditPart getChildEditPart() {
        // Returns the first child that is a DescriptionEditPart, or null.
        List children = super.getChildren();
        if( children != null ) {
            Iterator it = children.iterator();
            while( it.hasNext() ) {
                Object obj = it.next();
                if( obj instanceof DescriptionEditPart )
                    return (EditPart) obj;
            }
        }
        return null;
    }

    // Forwards direct-edit and open requests to the description child part
    public void handleRequest(Request req) {
        EditPart part = this;
        if (req instanceof DirectEditRequest) {
            // The location is copied, made relative to the figure, and the figure under it is
            // mapped to its edit part through the viewer's visual part map.
            Point loc = new Point(((DirectEditRequest) req).getLocation());
            getFigure().translateToRelative(loc);
            IFigure fig = getFigure().findFigureAt(loc);
            part = (EditPart) getViewer().getVisualPartMap().get(fig);
        }
        else if (RequestConstants.REQ_OPEN == req.getType())
            part = this;

        // A request that hits the description child goes straight to it.
        if (part instanceof DescriptionEditPart) {
            EditPart child = getChildEditPart();
            if (part == child) {
                part = child;
                part.performRequest(req);
            }
        }

        // A request that stays on the note itself, such as an open request, is forwarded to the
        // description child if there is one.
        if (part == this) {
            EditPart child = getChildEditPart();
            if (child != null)
                child.performRequest(req);
        }
    }

    public void performRequest(Request req) {
        // Only direct-edit and open requests are handled; other requests are ignored here.
        if (RequestConstants.REQ_DIRECT_EDIT == req.getType()
                || RequestConstants.REQ_OPEN == req.getType())
            handleRequest(req);
    }

    public List getItems() {
        // The note offers only itself as an item.
        return Collections.singletonList(this);
    }

}

/*
 * Shows one ForeignKeyRelation model as a GEF connection figure and keeps its line color matched
 * to the model. Activation registers the part as a property listener on the model, and
 * deactivation removes it. A LineColor change or a visuals refresh recolors the figure through
 * refreshLineColor, and deleting the connection becomes a DeleteTableRelationshipCommand.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.List;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolygonDecoration;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractConnectionEditPart;
import org.eclipse.gef.editpolicies.ConnectionEditPolicy;
import org.eclipse.gef.editpolicies.ConnectionEndpointEditPolicy;
import org.eclipse.gef.requests.GroupRequest;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;

public class ConnectionEditPart2 extends AbstractConnectionEditPart implements PropertyChangeListener, ListProvider {

    public void activate() {
        // The isActive guard registers the listener only on the change to active, so a repeated
        // activate call does not register it twice.
        if (!isActive()) {
            super.activate();
            ((AbstractElementModel) getModel()).addPropertyChangeListener(this);
        }
    }

    public void createEditPolicies() {
        // Selection handle edit policy. makes the connection show a feedback
        // when selected by the user.
        installEditPolicy(
            "Connection Endpoint Policy",
            new ConnectionEndpointEditPolicy());
        // Allows the removal of the connection model element
        installEditPolicy("ConnectionEditPolicy", new ConnectionEditPolicy() {
            // The command is built from this part's model relation; the request itself is not
            // consulted.
            public Command getDeleteCommand(GroupRequest request) {
                return new DeleteTableRelationshipCommand(getRelation());
            }
        });
    }

    public IFigure createFigure() {
        // The cast assumes the inherited figure is a PolylineConnection. The arrow goes on the
        // target end, and the line style is read only here, since propertyChange reacts only to
        // line color.
        PolylineConnection connection =
            (PolylineConnection) super.createFigure();
        connection.setTargetDecoration(new PolygonDecoration());
        ForeignKeyRelation rel = getRelation();
        connection.setLineStyle(rel.getLineStyle());
        return connection;
    }

    public void deactivate() {
        if (isActive()) {
            super.deactivate();
            ((AbstractElementModel) getModel()).removePropertyChangeListener(this);
        }
    }

    public ForeignKeyRelation getRelation() {
        return (ForeignKeyRelation) getModel();
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if ("ModelElement.LineColor".equals(prop)) {
            refreshLineColor();
        }
    }

    public void refreshVisuals() {
        super.refreshVisuals();
        refreshLineColor();
    }
    
    public List getItems() {
        // This edit part itself is the only item, in a one-element list.
        return Collections.singletonList(this);
    }

    public void refreshLineColor() {
        // The relation's integer line color is looked up in the diagram color registry and set as
        // the figure's foreground.
        getFigure().setForegroundColor(DiagramColorRegistry.getInstance().getColor(new Integer(getRelation().getLineColor())));
    }

}

/*
 * Shows a table model (FieldNode) as a diagram node and keeps it in step with that model. activate
 * registers the part as the model's property listener and deactivate removes it. Each change event
 * goes either to a connection refresh or to refreshVisuals. createFigure builds the figure and
 * stores its title label, which the four anchor methods read.
 */
package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.ConnectionEditPart;
import org.eclipse.gef.EditPolicy;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.NodeEditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;

/**
 * Edit part for a table (FieldNode): a NodeFigure with the table name over one row per column,
 * primary key columns emphasized. Relationships start and end at the edges of the title row.
 */
public class TableEditPart extends AbstractGraphicalEditPart implements NodeEditPart, PropertyChangeListener, ListProvider {

	private Label titleLabel;

	public void activate() {
		// The isActive guard keeps a repeated activate from adding this listener to the model
		// twice.
		if (!isActive()) {
			super.activate();
			getTableModel().addPropertyChangeListener(this);
		}
	}

	public void deactivate() {
		// Under the same guard, a second deactivate neither calls super nor removes the listener
		// again.
		if (isActive()) {
			super.deactivate();
			getTableModel().removePropertyChangeListener(this);
		}
	}

	public void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new ElementDeletePolicy());
	}

	public IFigure createFigure() {
		// The label is kept in a field because every connection anchor is built on it.
		titleLabel = new Label(getTableModel().getDisplayName());
		NodeFigure figure = new NodeFigure(titleLabel);
		try {
			// One row per column: name, then type; primary key columns come back selected.
			for (Iterator it = getTableModel().getKeys().iterator(); it.hasNext();) {
				SelectableItem item = (SelectableItem) it.next();
				figure.getBody().addRow(new Label(item.getLabel()), new Label(item.getValue()), item.isSelected());
			}
		} catch (Exception e) {
			// A table whose database cannot be reached shows its name alone.
			figure.setToolTip(new Label(e.getMessage()));
		}
		return figure;
	}

	public FieldNode getTableModel() {
		return (FieldNode) getModel();
	}

	public List getModelSourceConnections() {
		return getTableModel().getSourceConnections();
	}

	public List getModelTargetConnections() {
		return getTableModel().getTargetConnections();
	}

	public ConnectionAnchor getSourceConnectionAnchor(ConnectionEditPart connection) {
		// All four anchor methods return a new ReferenceAnchor on the title label within the whole
		// figure, whether they are asked for an existing connection or for a request.
		return new ReferenceAnchor(titleLabel, getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(ConnectionEditPart connection) {
		return new ReferenceAnchor(titleLabel, getFigure());
	}

	public ConnectionAnchor getSourceConnectionAnchor(Request request) {
		return new ReferenceAnchor(titleLabel, getFigure());
	}

	public ConnectionAnchor getTargetConnectionAnchor(Request request) {
		return new ReferenceAnchor(titleLabel, getFigure());
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();
		if (FieldNode.SOURCE_CONN_PROPERTY.equals(property)) {
			refreshSourceConnections();
		} else if (FieldNode.TARGET_CONN_PROPERTY.equals(property)) {
			refreshTargetConnections();
		} else {
			// Every property other than the two connection lists leads to a full refresh of font,
			// colors and bounds.
			refreshVisuals();
		}
	}

	public void refreshVisuals() {
		FieldNode table = getTableModel();
		NodeFigure figure = (NodeFigure) getFigure();
		DiagramColorRegistry colors = DiagramColorRegistry.getInstance();
		figure.setFontStyle(table.getFontName(), table.getFontHeight(), table.isBold(), table.isItalic());
		// Model colors are stored as integers and are turned into display colors through the
		// diagram color registry.
		figure.setTextColor(colors.getColor(new Integer(table.getFontColor())));
		figure.setBorderColor(colors.getColor(new Integer(table.getLineColor())));
		figure.setBackgroundColor(colors.getColor(new Integer(table.getFillColor())));
		// The model's location and size together form the bounds that the parent's layout gives
		// this figure.
		Rectangle bounds = new Rectangle(table.getLocation(), table.getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, figure, bounds);
	}

	public List getItems() {
		// For ListProvider callers, this part is its own single item.
		return Collections.singletonList(this);
	}
}

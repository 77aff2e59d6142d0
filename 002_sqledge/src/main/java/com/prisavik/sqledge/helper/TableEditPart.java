/*
 * Draws a diagram node as a notched-corner figure coloured from a NoteModel and keeps the figure
 * in step with that model. While active, the part listens for property changes and maps each
 * property name to a bounds, colour, child-refresh or auto-size step. Its one model child is shown
 * by a ColumnEditPart, and routeRequest forwards direct-edit and open requests to it. The node
 * policy offers no connection or reconnection commands.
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
import org.eclipse.gef.RootEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.GraphicalNodeEditPolicy;
import org.eclipse.gef.requests.CreateConnectionRequest;
import org.eclipse.gef.requests.DirectEditRequest;
import org.eclipse.gef.requests.ReconnectRequest;
import org.eclipse.gmf.runtime.diagram.ui.l10n.DiagramColorRegistry;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeUtil;

public class TableEditPart extends AbstractGraphicalEditPart implements PropertyChangeListener, ChildrenSource {
	/**
	 * Activate the event listener.
	 */
	@Override
	public void activate() {
		// The active check keeps the listener from being registered twice when activate is called
		// again.
		if (!isActive()) {
			super.activate();
			((AbstractModelElement) getModel()).addPropertyChangeListener(this);
		}
	}

	public void createEditPolicies() {
		installEditPolicy(EditPolicy.COMPONENT_ROLE, new DiagramDeleteEditPolicy());
		// Every connection and reconnection hook returns null, so no command is offered for
		// creating or moving links on this node.
		installEditPolicy(EditPolicy.GRAPHICAL_NODE_ROLE, new GraphicalNodeEditPolicy() {
			public Command getReconnectTargetCommand(ReconnectRequest request) {
				return null;
			}

			public Command getReconnectSourceCommand(ReconnectRequest request) {
				return null;
			}

			public Command getConnectionCreateCommand(CreateConnectionRequest request) {
				return null;
			}

			public Command getConnectionCompleteCommand(CreateConnectionRequest request) {
				return null;
			}
		});
	}

	public IFigure createFigure() {
		return buildFigure();
	}

	private IFigure buildFigure() {
		IMapMode mmode = getMapMode();
		
		// The margins and the 100 by 56 size are given in device pixels and converted to logical
		// units by the map mode, with a wider 14-pixel right inset.
		Insets insets = new Insets(mmode.DPtoLP(5), mmode.DPtoLP(5), mmode.DPtoLP(5), mmode.DPtoLP(14));
		CornerNotchFigure notchFigure = new CornerNotchFigure(mmode.DPtoLP(100), mmode.DPtoLP(56), insets);
		NoteModel model = getTableModel();
		DiagramColorRegistry colorPalette = DiagramColorRegistry.getInstance();
		notchFigure.setBackgroundColor(colorPalette.getColor(new Integer(model.getFillColor())));
		notchFigure.setForegroundColor(colorPalette.getColor(new Integer(model.getLineColor())));

		return notchFigure;
	}
	
	public final IMapMode getMapMode() {
		RootEditPart drpe = getRoot();
		// Falls back to the shared default map mode when the root is not a DiagramRootEditPart.
		if (drpe instanceof DiagramRootEditPart) {
			return ((DiagramRootEditPart) drpe).getMapMode();
		}
		return MapModeUtil.getMapMode();
	}

	/**
	 * Deactivate the event listener.
	 */
	@Override
	public void deactivate() {
		// Mirrors activate, so the listener is removed only while the part is active.
		if (isActive()) {
			super.deactivate();
			((AbstractModelElement) getModel()).removePropertyChangeListener(this);
		}
	}

	public NoteModel getTableModel() {
		return ((NoteModel) getModel());
	}

	private List modelChildren = new ArrayList();

	public List getModelChildren() {
		// The child model is fetched only on the first call; later calls return the same list
		// without asking the model again.
		if (modelChildren.isEmpty()) {
			modelChildren.add(getTableModel().getChildModel());
		}
		return modelChildren;
	}

	public void propertyChange(PropertyChangeEvent event) {
		String property = event.getPropertyName();

		if ("ModelElement.Size".equals(property) || "ModelElement.Location".equals(property)) {
			refreshBounds();
		} else if ("ModelElement.FillColor".equals(property)) {
			refreshBackground();
		} else if ("ModelElement.LineColor".equals(property)) {
			refreshForeground();
		} else if ("ModelElement.FontBold".equals(property) || "ModelElement.FontItalic".equals(property) 
				|| "ModelElement.FontColor".equals(property) || "ModelElement.FontName".equals(property) 
				|| "ModelElement.FontSize".equals(property)) {
			refreshChildPart();
		} else if ("ModelElement.AutoSize".equals(property)) {
    		// The preferred size is computed with a width hint of 240 and a height hint of 320 and
    		// written back to the model as its new size.
    		int dh = 320;
    		int dw = 240;
			Dimension psize = getFigure().getLayoutManager().getPreferredSize(
					getFigure(), dw, dh);
			getTableModel().setSize(psize);
		}
	}

	@Override
	public void refreshVisuals() {
		super.refreshVisuals();
		refreshBounds();
		refreshAll();
	}

	public void refreshBounds() {
		// The parent must be a GraphicalEditPart; the model's location and size become the
		// figure's layout constraint.
		Rectangle bounds = new Rectangle(getTableModel().getLocation(), getTableModel().getSize());
		((GraphicalEditPart) getParent()).setLayoutConstraint(this, getFigure(), bounds);
	}

	public void refreshAll() {
		this.refreshChildPart();
		this.refreshBackground();
		this.refreshForeground();
	}

	public void refreshBackground() {
		DiagramColorRegistry colorPalette = DiagramColorRegistry.getInstance();
		getFigure().setBackgroundColor(
				colorPalette.getColor(new Integer(getTableModel().getFillColor())));
	}

	public void refreshForeground() {
		DiagramColorRegistry colorPalette = DiagramColorRegistry.getInstance();
		getFigure().setForegroundColor(
				colorPalette.getColor(new Integer(getTableModel().getLineColor())));
	}

	public void refreshChildPart() {
		EditPart child = getChildPart();
		if (child != null) {
			child.refresh();
		}
	}

	public EditPart getChildPart() {
		// Returns the first ColumnEditPart child, or null when there is none.
		List list = super.getChildren();
		if (list != null) {
			Iterator iter = list.iterator();
			while (iter.hasNext()) {
				Object obj = iter.next();
				if (obj instanceof ColumnEditPart) {
					EditPart child = (EditPart) obj;
					return child;
				}
			}
		}

		return null;
	}

	public void routeRequest(Request request) {
		EditPart target = this;

		if (request instanceof DirectEditRequest) {
			// The request location is made relative to this figure before hit-testing, and the
			// figure found is mapped back to its edit part. That lookup can give null, in which
			// case nothing is forwarded.
			Point loc = new Point(((DirectEditRequest) request).getLocation());
			getFigure().translateToRelative(loc);

			IFigure fig = getFigure().findFigureAt(loc);
			target = (EditPart) getViewer().getVisualPartMap().get(fig);
		} else if (REQ_OPEN == request.getType()) {
			target = this;
		}

		// A hit on the column part, or any request aimed at this part itself, is forwarded to the
		// column part; hits on other figures are dropped.
		if (target instanceof ColumnEditPart) {
			EditPart columnEditPart = getChildPart();
			if (target == columnEditPart) {
				columnEditPart.performRequest(request);
			}
		}

		if (target == this) {
			EditPart columnEditPart = getChildPart();
			if (columnEditPart != null) {
				columnEditPart.performRequest(request);
			}
		}
	}

	public void performRequest(Request request) {
		// Only direct-edit and open requests are handled, and all others are ignored.
		if (REQ_DIRECT_EDIT == request.getType() || REQ_OPEN == request.getType()) {
			routeRequest(request);
		}
	}

	public List asList() {
		// Returns a one-element list holding this part.
		return Collections.singletonList(this);
	}
}

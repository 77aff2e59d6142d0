package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.ConnectionLayer;
import org.eclipse.draw2d.FreeformLayer;
import org.eclipse.draw2d.FreeformLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.LayoutAnimator;
import org.eclipse.draw2d.LayoutListener;
import org.eclipse.draw2d.TreeSearch;
import org.eclipse.draw2d.Viewport;
import org.eclipse.draw2d.XYLayout;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.CompoundSnapToHelper;
import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gef.Request;
import org.eclipse.gef.SnapToGeometry;
import org.eclipse.gef.SnapToGrid;
import org.eclipse.gef.SnapToGuides;
import org.eclipse.gef.SnapToHelper;
import org.eclipse.gef.editparts.AbstractGraphicalEditPart;
import org.eclipse.gef.editpolicies.RootComponentEditPolicy;
import org.eclipse.gef.editpolicies.SnapFeedbackPolicy;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gef.tools.DeselectAllTracker;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ContainerEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.ContainerNodeEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.CreationEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.editpolicies.DiagramDragDropEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.tools.RubberbandDragTracker;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Scrollable;

/**
 * The Edit Part for the canvas diagram.
 *  
 */
public class PageBreaksDiagramEditPart
	extends DiagramEditPartBase 
    implements 
    	LayerConstants, 
    	ISurfaceEditPart,
    	PropertyChangeListener,
    	PopupBarListener,
    	ListProvider
{

    /** True if a pagebreaks refresh has been postponed */
    private boolean pageBreaksDirty = false;
    
    /**
     * True if this editpart supports viewing the actions
     *  
     */
    private boolean supportingViewActions = true;

    /** A flag indicating that the editpart is being activated. */
    private boolean activating = false;

    /** (Cached) layout used by the contents pane */
    private FreeformLayout layout = new FreeformLayout();

	/*
	 * Our popup bar support
	 */
	private ArrayList popupBarDescriptors = new ArrayList();
	private PopupBarListener popupBarHandler;

    /**
     * Creates a new PageBreaksDiagramEditPart.
     */
    public PageBreaksDiagramEditPart() {
    	// Descriptors are built once per instance, so the popup bar always offers these same four
    	// items.
    	createPopupBarDescriptors();
    }

    /**
     * Requires the content pane's layout manager to be an XYLayout; the FreeformLayout set in
     * createFigure is one, and any other layout makes the cast below throw ClassCastException.
     */
    public void installDiagramEditPolicies() {

        // Super's policies go in first, so a role installed below replaces any policy super
        // registered under the same role name.
        super.installDiagramEditPolicies();

        // allows the creation of models within the parent
        installEditPolicy("CreationPolicy", new CreationEditPolicy());
        // allows its children to be added
        installEditPolicy("ContainerEditPolicy", new ContainerEditPolicy());
        // allows (role) deletion of the diagram editpart
        installEditPolicy("ComponentEditPolicy",
            new RootComponentEditPolicy());
        // Allows the layout of the editpart
        installEditPolicy("LayoutEditPolicy", new SnapLayoutEditPolicy(
            (XYLayout) getContentPane().getLayoutManager()));
        // Allows drag n' drop
        installEditPolicy("DragDropPolicy",
            new DiagramDragDropEditPolicy());
        installEditPolicy("GraphicalNodeEditPolicy",
            new ContainerNodeEditPolicy());
        installEditPolicy("Snap Feedback",
            new SnapFeedbackPolicy());
        installEditPolicy("PopupBarEditPolicy",
			new PopupBarPolicy());
    }

    /**
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#createFigure()
     */
    public IFigure createFigure() {
    	// This layer overrides hit testing so that only its own bounds and its descendants count,
    	// and refreshes page breaks after validation.
    	IFigure f =  new FreeformLayer() {
    		
    		/**
    		 * This helps to ensure that only the "real" figures are hit.  The backdrop
    		 * figures are to be ignored.
    		 */
			public boolean containsPoint(int x, int y) {
				// Hits count only inside this layer's own bounds.
				return getBounds().contains(x, y);
			}

			/**
    		 * This helps to ensure that only the "real" figures are hit.  The backdrop
    		 * figures are to be ignored.
    		 */
			public IFigure findFigureAt(int x, int y, TreeSearch search) {
				if (!isEnabled())
					return null;
				if (!containsPoint(x, y))
					return null;
				if (search.prune(this))
					return null;

				// Children are searched before the layer itself, so a node figure under the point
				// wins over the background.
				IFigure child = findDescendantAtExcluding(x, y, search);
				if (child != null)
					return child;

				// The layer itself is returned only when nothing deeper was hit and the search
				// accepts it.
				if (search.accept(this))
					return this;
				return null;
			}
			public void validate() {
            	// Page breaks are refreshed only after super.validate, so they use laid-out
            	// bounds; the flag is cleared first so a refresh that triggers validation does not
            	// repeat.
            	super.validate();
				
            	// refresh page breaks if they are dirty
                if (pageBreaksDirty) {
                    pageBreaksDirty = false;
                    refreshPageBreaks();
                }
            }
    	};
        f.setLayoutManager(layout);
        f.addLayoutListener(LayoutAnimator.getDefault());
        // Page breaks are recomputed after every layout of this layer, so moving or resizing a
        // node updates them.
        f.addLayoutListener(new PageBreaksLayoutListener());
        // install the connection router
        ConnectionLayer cLayer = (ConnectionLayer) getLayer(CONNECTION_LAYER);
        // The connection layer must already exist when the figure is created, or getLayer returns
        // null here.
        cLayer.setConnectionRouter(new ConnectionRouter2());
        return f;
    }

    /*
     * @see org.eclipse.gef.EditPart#deactivate()
     */
    public void deactivate() {
        // Calling deactivate twice is harmless, and the model listener is removed only if
        // activation happened.
        if (isActive()) {
            super.deactivate();
            ((AbstractElementModel)getModel()).removePropertyChangeListener(this);
        }
    }

    /**
     * @see org.eclipse.gef.EditPart#activate()
     */
    public void activate() {
    	// activating stays true for the whole of activate and is reset in finally even if
    	// super.activate throws; isActivating exposes it.
    	activating = true;
    	try {
			// A second activate call does not register the model listener twice.
			if (!isActive()) {
			    super.activate();
			    ((AbstractElementModel)getModel()).addPropertyChangeListener(this);
			}
    	} finally {
    		activating = false;
    	}
    }

    /**
     * getCastedModel - typsafe model insulation method
     *  
     */
    public ModelDiagram getCastedModel() {

        return (ModelDiagram)getModel();
    }

    public List getModelChildren() {

        return getCastedModel().getChildren();
    }

    /**
     * listens to changes in the parent's model and refreshes the children
     * when one is added or removed
     */
    public void propertyChange(PropertyChangeEvent evt) {
        String property = evt.getPropertyName();
        // Only child additions and removals refresh the children; other property changes are
        // ignored.
        if ("ModelDiagram.ChildAdded".equals(property)
            || "ModelDiagram.ChildRemoved".equals(property)) {
            refreshChildren();
        }
    }

    /*
     * @see AbstractGraphicalEditPart#getDragTracker(Request)
     */
    public DragTracker getDragTracker(Request req) {
        // A right-button press (button 3) clears the selection; every other request starts a
        // rubberband selection.
        if (req instanceof SelectionRequest
            && (((SelectionRequest) req).getLastButtonPressed() == 3))
            return new DeselectAllTracker(this);
        return new RubberbandDragTracker();
    }

    /**
     * Returns the layer registered under the given key.
     * 
     * @param layerName is the layer key that identifies the layer you want.
     * @see org.eclipse.gef.editparts.AbstractGraphicalEditPart#getLayer(Object)
     */
    public IFigure getLayer(Object layerName) {

        return super.getLayer(layerName);
    }

    /*
     * Returns the viewer's control as a scrollable.
     */
    public Scrollable getScrollableControl() {
        return (Scrollable) getViewer().getControl();
    }

    /*
     * Returns the nearest viewport enclosing the figure, or null.
     */
    public Viewport getViewport() {
        // The search starts at the parent, so the figure itself is never returned.
        IFigure f = getFigure().getParent();
        while (f != null) {
            if (f instanceof Viewport) {
                return (Viewport) f;
            } else
                f = f.getParent();
        }
        return null;
    }

    public IFigure getConnectionLayer() {
        return getLayer(CONNECTION_LAYER);
    }

    /*
     * Returns the children together with their source connections.
     */
    public List getPrimaryEditParts() {
        // Children come first in child order, then each table's source connections, so each
        // connection appears once, under its source table.
        List list = getChildren();
        if (list.size() > 0) {
            List allParts = new ArrayList();
            allParts.addAll(list);
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof TableEditPart) {
                    List connections = ((TableEditPart) obj)
                        .getSourceConnections();
                    if (connections != null)
                        allParts.addAll(connections);
                }
            }
            return allParts;
        }
        // With no children, a shared immutable empty list is returned; callers must not modify it.
        return Collections.EMPTY_LIST;
    }

    /*
     * Returns the source connections of the children.
     */
    public List getConnectionEditParts() {
        List list = getChildren();
        if (list.size() > 0) {
            List allParts = new ArrayList();
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                Object obj = iter.next();
                if (obj instanceof TableEditPart) {
                    List connections = ((TableEditPart) obj)
                        .getSourceConnections();
                    if (connections != null)
                        allParts.addAll(connections);
                }
            }
            return allParts;
        }
        return Collections.EMPTY_LIST;
    }

    /*
     * Adds the diagram figures children into the contents pane
     * 
     * @param child
     * @param index
     */
    public void addChildVisual(EditPart child, int index) {
        // The child must be an AbstractGraphicalEditPart; its figure goes in at the child's index,
        // keeping figure order equal to child order.
        IFigure figure = ((AbstractGraphicalEditPart) child).getFigure();
        getContentPane().add(figure, index);
    }

    /**
     * Refreshes the page breaks.
     */
    public void refreshPageBreaks() {
		// Nothing happens while the part is detached from the viewer.
		if (getParent() == null || getRoot() == null)
			return;

		// See if we should bother displaying any page breaks
    	IPreferenceStore prefStore = ((RulerGridEditPart) getRoot()).getPreferenceStore2();
		// A missing preference store is treated the same as "viewpagebreaks" being off.
		if (prefStore == null || !prefStore.getBoolean("viewpagebreaks"))
			return;

		// Compute the bounds and refresh
		((RulerGridEditPart) getRoot()).getPageBreakHelper().resizePages(
            getPageBreaksBounds());
    }

	private static Class pageBreaksFigureClass;
	
    public Rectangle getPageBreaksBounds() {
		// The class is looked up once and cached statically; its absence surfaces as
		// NoClassDefFoundError, an Error, not an Exception.
		if (pageBreaksFigureClass == null)
			try {
				pageBreaksFigureClass = Class.forName("org.eclipse.gmf.runtime.diagram.ui.internal.figures.PageBreaksFigure");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
    	
        return PrinterPageUtils.unionBounds(this, pageBreaksFigureClass);
    }

	private static Class snapToHelperClass;

    public Object getAdapter(Class key) {
		// Cached the same way; keys are compared by identity against this Class object.
		if (snapToHelperClass == null)
			try {
				snapToHelperClass = Class.forName("org.eclipse.gef.SnapToHelper");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}

		// Strategies are collected as guides, then geometry, then grid; each is included only when
		// its viewer property is Boolean true, and unset counts as off.
		if (key == snapToHelperClass) {
            List snapStrategies = new ArrayList();
            Boolean val = (Boolean) getViewer().getProperty(
                "ruler$visibility");
            if (val != null && val.booleanValue())
                snapStrategies.add(new SnapToGuides(this));

            val = (Boolean) getViewer().getProperty(
                SnapToGeometry.PROPERTY_SNAP_ENABLED);
            if (val != null && val.booleanValue())
                snapStrategies.add(new SnapToGeometry(this));

            val = (Boolean) getViewer().getProperty(
                SnapToGrid.PROPERTY_GRID_ENABLED);
            if (val != null && val.booleanValue())
                snapStrategies.add(new SnapToGrid(this));

            // No strategy yields null, meaning no snapping; a single one is returned unwrapped.
            if (snapStrategies.size() == 0)
                return null;
            if (snapStrategies.size() == 1)
                return (SnapToHelper) snapStrategies.get(0);

            // The compound helper receives the strategies in the order collected above.
            SnapToHelper ss[] = new SnapToHelper[snapStrategies.size()];
            for (int i = 0; i < snapStrategies.size(); i++)
                ss[i] = (SnapToHelper) snapStrategies.get(i);
            return new CompoundSnapToHelper(ss);
        } else
            return super.getAdapter(key);
    }

    /**
     * returns a copy of the parts list
     */
    public List getChildrenCopy() {
        // A snapshot, so callers can iterate while children are added or removed.
        return new ArrayList(getChildren());
    }

    /**
     * A helper method that refreshes the Diagram's pagebreaks.
     */
    public void refreshDiagramRoot() {
    	if (getRoot() == null)
    		return;
        ((RulerGridEditPart) getRoot()).refreshPageBreaks();
    }

    /**
     * Will return true if this editpart supports viewing actions
     * 
     * @return Returns the supportingViewActions.
     */
    public boolean isSupportingViewActions() {
        return supportingViewActions;
    }

    /**
     * Sets the supportingViewActions flag
     * 
     * @param supportingViewActions
     *            The supportingViewActions to set.
     */
    public void setIsSupportingViewActions(boolean supportingViewActions) {
        this.supportingViewActions = supportingViewActions;
    }

    /**
     * Checks the activation state.
     * 
     * @return <true> if the editpart is currently being activated; otherwise <false>.
     */
    public boolean isActivating() {
        return activating;
    }

    /**
     * Listen to resize and move from nodes, Update the pagebreaks when resize
     * and move occurs.
     */
    private class PageBreaksLayoutListener
        extends LayoutListener.Stub {

        public void postLayout(IFigure container) {
            super.postLayout(container);
            // Runs after every layout pass of the contents layer.
            refreshPageBreaks();
        }
    }

	/**
	 * Lays out the diagram.
	 */
	public void runAddTable() {
		DiagramLayout l = new DiagramLayout();
		l.layout(this);
	}
	/**
	 * Routes the diagram's connections.
	 */
	public void runAddNote() {
		ConnectionRouter cr = new ConnectionRouter();
		cr.routeConnections(this);
	}


	private void createPopupBarDescriptors() {
		ImageRegistry imageRegistry = ImageRegistry.getInstance();
		
		popupBarDescriptors.add(
			new ItemInfo(
				"addtable", 
				"Add Tables",
				imageRegistry.getImage(ImageRegistry.TABLE_ICON),
				this));
		popupBarDescriptors.add(
			new ItemInfo(
				"addnote", 
				"Add Note",
				imageRegistry.getImage(ImageRegistry.NOTE_ICON),
				this));
		popupBarDescriptors.add(
			new ItemInfo(
				"addtext", 
				"Add Text",
				imageRegistry.getImage(ImageRegistry.TEXT_ICON),
				this));
		popupBarDescriptors.add(
			new ItemInfo(
				"addrel", 
				"New Table Relationship",
				imageRegistry.getImage(ImageRegistry.RELATIONSHIP_ICON),
				this));
	}
	
	public List getPopupBarDescriptors() {
		// The live list is returned, so changes made by callers affect this part.
		return popupBarDescriptors;
	}
	
	public void handlePopupBarEvent(String id) {
		// Without a handler, popup bar events are dropped.
		if (popupBarHandler != null)
			popupBarHandler.handlePopupBarEvent(id);
	}
	
	public void setPopupBarHandler(PopupBarListener handler) {
		this.popupBarHandler = handler;
	}
	
	/**
	 * Returns the primary edit parts of the diagram.
	 * 
	 * @see com.prisavik.sqledge.helper.DiagramElementPart#getItems()
	 */
	public List getItems() {
		return getPrimaryEditParts();
	}
}

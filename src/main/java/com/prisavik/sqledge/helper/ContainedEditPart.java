package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.gef.DragTracker;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.Request;
import org.eclipse.gef.requests.SelectionRequest;
import org.eclipse.gmf.runtime.diagram.ui.editparts.IGraphicalEditPart;
import org.eclipse.gmf.runtime.diagram.ui.editparts.TopGraphicEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.IContainedEditPart;
import org.eclipse.gmf.runtime.gef.ui.internal.tools.DelegatingDragEditPartsTracker;

/**
 * Edit part nested under a top graphic edit part. Selection and dragging are tied to that top
 * part.
 */
public abstract class ContainedEditPart extends DiagramEditPartBase implements IContainedEditPart{
    
    public void initialize() {
        super.initialize();
    }
    

    /**
     * @return true if editpart is selectable. Adds a check on canvas that ensures
     *         true is returned only when top shape is the same as the top shape on
     *         the canvas. Also, top shape is used to check top shape of all selected
     *         objects to ensure their top shape is the same.
     */

    public boolean isSelectable() {
        if (super.isSelectable()) {
            EditPart focus = getViewer().getFocusEditPart();
            // A focus part that is not an IGraphicalEditPart makes this part unselectable.
            if (focus instanceof IGraphicalEditPart){
                TopGraphicEditPart top = ((IGraphicalEditPart)focus).getTopGraphicEditPart();
                TopGraphicEditPart myTop = getTopGraphicEditPart();
                if (myTop == top){
                    List selectedEditParts = getViewer().getSelectedEditParts();
                    // Selected parts that are not IGraphicalEditParts are skipped. Any graphical
                    // part under a different top part blocks selection, so the selection stays
                    // within one top shape.
                    for (Iterator it = selectedEditParts.iterator(); it.hasNext();) {
                        Object nextEditPart = it.next();
                        if (nextEditPart instanceof IGraphicalEditPart) {
                            if (((IGraphicalEditPart)nextEditPart).getTopGraphicEditPart() !=
                                    myTop)
                                return false;
                        }
                    }
                    return true;
                }
            }

            return false;       
        }
        return false;
    }

	/* (non-Javadoc)
	 * @see org.eclipse.gef.EditPart#getDragTracker(org.eclipse.gef.Request)
	 */
	public DragTracker getDragTracker(Request request) {
		if (request instanceof SelectionRequest && ((SelectionRequest)request).getLastButtonPressed() == 3)
			return null;	//Right button is for contect menu's use
		// Drags are delegated so that the top graphic edit part moves, not this nested part.
		return new DelegatingDragEditPartsTracker(this, getTopGraphicEditPart());
	}
}

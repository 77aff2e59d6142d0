package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * Defines an anchor that is positioned on the left or right of a reference figure
 */
public class ReferenceAnchor extends AbstractConnectionAnchor {

    private IFigure referenceFigure;

    /**
     * Leaves both the owner and the reference figure unset.
     */
    public ReferenceAnchor() {
    }

    public ReferenceAnchor(IFigure owner, IFigure referenceFigure) {
        super(owner);
        this.referenceFigure = referenceFigure;
    }

    public IFigure getReferenceFigure() {
        return this.referenceFigure;
    }

    public IFigure getOwnerFigure() {
        return getOwner();
    }

    /**
     * The anchor sits on the left or right edge of a box that takes its vertical span from the
     * owner and its horizontal span from the reference figure. It is vertically centred and placed
     * on the side nearer the reference x. For example, a box from x 10 to 110 with reference x 30
     * yields x 10.
     */
    @Override
    public Point getLocation(Point reference) {
        // SINGLETON is one shared draw2d scratch rectangle, so its contents must not be relied on
        // after this call.
        Rectangle rectangle = org.eclipse.draw2d.geometry.Rectangle.SINGLETON;
        // start from the owner's bounds
        rectangle.setBounds(getOwnerBounds());

        org.eclipse.draw2d.geometry.Rectangle rf = referenceFigure.getBounds(); // The reference figure
        // here we take the reference figure width instead of the owner's
        rectangle.x = rf.x;
        rectangle.width = rf.width;
        // Together with resize(1, 1), this moves the left and top edges one pixel outward while
        // the right and bottom edges stay put.
        rectangle.translate(-1, -1);
        rectangle.resize(1, 1);
        // Converts to absolute coordinates so the box can be compared with the incoming reference
        // point.
        getOwner().translateToAbsolute(rectangle);
        float x1, x2, y;
        x1 = rectangle.x;
        x2 = rectangle.x + rectangle.width;
        // take the middle point
        y = rectangle.y + 0.5f * rectangle.height;
        // take the left point if the reference point is close to the left
        float x = Math.abs(reference.x - x1) < Math.abs(reference.x - x2) ? x1 : x2;

        return new Point(Math.round(x), Math.round(y));
    }

    public Rectangle getOwnerBounds() {
        return getOwner().getBounds();
    }

    /**
     * Uses the owner's centre y with the reference figure's left x, in the owner's own
     * coordinates.
     */
    @Override
    public Point getReferencePoint() {
        Point ptReference = getOwnerBounds().getCenter();
        org.eclipse.draw2d.geometry.Rectangle rf = referenceFigure.getBounds(); // The reference figure
        // take the reference figure x value
        ptReference.x = rf.x;
        return ptReference;
    }

    /**
     * Equality checks only the owner identity and the owner bounds, never the reference figure;
     * hashCode likewise uses the owner alone.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof ReferenceAnchor) {
            ReferenceAnchor that = (ReferenceAnchor) object;
            return (that.getOwner() == this.getOwner()) && that.getOwnerBounds().equals(this.getOwnerBounds());
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (getOwner() != null) {
            return getOwner().hashCode();
        }
        return super.hashCode();
    }
}

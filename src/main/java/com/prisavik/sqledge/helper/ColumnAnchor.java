package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.AbstractConnectionAnchor;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

/**
 * A connection anchor for connecting column definition within a table node
 * figure. Added as reference anchor of the connection, when the connection
 * target is pointing to a column definition, other than the main body of the
 * table node.
 */
public class ColumnAnchor extends AbstractConnectionAnchor {
	private IFigure referenceFigure;

	public ColumnAnchor() {
		super();
	}

	/**
	 * Creates a column connection anchor with the given reference figures.
	 * 
	 * @param owner
	 *            - The owner figure.
	 * @param refFigure
	 *            - The reference figure.
	 */
	public ColumnAnchor(IFigure owner, IFigure refFigure) {
		super(owner);
		this.referenceFigure = refFigure;
	}

	public IFigure getReferenceFigure() {
		return this.referenceFigure;
	}

	public IFigure getOwnerFigure() {
		return getOwner();
	}

	/**
	 * Compute the anchor location.
	 * 
	 * @see org.eclipse.draw2d.AbstractConnectionAnchor#getLocation(org.eclipse.draw2d.geometry.Point)
	 */
	public Point getLocation(Point reference) {
		// Rectangle.SINGLETON is a shared static scratch rectangle, so it must be filled and read
		// within this call without calling code that may reuse it.
		Rectangle frame = Rectangle.SINGLETON;
		frame.setBounds(getOwnerBounds());

		// Horizontal extent comes from the column figure, vertical extent from the owner's bounds.
		Rectangle rr = referenceFigure.getBounds();
		frame.x = rr.x;
		frame.width = rr.width;

		// Together these move the left and top edges out by one pixel and keep the right and
		// bottom edges in place.
		frame.translate(-1, -1);
		frame.resize(1, 1);

		getOwner().translateToAbsolute(frame);

		float left = frame.x;
		float right = frame.x + frame.width;
		float y = frame.y + 0.5f * frame.height;
		float end = reference.x;

		float location;
		// The anchor goes to whichever column edge is nearer the reference x; a tie picks the
		// right edge.
		if (Math.abs(end - left) < Math.abs(end - right)) {
			location = left;
		} else {
			location = right;
		}
		return new Point(Math.round(location), Math.round(y));
	}

	public Rectangle getOwnerBounds() {
		return getOwner().getBounds();
	}

	public Point getReferencePoint() {
		Point p = getOwnerBounds().getCenter();
		p.x = referenceFigure.getBounds().x;
		getOwner().translateToAbsolute(p);
		return p;
	}

	/**
	 * Returns true if the given object is a column anchor and its owner and
	 * owner bounds match with this column anchors owner and owner bounds.
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ColumnAnchor))
			return false;
		ColumnAnchor anchor = (ColumnAnchor) obj;
		// The reference figure is ignored, so anchors on different columns of one owner with equal
		// bounds compare equal; hashCode uses the owner alone to stay consistent.
		return anchor.getOwner() == getOwner()
				&& anchor.getOwnerBounds().equals(getOwnerBounds());
	}

	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		if (getOwner() != null)
			return getOwner().hashCode();
		return super.hashCode();
	}
}

/*
 * Diagram element model that holds a mutable location and size, reachable through getters and
 * through string-keyed property accessors for x, y, width and height. Property writes go through
 * setLocation2 and setSize, which change the stored objects in place and fire change events. The
 * getters hand out copies, so callers cannot alter the stored geometry.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

public class ModelShape extends AbstractElementModel {

	private static final long CLASS_VERSION = 6;

	private Point location = new Point(10, 10);
	private Dimension size = new org.eclipse.draw2d.geometry.Dimension(120, 40);

	public ModelShape() {

		super();

		setFillColorRaw(0xffffff);

		setLineColorRaw(0x000000);

	}

	public Point getLocation() {
		return location.getCopy();
	}

	
	public Object getPropertyValue(Object propName) {

		// Each value is boxed as an Integer from the current field, and unknown ids fall through
		// to the superclass.
		if ("ModelElement.xPos".equals(propName)) //$NON-NLS-1$
			return new Integer(location.x);

		if ("ModelElement.yPos".equals(propName)) //$NON-NLS-1$
			return new Integer(location.y);

		if ("ModelElement.Height".equals(propName)) //$NON-NLS-1$
			return new Integer(size.height);

		if ("ModelElement.Width".equals(propName)) //$NON-NLS-1$
			return new Integer(size.width);

		return super.getPropertyValue(propName);
	}

	public Dimension getSize() {
		return size.getCopy();
	}

	/**
	 * Throws IllegalArgumentException on null, updates the existing point in place, and fires with
	 * a null old value and the live field as the new value.
	 */
	public void setLocation2(org.eclipse.draw2d.geometry.Point p) {

		if (p == null)
			throw new IllegalArgumentException();

		location.setLocation(p);
		firePropertyChange("ModelElement.Location", null, location); //$NON-NLS-1$
	}
	
	
	/**
	 * Each write keeps the other coordinate or dimension: with location (10,10), setting xPos to
	 * 50 calls setLocation2 with (50,10). The value must be an Integer, or the cast throws
	 * ClassCastException.
	 */
	public void setPropertyValue(Object rawId, Object value) {

		if ("ModelElement.xPos".equals(rawId)) { //$NON-NLS-1$
			int xPos = ((Integer) value).intValue();
			setLocation2(new org.eclipse.draw2d.geometry.Point(xPos,
					this.location.y));
		} else if ("ModelElement.yPos".equals(rawId)) {
			int yPos = ((Integer) value).intValue();
			setLocation2(new org.eclipse.draw2d.geometry.Point(location.x,
					yPos));

		} else if ("ModelElement.Height".equals(rawId)) {
			int height = ((Integer) value).intValue();
			setSize(new org.eclipse.draw2d.geometry.Dimension(this.size.width,
					height));

		} else if ("ModelElement.Width".equals(rawId)) {
			int width = ((Integer) value).intValue();
			setSize(new org.eclipse.draw2d.geometry.Dimension(width,
					this.size.height));

		} else {
			super.setPropertyValue(rawId, value);
		}
	}

	public void setSize(Dimension d) {
		if (d != null) {
			size.setSize(d);

			// notify listeners
			firePropertyChange("ModelElement.Size", null, size); //$NON-NLS-1$
		}
	}

	/**
	 * Only the location event is fired, even though the size changes as well.
	 */
	public void setLocationAndSize(Point p, Dimension s) {
		location.setLocation(p);
		size.setSize(s);

		// notify listeners
		firePropertyChange("ModelElement.Location", null, location); //$NON-NLS-1$
	}

	/**
	 * Replaces the field with a copy and fires no event; a null point throws NullPointerException.
	 */
	public void setLocation(Point point) {
		location = point.getCopy();
	}

	public void setDimension(Dimension d) {
		size = d.getCopy();
	}
}

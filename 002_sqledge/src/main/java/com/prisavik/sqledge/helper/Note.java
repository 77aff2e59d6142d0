package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;

/**
 * A diagram note that keeps its own location and size. They start at (10,10) and 120x40.
 */
public class Note extends ErdShapeModel {
	private static final long serialVersionUID = 0x000000006;
	private Point location = new Point(10, 10);		//Location object
	private Dimension size = new Dimension(120, 40);	//Size object
	
	public Note() {
		setBackgroundColor(0xFFFFFF);
		setForegroundColor(0);
	}
	
	/**
	 * Gets the location of this shape.
	 * @return The location of the shape
	 */
	@Override
	public Point getLocation() {
		// Returns a copy, so a caller cannot move the note except through setLocation and its
		// change event.
		return this.location.getCopy();
	}

	/**
	 * Gets the property value of the specified property name.
	 * @param id The property name
	 * @return The property value
	 */
	@Override
	public Object getPropertyValue(Object id) {
		if ("ModelElement.xPos".equals(id)) { 
			return new Integer(location.x);
		}
		
		if ("ModelElement.yPos".equals(id)) { 
			return new Integer(location.y);
		}

		if ("ModelElement.Height".equals(id)) {
			return new Integer(size.height);
		}

		if ("ModelElement.Width".equals(id)) {
			return new Integer(size.width);
		}
		
		return super.getPropertyValue(id);
	}
	
	/**
	 * Gets the size of this shape.
	 * @return The shape size
	 */
	@Override
	public Dimension getSize() {
		return size.getCopy();
	}
	
	/**
	 * Sets the shape location.
	 * @param location The new location
	 */
	public void setLocation(Point location) {
		if (location == null) {
			throw new IllegalArgumentException();
		}
		
		// Copies the coordinates into the existing Point instead of keeping the caller's object.
		// Later changes to the argument do not move the note.
		this.location.setLocation(location);
		// Passes null as the old value, and hands listeners the live location object rather than a
		// copy.
		firePropertyChange("ModelElement.Location", null, this.location);
	}
	
	/**
	 * Sets the new value of the specified property of this shape.
	 * @param id The property name 
	 * @param value The property value
	 */
	@Override
	public void setPropertyValue(Object id, Object value) {
		if ("ModelElement.xPos".equals(id)) {
			// A non-Integer value throws ClassCastException and a null value throws
			// NullPointerException; the same holds for the branches below.
			int xPos = ((Integer) value).intValue();
			setLocation(new Point(xPos, location.y));
		}
		else 
		if ("ModelElement.yPos".equals(id)) {
			int yPos = ((Integer) value).intValue();
			setLocation(new Point(location.x, yPos));
		}
		else
		if ("ModelElement.Height".equals(id)) {
			int height = ((Integer) value).intValue();
			setSize(new Dimension(size.width, height));
		}
		else
		if ("ModelElement.Width".equals(id)) {
			int width = ((Integer) value).intValue();
			setSize(new Dimension(width, size.height));
		}
		else {	
			super.setPropertyValue(id, value);
		}
	}
	
	/**
	 * Sets the shape size.
	 * @param size The new size.
	 */
	@Override
	public void setSize(Dimension size) {
		// A null size is ignored without error, unlike setLocation, which throws.
		if (size != null) {
			this.size.setSize(size);
			firePropertyChange("ModelElement.Size", null, this.size);
		}
	}
	
	/**
	 * Sets both location and size at the same time.
	 * @param location The new location
	 * @param size The new size
	 */
	public void setBounds(Point location, Dimension size) {
		this.location.setLocation(location);
		this.size.setSize(size);
		// Only the location event is fired here, even though the size is also replaced above.
		firePropertyChange("ModelElement.Location", null, this.location);
	}
	
	/**
	 * Set the location of this shape without firing a property change.
	 * @param location The location value
	 */
	@Override
	public void assignLocation(Point location) {
		// Replaces the field with a copy instead of updating it. An object passed out earlier in a
		// change event no longer follows the note.
		this.location = location.getCopy();
	}

	/**
	 * Sets the size without firing a property change.
	 * @param size The size
	 */
	@Override
	public void assignSize(Dimension size) {
		this.size = size.getCopy();
	}

}

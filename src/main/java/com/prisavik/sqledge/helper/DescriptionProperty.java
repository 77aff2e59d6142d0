package com.prisavik.sqledge.helper;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;

/**
 * The text of a note or text box. Changes fire "DescriptionElement.Description".
 */
public class DescriptionProperty implements Serializable {

	private static final long serialVersionUID = 1L;

	private PropertyChangeSupport listeners = new PropertyChangeSupport(this);

	private Object element;

	private String description;

	/**
	 * The owner is the note or text box; the text starts as given, e.g. "Note".
	 */
	public DescriptionProperty(Object element, String description) {
		this.element = element;
		this.description = description;
	}

	public Object getElement() {
		return element;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String text) {
		String oldText = description;
		description = text;
		listeners.firePropertyChange("DescriptionElement.Description", oldText, text);
	}

	public void addPropertyChangeListener(PropertyChangeListener l) {
		listeners.addPropertyChangeListener(l);
	}

	public void removePropertyChangeListener(PropertyChangeListener l) {
		listeners.removePropertyChangeListener(l);
	}

	/**
	 * Writes the text as the CDATA body of a "description" element.
	 */
	public XmlElement2 toProperty() {
		XmlElement2 elem = new XmlElement2("description", description);
		elem.setCdata(true);
		return elem;
	}
}

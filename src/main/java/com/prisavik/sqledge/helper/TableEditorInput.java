/*
 * Describes a table opened in an Eclipse editor: its name, an integer type, a location string and
 * a list of items, plus a database connection attached later through setConnection. Two inputs are
 * equal only when both have a connection and they share the name and connection id; disconnect and
 * close drop the connection.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TableEditorInput implements IEditorInput {
	private String name;
	private int type;
	private String location;
	private DatabaseConnection connection = null;
	
	public TableEditorInput(String name, int type, String location, List items) {
		this.name = name; 
		this.type = type;
		this.location = location;
		this.items = items;
	}
	
	/**
	 * Declared after the constructor, but its null initializer runs before the constructor body,
	 * so the list assigned there is kept.
	 */
	private List items = null;
	
	public DatabaseConnection getConnection() {
		return connection;
	}
	
	public void setConnection(DatabaseConnection value) {
		connection = value;
	}
	
	public boolean exists() {
		return true;
	}

	public String getName() {
		return name;
	}	
	
	public int getType() {
		return type;
	}
	
	public String getLocation() {
		return location;
	}
	
	public List getItems() {
		return items;
	}

	/**
	 * Inputs without a connection set are only equal to themselves, since the ids are compared.
	 */
	public boolean equals(Object object) {
		if (object == this) { return true; }
		if (object instanceof TableEditorInput) {
			TableEditorInput other = (TableEditorInput) object;
			if (connection == null || other.connection == null) return false;
			if(name.equals(other.name) && connection.getConnectionId() == other.connection.getConnectionId()) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Hashing uses the name only, which agrees with equals because equal inputs always share a
	 * name.
	 */
	public int hashCode() {
		return name.hashCode();
	}	
	
	public void disconnect() {
		connection = null;
	}
	
	public void close() {
		disconnect();
	}
	
	public ImageDescriptor getImageDescriptor() {
		return ImageRegistry.TABLE_ICON;
	}
	
	/**
	 * With no persistable element, the workbench does not save this input to restore it in a later
	 * session.
	 */
	public IPersistableElement getPersistable() {
	    return null;
	}
	public String getToolTipText() {
	    return null;
	}
	public Object getAdapter(Class adapter) {
		return null;
	}
}

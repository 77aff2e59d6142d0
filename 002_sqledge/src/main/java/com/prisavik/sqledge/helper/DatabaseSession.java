package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The database session object. It keeps a list of items for one database,
 * the selected item index and a modification flag.
 */
public class DatabaseSession {
	private int index;
	private ConnectionInfo database;
	private List items;
	private boolean dirty;
	
	/**
	 * Constructor
	 */
	public DatabaseSession() throws Exception {
		// -1 means no item is selected. setIndex does not check the index against the item list.
		this.index = -1;
		this.items = new ArrayList();
		this.dirty = false;
	}
	
	/**
	 * Gets the session items.
	 * @return The session items
	 */
	public List getItems() {
		// Returns the live list; changes made through it do not mark the session dirty.
		return items;
	}
	
	/**
	 * Gets the selected item index.
	 * @return The selected item index
	 */
	public int getIndex() {
		return index;
	}
	
	/**
	 * Sets the selected item index.
	 * @param index The selected item index
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Sets the database descriptor.
	 * @param database The database descriptor.
	 */
	public void setDatabase(ConnectionInfo database) {
		this.database = database;
	}
	
	/**
	 * Gets the database descriptor.
	 * @return The database descriptor
	 */
	public ConnectionInfo getDatabase() {
		return database;
	}
	
	/**
	 * Marks this session has been modified.
	 */
	public void markDirty() {
		// Nothing in this class clears the flag.
		this.dirty = true;
	}

	/**
	 * Indicates whether this session has been modified.
	 * @return True if this session has been modified
	 */
	public boolean isDirty() {
		return dirty;
	}
	
	/**
	 * Indicates whether the adapter for the database type accepts it.
	 * @return True if the database type is supported
	 */
	public boolean isValid() {
		try {
			// Any exception, including a null database, makes this return false.
			DatabaseType2 dbType = database.getDatabaseType();
			if (dbType == null) {
				return false;
			}
			
			DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(dbType);
			
			return adapter.canHandle(dbType);
		}
		catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Indicates whether the database is ready to be connected.
	 * @return True if the database is ready
	 */
	public boolean isReady() {
		try {
			DatabaseType2 dbType = database.getDatabaseType();
			if (dbType == null) {
				return false;
			}

			// Only DB2 databases count as ready.
			return dbType.isDb2();
		}
		catch (Exception ex) {
			return false;
		}
	}
}

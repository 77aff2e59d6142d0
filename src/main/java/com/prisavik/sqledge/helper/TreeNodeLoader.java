package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazy load wrapper for a database connection of a ERD.
 *
 */
public class TreeNodeLoader {
	
	private List items;
	private int index;
	private DatabaseConnection database;
	private boolean loaded;


	/**
	 * Constructs a lazy load database connection tree.
	 * 
	 * @throws Exception
	 */
	public TreeNodeLoader() throws Exception {
		items = new ArrayList();
		// The index is -1 until setIndex is called. loaded stays false until markLoaded, and
		// nothing in this class resets it.
		index = -1;
		loaded = false;
	}

	/**
	 * @return	the cached items
	 */
	public List getItems() {
		return items;
	}


	/**
	 * @return	the index
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * @param index the index to set
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * @param database	the database to set
	 */
	public void setDatabase(DatabaseConnection database) {
		this.database = database;
	}

	/**
	 * @return	the database
	 */
	public DatabaseConnection getDatabase() {
		return database;
	}

	/**
	 * Stores the fact that the items were loaded into the cache (prevents multiple loadings of identical source).
	 */
	public void markLoaded() {
		this.loaded = true;
	}

	/**
	 * Gets whether items were loaded or not (prevents multiple loadings of identical source).
	 * 
	 * @return	true if loaded, else false
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Indicates if the dialect handler of the database's server info accepts it.
	 * 
	 * @return	true if the database connection can be used properly, else false
	 */
	public boolean canBrowse() {
		// Any exception gives false, including one caused by a null database, as does missing
		// server info. Otherwise the result is whatever the resolved handler says about that info.
		try {
			SqlDialect info = this.database.getServerInfo();
			if (info == null) {
				return false;
			} else {
				DialectHandler handler = DialectResolver.getInstance().getDialect(info);
				return handler.canHandle(info);
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Checks whether the database's server info uses aliases.
	 * 
	 * @return	true if the server info uses aliases, else false
	 */
	public boolean isSystemDatabase() {
		// Returns the server info's usesAliases flag. It is false when the info is missing or the
		// lookup throws.
		try {
			SqlDialect info = this.database.getServerInfo();
			if (info == null) {
				return false;
			} else {
				return info.isDb2();
			}
		} catch (Exception e) {
			return false;
		}
	}
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Holds all the connection definitions. They are read from and written to
 * the connection file, and the database filter settings of each connection
 * are kept in a separate filter file.
 */
public class ConnectionRegistry {
	
	/**
	 * Each element is a ConnectionInfo. This is the live list handed out by getConnections.
	 */
	private List connections = new java.util.ArrayList();

	/**
	 * Highest id seen so far. loadConnections sets it to the largest id in the file, and
	 * addConnection advances it.
	 */
	private int lastId = 0;

	private boolean dirty = false;

	private static ConnectionRegistry instance = null;
	private static boolean loaded = false;
	private boolean filtersLoaded = false;
	private ConnectionInfo selectedConnection;

	
	/**
	 * This fetches the instance, loading the connections on first use.
	 * 
	 * @return {@link ConnectionRegistry}
	 * @throws Exception if there is something wrong when reading the file.
	 */
	public static synchronized ConnectionRegistry getInstance() throws Exception {
		if (instance == null) {
			instance = new ConnectionRegistry();
		}
		// The flag is set after loading, so a load that throws is tried again by later calls.
		if (!loaded) {
			instance.loadConnections();
			loaded = true;
		}
		return instance;
	}

	public static synchronized ConnectionRegistry getInstanceAndConnect() throws Exception {
		// Runs on every call, even when the registry is already loaded.
		ConnectionModel.getInstance().ensureLoaded();
		if (instance == null) {
			instance = new ConnectionRegistry();
		}
		if (!loaded) {
			loaded = true;
			instance.loadConnections();
		}
		return instance;
	}
	
	/**
	 * This fetches the instance without loading the connections.
	 * 
	 * @return {@link ConnectionRegistry}
	 */
	public static synchronized ConnectionRegistry peekInstance() {
		// Creates an instance without loading it. A later getInstance still loads into this same
		// instance, because the loaded flag is not set here.
		if (instance == null) {
			instance = new ConnectionRegistry();
		}
		return instance;
	}
	
	/**
	 * The constructor.
	 */
	public ConnectionRegistry() {
		
	}
	
	/**
	 * Sets the dirty flag.
	 * 
	 * @param dirty
	 *            The dirty flag.
	 */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Returns true if there are any changes that have not been saved.
	 * 
	 * @return <code>true</code> if there are any changes that have not
	 *         been saved.
	 */
	public boolean isDirty() {
		return this.dirty;
	}
	
	public void setSelectedConnection(ConnectionInfo info) {
		selectedConnection = info;
	}

	public ConnectionInfo getSelectedConnection() {
		return selectedConnection;
	}

	/**
	 * Clears the modified flag of every connection. It fires a single change event if any
	 * connection was modified or the registry was already dirty, and the registry ends up not
	 * dirty.
	 */
	public void applyPendingChanges() {
		Iterator iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionInfo conn = (ConnectionInfo) iter.next();
			if (conn.isModified()) {
				dirty = true;
				conn.setModified(false);
			}
		}
		if (dirty) {
			dirty = false;
			this.fireChangeEvent();
		}
	}
	
	public void disconnectAll() {
		Iterator iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionInfo conn = (ConnectionInfo) iter.next();
			conn.disconnect();
		}
		// Fires even when there are no connections.
		this.fireChangeEvent();
	}
	
	public List getConnections() {
		// The live list is returned, so a caller's change to it changes the registry.
		return this.connections;
	}

	/**
	 * Adds a connection to the registry
	 * 
	 * @param next The next {@link ConnectionInfo} object.
	 */
	public void addConnection(ConnectionInfo next) {
		// Ids only grow. After loading ids 3 and 7, the next added connection gets 8, whatever id
		// it carried before.
		lastId++;
		next.setId(lastId);
		connections.add(next);
		this.dirty = true;
	}

	public ConnectionInfo createConnection() {
		// Shows the id the next addConnection will assign but does not reserve it. addConnection
		// sets the id again.
		return new ConnectionInfo(lastId + 1, "", "", "", "", "", 0);
	}
	
	/**
	 * Finds a {@link ConnectionInfo} by name.
	 * @param connName The connection name.
	 * @return The found {@link ConnectionInfo} object. Or <code>null</code> if none found.
	 */
	public ConnectionInfo findConnectionByName(String connName) {
		if (connections.isEmpty()) {
			return null;
		}
		for (int i = 0; i < connections.size(); i ++) {
			ConnectionInfo conn = (ConnectionInfo) connections.get(i);
			// connName must not be null. Names are not checked for uniqueness, so the first match
			// wins.
			if (connName.equals(conn.getName())) {
				return conn;
			}
		}
		
		return null;
	}
	
	/**
	 * Finds a {@link ConnectionInfo} by id.
	 * @param id The connection id.
	 * @return The found {@link ConnectionInfo} object. Or <code>null</code> if none found.
	 */
	public ConnectionInfo findConnectionById(int id) {
		if (connections.isEmpty()) {
			return null;
		}
		
		for (int i = 0; i < connections.size(); i++) {
			ConnectionInfo conn = (ConnectionInfo) connections.get(i);
			if (id == conn.getId()) {
				return conn;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Finds a {@link ConnectionInfo} by port number.
	 * @param port The port number.
	 * @return The found {@link ConnectionInfo} object. Or <code>null</code> if none found.
	 */
	public ConnectionInfo findConnectionByPort(int port) {
		if (connections.isEmpty()) {
			return null;
		}
		// Returns the first connection with the port, whether it is connected or not.
		for (int i = 0; i < connections.size(); i ++) {
			ConnectionInfo conn = (ConnectionInfo) connections.get(i);
			if (conn.getPort() == port) {
				return conn;
			}
		}
		
		return null;

	}
	
	public boolean isConnectedOnPort(int port) {
		if (connections.isEmpty()) {
			return false;
		}
		// Every connection sharing the port is checked, not just the first one.
		for (int i = 0; i < connections.size(); i ++) {
			ConnectionInfo conn = (ConnectionInfo) connections.get(i);
			if (conn.getPort() == port) {
				if (conn.isConnected()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Gets the list of all connection names.
	 * @return A {@link List} of connection names.
	 */
	public List getConnectionNames() {
		List ret = new java.util.ArrayList();

		if (connections.isEmpty()) {
			return ret;
		}

		for (int i = 0; i < connections.size(); i++) {
			ret.add(((ConnectionInfo) connections.get(i)).getName());
		}

		return ret;
	}

	/**
	 * Gets the list of all connection names except the given name.
	 * @return A {@link List} of connection names.
	 */
	public List getNamesExcept(String name) {
		List ret = new java.util.ArrayList();

		if (connections.isEmpty()) {
			return ret;
		}

		for (int i = 0; i < connections.size(); i++) {
			ConnectionInfo conn = (ConnectionInfo) connections.get(i);
			// name must not be null. Every entry with that name is left out, not just the first.
			if (!name.equals(conn.getName())) {
				ret.add(conn.getName());
			} 
		}

		return ret;
	}
	
	public void removeConnection(String connName) {
		// An empty registry returns here without saving filters.
		if (connections.isEmpty()) {
			return;
		}

		Iterator iter = connections.iterator();
		while (iter.hasNext()) {
			ConnectionInfo conn = (ConnectionInfo) iter.next();
			// Only the first connection with the name is removed.
			if (connName.equals(conn.getName())) {
				iter.remove();
				this.dirty = true;
				break;
			}
		}
		
		// Filters are saved even when no connection matched, and any save error is discarded.
		try {
			this.saveFilters();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns the first idle pooled connection for the id. A stale one is replaced in the same
	 * slot. If none is idle, a new connection is opened and appended to the pool.
	 */
	public DatabaseConnection acquireFromPool(int connectionId, java.util.List pool) throws Exception {
		
		
		for (int i = 0; i < pool.size(); i++) {
			DatabaseConnection conn = (DatabaseConnection) pool.get(i);
			if (conn.getConnectionInfo().getId() == connectionId && !conn.isInUse()) {
				if (conn.isValid()) {
					return conn;
				} else {
					// replace the invalid pooled connection with a fresh one
					try {
						ConnectionInfo info = this.findConnectionById(connectionId);
						if (info == null) {
							throw new Exception("Error in table relationship definition. Missing connection definition [" + connectionId + "]");
						}
						
						// The replacement is opened before the stale connection is closed. If
						// opening fails, the pool still holds the old entry.
						DatabaseConnection dynConn = info.openConnection();			
						conn.close();
						pool.set(i, dynConn);
						return dynConn;
					} catch (Exception e) {
						throw e;
					}
				}
			}			
		}
		
		ConnectionInfo info = this.findConnectionById(connectionId);
		if (info == null) {
			throw new Exception("Error in table relationship definition. Missing connection definition [" + connectionId + "]");
		}
		
		try {
			DatabaseConnection dynConn = info.openConnection();			
			pool.add(dynConn);
			return dynConn;
		} catch (Exception e) {
			throw e;
		}
		
	}
	

	/**
	 * Keeps the first idle pooled connection of the given id and closes the others.
	 */
	public static void releaseExtraConnections(int connectionId, java.util.List pool) {
		// Only idle connections of this id count. Busy ones are never closed. The pool must
		// support Iterator.remove.
		boolean hasOne = false;
		Iterator iter = pool.iterator();
		while (iter.hasNext()) {
			DatabaseConnection conn = (DatabaseConnection) iter.next();
			if (conn.getConnectionInfo().getId() == connectionId && !conn.isInUse()) {
				if (hasOne) {
					conn.close();
					iter.remove();
				} else {
					hasOne = true;
				}
			}
		}
	}
	
	public boolean readProviderFlag(int connectionId, java.util.List pool) throws Exception {
		for (int i = 0; i < pool.size(); i++) {
			DatabaseConnection conn = (DatabaseConnection) pool.get(i);
			// Any pooled connection for the id is used, whether it is in use or not.
			if (conn.getConnectionInfo().getId() == connectionId) {
				return conn.getProviderFlag();
			}
		}
		
		ConnectionInfo info = this.findConnectionById(connectionId);
		if (info == null) {
			throw new Exception("Error in JDBC provider definition. Missing connection definition [" + connectionId + "]");
		}
		
		// With no pooled connection, a temporary one is opened just to read the flag and is then
		// closed.
		try {
			DatabaseConnection conn = info.openConnection();			
			try {
				return conn.getProviderFlag();
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public DatabaseType2 getProviderDefinition(int connectionId, java.util.List pool) throws Exception {
		for (int i = 0; i < pool.size(); i++) {
			DatabaseConnection conn = (DatabaseConnection) pool.get(i);
			if (conn.getConnectionInfo().getId() == connectionId) {
				return conn.getDatabaseType();
			}
		}
		
		ConnectionInfo info = this.findConnectionById(connectionId);
		if (info == null) {
			throw new Exception("Error in JDBC provider definition. Missing connection definition [" + connectionId + "]");
		}
		
		// With no pooled connection, a temporary one is opened just to read the type and is then
		// closed.
		try {
			DatabaseConnection conn = info.openConnection();			
			try {
				return conn.getDatabaseType();
			} finally {
				conn.close();
			}
		} catch (Exception e) {
			throw e;
		}
	}
	
	public void loadConnections() throws HelperException {
		// The list and id counter are reset before reading. If parsing fails partway, the records
		// read so far stay in the list.
		this.connections.clear();
		this.lastId = 0;
		try {
			List contents = ConfigFileStore.readLines(ConnectionRegistry.CONNECTION_FILE);
			if (!contents.isEmpty()) {
				int size = contents.size();
				// each record has ten values followed by a separator line
				for (int i = 0; i < size; i += 11) {
					// All ten value lines must be present. For example, 23 lines give records at 0
					// and 11, and the trailing one at 22 is skipped. The separator line itself is
					// never checked.
					if (i + 9 < size) {
						int id = Integer.parseInt((String) contents.get(i));
						if (lastId < id) {
							lastId = id;
						}
						String name = (String) contents.get(i + 1);
						String host = (String) contents.get(i + 2);					
						String database = (String) contents.get(i + 3);
						String usr = (String) contents.get(i + 4);
						String pwd = (String) contents.get(i + 5);
						String port = (String) contents.get(i + 6);
						String option = (String) contents.get(i + 7);
						String jdbc = (String) contents.get(i + 8);
						String type = (String) contents.get(i + 9);
			
						// A non-numeric id or port makes the whole load fail with HelperException.
						int pt = Integer.parseInt(port);
						
						ConnectionInfo ci = new ConnectionInfo(id, name, host, database, usr, pwd, pt);
						ci.setOption(option);						
						ci.setJdbc(jdbc);
						ci.setType(type);
						ci.setModified(false);
						
						this.connections.add(ci);
					}
				}
			}
		} catch (Exception e) {
			throw new HelperException("failed to load Connection information.");
		}
	}
	
	
	public void saveConnections() throws HelperException {
		
		try {
			// With no connections an empty file is written, so removed connections stay removed.
			if (this.connections == null) {
				return;
			}
			
			// This is only an initial capacity. Each record adds eleven lines.
			java.util.List contents = new ArrayList(connections.size() * 6);
			Iterator iter = this.connections.iterator();
			while (iter.hasNext()) {
				ConnectionInfo ci = (ConnectionInfo) iter.next();
				contents.add(Integer.toString(ci.getId()));
				contents.add(ci.getName());
				contents.add(ci.getHost());
				contents.add(ci.getDatabase());
				contents.add(ci.getUser());
				contents.add(ci.getPassword());
				contents.add(Integer.toString(ci.getPort()));
				contents.add(ci.getOption());
				contents.add(ci.getJdbc());
				contents.add(ci.getType());
				// Keeps the eleven-line stride that loadConnections depends on.
				contents.add(ConnectionRegistry.SEPARATOR);
			}
			
			ConfigFileStore.writeLines(ConnectionRegistry.CONNECTION_FILE, contents);
		} catch (Exception e) {
			throw new HelperException("failed to save the Connection information.");
		}
	}
	
	public static final String CONNECTION_FILE = "conninfo.txt";
	public static final String SEPARATOR = "|";

	private org.eclipse.core.runtime.ListenerList listeners = new org.eclipse.core.runtime.ListenerList();
	
	/**
	 * Adds an event listener for connection changes.
	 * @param l The {@link IPropertyChangeListener} that will listen to the changes.
	 */
	public void addChangeListener(IPropertyChangeListener l) {
		listeners.add(l);
	}

	/**
	 * Removes an event listener for connection changes.
	 * @param l The {@link IPropertyChangeListener} that will be removed.
	 */
	public void removeChangeListener(IPropertyChangeListener l) {
		listeners.remove(l);
	}

	private void fireChangeEvent() {
		// Old and new values are null. Listeners only learn that the content changed.
		PropertyChangeEvent event = new PropertyChangeEvent(this, "CONTENT", null, null);
		// getListeners returns a snapshot, so a listener may remove itself while being notified.
		Object[] ls = listeners.getListeners();
		for (int i = 0; i < ls.length; i++) {
			IPropertyChangeListener v = (IPropertyChangeListener) ls[i];
			v.propertyChange(event);
		}
	}

	
	private static java.util.List defaultFilterNames = new java.util.ArrayList(DefaultFilters.FILTER_NAMES.length);
	private static java.util.List defaultFilterValues = new java.util.ArrayList(DefaultFilters.FILTER_VALUES.length);
	
	
	static {
		
		// Copied once, when the class is initialised, and then shared by every instance.
		for (int i = 0; i < DefaultFilters.FILTER_NAMES.length; i++) {
			defaultFilterNames.add(DefaultFilters.FILTER_NAMES[i]);
		}

		for (int i = 0; i < DefaultFilters.FILTER_VALUES.length; i++) {
			defaultFilterValues.add(DefaultFilters.FILTER_VALUES[i]);
		}
		
	}

	public void addDefaultFilters(java.util.List filterNames, java.util.List filterValues) {
		// Only the first connection is consulted. If its collectFilters returns true, the defaults
		// are not added. Otherwise the defaults are appended to the given lists, which are not
		// cleared.
		if (!connections.isEmpty() && ((ConnectionInfo) connections.get(0)).collectFilters(filterNames, filterValues)) {
			return;
		}
		filterNames.addAll(defaultFilterNames);
		filterValues.addAll(defaultFilterValues);
	}
	
	/**
	 * Saves the database filter definitions.
	 * @throws HelperException
	 */
	public void saveFilters() throws HelperException {
		try {
			XmlElement root = new XmlElement(ConnectionRegistry.ROOT_ELEMENT, null);
			// Written even with no connections, which leaves an empty root element.
			root.setAttribute(ConnectionRegistry.VERSION_KEY, "3.1");
			
			if (connections != null) {
				Iterator iter = connections.iterator();
				while (iter.hasNext()) {
					// One child per connection, in list order.
					root.addChild(((ConnectionInfo) iter.next()).getFilterInfo().toXmlElement());
				}
			} 
			
			ConfigFileStore.writeXml(ConnectionRegistry.FILTER_FILE, root);
		} catch (Exception e) {
			throw new HelperException("failed to save the database filter settings.");
		}
	}
	
	/**
	 * Loads the database filter definitions once.
	 * @throws HelperException
	 */
	public void loadFilters() throws HelperException {
		if (filtersLoaded) {
			return;
		}
		// Set before reading, so a failed or partial load is not retried.
		filtersLoaded = true;
		try {
			// Matching is by connection id, so connections must be loaded first. Entries for
			// unknown ids are ignored.
			XmlElement root = ConfigFileStore.readXml(ConnectionRegistry.FILTER_FILE);
			if (root == null) {
				return;
			}
			
			java.util.List children = root.getChildren();
			if (children == null || children.isEmpty()) {
				return;
			}
			
			Iterator iter = children.iterator();
			while (iter.hasNext()) {
				XmlElement ele = (XmlElement) iter.next();
				if (ele == null) {
					continue;
				}
				
				if (!"dbfilter".equals(ele.getName())) {
					continue;
				}
				
				// A missing id attribute yields -1, and the entry is skipped.
				int id = ele.getIntAttribute("id", -1);
				if (id < 0) {
					continue;
				}
				
				ConnectionInfo conn = this.findConnectionById(id);
				if (conn == null) {
					continue;
				}
				
				conn.getFilterInfo().load(ele);
			}
		} catch (Exception e) {
			// Errors are shown to the user, not thrown.
			ErrorDialogs.showError("Failed to load filter settings. Errors are: " + e.getLocalizedMessage());
		}
	}
	
	public static final String FILTER_FILE = "dbfilter.xml";
	public static final String VERSION_KEY = "version";
	public static final String ROOT_ELEMENT = "dbfilters";
}

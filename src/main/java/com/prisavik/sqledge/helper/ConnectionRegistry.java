/*
 * Keeps one shared in-memory list of DatabaseConnection definitions, saved as a flat line file,
 * plus per-connection filter settings saved as XML keyed by connection id. Static accessors create
 * the single instance on demand, and two of them also load the connection file on first use. Edits
 * mark the registry as changed, and commitChanges folds in per-connection modified flags and
 * notifies property-change listeners. Session helpers work on a caller-owned list of open
 * sessions, reusing, reopening or pruning entries by connection id.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ConnectionRegistry
{
	private List connections = new ArrayList();
	/**
	 * Highest connection id seen so far; new ids are this plus one, so they stay above every id
	 * read from the file.
	 */
	private int lastConnectionId;
	/**
	 * Pending-change flag set by add, remove and setChanged, and consumed by commitChanges.
	 */
	private boolean changed;
	private static ConnectionRegistry instance = null;
	/**
	 * Shared by both loading accessors, so the file is read at most once per class lifetime
	 * however the instance is reached.
	 */
	private static boolean loaded = false;
	private boolean filtersLoaded = false;
	private DatabaseConnection activeConnection;

	public static final String CONNECTION_FILE_NAME = "conninfo.txt";
	public static final String FIELD_SEPARATOR = "|";

	public static synchronized ConnectionRegistry getLoadedInstance() throws Exception
	{
		if (instance == null)
		{
			instance = new ConnectionRegistry();
		}

		if (!loaded)
		{
			// The flag is set before loading, so if loadConnections throws, later calls return the
			// instance without trying again.
			loaded = true;
			instance.loadConnections();
		}

		return instance;
	}

	public static synchronized ConnectionRegistry getSynchronizedInstance() throws Exception
	{
		// Runs the verify call first; if it throws, the exception propagates before any instance
		// is created or loaded.
		LicenseManager.getInstance().verify();

		if (instance == null)
		{
			instance = new ConnectionRegistry();
		}

		if (!loaded)
		{
			loaded = true;
			instance.loadConnections();
		}

		return instance;
	}

	/**
	 * Returns the instance without loading the connection file, so its list stays empty until
	 * loadConnections is called.
	 */
	public static synchronized ConnectionRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new ConnectionRegistry();
		}

		return instance;
	}

	public ConnectionRegistry()
	{
		this.lastConnectionId = 0;
		this.changed = false;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public void setActiveConnection(DatabaseConnection dbConnection)
	{
		this.activeConnection = dbConnection;
	}

	public DatabaseConnection getActiveConnection()
	{
		return activeConnection;
	}

	/**
	 * If any connection was modified, or the registry was already marked changed, clears the flags
	 * and notifies listeners once; nothing is written to disk here.
	 */
	public void commitChanges()
	{
		for (Iterator it = connections.iterator(); it.hasNext();)
		{
			DatabaseConnection c = (DatabaseConnection) it.next();

			if (c.isModified())
			{
				changed = true;
				c.setModified(false);
			}
		}

		if (changed)
		{
			changed = false;
			fireContentChanged();
		}
	}

	public void resetAll()
	{
		for (Iterator it = connections.iterator(); it.hasNext();)
		{
			DatabaseConnection c = (DatabaseConnection) it.next();
			c.reset();
		}

		fireContentChanged();
	}

	/**
	 * Returns the internal list itself, so callers that add or remove entries bypass id assignment
	 * and the changed flag.
	 */
	public List getConnections()
	{
		return connections;
	}

	/**
	 * Overwrites whatever id the connection carries. Example: after loading ids 3 and 7,
	 * lastConnectionId is 7, so the new connection gets 8 and the counter becomes 8.
	 */
	public void addConnection(DatabaseConnection c)
	{
		lastConnectionId++;

		c.setConnectionId(lastConnectionId);
		connections.add(c);
		changed = true;
	}

	/**
	 * Shows the next id without reserving it; two calls yield the same id, and addConnection
	 * assigns the id again.
	 */
	public DatabaseConnection newConnection()
	{
		return new DatabaseConnection(lastConnectionId + 1, "", "", "", "", "", 0);
	}

	public DatabaseConnection getConnectionByName(String connName)
	{
		if (connections.isEmpty())
		{
			return null;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);

			if (connName.equals(dbconn.getConnectionName()))
			{
				return dbconn;
			}
		}

		return null;
	}

	public DatabaseConnection getConnectionById(int connId)
	{
		if (connections.isEmpty())
		{
			return null;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);

			if (connId == dbconn.getConnectionId())
			{
				return dbconn;
			}
		}

		return null;
	}

	public DatabaseConnection getConnectionByType(int typeId)
	{
		if (connections.isEmpty())
		{
			return null;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);

			if (dbconn.getProviderId() == typeId)
			{
				return dbconn;
			}
		}

		return null;
	}

	public boolean hasActiveConnectionOfType(int typeId)
	{
		if (connections.isEmpty())
		{
			return false;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);

			// only check for active connection
			if (dbconn.getProviderId() == typeId && dbconn.hasOpenConnections())
			{
				return true;
			}
		}

		return false;
	}

	public List getConnectionNames()
	{
		List names = new ArrayList();

		if (connections.isEmpty())
		{
			return names;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);
			final String connectionName = dbconn.getConnectionName();
			names.add(connectionName);
		}

		return names;
	}

	public List getOtherConnectionNames(String nameToExclude)
	{
		List names = new ArrayList();
		if (connections.isEmpty())
		{
			return names;
		}

		for (int ii = 0; ii < connections.size(); ii++)
		{
			DatabaseConnection dbconn = (DatabaseConnection) connections.get(ii);
			final String connectionName = dbconn.getConnectionName();

			if (!nameToExclude.equals(connectionName))
			{
				names.add(connectionName);
			}
		}

		return names;
	}

	/**
	 * Removes only the first match and marks the registry changed only when one was found; the
	 * filter file is rewritten either way, but the connection file is not saved here.
	 */
	public void removeConnection(String name)
	{
		if (connections.isEmpty())
		{
			return;
		}

		for (Iterator iter = connections.iterator(); iter.hasNext();)
		{
			DatabaseConnection dbconn = (DatabaseConnection) iter.next();

			if (name.equals(dbconn.getConnectionName()))
			{
				iter.remove();
				changed = true;
				break;
			}
		}

		// also remove filters for this connection
		try
		{
			this.saveFilterSettings();
		}
		catch (Exception ex)
		{
			// ignore the errors
		}
	}

	/**
	 * Sessions marked in use are skipped, so a busy session leads to a second session for the same
	 * id; removeDuplicateSessions can prune those later.
	 */
	public DatabaseSession getOrCreateSession(int connId, List openSessions) throws Exception
	{
		// first check if such session already exists
		for (int ii = 0; ii < openSessions.size(); ii++)
		{
			DatabaseSession session = (DatabaseSession) openSessions.get(ii);

			// return the session only if it is not used and
			// matches the connection id
			if (session.getPool().getConnectionId() == connId
					&& !session.isInUse())
			{
				if (session.isOpen())
				{
					return session;
				}

				// need to create new connection
				DatabaseConnection dbc;

				try
				{
					dbc = getConnectionById(connId);

					// An unknown id throws before the dead session is closed, leaving the list as
					// it was.
					if (dbc == null)
					{
						throw new Exception(
								"Error in table relationship definition. Missing connection definition ["
										+ connId + "]");
					}
					DatabaseSession msession = dbc.openConnection();

					// The new session is opened before the old one is closed and swapped in at the
					// same index, so the list size never changes on this path.
					session.close();

					// replace the existing dead session in list
					openSessions.set(ii, msession);

					return msession;
				}
				catch (Exception e)
				{
					throw e;
				}
			}
		}

		// did not find existing session? create new one
		DatabaseConnection dbc = getConnectionById(connId);

		if (dbc == null)
		{
			throw new Exception("Error in table relationship definition. Missing connection definition ["
					+ connId + "]");
		}
		try
		{
			DatabaseSession msession = dbc.openConnection();
			openSessions.add(msession);

			return msession;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Keeps the first idle session for connId and closes and removes every later idle one;
	 * sessions in use are never touched. Example: idle A, busy B, idle C for id 5 leaves A and B.
	 */
	public static void removeDuplicateSessions(int connId, List openSessions)
	{
		boolean foundOne = false;
		for (Iterator iter = openSessions.iterator(); iter.hasNext();)
		{
			DatabaseSession session = (DatabaseSession) iter.next();
			if (session.getPool().getConnectionId() == connId && !session.isInUse())
			{
				if (foundOne)
				{
					// we found duplicates, remove one of them
					session.close();
					iter.remove();
				}

				foundOne = true;
			}
		}
	}

	/**
	 * Returns isRetryEnabled of the first listed session with this id, in use or not; otherwise a
	 * temporary session is opened, read and closed, leaving openSessions unchanged.
	 */
	public boolean isSessionReadOnly(int connectionNo, List openSessions) throws Exception
	{
		// first check if the connection is already open
		for (int ii = 0; ii < openSessions.size(); ii++)
		{
			DatabaseSession session = (DatabaseSession) openSessions.get(ii);

			if (session.getPool().getConnectionId() == connectionNo)
			{
				return session.isRetryEnabled();
			}
		}

		// need to create new connection
		DatabaseConnection dbc = getConnectionById(connectionNo);
		if (dbc == null)
		{
			throw new Exception("Error in JDBC provider definition. Missing connection definition ["
					+ connectionNo + "]");
		}

		try
		{
			DatabaseSession msession = dbc.openConnection();
			boolean readOnly = msession.isRetryEnabled();
			msession.close();

			return readOnly;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Same lookup as isSessionReadOnly but returns the session's settings.
	 */
	public SqlDialect getDatabaseType(int connectionNo, List openSessions) throws Exception
	{
		// first check if the connection is already open
		for (int ii = 0; ii < openSessions.size(); ii++)
		{
			DatabaseSession session = (DatabaseSession) openSessions.get(ii);

			if (session.getPool().getConnectionId() == connectionNo)
			{
				return session.getSettings();
			}
		}

		// need to create new connection
		DatabaseConnection dbc = getConnectionById(connectionNo);
		if (dbc == null)
		{
			throw new Exception("Error in JDBC provider definition. Missing connection definition ["
					+ connectionNo + "]");
		}

		try
		{
			DatabaseSession msession = dbc.openConnection();
			SqlDialect dbType = msession.getSettings();
			msession.close();

			return dbType;
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Replaces the whole list with the file contents and recomputes lastConnectionId as the
	 * largest id read.
	 */
	public void loadConnections() throws SqlException
	{
		connections.clear();
		lastConnectionId = 0;

		try
		{
			List cs = FileStore.readLines(CONNECTION_FILE_NAME);

			if (cs.isEmpty())
			{
				// no data to load, return
				return;
			}

			String s = null;
			int size = cs.size();

			// Each record is 11 lines: id, name, driver class, URL, user, password, provider id,
			// host, port, database name and a separator. The guard needs only the first ten, so a
			// missing final separator is tolerated. Example: with 21 lines, 11+9=20<21 loads both
			// records; with 20 lines the second is skipped.
			for (int i = 0; i < size; i += 11)
			{
				if (i + 9 < size)
				{
					s = (String) cs.get(i);
					int connId = Integer.parseInt(s);
					if (lastConnectionId < connId)
					{
						// save the last id, increment by 1 when a new connection is created.
						lastConnectionId = connId;
					}

					s = (String) cs.get(1 + i);
					String cname = s;

					s = (String) cs.get(2 + i);
					String drivername = s;

					s = (String) cs.get(3 + i);
					String url = s;

					s = (String) cs.get(4 + i);
					String uname = s;

					s = (String) cs.get(5 + i);
					String pwd = s;

					s = (String) cs.get(6 + i);
					String providerID = s;

					s = (String) cs.get(7 + i);
					String serverHost = s;

					s = (String) cs.get(8 + i);
					String serverPort = s;

					s = (String) cs.get(9 + i);
					String dbName = s;

					// A non-numeric id or provider id aborts the loop, and connections added
					// before it stay in the list.
					int pid = Integer.parseInt(providerID);

					DatabaseConnection c = new DatabaseConnection(connId, cname, drivername, url,
							uname, pwd, pid);
					c.setServerHost(serverHost);
					c.setServerPort(serverPort);
					c.setDatabaseName(dbName);
					c.setModified(false);
					connections.add(c);
				}
			}
		}
		catch (Exception ex)
		{
			throw new SqlException("failed to load Connection information.");
		}
	}

	public void saveConnections() throws SqlException
	{
		try
		{
			// An empty registry writes an empty file, so removed connections are not loaded again.
			if (connections == null)
			{
				// no data, no need to save
				return;
			}

			List cs = new ArrayList(connections.size() * 6);
			for (Iterator it = connections.iterator(); it.hasNext();)
			{
				DatabaseConnection c = (DatabaseConnection) it.next();
				// Field order must match the indexes read in loadConnections, and the separator
				// completes each 11-line record.
				cs.add(Integer.toString(c.getConnectionId()));
				cs.add(c.getConnectionName());
				cs.add(c.getDriverClassName());
				cs.add(c.getUrl());
				cs.add(c.getUserName());
				cs.add(c.getPassword());
				cs.add(Integer.toString(c.getProviderId()));
				cs.add(c.getServerHost());
				cs.add(c.getServerPort());
				cs.add(c.getDatabaseName());
				cs.add(FIELD_SEPARATOR);
			}

			FileStore.writeLines(CONNECTION_FILE_NAME, cs);
		}
		catch (Exception ex)
		{
			throw new SqlException("failed to save the Connection information.");
		}
	}

	private ListenerList listeners = new ListenerList();

	public void addPropertyChangeListener(IPropertyChangeListener changeListener)
	{
		listeners.add(changeListener);
	}

	public void removePropertyChangeListener(IPropertyChangeListener changeListener)
	{
		listeners.remove(changeListener);
	}

	private void fireContentChanged()
	{
		PropertyChangeEvent e = new PropertyChangeEvent(this, "CONTENT", null, null);
		Object[] listeners1 = listeners.getListeners();

		for (int ii = 0; ii < listeners1.length; ii++)
		{
			((IPropertyChangeListener) listeners1[ii]).propertyChange(e);
		}
	}

	/**
	 * Copies of the default function and literal arrays, filled once in the static block below and
	 * shared by every instance.
	 */
	private static List defaultFilterNames = new ArrayList(FilterDefaults.DEFAULT_FUNCTIONS.length);
	private static List defaultFilterValues = new ArrayList(FilterDefaults.DEFAULT_LITERALS.length);
	public static final String FILTER_FILE_NAME = "dbfilter.xml";
	public static final String VERSION_KEY = "version";
	public static final String ROOT_ELEMENT = "dbfilters";

	static
	{
		for (int ii = 0; ii < FilterDefaults.DEFAULT_FUNCTIONS.length; ii++)
		{
			defaultFilterNames.add(FilterDefaults.DEFAULT_FUNCTIONS[ii]);
		}

		for (int ii = 0; ii < FilterDefaults.DEFAULT_LITERALS.length; ii++)
		{
			defaultFilterValues.add(FilterDefaults.DEFAULT_LITERALS[ii]);
		}
	}

	/**
	 * Appends to the caller's lists rather than replacing them; only the first connection is asked
	 * for keywords, and the built-in defaults are used when there is none or it returns false.
	 */
	public void addFilterDefaults(List filternames, List filterValues)
	{
		boolean loaded = false;

		// let the first connection object load filter defaults
		if (!connections.isEmpty())
		{
			final DatabaseConnection databaseConnection = (DatabaseConnection) connections.get(0);
			if (databaseConnection.loadKeywords(filternames, filterValues))
			{
				loaded = true;
			}
		}

		if (!loaded)
		{
			// use default
			filternames.addAll(defaultFilterNames);
			filterValues.addAll(defaultFilterValues);
		}
	}

	public void saveFilterSettings() throws SqlException
	{
		try
		{
			// One child per connection, taken from its filter factory; the whole file is rewritten
			// each time.
			XmlElement root = new XmlElement(ROOT_ELEMENT, null);
			root.addAttribute(VERSION_KEY, "3.1");

			if (connections != null)
			{
				for (Iterator iter = connections.iterator(); iter.hasNext();)
				{
					DatabaseConnection dbc = (DatabaseConnection) iter.next();
					root.addChild(dbc.getFilterFactory().toXml());
				}
			}

			FileStore.writeXml(FILTER_FILE_NAME, root);
		}
		catch (Exception ex)
		{
			throw new SqlException("failed to save the database filter settings.");
		}
	}

	/**
	 * Runs at most once per instance, and a failed load is not retried. It should follow
	 * loadConnections, because elements are matched to connections by id and unmatched ones are
	 * skipped.
	 */
	public void loadFilterSettings() throws SqlException
	{
		if (filtersLoaded)
		{
			// already loaded
			return;
		}

		filtersLoaded = true;

		try
		{
			// load it
			final XmlElement root = FileStore.readXml(FILTER_FILE_NAME);

			if (root == null)
			{
				// cannot load
				return;
			}

			List filterElements = root.getChildElements();

			if (filterElements == null || filterElements.isEmpty())
			{
				return;
			}

			for (Iterator it = filterElements.iterator(); it.hasNext();)
			{
				XmlElement child = (XmlElement) it.next();
				if (child == null)
				{
					continue;
				}

				if (!"dbfilter".equals(child.getName()))
				{
					// try next one
					continue;
				}

				int connectionId = child.getIntAttribute("id", -1);
				if (connectionId < 0)
				{
					// invalid number, try next one
					continue;
				}

				// 	found the element, now associate it with the connection
				DatabaseConnection dbc = this.getConnectionById(connectionId);

				if (dbc == null)
				{
					// no such connection, try next
					continue;
				}

				dbc.getFilterFactory().readXml(child);
			}
		}
		catch (Exception e)
		{
			// Errors are logged rather than thrown, so connections stay usable with whatever
			// filters were read before the failure.
			ErrorReporter
					.logError("Failed to load filter settings. Errors are: " + e.getLocalizedMessage());
		}
	}
}

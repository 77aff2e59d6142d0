/*
 * Holds one JDBC connection profile and lazily builds metadata caches for it, opening a
 * short-lived session through openConnection whenever a cache misses. Each cached getter
 * (getServerInfo, getDefaultSchema, getSchemaNames, getDatabaseInfo, getSchemaCache) first checks
 * its field, then reads DatabaseMetaData or runs a query, stores the result and closes the session
 * in a finally block. Object lookups go through getSchemaCache, keyed by schema name or by null
 * when the server reports no schema support, and load columns, keys and indexes for one object on
 * its first access. Driver, URL, user and password setters clear the caches via reset, while host,
 * port, database and provider changes only raise dirty flags that rebuildDerivedSettings consumes.
 */
package com.prisavik.sqledge.helper;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Represents a JDBC connection profile.
 * Holds connection details and manages metadata caches for database objects.
 */
public class DatabaseConnection {

	/**
	 * Identifies the profile; it is part of the keyword cache file name, the filter factory and
	 * every DbObject and SqlIdentifier built here.
	 */
	private int connectionId;
	private String connectionName;
	private String driverClassName;
	private String url;
	private String userName;
	private String password;
	private int providerId;
	private String serverHost;
	private String serverPort;
	private String databaseName;
	/**
	 * Per-schema ObjectType caches, keyed by schema name or by null when supportsSchemas is false;
	 * getSchemaCache fills it, while reset and cacheSchema empty it.
	 */
	private NamedObjectRegistry metadataCache = new NamedObjectRegistry();
	/**
	 * Null means the default schema has not been looked up yet; getDefaultSchema fills it and
	 * reset clears it.
	 */
	private String defaultSchema = null;
	/**
	 * Keyword, function and type lists built once by getDatabaseInfo; null means not loaded yet.
	 */
	private ObjectSelection databaseInfo;
	/**
	 * Schema names cached by getSchemaNames; the cached list itself is returned to callers.
	 */
	private List schemaNames = null;
	/**
	 * Sessions created by openConnection; removeConnection drops them by slot index.
	 */
	private List openConnections;
	/**
	 * Incremented before each session is built, so sessions get slot indexes 1, 2, 3 and so on;
	 * only the constructors set it back to 0.
	 */
	private int connectionCounter;
	/**
	 * Set by the setters when a normalized value differs from the stored one; setModified(false)
	 * also clears the provider and URL dirty flags.
	 */
	private boolean modified;
	/**
	 * When true, rebuildDerivedSettings replaces driverClassName with the class derived from the
	 * provider policy.
	 */
	private boolean driverDirty;
	private boolean lenient;
	private String currentSchema;
	/**
	 * Dialect cached by getServerInfo; reset leaves this field untouched, so it keeps the first
	 * value read for the life of the object.
	 */
	private SqlDialect serverInfo = null;
	/**
	 * Created on first use by getFilterFactory with the connectionId current at that moment.
	 */
	private DbFilterSet filterFactory = null;
	
	/**
	 * Stores the arguments as given, without trimming; a null name, URL or user stays null here
	 * and only the getters turn it into an empty string.
	 */
	public DatabaseConnection(int id, String name, String driverClass, String jdbcUrl,
			String user, String passwd, int providerId) {
		this.connectionId = id;
		this.connectionName = name;
		this.driverClassName = driverClass;
		this.url = jdbcUrl;
		this.userName = user;
		this.password = passwd;
		this.providerId = providerId;
		// The field initializer has already created metadataCache, so reset only empties it and
		// nulls the other caches.
		reset();
		openConnections = new ArrayList();
		connectionCounter = 0;
		modified = false;
	}
	
	/**
	 * Drops cached metadata after a setting that changes what the server returns; serverInfo, the
	 * open-session list and filterFactory are kept.
	 */
	public void reset() {
		metadataCache.clear();
		defaultSchema = null;
		databaseInfo = null;
		schemaNames = null;
	}

	/**
	 * Discard cached data for one schema
	 */
	public synchronized void cacheSchema(String schemaName) throws Exception {
		// If this dialect has no schemas,
		// use null as the key for the metadata cache
		String cacheKey = schemaName;
		// supportsSchemas may itself open a connection the first time, because it needs the server
		// dialect.
		if (!supportsSchemas()) { cacheKey = null; }
		metadataCache.remove(cacheKey);
	}

	/**
	 * Create a connection object with the settings of <code>source</code>
	 */
	public DatabaseConnection(DatabaseConnection source) {
		// copyFrom assigns the source's metadataCache reference, so the next line must install a
		// fresh registry before reset; otherwise reset would clear the source's cache too.
		copyFrom(source);
		this.metadataCache = new NamedObjectRegistry();
		// connectionId is not copied by copyFrom, so the copy starts with id 0 until
		// setConnectionId is called.
		reset();
		openConnections = new ArrayList();
		connectionCounter = 0;
	}
	
	/**
	 * Produce a copy of this connection object
	 */
	public DatabaseConnection copy() {
		// The copy keeps the source's settings and modified flag but starts with empty caches and
		// no open sessions.
		return new DatabaseConnection(this);
	}
	
	public int getConnectionId() { return connectionId; }
	public void setConnectionId(int id) { this.connectionId = id; }
	
	public String getConnectionName() { 
		// A null name reads as an empty string.
		return connectionName == null ? "" : connectionName; 
	}
	/**
	 * The name is trimmed and null becomes empty; for example "  prod " when the name is already
	 * "prod" normalizes to an equal value and changes nothing. A rename marks the profile modified
	 * but keeps the metadata caches.
	 */
	public void setConnectionName(String name) {
		String normalized = (name == null) ? "" : name.trim();
		if(!normalized.equals(this.connectionName)) {
			this.connectionName = normalized;
			modified = true;
		}
	}
	
	public String getDriverClassName() {
		return driverClassName == null ? "" : driverClassName; 
	}
	/**
	 * A real change marks the profile modified and calls reset, because a different driver may
	 * report different metadata; driverDirty is not touched here.
	 */
	public void setDriverClassName(String value) {
		String normalized = (value == null) ? "" : value.trim();
		if(!normalized.equals(this.driverClassName)) {
			this.driverClassName = normalized;
			modified = true;
			reset();
		}
	}
	
	public String getUrl() {
		return this.url == null ? "" : url; 
	}
	/**
	 * Trims the URL; a different URL points at another server, so the caches are reset.
	 */
	public void setUrl(String value) {
		String normalized = (value == null) ? "" : value.trim();
		if(!normalized.equals(this.url)) {
			this.url = normalized;
			modified = true;
			reset();
		}
	}
	
	public String getUserName() {
		return this.userName == null ? "" : userName; 
	}
	/**
	 * The default schema is derived from the user name, so a change resets the caches.
	 */
	public void setUserName(String name) {
		String normalized = (name == null) ? "" : name.trim();
		if(!normalized.equals(this.userName)) {
			this.userName = normalized;
			modified = true;
			reset();
		}
	}
	
	public String getPassword() {
		return this.password == null ? "" : password; 
	}
	/**
	 * The password is trimmed like the other values, so leading or trailing spaces are not kept.
	 */
	public void setPassword(String value) {
		String normalized = (value == null) ? "" : value.trim();
		if(!normalized.equals(this.password)) {
			this.password = normalized;
			modified = true;
			reset();
		}
	}

	/**
	 * Host, port and database name are not trimmed and do not mark the profile modified; they only
	 * set urlDirty so rebuildDerivedSettings can recompute the URL.
	 */
	public void setServerHost(String host) {
		String normalized = (host == null) ? "" : host;
		if(!normalized.equals(this.serverHost)) {
			this.serverHost = normalized;
			urlDirty = true;
		}
	}
	public String getServerHost() { 
		return serverHost == null ? "" : serverHost;
	}
	
	/**
	 * A null port is stored as an empty string, and only a real change raises urlDirty.
	 */
	public void setServerPort(String port) {
		String normalized = (port == null) ? "" : port;
		if(!normalized.equals(this.serverPort)) {
			this.serverPort = normalized;
			urlDirty = true;
		}
	}
	public String getServerPort() {
		return serverPort == null ? "" : serverPort; 
	}

	/**
	 * Same pattern as the host and port: an empty or changed name raises urlDirty, and the URL
	 * itself is rebuilt later.
	 */
	public void setDatabaseName(String name) {
		String normalized = (name == null) ? "" : name;
		if(!normalized.equals(this.databaseName)) {
			this.databaseName = normalized;
			urlDirty = true;
		}
	}
	public String getDatabaseName() {
		return this.databaseName == null ? "" : databaseName;
	}

	public int getProviderId() { return providerId; }
	/**
	 * Declared here but initialized before any constructor body runs, like the other fields.
	 */
	private boolean providerDirty = false;
	private boolean urlDirty = false;
	
	/**
	 * Raises providerDirty only when the id really changes; the profile is not marked modified and
	 * the caches are not reset.
	 */
	public void setProviderId(int id) {
		if(providerId != id) { providerDirty = true; }
		this.providerId = id;
	}

	/**
	 * Clearing modified also clears providerDirty and urlDirty, but leaves driverDirty as it is.
	 */
	public void setModified(boolean value) {
		this.modified = value;
		if(!modified) {
			providerDirty = false;
			urlDirty = false;
		}
	}
	public boolean isModified() { return modified; }

	/**
	 * Query database metadata and build a SqlDialect object.
	 * Errors from the version methods are ignored.
	 */
	private SqlDialect readServerInfo(DatabaseMetaData md) throws SQLException {
		String serverName = md.getDatabaseProductName();
		int majorVersion = -1;
		int minorVersion = -1;
		try {
			majorVersion = md.getDatabaseMajorVersion();
			minorVersion = md.getDatabaseMinorVersion();
		} catch (Throwable t) { }	
		SqlDialect info = new SqlDialect(serverName, majorVersion, minorVersion);
		return info;
	}
	
	/**
	 * Connect to the database server. On success,
	 * return a DatabaseSession object.
	 */
	public DatabaseSession openConnection() throws Exception {
		JdbcDriverDefinition provider = 
			JdbcProviderRegistry.getInstance().findProviderById(providerId);
		// An unknown provider id fails before any driver is loaded.
		if(provider == null) {
			throw new Exception("JDBC Provider [" 
				+ providerId + "] is undefined.");
		}
		String providerName = provider.getProviderName();
		PluginClassLoader cl = provider.createClassLoader();

		// Instantiate the driver
		Driver jdbcDriver = null;
		try {
			// The bridge class name is matched case-insensitively and loaded through Class.forName
			// from the application class path instead of the provider's class loader.
			if("sun.jdbc.odbc.JdbcOdbcDriver".compareToIgnoreCase(driverClassName) == 0) {
				// Special handling for JDBC/ODBC drivers
				Class c = Class.forName(driverClassName);
				jdbcDriver = (Driver)c.newInstance();
			} else {
				jdbcDriver = (Driver)cl.instantiate(driverClassName);
			}
		} catch(Exception ex) {
			throw new Exception("Please make sure the driver files of JDBC provider '" 
				+ providerName + "' contains the driver class " + driverClassName + ".");
		}

		// Obtain database connection
		try {
			Properties info = new Properties();
			// Properties rejects null values, so a null user or password throws here and ends up
			// in the generic message at the end of this method.
			info.setProperty("user", userName);
			info.setProperty("password", password);
			// Policy values 6 and 7 add a charset converter property and 8 adds a
			// message-retrieval flag; other values send only user and password.
			if (6 == provider.getUnloadPolicy() ||
				7 == provider.getUnloadPolicy() ) {
		        info.put("CHARSET_CONVERTER_CLASS", "com.sybase.jdbc3.utils.TruncationConverter");
			} else if (8 == provider.getUnloadPolicy()) {
				info.put("retrieveMessagesFromServerOnGetMessage", "true");
			}
			// Under JDBC, connect returns null when the driver does not accept the URL.
			Connection con = jdbcDriver.connect(url, info);
			if(con != null) {
				try {
					// This dialect is local to the session and does not update the cached
					// serverInfo field.
					SqlDialect serverInfo = this.readServerInfo(con.getMetaData());
					// The counter moves only after metadata has been read, so failed attempts use
					// no slot index.
					connectionCounter++;
					DatabaseSession confWrapper = new DatabaseSession(this, con, connectionCounter, serverInfo);
					openConnections.add(confWrapper);
					return confWrapper;
				} catch(Exception openEx) {
					// The connection is closed before rethrowing so a metadata failure does not
					// leave it open; a close error is ignored so the original exception wins.
					try { con.close(); } catch(Exception closeEx) { }
					throw openEx;
				}
			} else {
				// The empty message is never shown; the generic catch below replaces it.
				throw new Exception("");
			}
		} catch(SQLException ex) {
			// Driver messages longer than 255 characters are cut; a 300-character message keeps
			// its first 255 characters.
			String message = ex.getLocalizedMessage();
			if(message!= null && message.length() > 255) {
				message = message.substring(0, 255);
			}
			if(message == null) {
				message = "Please make sure that the database server is running and the connection information has been defined correctly.";
			}
			throw new Exception("Unable to obtain database connection. " + message);
		} catch(Exception ex) {
			throw new Exception("Unable to obtain database connection. Please make sure that the database server is running and the connection information has been defined correctly.");
		}
	}

	/**
	 * Remove a connection from the current connection list
	 */
	public void removeConnection(DatabaseSession session) {
		if(session == null) { return; }
		Iterator iter = openConnections.iterator();
		while(iter.hasNext()) {
			DatabaseSession cf = (DatabaseSession)iter.next();
			if(cf.getSlotIndex() == session.getSlotIndex()) {
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * Open a new connection and load the database info.
	 * If the connection cannot be opened, an exception is thrown.
	 */
	public void testConnection() throws Exception {
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			this.loadDatabaseInfoFrom(confWrapper);
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
	}

	public boolean hasOpenConnections() {
		// True while any session returned by openConnection has not been removed.
		return !(this.openConnections.isEmpty());
	}
	
	/**
	 * Copy field values from the argument object
	 */
	public void copyFrom(DatabaseConnection dbInfo) {
		this.connectionName = dbInfo.connectionName;
		this.driverClassName = dbInfo.driverClassName;
		this.url = dbInfo.url;
		this.userName = dbInfo.userName;
		this.password = dbInfo.password;
		this.providerId = dbInfo.providerId;
		// The cache and databaseInfo are shared by reference, not copied, so changes through
		// either object are seen by both.
		this.metadataCache = dbInfo.metadataCache;
		this.defaultSchema = dbInfo.defaultSchema; 
		this.databaseInfo = dbInfo.databaseInfo;
		this.serverHost = dbInfo.serverHost;
		this.serverPort = dbInfo.serverPort;
		this.databaseName = dbInfo.databaseName;
		this.modified = dbInfo.modified;
	}
	
	/**
	 * Retrieve from the metadata object all the built-in functions,
	 * SQL keywords, and supported types. Return an ObjectSelection instance.
	 */
	public synchronized ObjectSelection getDatabaseInfo() throws Exception {
		if(databaseInfo != null) {
			return databaseInfo;
		}
		
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			DatabaseMetaData dmd = confWrapper.getConnection().getMetaData();
			// The session's settings are passed into the new ObjectSelection, and loadDatabaseInfo
			// then fills it from the metadata.
			databaseInfo = new ObjectSelection(confWrapper.getSettings());
			loadDatabaseInfo(dmd, databaseInfo);
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
		return databaseInfo;
	}
	
	/**
	 * Using {@link java.sql.DatabaseMetaData} to get information about the SQL objects
	 * in the specified schema and build a ObjectType instance.
	 */
	public synchronized ObjectType getSchemaCache(String schema) throws Exception {
		// If this dialect has no schemas,
		// use null as the key for the metadata cache
		String cacheKey = schema;
		// With no schema support every schema name maps to the single null entry.
		if (!supportsSchemas()) { cacheKey = null; }
		ObjectType opCollection = metadataCache.get(cacheKey);
		if(opCollection != null) {
			return opCollection;
		}
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			DatabaseMetaData dmd = confWrapper.getConnection().getMetaData();
			opCollection = new ObjectType(confWrapper.getSettings());
			// The object ids come from the session's pool, and the normalized cache key is used as
			// the schema pattern.
			loadTableObjects(confWrapper, dmd, cacheKey, opCollection, confWrapper.getPool().getConnectionId());
			metadataCache.put(cacheKey, opCollection);
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
		return opCollection;
	}
	
	/**
	 * Get the name of the default schema.
	 */
	public synchronized String getDefaultSchema() throws Exception {
		if(this.defaultSchema != null) {
			return this.defaultSchema;
		}
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			DatabaseMetaData md = confWrapper.getConnection().getMetaData();
			this.defaultSchema = findDefaultSchema(md);
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
		return this.defaultSchema;
	}

	/**
	 * Get the list of schema names.
	 * Return an empty list if the database has no schema.
	 */
	public synchronized List getSchemaNames() throws Exception {
		if(!this.getServerInfo().hasSchemaSupport()) {
			return Collections.EMPTY_LIST;
		}
		
		if(this.schemaNames != null) {
			return this.schemaNames;
		}
		
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			DatabaseMetaData dmd = confWrapper.getConnection().getMetaData();
			
			// Servers for which isSqlServer9OrLater is true read schema names from sysobjects with
			// a getTables fallback; all others use DatabaseMetaData.getSchemas.
			if(getServerInfo().isSqlServer9OrLater()) {
				this.schemaNames = loadSchemaNames(confWrapper, dmd);
			} else { 
				this.schemaNames = listSchemas(dmd, confWrapper.getSettings());
			}
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
		// The cached list itself is returned, so a caller that changes it also changes the cache.
		return this.schemaNames;
	}

	/**
	 * The first successful connection fixes the dialect for this object; failures are not cached,
	 * so the next call tries again.
	 */
	public synchronized SqlDialect getServerInfo() throws Exception {
		if(serverInfo != null) { return serverInfo; }
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			serverInfo = readServerInfo(confWrapper.getConnection().getMetaData());
		} catch(Exception ex) {
			throw ex;
		} finally {
			if(confWrapper != null) { confWrapper.close(); }
		}
		return serverInfo;
	}
	
	/**
	 * Use the metadata object to find the default schema
	 * associated with the current DB user.
	 */
	private String findDefaultSchema(DatabaseMetaData md) throws SQLException {
		String name = md.getUserName();
		if(name != null && this.userName.equalsIgnoreCase(name)) {
			return name;
		}
		// Otherwise look for a schema whose name matches the user name
		// of this connection definition.
		ResultSet rs = md.getSchemas();
		// The finally block closes the result set even when a match returns early from the loop.
		try {
			while(rs.next()) {
				String sn = rs.getString("TABLE_SCHEM");
				if (sn != null && this.userName.equalsIgnoreCase(sn)) {
					return sn;
				}
			}
		} finally {
			if(rs != null) {
				try { rs.close(); } catch(Exception ex) { }
			}
		}

		return userName;
	}	

	/**
	 * Extract schema names from a DatabaseMetaData result set.
	 */
	private List listSchemas(DatabaseMetaData md, SqlDialect serverInfo) throws SQLException {
		List schemaList = new ArrayList();
		ResultSet rs = md.getSchemas();
		try {
			while(rs.next()) {
				String sn = rs.getString("TABLE_SCHEM");
				// When isOracle is true, a schema with the same name as the database name is kept
				// even if isSystemObject would reject it.
				if (serverInfo.isOracle() && sn != null && sn.equalsIgnoreCase(getDatabaseName())) {
					// A schema named like the database is always listed
					schemaList.add(sn);
				} else if (sn != null && !serverInfo.isSystemObject(sn, "")) {
					schemaList.add(sn);
				}
			}
		} finally {
			if(rs != null) {
				try { rs.close(); } catch(Exception ex) { }
			}
		}
		return schemaList;
	}

	/**
	 * Load result sets from a DatabaseMetaData object and
	 * populate an ObjectSelection object.
	 */
	private void loadDatabaseInfo(DatabaseMetaData md, ObjectSelection dbInfo) throws SQLException {
		
		// Each function list is split on commas with optional following spaces, so "ABS,
		// CEILING,FLOOR" gives ABS, CEILING and FLOOR.
		String[] numericFunctions = md.getNumericFunctions().split(",\\s*");
		String[] stringFunctions = md.getStringFunctions().split(",\\s*");
		String[] timeDateFunctions = md.getTimeDateFunctions().split(",\\s*");
		String[] systemFunctions = md.getSystemFunctions().split(",\\s*");
		String str = md.getSQLKeywords();
		if(str == null) {
			str = "";
		}
		// An empty keyword string splits into one empty entry rather than an empty array.
		String[] sqlKeywords = str.split(",\\s*");
		
		// Build the list of type names
		ResultSet rs = md.getTypeInfo();
		ArrayList tnameList = new ArrayList();
		try {
			while(rs.next()) {
				String tn = rs.getString("TYPE_NAME");
				// Drivers can report one type name on several rows; contains keeps only the first,
				// preserving the order of getTypeInfo.
				if(tn != null && !tnameList.contains(tn)) {
					tnameList.add(tn);
				}
			}
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) { }
			}
		}
		dbInfo.load(tnameList, numericFunctions, stringFunctions, timeDateFunctions, systemFunctions, sqlKeywords);
	}
	
    /**
     * Add a table into the "database object" cache
     * for the indicated schema
     */
    public DbObject createTable(String schema, String tname) throws Exception {
    	ObjectType oc = this.getSchemaCache(schema);
    	if(oc == null) {
    		return null;
    	}
    	SqlDialect serverInfo = getServerInfo();
		// These dialects store unquoted names in upper case, so "orders" becomes "ORDERS" before
		// the object is built.
		if (serverInfo.isOracle() || serverInfo.isDb2() || 
				serverInfo.isSapDb()) {
    		// These dialects use upper-case object names
    		tname = tname.toUpperCase();
    	}
		// The filter scheme is the schema when the cache dialect's isOracle is true, otherwise the
		// profile's database name.
		String filterScheme = oc.isOracle() ? schema : this.getDatabaseName(); 

		// Kind 1 is a table
		DbObject obj = new DbObject(this.getConnectionId(), filterScheme, schema, tname, null, 1, serverInfo); 
		// The new object has no items yet, so registerObject opens its own session and loads its
		// columns and keys before the object enters the cache.
		registerObject(obj);
		oc.addKind1Item(obj);
		return obj;
    }

    /**
     * Remove <code>tbl</code> from the cache
     */
    public void removeTable(DbObject tbl) throws Exception {
    	// The cache is located by the object's own schema name.
    	ObjectType oc = this.getSchemaCache(tbl.getSchemaName());
    	if(oc == null) {
    		return;
    	}
    	oc.removeKind1Item(tbl);
    }

    /**
     * Same steps as createTable but with kind 0, so loadObjectMetadata loads only columns and no
     * keys or indexes.
     */
    public DbObject createView(String schema, String tname) throws Exception {
    	ObjectType oc = this.getSchemaCache(schema);
    	if(oc == null) {
    		return null;
    	}		
    	
    	SqlDialect serverInfo = getServerInfo();
		if (serverInfo.isOracle() || serverInfo.isDb2() || 
				serverInfo.isSapDb()) {
    		tname = tname.toUpperCase();
    	}

		String filterScheme = oc.isOracle() ? schema : this.getDatabaseName();		
		// Kind 0 is a view
		DbObject obj = new DbObject(this.getConnectionId(), 
				filterScheme, schema, tname, null, 0, this.getServerInfo());
		registerObject(obj);
		oc.addKind0Item(obj);
		return obj;
    }

    public void removeView(DbObject view) throws Exception {
    	ObjectType oc = this.getSchemaCache(view.getSchemaName());
    	if(oc == null) {
    		return;
    	}
    	oc.removeKind0Item(view);
    }

    /**
     * plainName is kept as the comment and categoryId as the default value; resolveSynonym and
     * shouldResolveSynonym later read these two fields as the target schema and table for the
     * isDb2 and isSapDb dialects.
     */
    public DbObject createSynonym(String schema, String tname, String plainName, 
    		String categoryId, boolean resolved) throws Exception {
    	ObjectType oc = this.getSchemaCache(schema);
    	if(oc == null) {
    		return null;
    	}

    	SqlDialect serverInfo = this.getServerInfo();
		if (serverInfo.isOracle() || serverInfo.isDb2() || 
				serverInfo.isSapDb()) {
    		tname = tname.toUpperCase();
    	}

		String filterScheme = oc.isOracle() ? schema : this.getDatabaseName();		
		// Kind 2 is a synonym
		DbObject obj = new DbObject(this.getConnectionId(), 
				filterScheme, schema, tname, null, 2, serverInfo);
		obj.setComment(plainName);
		obj.setDefaultValue(categoryId);
		if (serverInfo.isDb2()) {
			// With KIND_PRIMARY scope, resolveSynonym returns a target for isDb2 instead of null.
			obj.setScope(DbObject.KIND_PRIMARY);
		}
		obj.setSortable(resolved);
		if(resolved) {
			registerObject(obj);
		} else {
			// An empty, non-null item list makes the lookups treat the synonym as already loaded,
			// so its metadata is never fetched.
			obj.setItems(Collections.EMPTY_LIST);
		}
		oc.addKind2Item(obj);
		return obj;
    }

    public void removeSynonym(DbObject synonymObj) throws Exception {
    	ObjectType oc = this.getSchemaCache(synonymObj.getSchemaName());
    	if(oc == null) {
    		return;
    	}
    	oc.removeKind2Item(synonymObj);
    }

    /**
     * Builds a routine identifier with the dialect's name case and the given schema; unlike the
     * other create methods it loads no metadata.
     */
    public SqlIdentifier createRoutine(String schema, String name) throws Exception {
    	ObjectType oc = this.getSchemaCache(schema);
    	if(oc == null) {
    		return null;
    	}
    	SqlDialect serverInfo = getServerInfo();
		if (serverInfo.isOracle() || serverInfo.isDb2() || 
				serverInfo.isSapDb()) {
    		// These dialects use upper-case object names
    		name = name.toUpperCase();
    	}
		SqlIdentifier routine = new SqlIdentifier(name, this.getConnectionId(), serverInfo); 
		routine.setSchemaName(schema);
		oc.clearKind4Items(routine);
		return routine;
    }

    public void removeRoutine(SqlIdentifier routine) throws Exception {
    	ObjectType oc = this.getSchemaCache(routine.getSchemaName());
    	if(oc == null) {
    		return;
    	}
    	// The cache is located by the routine's own schema name.
    	oc.removeKind4Item(routine);
    }

	
	/**
	 * Fills the three kind lists of one schema cache, either through the dialect handler or from
	 * DatabaseMetaData.getTables.
	 */
	private void loadTableObjects(DatabaseSession orbsession, DatabaseMetaData md, String cachedKey, ObjectType oc, int connId) throws Exception {
		// Tables, views and synonyms are collected in separate lists.
    	ArrayList tList = new ArrayList();
    	ArrayList vList = new ArrayList();
    	ArrayList synList = new ArrayList();
    	try {
	    	SqlDialect serverInfo = oc.getDialect();
			DialectHandler dialect = DialectResolver.getInstance().getDialect(serverInfo);
			if (dialect.supportsRename()) {
				// When supportsRename is true the handler fills all three lists itself and
				// getTables is not called.
				dialect.applyTableChanges(orbsession, cachedKey, tList, vList, synList);
			} else {
				// Run a query and collect the results. 
				String sample = cachedKey;
				String filterScheme = oc.isOracle() ? cachedKey : orbsession.getPool().getDatabaseName(); 
				// Only the three requested table types are returned, and "%" matches every table
				// name.
				ResultSet rs = md.getTables(null, sample, "%", new String[] { "TABLE", "VIEW", "SYNONYM" });
				try {
					while(rs.next()) {
						String scheme = rs.getString("TABLE_SCHEM");
						String tbname = rs.getString("TABLE_NAME");
						String tbtype = rs.getString("TABLE_TYPE");
						// System objects are dropped before their type is even looked at.
						if(serverInfo.isSystemObject(scheme, tbname)) {
							// Exclude system objects
							continue;
						}
						// Types are compared ignoring case; a row of any other type is left out.
						if("TABLE".equalsIgnoreCase(tbtype)) {
							DbObject opInfo = new DbObject(connId, filterScheme, scheme, tbname, null, 1, serverInfo);
							tList.add(opInfo);					
						} else if("SYNONYM".equalsIgnoreCase(tbtype)) {
							// Synonyms found here get the "primary" scope
							DbObject opInfo = new DbObject(connId, filterScheme, scheme, tbname, null, 2, serverInfo);
							// Synonyms found through metadata get KIND_PRIMARY scope, like
							// createSynonym gives them for isDb2.
							opInfo.setScope(DbObject.KIND_PRIMARY);
							synList.add(opInfo);
						} else if("VIEW".equalsIgnoreCase(tbtype)) {
							DbObject opInfo = new DbObject(connId, filterScheme, scheme, tbname, null, 0, serverInfo);
							vList.add(opInfo);
						}
					}
				} finally {
					if(rs != null) {
						try { rs.close(); } catch (Exception ex) {}
						rs = null;
					}
				}
				// When hasDefaultSchema is true the handler also gets the lists after the metadata
				// scan and can change them.
				if(dialect.hasDefaultSchema()) {
					dialect.applyTableChanges(orbsession, cachedKey, tList, vList, synList);
				}
			}
    	} finally {
    		// The lists are stored in the finally block, so even after a failure the cache object
    		// holds whatever was collected; getSchemaCache still does not register it in that
    		// case.
    		oc.setItems(tList, 1);
    		oc.setItems(vList, 0);
    		oc.setItems(synList, 2);
    	}
	}

	/**
	 * Find an object in the cache and load information about its
	 * columns, primary key, indexes, etc. if that has not been done yet.
	 * Loading opens a new connection and invokes the methods of 
	 * the DatabaseMetaData object associated with the connection.
	 */
	public synchronized DbObject getObject(String schema, String oName) throws Exception {
		String cacheKey = schema;
		if (!supportsSchemas()) { cacheKey = null; }
		ObjectType cache = this.getSchemaCache(cacheKey);
		
		// Try to find this object in the cache
		DbObject obj = cache.findItem(cacheKey, oName);
		if(obj == null) {
			return null;
		}
		if(obj.getItems() != null) {
			return obj;
		}
		// This object has not been loaded.
		// Use DatabaseMetaData to load information now. 
		loadObjectMetadata(obj);
		return obj;
	}
	
	/**
	 * Load the metadata of the object unless it has already been loaded.
	 * Return null if <code>obj</code> is null.
	 */
	public synchronized DbObject registerObject(DbObject obj) throws Exception {

        if(obj == null) {
            return null;
        }
        if(obj.getItems() != null) {
        	// already in
        	return obj;
        }
        
        loadObjectMetadata(obj);
        return obj;
	}

	/**
	 * Find an object with the specified schema, name and type.
	 */
	public synchronized DbObject getObjectOfType(String schema, String oName, int type) throws Exception {
		String cacheKey = schema;
        if (!supportsSchemas()) { cacheKey = null; }
		ObjectType oc = this.getSchemaCache(cacheKey);
		
		DbObject obj = oc.find(cacheKey, oName, type);
		if(obj == null) {
			return null;
		}
		if(obj.getItems() != null) {
			return obj;
		}
		loadObjectMetadata(obj);
		return obj;	
	}
	
	
	/**
	 * Invoke methods of DatabaseMetaData to populate a DbObject
	 */
	private void loadObjectMetadata(DbObject op) throws Exception {
    	DatabaseSession confWrapper = null;
    	try {
    		confWrapper = this.openConnection();
    		Connection con = confWrapper.getConnection();
    		DatabaseMetaData dmd = con.getMetaData();
			// Kind 2 is a synonym
			if(op.getKind() == 2) {
				// resolveSynonym can return null, in which case shouldResolveSynonym returns true
				// and the columns come from querying the synonym directly.
				NameParts binder = this.resolveSynonym(op);
				// A true result means columns were read by query, and then keys and indexes are
				// not loaded for the synonym.
				if(!this.loadSynonymColumns(con, op, binder, this.shouldResolveSynonym(binder, op))) {
					this.loadSynonymPrimaryKey(con, op, binder);
					this.loadSynonymIndexes(con, op, binder);
					this.loadSynonymImportedKeys(con, op, binder);
					this.loadSynonymExportedKeys(con, op, binder);
					if(binder != null) {
						// The target's schema (getTable) and table name (getColumn) are kept in
						// the comment and default value fields for later lookups.
						op.setComment(binder.getTable());
						op.setDefaultValue(binder.getColumn());
					}
				}
			} else {
				SqlDialect serverInfo = op.getDatabaseInfo();
				DialectHandler dialect = DialectResolver.getInstance().getDialect(serverInfo);
				// When supportsRename is true the dialect handler fills the object; its four extra
				// calls run only for kind 1 objects.
				if (dialect.supportsRename()) {
					dialect.dropTable(confWrapper, op);
					if(op.getKind() == 1) {
						dialect.createTable(confWrapper, op);
						dialect.alterTable(confWrapper, op);
						dialect.renameTable(confWrapper, op);
						dialect.truncateTable(confWrapper, op);
					}
				} else {
					this.loadColumns(dmd, op);
					// Tables only
					if(op.getKind() == 1) {
						this.loadPrimaryKey(dmd, op);
						this.loadIndexes(dmd, op);
						this.loadImportedKeys(dmd, op);
						this.loadExportedKeys(dmd, op);
					}
				}
	    	}
    	} finally {
    		if(confWrapper != null) {
    			confWrapper.close();
    		}
    	}		
	}
	
	/**
	 * A null schema filter lets the driver match the table name in any schema.
	 */
	private void loadColumns(DatabaseMetaData dmd, DbObject op) throws Exception {
    	String tbname = op.getName();
    	String schemaProp = getSchemaFilter(op);
		ArrayList list = new ArrayList();
		
		// The list is attached before it is filled, so once this line runs the object counts as
		// loaded even if fetchColumns throws.
		op.setItems(list);
		fetchColumns(dmd, tbname, op.isAvailable(), schemaProp, list);
	}

	/**
	 * Call DatabaseMetaData's getColumns method to retrieve
	 * information about all columns of a table or view.
	 */
	private void fetchColumns(DatabaseMetaData dmd, String tbname, boolean canEdit,
		String schemaProp, ArrayList list) throws Exception {
		SqlDialect serverInfo = this.getServerInfo();
		ResultSet rs = null;
		try {
			rs = dmd.getColumns(null, schemaProp, tbname, null);
	    	while(rs.next()) {
	    		String cname = rs.getString("COLUMN_NAME");
	    		int jdbcType = rs.getInt("DATA_TYPE");
	    		String tname = rs.getString("TYPE_NAME");
	    		// getInt returns 0 when the driver leaves COLUMN_SIZE or DECIMAL_DIGITS as SQL
	    		// NULL.
	    		int length = rs.getInt("COLUMN_SIZE");
	    		int scale = rs.getInt("DECIMAL_DIGITS");
	    		int nullable = rs.getInt("NULLABLE");
	    		String defaultVal = rs.getString("COLUMN_DEF");
		        int cType = SqlTypeUtil.mapSqlType(jdbcType, tname, serverInfo);
		        // JDBC reports columnNullable as 1 and columnNullableUnknown as 2, so both count
		        // as nullable and only columnNoNulls (0) does not.
		        list.add(new ColumnDefinition(cname, tname, length, scale, nullable > 0, defaultVal, cType, canEdit));
			}
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {}
				rs = null;
			}
		}
	}

	// Reused key for map lookups by catalog and schema
	private NamePair lookupKey = new NamePair(null, null);
	/**
	 * The keyword-file methods below spell out this text as literals instead of reading these
	 * constants.
	 */
	public static final String KEYWORD_FILE_PREFIX = "keyword";
	public static final String SECTION_MARKER = "<section>";

	/**
	 * Return null if the object has no schema.
	 */
	private String getSchemaFilter(DbObject op) {
		String schemaProp = null;
		if(op.hasSchema()) {
			schemaProp = op.getSchemaName();
		}
		return schemaProp;
	}
	
	/**
	 * The owner is set only when a primary key was found; otherwise it stays unchanged.
	 */
	private void loadPrimaryKey(DatabaseMetaData dmd, DbObject op) throws Exception {
		DbIndex dbKey = this.queryPrimaryKey(dmd, getSchemaFilter(op), op.getName());
		if(dbKey != null) {
			op.setOwner(dbKey);
		}
	}

	/**
	 * Internal method that runs a query for primary keys.
	 * It does not attach results to an object
	 * because this method is also used by synonyms.
	 */
	private DbIndex queryPrimaryKey(DatabaseMetaData dmd, String schemaProp, String tbname) throws SQLException {
		HashMap ta = new HashMap();
		List ordered = new ArrayList();
		ResultSet rs = null;
		try {
			rs = dmd.getPrimaryKeys(null, schemaProp, tbname);
	    	while(rs.next()) {
	    		String catalog = rs.getString("TABLE_CAT");
	    		String schema = rs.getString("TABLE_SCHEM");
	    		String cname = rs.getString("COLUMN_NAME");
	    		int keySeq = rs.getInt("KEY_SEQ");
	    		String gname = rs.getString("PK_NAME");
	    		
	    		lookupKey.setParts(catalog, schema);
	    		ErrorCollector pk = (ErrorCollector)ta.get(lookupKey);
	    		if(pk == null) {
	    			pk = new ErrorCollector();
	    			NamePair key = new NamePair(catalog, schema);
	    			ta.put(key, pk);
	    			ordered.add(key);
	    		}
	    		// The true flag marks each primary key column as unique.
	    		pk.add(new ObjectDescriptor(gname, tbname, cname, keySeq, true));
			}
	    	if(ordered.isEmpty()) {
	    		return null;
	    	}
	    	ErrorCollector pk = (ErrorCollector)ta.get(ordered.get(0));
	    	if(pk == null) {
	    		return null;
	    	}
	    	pk.build();
	    	return pk.getResult();
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {}
				rs = null;
			}
		}		
	}

	private void loadIndexes(DatabaseMetaData dmd, DbObject op) throws Exception {
		List indexList = this.queryIndexes(dmd, this.getSchemaFilter(op), op.getName());
		if(indexList != null) {
			op.setRelated(indexList);
		}
	}

	/**
	 * Call DatabaseMetaData's getIndexInfo method to retrieve
	 * information about all indexes for a specific table. 
	 */
	private List queryIndexes(DatabaseMetaData dmd, String schemaProp, String tbname) throws SQLException {
		HashMap trash = new HashMap();
		List ordered = new ArrayList();
		ResultSet rs = null;
		try {
			rs = dmd.getIndexInfo(null, schemaProp, tbname, false, false);
	    	while(rs.next()) {
	    		String catalog = rs.getString("TABLE_CAT");
	    		String schema = rs.getString("TABLE_SCHEM");
	    		boolean nonUnique = rs.getBoolean("NON_UNIQUE");
	    		String indexName = rs.getString("INDEX_NAME");
	    		int type = rs.getInt("TYPE");
	    		// Statistic rows describe the table itself rather than an index, so they are
	    		// skipped.
	    		if(type == DatabaseMetaData.tableIndexStatistic) {
	    			continue;
	    		}
	    		int pos = rs.getInt("ORDINAL_POSITION");
	    		String cname = rs.getString("COLUMN_NAME");

	    		// A column name reported as "\"Order Id\"" becomes Order Id.
	    		if(cname != null && cname.indexOf("\"") >= 0) {
	    			// Strip double quotes from the index column name
	    			cname = cname.replaceAll("\"", "");
	    		}
	    		
	    		lookupKey.setParts(catalog, schema);
	    		ResultGroupBuilder inx = (ResultGroupBuilder)trash.get(lookupKey);
	    		if(inx == null) {
	    			inx = new ResultGroupBuilder();
	    			NamePair key = new NamePair(catalog, schema);
	    			trash.put(key, inx);
	    			ordered.add(key);
	    		}
	    		// Add index information to the ResultGroupBuilder object
		        inx.addItem(new ObjectDescriptor(indexName, tbname, cname, pos, !nonUnique));
			}
	    	if(ordered.isEmpty()) {
	    		return null;
	    	}
	    	ResultGroupBuilder inx = (ResultGroupBuilder)trash.get(ordered.get(0));
	    	if(inx == null) {
	    		return null;
	    	}

	    	// Build the indexes collected for the first catalog/schema pair
	    	inx.buildGroups();
	    	return inx.getGroups();
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {}
				rs = null;
			}
		}
		
	}

    /**
     * Obtain the foreign keys of a table by calling DatabaseMetaData#getImportedKeys method.  
     */
    private void loadImportedKeys(DatabaseMetaData dmd, DbObject op) throws Exception {
    	// Imported keys are the foreign keys defined on this table; nothing is set when none are
    	// found.
    	List extList = this.queryImportedKeys(dmd, this.getSchemaFilter(op), op.getName());
    	if(extList != null) {
    		op.setIncoming(extList);
    	}
    }
    
	/**
	 * Use DatabaseMetaData's getImportedKeys to retrieve the foreign key
	 * definitions of a specific table. 
	 */
	private List queryImportedKeys(DatabaseMetaData dmd, String schemaProp, String tbname) throws SQLException {
		// Table info is stored in a Map.
		HashMap fkMap = new HashMap();
		// This list holds the <catalog, schema> pairs in the order they are added.
		List ordered = new ArrayList();
		ResultSet rs = null;
		try {
			rs = dmd.getImportedKeys(null, schemaProp, tbname);
	    	while(rs.next()) {
	    		String pkSchema = rs.getString("PKTABLE_SCHEM");
	    		String pkTable = rs.getString("PKTABLE_NAME");
	    		String pkColumn = rs.getString("PKCOLUMN_NAME");
	    		String fkCatalog = rs.getString("FKTABLE_CAT");
	    		String fkSchema = rs.getString("FKTABLE_SCHEM");
	    		String fkTable = rs.getString("FKTABLE_NAME");
	    		String fkColumn = rs.getString("FKCOLUMN_NAME");
	    		int sequence = rs.getInt("KEY_SEQ");
	    		String fkTableXmlName = rs.getString("FK_NAME");
	    		String pkTableXmlName = rs.getString("PK_NAME"); 
	    		
	    		lookupKey.setParts(fkCatalog, fkSchema);
	    		ErrorGroupBuilder fkTableAssembler = (ErrorGroupBuilder)fkMap.get(lookupKey);
	    		if(fkTableAssembler == null) {
	    			fkTableAssembler = new ErrorGroupBuilder();
	    			NamePair key = new NamePair(fkCatalog, fkSchema);
	    			fkMap.put(key, fkTableAssembler);
	    			ordered.add(key);
	    		}
	    		fkTableAssembler.addEntry(new ColumnMapping(pkTableXmlName, fkTableXmlName,
		        		pkTable, pkColumn, fkTable, fkColumn, pkSchema, fkSchema, sequence));
			}
	    	if(ordered.isEmpty()) {
	    		return null;
	    	}
	    	ErrorGroupBuilder fkTableAssembler = (ErrorGroupBuilder)fkMap.get(ordered.get(0));
	    	if(fkTableAssembler == null) {
	    		return null;
	    	}

			// Build the foreign keys collected for the first catalog/schema pair
	    	fkTableAssembler.buildGroups();
	    	return fkTableAssembler.getGroups();
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) { }
				rs = null;
			}
		}		
	}

    /**
     * Obtain the foreign keys that reference the table <code>op</code>. 
     */
    private void loadExportedKeys(DatabaseMetaData dmd, DbObject op) throws Exception {
    	// Exported keys are the foreign keys in other tables that reference this one.
    	List extList = this.queryExportedKeys(dmd, this.getSchemaFilter(op), op.getName());
    	if(extList != null) {
    		op.setOutgoing(extList);
    	}
    }

    /**
	 * Call DatabaseMetaData's "getExportedKeys" method
	 */
	private List queryExportedKeys(DatabaseMetaData dmd, String schemaProp, String tbname) throws SQLException {
		HashMap map = new HashMap();
		List ordered = new ArrayList();
		ResultSet rs = null;
		try {
			rs = dmd.getExportedKeys(null, schemaProp, tbname);
	    	while(rs.next()) {
	    		String pkCatalog = rs.getString("PKTABLE_CAT");
	    		String pkSchema = rs.getString("PKTABLE_SCHEM");
	    		String pkTable = rs.getString("PKTABLE_NAME");
	    		String pkColumn = rs.getString("PKCOLUMN_NAME");
	    		String fkSchema = rs.getString("FKTABLE_SCHEM");
	    		String fkTable = rs.getString("FKTABLE_NAME");
	    		String fkColumn = rs.getString("FKCOLUMN_NAME");
	    		int keySeq = rs.getInt("KEY_SEQ");
	    		String fkName = rs.getString("FK_NAME");
	    		String pkName = rs.getString("PK_NAME");

	    		lookupKey.setParts(pkCatalog, pkSchema);
	    		ErrorGroupBuilder fkTableAssembler = (ErrorGroupBuilder)map.get(lookupKey);
	    		if(fkTableAssembler == null) {
	    			fkTableAssembler = new ErrorGroupBuilder();
	    			NamePair key = new NamePair(pkCatalog, pkSchema);
	    			map.put(key, fkTableAssembler);
	    			ordered.add(key);
	    		}
	    		// Put a column info into the assembler
	    		fkTableAssembler.addEntry(new ColumnMapping(pkName, fkName, pkTable, pkColumn, 
		        		fkTable, fkColumn, pkSchema, fkSchema, keySeq));
			}
	    	if(ordered.isEmpty()) {
	    		return null;
	    	}
	    	ErrorGroupBuilder fkTableAssembler = (ErrorGroupBuilder)map.get(ordered.get(0));
	    	if(fkTableAssembler == null) {
	    		return null;
	    	}
	    	fkTableAssembler.buildGroups();
	    	return fkTableAssembler.getGroups();
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {
				} finally { rs = null; }
			}
		}		
	}
    
	/**
	 * When the connection definition changes,
	 * it may affect the derived driver class and url. 
	 */
	public void rebuildDerivedSettings() {
		int policy = 1000;
		try {
			JdbcDriverDefinition provider = 
				JdbcProviderRegistry.getInstance().findProviderById(providerId);
			// An unknown provider returns early and leaves every dirty flag set.
			if(provider == null) {
				return;
			}
			policy = provider.getUnloadPolicy();
		} catch (Exception ex) {}

		// A provider change also replaces the driver class, because the class is derived from the
		// policy.
		if(driverDirty || providerDirty) {
			// Rebuild derived values based on driver class
			driverClassName = DatabaseType.driverClassOf(policy);
		}
		
		if(providerDirty || urlDirty) {
			// Rebuild URL from server host, port and name
			url = DatabaseType.buildUrl(policy, 
				this.serverHost, this.serverPort, this.databaseName);
			// Only urlDirty is cleared here; providerDirty is cleared by setModified(false).
			urlDirty = false;
		}
	}

	/**
	 * Mark the driver class as needing to be rebuilt
	 * from the provider settings.
	 */
	public void setDriverDirty(boolean value) {
		this.driverDirty = value;
	}
	public boolean isDriverDirty() {
		return driverDirty;
	}
	
	public void setLenient(boolean value) {
		this.lenient = value;
	}
	public boolean isLenient() {
		return lenient;
	}

	/**
	 * Load the keywords and types of the current database
	 * and cache them in a file. Errors are ignored.
	 */ 
	private void loadDatabaseInfoFrom(DatabaseSession confWrapper) {
		try {
			ObjectSelection opCollection = null;
			DatabaseMetaData md = confWrapper.getConnection().getMetaData();
    		opCollection = new ObjectSelection(confWrapper.getSettings());
    		loadDatabaseInfo(md, opCollection);
    		writeKeywordFile(opCollection.getAllNames(), opCollection.getObjects());
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Load the keywords from a cached file. 
	 * Return a boolean value indicating whether the cached file
	 * exists and the keywords are loaded successfully.
	 */
	public boolean loadKeywords(List kwlist, List tlist) {
		boolean loaded = false;
		try {
			loaded = this.readKeywordFile(kwlist, tlist);
		} catch (Exception ex) {}
		return loaded;
	}
	
	/**
	 * Return the keyword cache file name 
	 */
	private String getKeywordFileName() {
		// For connectionId 3 the name is "keyword3.txt".
		StringBuffer sb = new StringBuffer();
		sb.append("keyword")
			.append(this.connectionId)
			.append(".txt");
		return sb.toString();
	}

	/**
	 * Read the cached keyword information from a file.
	 */
	@SuppressWarnings("unchecked")
	private boolean readKeywordFile(List keywords, List types) throws Exception {
		boolean keywordsFirst = true;
		String fname = getKeywordFileName();
		List lines = FileStore.readLines(fname);
		if(lines.isEmpty()) {
			return false;
		}
		Iterator iter = lines.iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			if(key == null) {
				continue;
			} else if(key.equals("<section>")) {
				keywordsFirst = false;
			} else if(keywordsFirst) {
				keywords.add(key);
			} else {
				types.add(key);
			}
		}
		return true;
	}
	
	/**
	 * Cache the keywords and types in a file
	 */
	private void writeKeywordFile(List kwlist, List tlist) throws Exception {
		// The extra slot is for the marker line.
		List lines = new ArrayList(kwlist.size() + tlist.size() + 1);
		Iterator iter = kwlist.iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			if(key == null) {
				continue;
			}
			lines.add(key.toLowerCase());
		}
		lines.add("<section>");
		iter = tlist.iterator();
		while(iter.hasNext()) {
			String key = (String)iter.next();
			if(key == null) {
				continue;
			}
			lines.add(key.toLowerCase());
		}
		String fname = getKeywordFileName();
		FileStore.writeLines(fname, lines);
	}

	/**
	 * The handler methods take a list of schemas, so a null schema becomes the immutable empty
	 * list and any other value a one-element list.
	 */
	private List wrapSchemaName(String schema) {
		if(schema == null) {
			return Collections.EMPTY_LIST;
		}
		List names= new ArrayList();
		names.add(schema);
		return names;
	}
	
	/**
	 * Kind 2 first checks which synonyms really exist; kinds 4, 5 and 7 are loaded through the
	 * dialect handler on first request and stored in the cache; other kinds, or kinds already
	 * loaded, come straight from the cache.
	 */
	public List getObjectsByType(String schemaName, int type) throws Exception {
		String cacheKey = schemaName;
        if (!supportsSchemas()) { cacheKey = null; }
		ObjectType catalog = this.getSchemaCache(cacheKey);
		List result = null;
		
		if(type == 2 && !catalog.isExtrasSet()) {
			this.resolveSynonyms(catalog);
			result = catalog.getItems(type);
		} else if(type == 4 && catalog.getItems(4) == null) {
			DialectHandler dialect = DialectResolver.getInstance().getDialect(catalog.getDialect());
			DatabaseSession confWrapper = null;
			try {
				confWrapper = this.openConnection();
				result = dialect.listTables(confWrapper, this.wrapSchemaName(cacheKey));
				catalog.setItems(result, 4);
			} finally {
				if(confWrapper != null) { confWrapper.close(); }
			}
		} else if(type == 5 && catalog.getItems(5) == null) {
			DialectHandler dialect = DialectResolver.getInstance().getDialect(catalog.getDialect());
			DatabaseSession confWrapper = null;
			try {
				confWrapper = this.openConnection();
				result = dialect.loadItems(catalog, confWrapper, this.wrapSchemaName(cacheKey));
				catalog.setItems(result, 5);
			} finally {
				if(confWrapper != null) { confWrapper.close(); }
			}
		} else if(type == 7 && catalog.getItems(7) == null) {
			DialectHandler dialect = DialectResolver.getInstance().getDialect(catalog.getDialect());
			DatabaseSession confWrapper = null;
			try {
				confWrapper = this.openConnection();
				result = dialect.listObjects(confWrapper, this.wrapSchemaName(cacheKey));
				catalog.setItems(result, 7);
			} finally {
				if(confWrapper != null) { confWrapper.close(); }
			}
		} else {
			result = catalog.getItems(type);
		}
		
		return result;	
	}
	
	/**
	 * List all objects
	 */
	public List listAllObjects() throws Exception {
		List resultList = new ArrayList();
		NameFilter filter = null;
		try {
			// Filter settings failing to load does not stop the listing.
			ConnectionRegistry.getSynchronizedInstance().loadFilterSettings();
		} catch (Exception ex) {}
		
		boolean supportsSchemas = this.supportsSchemas();
		if(supportsSchemas) {
			List schemaNames = this.getSchemaNames();
			if (schemaNames != null) {
				SqlDialect serverInfo = this.getServerInfo();
				// Only for isOracle is the default schema passed to the root filter; other
				// dialects pass null.
				String defaultSchema = serverInfo.isOracle() ? this.getDefaultSchema() : null;
				NameFilter rootFilter = this.getFilterFactory().getOrCreateRootFilter(serverInfo.isOracle(), defaultSchema);
				Iterator iter = schemaNames.iterator();
				while(iter.hasNext()) {
					String scheme = (String)iter.next();
					// Each accepted schema may need its own getSchemaCache load, which opens a
					// connection per uncached schema.
					if (rootFilter.accepts(scheme)) {
						ObjectType oc = this.getSchemaCache(scheme);
						// Synonym existence is checked only once per schema cache.
						if(!oc.isExtrasSet()) {
							this.resolveSynonyms(oc);
						}
						List objects = oc.getAllItems(); 
						if(objects != null) {
							resultList.addAll(objects);
						}
					}
				}
			}
		} else {
			ObjectType oc = this.getSchemaCache((String)null);
			if(!oc.isExtrasSet()) {
				this.resolveSynonyms(oc);
			}
			List objects = oc.getAllItems(); 
			if(objects != null) {
				resultList.addAll(objects);
			}
		}
		
		Iterator iter = resultList.iterator();
		while(iter.hasNext()) {
			DbObject op = (DbObject)iter.next();
			// Kind 1 uses the list filter, kind 0 the pattern filter and every other kind the
			// range filter.
			int filterType = NameFilter.TYPE_LIST;
			if(op.getKind() == 1) {
				filterType = NameFilter.TYPE_LIST;
			} else if(op.getKind() == 0) {
				filterType = NameFilter.TYPE_PATTERN;
			} else {
				filterType = NameFilter.TYPE_RANGE;
			}
			if(supportsSchemas) {
				// With schema support the name filter is specific to the object's schema;
				// otherwise one filter per type applies to all objects.
				filter = this.getFilterFactory().getOrCreateSchemaFilter(op.getSchemaName(), filterType);
			} else {
				filter = this.getFilterFactory().getOrCreateFilter(filterType);	
			}
			if(!filter.accepts(op.getName())) {
				iter.remove();
			}
		}
		
		// Sorting relies on the list elements being mutually Comparable.
		Collections.sort(resultList);
		return resultList;
	}
	
	/**
	 * Discover synonyms that actually exist. 
	 * We check each synonym at one time, and filter out those that cannot be located.
	 */ 
	private void resolveSynonyms(ObjectType oc) throws Exception {
		List synonyms = oc.getItems(2);
		if(synonyms == null || synonyms.isEmpty()) {
			// Even with nothing to check the cache gets an extra-items list, so the check is not
			// repeated.
			oc.setExtraItems(new ArrayList());
			return;
		}
		List pruned = new ArrayList(synonyms.size());
		DatabaseSession confWrapper = null;
		try {
			confWrapper = this.openConnection();
			Iterator iter = synonyms.iterator();
			while(iter.hasNext()) {
				DbObject op = (DbObject)iter.next();
				if(this.tableExists(op.getSchemaName(), op.getName(), confWrapper)) {
					op.setSortable(true);
					pruned.add(op);
				} else {
					op.setItems(Collections.EMPTY_LIST);
				}
			}
			oc.setExtraItems(pruned);
		} finally {
			if(confWrapper != null) {
				confWrapper.close();
			}
		}
	}
	
	/**
	 * Runs an empty select against the object; the query returns no rows but fails if the object
	 * is missing or cannot be read, and any exception gives false.
	 */
	public boolean tableExists(String schem, String synonymName, DatabaseSession confWrapper) {
		Statement stmt = null;
		ResultSet rs = null;
		boolean result = false;
		try {
			StringBuffer sqlBuffer = new StringBuffer(50);
			String tableName = IdentifierQuoter.qualifiedName(schem, synonymName, confWrapper.getSettings());
			sqlBuffer.append("select count(1) from ")
				.append(tableName)
				.append(" where 1 = 0");
			stmt = confWrapper.getConnection().createStatement();
			rs = stmt.executeQuery(sqlBuffer.toString());
			// Reached only after the query ran without an exception.
			result = true;
		} catch (Exception ex) {
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) { }
			}
			if(stmt != null) {
				try { stmt.close(); } catch (Exception ex) { }
			}
		}
		return result;
	}

	/**
	 * Decide whether the columns of a synonym should be
	 * loaded by querying the synonym directly.
	 */
	private boolean shouldResolveSynonym(NameParts binder, DbObject op) {
		if(binder == null) {
			return true;
		}
		SqlDialect serverInfo = op.getDatabaseInfo();
		if(serverInfo == null) {
			return true;
		} else if(serverInfo.isOracle()) {
			// For isOracle, a non-empty alias part forces the direct query; otherwise a known
			// target schema selects metadata.
			if(!SqlStrings.isEmpty(binder.getAlias())) {
				return true;
			} else if(binder.getTable() != null) {
				return false;
			} else {
				return true;
			}
		} else if(!serverInfo.isDb2() && !serverInfo.isSapDb()) {
			return true;
		} else {
			try {
				// The target is looked up in the cache by the schema and name stored in the
				// comment and default value; a target that is found and not scoped means its
				// metadata can be used.
				DbObject realObject = this.getSchemaCache(op.getComment()).findItem(op.getComment(), op.getDefaultValue());
				if(realObject != null && !realObject.isScoped()) {
					return false;
				} 
			} catch (Exception ex) {}
			return true;
		}
	}

	/**
	 * The binder is non-null whenever throughQuery is false, because shouldResolveSynonym returns
	 * true for a null binder.
	 */
	private boolean loadSynonymColumns(Connection con, DbObject op, NameParts s, boolean throughQuery) throws Exception {
		if(throughQuery) {
			this.loadColumnsByQuery(con, op);
			return true;
		}
	       
		String binderSchemaName = s.getTable();
		String binderTableName = s.getColumn();
		DatabaseMetaData dmd = con.getMetaData();
		boolean editable = op.isAvailable();
		ArrayList list = new ArrayList();
		try {
			// The target's schema and table name are passed as the schema and table patterns.
			this.fetchColumns(dmd, binderTableName, editable, binderSchemaName, list);
		} catch (Exception ex) {
			this.logWarning("warning: fetch synonym [" + this.describeSynonym(s) + ": " + ex.getLocalizedMessage());
		}
		// An empty list, from a failed lookup or a target with no visible columns, switches to the
		// direct query and returns true so the caller skips key loading.
		if(list.isEmpty()) {
			// No columns were found through the metadata,
			// so query the synonym itself.
	    	this.loadColumnsByQuery(con, op);
	    	return true;
		}
		op.setItems(list);
		return false;
		
	}
	
	/**
	 * Retrieve information about all of the object's columns
	 * by running an empty query on it.
	 */
	private void loadColumnsByQuery(Connection con, DbObject op) throws Exception {
		boolean editable = op.isAvailable();
		SqlDialect serverInfo = this.getServerInfo();
		ArrayList list = new ArrayList();
		// Attaching the list first makes the object count as loaded even if the query then fails.
		op.setItems(list);
		Statement stmt = null;
    	ResultSet rs = null;
    	try {
    		StringBuffer sb = new StringBuffer(50);
    		String qualifiedName = op.getQuotedName();
	    	sb.append("select * from ")
		    	.append(qualifiedName)
		    	.append(" where 1 = 0");
	    	stmt = con.createStatement();
	    	rs =  stmt.executeQuery(sb.toString());
	        ResultSetMetaData rsmd = rs.getMetaData();
	        int numCols = rsmd.getColumnCount();
	        // ResultSetMetaData columns are numbered from 1.
	        for(int i = 1; i <= numCols; i++) {
	        	String cname = rsmd.getColumnName(i);
	        	String tname = rsmd.getColumnTypeName(i);
	        	int jdbcType = rsmd.getColumnType(i);
		        int cType = SqlTypeUtil.mapSqlType(jdbcType, tname, serverInfo);
		        int scale = 0;
		        int length = 0;
		        int nullable = 1;
		        // LOB columns keep length 0, scale 0 and nullable 1, so they are always reported
		        // as nullable.
		        if(!SqlTypeUtil.isLobType(cType)) {
			        scale = rsmd.getScale(i);
	    			length = rsmd.getPrecision(i);
	    			nullable = rsmd.isNullable(i);
		       }
		       // The default value is an empty string because result set metadata does not report
		       // column defaults.
		       list.add(new ColumnDefinition(cname, tname, length, scale, nullable > 0, "", cType, editable));
	        }
    	} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {}
				rs = null;
			}
			if(stmt != null) {
				try { stmt.close(); } catch(Exception ex) { }
			}
		}
	}
	
	/**
	 * For synonym part EMP_SYN and target HR and EMP this returns " [EMP_SYN: HR.EMP"; null target
	 * parts become empty strings.
	 */
	private String describeSynonym(NameParts s) {
		String synonymName = s.getSchema();
		String binderSchemaName = s.getTable() == null ? "" : s.getTable();
		String binderTableName = s.getColumn() == null ? "" : s.getColumn();
		StringBuffer sb = new StringBuffer();
		sb.append(" [")
			.append(synonymName)
			.append(": ")
			.append(binderSchemaName)
			.append(".")
			.append(binderTableName);
		return sb.toString();
	}
	
	private void loadSynonymPrimaryKey(Connection con, DbObject op, NameParts s) throws Exception {
		String binderSchemaName = s.getTable();
		String binderTableName = s.getColumn();
		DatabaseMetaData dmd = con.getMetaData();
		// Errors are only passed to logWarning, so a failing key lookup does not stop the index
		// and foreign key steps.
		try {
			DbIndex dbKey = this.queryPrimaryKey(dmd, binderSchemaName, binderTableName);
			if(dbKey != null) {
				op.setOwner(dbKey);
			}
		} catch (Exception ex) {
			this.logWarning("warning: fail to retrieve primary key for synonym " 
				+ this.describeSynonym(s) + ": " + ex.getLocalizedMessage());
		}
	}
	
	private void loadSynonymIndexes(Connection con, DbObject op, NameParts s) throws Exception {
		String binderSchemaName = s.getTable();
		String binderTableName = s.getColumn();
		DatabaseMetaData dmd = con.getMetaData();
		try {
			List indexes = this.queryIndexes(dmd, binderSchemaName, binderTableName);
			if(indexes != null) {
				op.setRelated(indexes);
			}
		} catch (Exception ex) {
			this.logWarning("warning: fail to retrieve indexes for synonym "
				 + this.describeSynonym(s) + ": " + ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Imported keys are read from the target table; for isOracle each relation is kept only if its
	 * master table has a synonym in the same catalog part as this synonym, and it is then
	 * rewritten through fk.invert with the synonym names.
	 */
	private void loadSynonymImportedKeys(Connection con, DbObject op, NameParts s) throws Exception {
		String binderSchemaName = s.getTable();
		String binderTableName = s.getColumn();
		DatabaseMetaData dmd = con.getMetaData();
		try {
			List extList = this.queryImportedKeys(dmd, binderSchemaName, binderTableName);
			if(extList == null || extList.isEmpty()) {
				return;
			}
			SqlDialect serverInfo = op.getDatabaseInfo();
			if(serverInfo != null && serverInfo.isOracle()) {
				List trueRelations = new ArrayList(extList.size());
				Iterator iter = extList.iterator();
				while(iter.hasNext()) {
					TableRelation fk = (TableRelation)iter.next();
					NameParts primary = this.findSynonym(s.getCatalog(), fk.getMasterSchema(), fk.getMasterTable());
					// A missing synonym, a null catalog or a catalog that differs ignoring case
					// drops this relation.
					if(primary == null || primary.getCatalog() == null || !primary.getCatalog().equalsIgnoreCase(s.getCatalog())) {
						continue;
					}
					trueRelations.add(fk.invert(primary.getCatalog(), primary.getSchema(), op.getSchemaName(), op.getName()));
				}
				if(!trueRelations.isEmpty()) {
					op.setIncoming(trueRelations);
				}
			} else {
	    		op.setIncoming(extList);
			}
		} catch (Exception ex) {
			this.logWarning("warning: fail to retrieve imported keys for synonym " 
				+ this.describeSynonym(s) + ": " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Mirrors loadSynonymImportedKeys, but the synonym is looked up on the foreign side of each
	 * exported key.
	 */
	private void loadSynonymExportedKeys(Connection con, DbObject op, NameParts s) throws Exception {
		String binderSchemaName = s.getTable();
		String binderTableName = s.getColumn();
		DatabaseMetaData dmd = con.getMetaData();
		try {
			List extList = this.queryExportedKeys(dmd, binderSchemaName, binderTableName);
			if(extList == null || extList.isEmpty()) {
				return;
			}
			SqlDialect serverInfo = op.getDatabaseInfo();
			if(serverInfo != null && serverInfo.isOracle()) {
				List trueRelations = new ArrayList(extList.size());
				Iterator iter = extList.iterator();
				while(iter.hasNext()) {
					TableRelation fk = (TableRelation)iter.next();
					NameParts foreign = this.findSynonym(s.getCatalog(), fk.getForeignSchema(), fk.getForeignTable());
					if(foreign == null || foreign.getCatalog() == null || !foreign.getCatalog().equalsIgnoreCase(s.getCatalog())) {
						continue;
					}
					trueRelations.add(fk.invert(op.getSchemaName(), op.getName(), foreign.getCatalog(), foreign.getSchema()));
				}
				if(!trueRelations.isEmpty()) {
					op.setOutgoing(trueRelations);
				}
			} else {
	    		op.setOutgoing(extList);
			}
		} catch (Exception ex) {
			this.logWarning("warning: fail to retrieve exported keys for synonym " 
				+ this.describeSynonym(s) + ": " + ex.getLocalizedMessage());
		}
	}

	/**
	 * Find the target of the synonym op.
	 * Return null if it cannot be determined for the current dialect.
	 */
	private NameParts resolveSynonym(DbObject op) throws Exception {
		SqlDialect serverInfo = op.getDatabaseInfo();
		if(serverInfo == null) {
			return null;
		} else if(serverInfo.isOracle()) {
			String synSchema = op.getSchemaName();
			if(synSchema == null) {
				// A synonym without a schema is looked up in the user's default schema.
				synSchema = this.getDefaultSchema(); 
			}
			String synName = op.getName(); 
			ObjectType oc = this.getSchemaCache(synSchema);
			HashMap forward = oc.getPrimaryIndex();
			HashMap backward = oc.getSecondaryIndex();
			// The index maps are attached before loading, so a failed load leaves empty maps and
			// is not retried for this cache.
			if(forward == null) {
				// Has not been loaded
				forward = new HashMap();
				backward = new HashMap();
				oc.setPrimaryIndex(forward);
				oc.setSecondaryIndex(backward);
				loadSynonyms(synSchema, forward, backward);
			}
			// The key is upper-cased to match loadSynonyms: schema hr and name emp_syn give
			// "HR.EMP_SYN".
			String tgtKey = new StringBuffer(String.valueOf(synSchema))
				.append(".")
				.append(synName)
				.toString()
				.toUpperCase();
			return (NameParts)forward.get(tgtKey);
		} else if(serverInfo.isDb2()) {
			// Synonyms with KIND_FOREIGN scope have no target here.
			if(op.getScope() == DbObject.KIND_FOREIGN) {
				return null;
			} else {
				return new NameParts(op.getComment(), op.getName(), op.getComment(), op.getDefaultValue(), "");
			}
		} else if(serverInfo.isSapDb()) {
			return new NameParts(op.getSchemaName(), op.getName(), op.getComment(), op.getDefaultValue(), "");
		} else {
			return null;
		}
	}
	
	/**
	 * Uses the backward index, keyed by target schema and table, to find the synonym that points
	 * at a table; catName is used as the schema cache key.
	 */
	private NameParts findSynonym(String catName, String schem, String tname) throws Exception {
		ObjectType oc = this.getSchemaCache(catName);
		HashMap forward = oc.getPrimaryIndex();
		HashMap backward = oc.getSecondaryIndex();
		if(forward == null) {
			// Has not been loaded
			forward = new HashMap();
			backward = new HashMap();
			oc.setPrimaryIndex(forward);
			oc.setSecondaryIndex(backward);
			loadSynonyms(catName, forward, backward);
		}
		
		// A null schema gives an empty prefix, so table DEPT becomes the key ".DEPT".
		String tgtKey = new StringBuffer(schem == null ? "" : schem)
			.append(".")
			.append(tname)
			.toString()
			.toUpperCase();
		return (NameParts)backward.get(tgtKey);		
	}
	
	/**
	 * Fills two maps from the ALL_SYNONYMS view: byName by synonym owner and name, byTgt by target
	 * owner and table, both upper-cased; a null schema leaves both maps empty.
	 */
	private void loadSynonyms(String schem, HashMap byName, HashMap byTgt) {
		if(schem == null) {
			return;
		}
		DatabaseSession confWrapper = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			confWrapper = this.openConnection();
			stmt = confWrapper.getConnection().prepareStatement(
				"select * from ALL_SYNONYMS WHERE OWNER = ?");
			// The owner is bound as a parameter, so it is compared exactly as given.
			stmt.setString(1, schem);
			rs = stmt.executeQuery();
			while(rs.next()) {
				String synonymSchemaName = rs.getString("OWNER");
				String synonymName = rs.getString("SYNONYM_NAME");
				String binderSchemaName = rs.getString("TABLE_OWNER");
				String binderSynonymName = rs.getString("TABLE_NAME");
				String dblinkName = rs.getString("DB_LINK");
				synonymSchemaName = synonymSchemaName == null ? "" : synonymSchemaName;
				binderSchemaName = binderSchemaName == null ? "" : binderSchemaName;
				NameParts s = new NameParts(synonymSchemaName, synonymName, binderSchemaName, binderSynonymName, dblinkName); 
				String key = new StringBuffer()
					.append(synonymSchemaName)
					.append(".")
					.append(synonymName)
					.toString()
					.toUpperCase();
				// A later row with the same key replaces the earlier one, so when several synonyms
				// point at one table the backward map keeps the last row read.
				byName.put(key, s);
				byTgt.put(new StringBuffer()
					.append(binderSchemaName)
					.append(".")
					.append(binderSynonymName)
					.toString()
					.toUpperCase(), s);
			}
		} catch(Exception ex) {
			// On failure the maps keep the rows read so far.
			this.logWarning("error to fetch from user_synonyms: " + ex.getLocalizedMessage());
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception ex) {}
				rs = null;
			}
			if(stmt != null) {
				try { stmt.close(); } catch (Exception ex) { }
				stmt = null;
			}
			if(confWrapper != null) {
				confWrapper.close();
				confWrapper = null;
			}
		}
	}

	// Warnings are discarded
	private void logWarning(String message) {
	}

	/**
	 * Set the current schema
	 */
	public void setCurrentSchema(String schem) {
		this.currentSchema = schem;
	}
	public String getCurrentSchema() {
		return this.currentSchema;
	}

	/**
	 * Needs the dialect, so the first call on a new profile opens a connection and connection
	 * failures propagate.
	 */
	public boolean supportsSchemas() throws Exception {
		SqlDialect serverInfo = this.getServerInfo();
		return (serverInfo == null) ? false : serverInfo.hasSchemaSupport();
	}

	/**
	 * Return the DbFilterSet object,
	 * which provides methods for building and caching name filters
	 * for this connection.
	 */
	public DbFilterSet getFilterFactory() throws Exception {
		// Created lazily; a later setConnectionId does not rebuild an existing filter factory.
		if(filterFactory == null) {
			filterFactory = new DbFilterSet(connectionId);
		}
		return filterFactory;
	}
	
	/**
	 * Return the first table with the indicated name
	 * or an object without a schema-qualifier.
	 */
	public synchronized DbObject findObjectByName(String objectName) throws Exception {

		DbObject result = null;
		
		if(this.supportsSchemas()) {
			// Find the table or view in user schema or database
			boolean isUserSchema = this.getServerInfo().isOracle();
			String defaultSchema = isUserSchema ? this.getDefaultSchema() : null;
			NameFilter rootFilter = this.getFilterFactory().getOrCreateRootFilter(isUserSchema, defaultSchema);
			List schemaNames = this.getSchemaNames();
			Iterator iter = schemaNames.iterator();
			while(iter.hasNext()) {
				String scheme = (String)iter.next();
				if(rootFilter.accepts(scheme)) {
					ObjectType oc = this.getSchemaCache(scheme);
					result = oc.findItem(scheme, objectName);
					if(result != null) {
						break;
					}
				}	
			}
		} else {
			ObjectType oc = this.getSchemaCache((String)null);
			result = oc.findItem(null, objectName);
		}
    
		if(result == null) {
			return null;
		}
		// Metadata is loaded only for an object whose item list is still null.
		if(result.getItems() != null) {
			return result;
		}
		this.loadObjectMetadata(result);
		return result;
	}
	
	/**
	 * Attempt to read the list of schemas from the sysobjects table.
	 * If this is not possible, return false.
	 * @param confWrapper
	 * @return whether the attempt to read sysobjects succeeded.
	 */
	private boolean loadSchemasFromSysobjects(DatabaseSession confWrapper, List resultList) {
		
		Statement stmt = null;
		ResultSet   rs = null;
		
		try {
			SqlDialect serverInfo = this.getServerInfo();
			stmt = confWrapper.getConnection().createStatement();
			rs = stmt.executeQuery("select distinct schema_name(uid) from sysobjects");
			while(rs.next()) {
				String sn = rs.getString(1);
				if(!SqlStrings.isEmpty(sn) && !serverInfo.isSystemObject(sn, "")) {
					resultList.add(sn);
				}
			}
			return true;
		} catch(Exception exception) {
			return false;
		} finally {
			if(rs != null) {
				try { rs.close(); } catch (Exception exception) {} finally { rs = null; }
			}
			
			if (stmt != null) {
				try { stmt.close(); } catch(Exception exception) {} finally { stmt = null; }
			}
		}
	}
	
    /**
     * Retrieve the list of schema names from the sysobjects table,
     * or from DatabaseMetaData#getTables if that table cannot be read.
     * @param confWrapper the connection object
     * @return the schema names
     */
    private List loadSchemaNames(DatabaseSession confWrapper, DatabaseMetaData dmd) throws Exception {
        
    	// Start with an empty list of schema names
    	List resultList = new ArrayList();
    	
    	// Attempt to read the sysobjects table.
		if(this.loadSchemasFromSysobjects(confWrapper, resultList)) {
			return resultList;
		}
		
		ResultSet rs = null;
		
		try {
			SqlDialect serverInfo = this.getServerInfo();
			rs = dmd.getTables(null, null, "%", new String[] { "TABLE", "VIEW", "SYNONYM" });
			// The set keeps each schema name once while the list keeps first-seen order.
			HashSet dup = new HashSet();
			while(rs.next()) {
				String schem = rs.getString("TABLE_SCHEM");
				if(!SqlStrings.isEmpty(schem) && !serverInfo.isSystemObject(schem, "")) {
					if(!dup.contains(schem)) {
						resultList.add(schem);
						dup.add(schem);
					}
				}
			}	
			return resultList;
		} finally {
			if (rs != null) {
				try { rs.close();} catch (Exception ex) {}
			}
		}
    }

}

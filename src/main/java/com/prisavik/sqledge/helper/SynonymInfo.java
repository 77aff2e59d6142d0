/*
 * Gathers what is needed to create a synonym, or an alias on Db2, through a database connection:
 * an optional name, the target name, and the owner and base name it refers to. listObjects offers
 * schema names and listAllObjects offers candidate object names, each passed through a name filter
 * from the connection's filter factory. getCreateStatement assembles the statement from whatever
 * the setters stored before the call.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Data to create a synonym.
 */
public class SynonymInfo {
	/**
	 * Every lookup goes through this connection, so all methods beyond plain field access
	 * dereference it.
	 */
	private DatabaseConnection connection;
	
	/** Name if qualified. Null if unqualified. */
	private String name;
	
	private boolean includeSystem = false;
	
	
	/**
	 *	Constructor.
	 */
	public SynonymInfo(DatabaseConnection connection, String name) {
		this.connection = connection;
		this.name = name;
	}
	
	
	/**
	 *	Get connection name.
	 */
	public String getSchemaName() {
		// Returns the connection's name, not the name field.
		return connection.getConnectionName();
	}
	
	
	/**
	 *	Get name, or empty string if unset.
	 */
	public String getName() {
		return name == null? "": name;
	}
	
	
	/**
	 *	True if name exists.
	 */
	public boolean hasName() {
		if (name != null) 
			return true;
		else 
			return false;
	}
	
	
	/**
	 * Name of the synonym or alias to create; isExcluded leaves entries equal to it out of object
	 * lists.
	 */
	private String targetName = "";
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String name) {
		this.targetName = name;
	}
	
	
	/**
	 *	Get connection.
	 */
	public DatabaseConnection getDatabase() {
		return connection;
	}
	
	
	/**
	 *	Set whether system objects are included.
	 */
	public void setIncludeSystem(boolean includeSystem) {
		this.includeSystem = includeSystem;
	}
	
	
	/**
	 *	Whether system objects are included.
	 */
	public boolean isIncludeSystem() {
		return includeSystem;
	}
	
	
	/**
	 *	List all schemas.
	 */
	public List listObjects() throws Exception {
		// Returns an empty list when no name is set. Otherwise it returns every non-empty schema
		// name accepted by the root filter, which is built with the default schema on Oracle and
		// with null elsewhere.
		List objects = new ArrayList();
		
		if (hasName()) {
			boolean oracle = connection.getServerInfo().isOracle();
			String schema = null;
			if (oracle) 
				schema = connection.getDefaultSchema();
			
			NameFilter filter = connection.getFilterFactory().getOrCreateRootFilter(oracle, schema);
			
			List schemas = connection.getSchemaNames();
			if (schemas != null) {
				for (Iterator it = schemas.iterator(); it.hasNext(); ) {
					String n = (String) it.next();
					if (!SqlStrings.isEmpty(n) && filter.accepts(n)) {
						objects.add(n);
					}
				}
			}
		}
		
		return objects;
	}
	
	
	private String owner = null;
	
	public void setOwner(String s) {
		this.owner = s;
	}
	
	public String getOwner() {
		return owner;
	}
	
	
	/**
	 * With a name set, an entry is excluded only when its schema matches the name (case ignored)
	 * and its object name equals targetName exactly; a null schemaName never matches. Without a
	 * name, any entry equal to targetName is excluded.
	 */
	private boolean isExcluded(String schemaName, String objectName) {
		boolean excluded = false;
		if (hasName()) {
			if (getName().equalsIgnoreCase(schemaName) && 
				objectName.equals(targetName)
			) 
				return true;
		}
		else {
			if (objectName.equals(targetName)) 
				return true;
		}
		
		return excluded;
	}
	
	
	/**
	 * Skips entries whose name is empty, rejected by the filter or removed by isExcluded; a
	 * missing index or filter adds nothing.
	 */
	private void addFiltered(List objects, List index, NameFilter filter, String schemaName) {
		if (index == null || index.isEmpty() || filter == null) 
			// Nothing to do.
			return;

		for (Iterator it = index.iterator(); it.hasNext(); ) {
			DbObject entry = (DbObject) it.next();
			if (!SqlStrings.isEmpty(entry.getName()) && filter.accepts(entry.getName())) {
				String name = entry.getName();
				if (isExcluded(schemaName, name)) 
					continue;
				
				objects.add(name);
			}
		}
	}
	
	
	/**
	 * Maps type codes 1, 0 and 2 to the list, pattern and range filter kinds and adds nothing for
	 * any other code. The filter is global when schemaName is null and per-schema otherwise.
	 */
	private void addObjectsOfType(List objects, String schemaName, ObjectType objectType, int type) throws Exception {
		List index = connection.getObjectsByType(schemaName, type);
		if (index == null || index.isEmpty()) 
			return;
		
		NameFilter filter;
		
		int filterType;
		if (type == 1) 
			filterType = NameFilter.TYPE_LIST;
		else if (type == 0) 
			filterType = NameFilter.TYPE_PATTERN;
		else if (type == 2) 
			filterType = NameFilter.TYPE_RANGE;
		else 
			return;
		
		if (schemaName == null) 
			filter = connection.getFilterFactory().getOrCreateFilter(filterType);
		else 
			filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, filterType);

		addFiltered(objects, index, filter, schemaName);
	}
	
	
	/**
	 * Views come from type code 4, are filtered with the expression filter kind and are read as
	 * SqlIdentifier entries.
	 */
	private void addViews(List objects, String schemaName, ObjectType objectType) throws Exception {
		List index = connection.getObjectsByType(schemaName, 4);
		if (index == null || index.isEmpty()) 
			return;
		
		NameFilter filter;
		
		int filterType = NameFilter.TYPE_EXPRESSION;
		
		if (schemaName == null) 
			filter = connection.getFilterFactory().getOrCreateFilter(filterType);
		else 
			filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, filterType);

		// Add elements from index to list if they match filter.
		
		for (Iterator it = index.iterator(); it.hasNext(); ) {
			SqlIdentifier entry = (SqlIdentifier) it.next();
			if (!SqlStrings.isEmpty(entry.getName()) && filter.accepts(entry.getName())) {
				String name = entry.getName();
				if (isExcluded(schemaName, name)) 
					continue;
				
				objects.add(name);
			}
		}
	}
	
	
	/**
	 * Procedures come from type code 5, use the preset filter kind and are read as QualifiedItem
	 * entries.
	 */
	private void addProcedures(List objects, String schemaName, ObjectType objectType) throws Exception {
		List index = connection.getObjectsByType(schemaName, 5);
		if (index == null || index.isEmpty()) 
			return;
		
		NameFilter filter;
		
		int filterType = NameFilter.TYPE_PRESET;
		
		if (schemaName == null) 
			filter = connection.getFilterFactory().getOrCreateFilter(filterType);
		else 
			filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, filterType);

		// Add elements from index to list if they match filter.
		
		for (Iterator it = index.iterator(); it.hasNext(); ) {
			QualifiedItem entry = (QualifiedItem) it.next();
			if (!SqlStrings.isEmpty(entry.getName()) && filter.accepts(entry.getName())) {
				String name = entry.getName();
				if (isExcluded(schemaName, name)) 
					continue;
				
				objects.add(name);
			}
		}
	}

	
	/**
	 * Type code 7 entries are read as PackageInfo, and their data type, not a name, is what gets
	 * filtered, excluded and listed.
	 */
	private void addEvents(List objects, String schemaName, ObjectType objectType) throws Exception {
		List index = connection.getObjectsByType(schemaName, 7);
		if (index == null || index.isEmpty()) 
			return;
		
		NameFilter filter;
		
		int filterType = NameFilter.TYPE_CUSTOM;
		
		if (schemaName == null) 
			filter = connection.getFilterFactory().getOrCreateFilter(filterType);
		else 
			filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, filterType);

		// Add elements from index to list if they match filter.
		
		for (Iterator it = index.iterator(); it.hasNext(); ) {
			PackageInfo entry = (PackageInfo) it.next();
			if (!SqlStrings.isEmpty(entry.getDataType()) && filter.accepts(entry.getDataType())) {
				String name = entry.getDataType();
				if (isExcluded(schemaName, name)) 
					continue;
				
				objects.add(name);
			}
		}
	}

	
	/**
	 *	List objects of all supported types.
	 */
	public List listAllObjects() throws Exception {
		// Use owner as schema if name is set.
		String schemaName = null;
		
		// The owner, not the name, becomes the schema, and only when a name is set; otherwise the
		// global filters apply.
		if (hasName()) {
			schemaName = getOwner();
		}
		
		ObjectType schemaCache = connection.getSchemaCache(schemaName);
		SqlDialect info = connection.getServerInfo();
		
		ArrayList objects = new ArrayList();
		
		// Order of results: type 1, type 0, then on Oracle or Db2 type 2, views, procedures and
		// events; the same name found under several types is kept each time.
		addObjectsOfType(objects, schemaName, schemaCache, 1);
		
		addObjectsOfType(objects, schemaName, schemaCache, 0);
		
		if (info.isOracle() || info.isDb2())
			addObjectsOfType(objects, schemaName, schemaCache, 2);
		
		if (info.isOracle() || info.isDb2()) {
			addViews(objects, schemaName, schemaCache);
			addProcedures(objects, schemaName, schemaCache);
			addEvents(objects, schemaName, schemaCache);
		}
		
		return objects;
	}
	
	
	private String baseName = null;
	
	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}
	
	public String getBaseName() {
		return baseName;
	}
	
	
	/**
	 * Writes "CREATE ALIAS " on Db2 and "CREATE SYNONYM " elsewhere, then name and target, " FOR
	 * ", then owner and base name, each pair qualified by IdentifierQuoter. An unset name passes
	 * "", while an unset owner or base name passes null.
	 */
	public String getCreateStatement() throws Exception {
		StringBuffer buf = new StringBuffer();
		SqlDialect info = connection.getServerInfo();
		
		buf.append("CREATE ");
		
		if (info.isDb2())
			buf.append("ALIAS ");
		else 
			buf.append("SYNONYM ");
		
		buf.append(IdentifierQuoter.qualifiedName(getName(), getTargetName(), info));
		buf.append(" FOR ");
		
		buf.append(IdentifierQuoter.qualifiedName(getOwner(), getBaseName(), info));

		return buf.toString();
	}
	
	
	private boolean alias = false;
	
	public void setAlias(boolean alias) {
		this.alias = alias;
	}
	
	public boolean isAlias() {
		return alias;
	}
	
	/**
	 * True only on Db2; any exception from getServerInfo yields false.
	 */
	public boolean isAliasSupported() {
		boolean supported = false;
		try {
			SqlDialect info = connection.getServerInfo();
			supported = info.isDb2();
		}
		catch (Exception e) {}
		
		return supported;
	}
}

/*
 * Defers filling a schema's table list until it is first read. getTables, and eIsSet for the
 * tables feature, call a synchronized loader that runs once until invalidateTables clears the
 * flag. The loader asks the owning database's connection for the schema's cached object lists in
 * kind order 1, 0, 2. It wraps each matching object as a table with an upper-cased name. Change
 * notifications are switched off while loading and restored afterwards.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaPackage;
import org.eclipse.datatools.modelbase.sql.schema.impl.SchemaImpl;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Schema implementation that loads tables on request.
 */
public class LazyLoadingSchema extends SchemaImpl {
	
	/** indicator if the tables have been loaded from server */ 
	private volatile boolean tablesLoaded = false;
	
	private static final long serialVersionUID = 7464150486346999663L;
	
	public synchronized void invalidateTables() {
		tablesLoaded = false;
	}
	
	public boolean isTablesLoaded() {
		return false;
	}

	public DatabaseConnection getProvider() {
		return ((LazySchemaDatabase)getDatabase()).getConnector();
	}

	public Database getOwningDatabase() {
		return getDatabase();
	}

	/**
	 * The volatile flag is read without locking; loadTables checks it again under the lock, so
	 * callers that arrive together load only once.
	 */
	public EList getTables() {
		if (!tablesLoaded) {
			loadTables();
		}
		return tables;
	}

	public boolean eIsSet(EStructuralFeature eStructuralFeature) {
		// Forces loading so the superclass sees the populated list when asked whether the tables
		// feature is set.
		if (eDerivedStructuralFeatureID(eStructuralFeature) == SQLSchemaPackage.SCHEMA__TABLES) {  // tables feature
			 getTables();
		}
		return super.eIsSet(eStructuralFeature);
	}

	private synchronized void loadTables() {
		if (tablesLoaded) {
			return;
		}
		EList tables = super.getTables();
		// The previous delivery state is saved so it can be restored as it was, rather than simply
		// switched back on.
		boolean isNotificationRequired = eDeliver();
		eSetDeliver(false);
		DatabaseConnection connector = getProvider();
		try {
			String schemaName = null;
			// Without schema support the cache is asked with a null name, and addTables then skips
			// the schema filter.
			if (connector.supportsSchemas()) schemaName = getName();
			ObjectType objectKind = connector.getSchemaCache(schemaName);
			List objects = objectKind.getItems(1);
			addTables(connector, tables, objects, 1);
			objects = objectKind.getItems(0);
			addTables(connector, tables, objects, 0);
			objects = objectKind.getItems(2);
			addTables(connector, tables, objects, 2);
		} catch (Exception sqlException) {
			sqlException.printStackTrace();
		}
		
		// The flag is set even when loading threw, so a failure is not retried until
		// invalidateTables is called.
		tablesLoaded = true;
		eSetDeliver(isNotificationRequired);
	}

	private void addTables(DatabaseConnection connector, EList tables, List objects, int kind) throws Exception {
		if (objects == null) return;
		DbObject tableObject;
		Table table;
		boolean filterBySchema = connector.supportsSchemas();
		String schemaName = getName();
		for (Iterator it = objects.iterator(); it.hasNext();) {
			tableObject = (DbObject) it.next();
			table = null;
			// The match ignores case, so schema "app" accepts an object whose schema is "APP".
			if (filterBySchema && !schemaName.equalsIgnoreCase(tableObject.getSchemaName())) {
				continue;
			}
			// Kinds 1 and 2 become CachedTable and kind 0 becomes LazyColumnsViewTable; any other
			// kind leaves table null and is skipped.
			if (kind == 1) {
				CachedTable cachedTable = new CachedTable();
				cachedTable.setSource(tableObject);
				table = cachedTable;
			} else if (kind == 0) {
				LazyColumnsViewTable lazyView = new LazyColumnsViewTable();
				lazyView.setSourceObject(tableObject);
				table = lazyView;
			} else if (kind == 2) {
				CachedTable cachedTable = new CachedTable();
				cachedTable.setSource(tableObject);
				table = cachedTable;
			}
			if (table != null) {
				table.setName(tableObject.getName().toUpperCase());
				tables.add(table);
			}
		}
	}

}

/*
 * EMF schema whose table list is filled from the database on first access. getTables, and eIsSet
 * for one feature ID, trigger loadTables. loadTables rebuilds the list from the object kinds that
 * the owning LazyDatabase's ConnectionInfo reports. invalidateTables clears the loaded flag so the
 * next access reloads.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.impl.SchemaImpl;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

public class LazySchemaImpl extends SchemaImpl {

	/**
	 * Read without a lock in getTables; loadTables checks it again under synchronization, so
	 * concurrent first calls load only once.
	 */
	private volatile boolean tablesLoaded = false;
	private static final long serialVersionUID = 7464150486346999663L;

	public synchronized void invalidateTables() {
		tablesLoaded = false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public ConnectionInfo getDataSource() {
		LazyDatabase lazyDatabase = (LazyDatabase) getDatabase();
		return lazyDatabase.getConnectionInfo();
	}
	
	public Database getOwningDatabase() {
		return getDatabase();
	}
	
	public EList getTables() {
		if (!tablesLoaded) {
			loadTables();
		} 
		return tables;
	}
	
	public boolean eIsSet(EStructuralFeature feature) {
		if (eDerivedStructuralFeatureID(feature) == 10) {
			getTables();
		}
		return super.eIsSet(feature);
	}

	private synchronized void loadTables() {
		if (tablesLoaded)
			return;
		
		EList tables = super.getTables();
		
		// Turns notifications off while the list is cleared and refilled, then restores the
		// previous setting.
		boolean deliver = eDeliver();
		eSetDeliver(false);
		tables.clear();

		ConnectionInfo connectionInfo = getDataSource();
		try {
			String schemaName = null;
			if (connectionInfo.isSchemaFiltered())
				schemaName = getName();
			
			// Kinds are added in the order 1, 0, 2, which is the order tables appear in the list.
			DbObjectKind objects = connectionInfo.loadObjectKinds(schemaName);
			addTables(connectionInfo, tables, objects.getObjects(1), 1);
			addTables(connectionInfo, tables, objects.getObjects(0), 0);
			addTables(connectionInfo, tables, objects.getObjects(2), 2);
		} catch (Exception e) {
			// A failure is only printed, and the flag is still set below, so the list stays as far
			// as it got until invalidateTables is called.
			e.printStackTrace();
		}
		
		tablesLoaded = true;
		
        eSetDeliver(deliver);
	}
	
	/**
	 * A null list is skipped. With schema filtering on, only entries whose schema name matches
	 * this schema's name, ignoring case, are kept. Kinds 1 and 2 become ColumnLoader and kind 0
	 * becomes LazyViewTable, each named with the upper-cased table name.
	 */
	private void addTables(ConnectionInfo connectionInfo, EList tables, List tableList, int kind) throws Exception {
		if (tableList == null)
			return;
		boolean schemaFiltered = connectionInfo.isSchemaFiltered();
		String schemaName = getName();
		for (Iterator it = tableList.iterator(); it.hasNext();) {
			TableInfo tableInfo = (TableInfo) it.next();
			Table table = null;
			if (schemaFiltered && !schemaName.equalsIgnoreCase(tableInfo.getSchemaName()))
				continue;
			if (kind == 1) {
				ColumnLoader loader = new ColumnLoader();
				loader.setTableInfo(tableInfo);
				table = loader;
			} else if (kind == 0) {
				LazyViewTable view = new LazyViewTable();
				view.setLoader(tableInfo);
				table = view;
			} else if (kind == 2) {
				ColumnLoader loader = new ColumnLoader();
				loader.setTableInfo(tableInfo);
				table = loader;
			}
			if (table != null) {
				table.setName(tableInfo.getTableName().toUpperCase());
				tables.add(table);
			}
		}
	}

}

package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.Column;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesPackage;
import org.eclipse.datatools.modelbase.sql.tables.Table;
import org.eclipse.datatools.modelbase.sql.tables.impl.PersistentTableImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Table whose columns, constraints and indexes are loaded lazily on first access and then kept
 * until reset.
 */
public class CachedTable extends PersistentTableImpl implements DbObjectHolder
{
	private static final long serialVersionUID = 7464150486346999610L;
	private boolean columnsLoaded = false;
	private boolean constraintsLoaded = false;
	private boolean indexLoaded = false;
	private DbObject source = null;
	
	/**
	 * Assign a source object to the table. The source is used
	 * to load the columns.
	 * 
	 * @param source
	 */
	public void setSource(DbObject source)
	{
		this.source = source;
	}
	
	/**
	 * Access the guts of this thing
	 * @return DbObject
	 */
	public DbObject getDatabaseObject() 
	{
		return source;
	}
	
	/**
	 * Clears all the caches
	 *
	 */
	public synchronized void reset()
	{
		// clear status
		// Columns, constraints and indexes are cleared only when they were loaded, so an unloaded
		// list is never touched.
		if (columnsLoaded)
		{
			this.columnsLoaded = false;
			columns.clear();
		}
		if (constraintsLoaded)
		{
			constraintsLoaded = false;
			constraints.clear();
		}
		if (indexLoaded)
		{
			indexLoaded = false;
			index.clear();
		}
	}
	
	public boolean isSystem()
	{
		return false;
	}
	
	public DatabaseConnection getConnectionBroker()
	{
		// The parent database must be a LazySchemaDatabase, or this cast throws.
		return ((LazySchemaDatabase)getParentDatabase()).getConnector();
	}
	
	public Database getParentDatabase()
	{
		return getSchema().getDatabase();
	}
	
	public EList getColumns()
	{
		// columns lazy loaded
		if (!columnsLoaded)		
			loadColumns();
		
		return columns;
	}
	
	public EList getConstraints()
	{
		// constraints lazy loaded
		if (!constraintsLoaded)		
			loadConstraints();
		
		return constraints;
	}
	
	public EList getIndex()
	{
		// indexes lazy loaded
		if (!indexLoaded)		
			loadIndexes();
		
		return index;
	}
	
	/*
	 * Force lazy loading of columns, constraints and indexes before checking the feature
	 */
	public boolean eIsSet(EStructuralFeature feature)
	{
		// Calling the lazy getter first makes eIsSet see the loaded content instead of the
		// unloaded empty list.
		int featureId = eDerivedStructuralFeatureID(feature);
		
		// columns
		if (featureId == SQLTablesPackage.PERSISTENT_TABLE__COLUMNS)
			getColumns();
		else if (featureId == SQLTablesPackage.PERSISTENT_TABLE__CONSTRAINTS)
			getConstraints();
		else if (featureId == SQLTablesPackage.PERSISTENT_TABLE__INDEX)
			getIndex();
		
		return super.eIsSet(feature);
	}
	
	/**
	 * Load columns list into the columns feature.
	 *
	 */
	private synchronized void loadColumns()
	{
		// short circuit
		if (columnsLoaded) return;
		
		// disable
		boolean e = eDeliver();
		// Notifications are off while columns are added, then restored to their earlier state
		// rather than forced on. A failed load is reported and not marked done, so the next call
		// retries.
		eSetDeliver(false);
		
		// populate columns if we have a source
		try
		{
			CachedTable.populateColumns(getConnectionBroker(),super.getColumns(),source,this);
			// mark complete
			columnsLoaded = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		// enable
		eSetDeliver(e);
	}
	
	/**
	 * Utility method to fill in a generated table's column list
	 * @param mgr the owning connection
	 * @param columns the column list of a table
	 * @param def the table definition
	 * @param table based on item
	 * @throws Exception
	 */
	public static void populateColumns(DatabaseConnection mgr, EList columns, DbObject def, Table table)
		throws Exception
	{
		// Called even when def is null. Columns are only added when def and its item list are
		// non-null.
		mgr.registerObject(def);
		
		// populate
		if (def != null)
		{
			List l = def.getItems();
			if (l != null)
			{
				// build collection
				Iterator i = l.iterator();
				while (i.hasNext())
				{
					ColumnDefinition info = (ColumnDefinition)i.next();
					
					// create new column
					Column c = new DatabaseColumn();
				    c.setName(info.getName());
				    columns.add(c);
				}
			}
		}
	}
	
	/**
	 * Load index list into the index feature.
	 *
	 */
	private synchronized void loadIndexes()
	{
		// short circuit
		if (indexLoaded) return;
		
		// flag complete
		indexLoaded = true;

		// disable
		boolean e = eDeliver();
		// Marks indexes as loaded without adding entries, so index keeps whatever it already
		// holds.
		eSetDeliver(false);
		
		// enable
		eSetDeliver(e);		
	}
	
	/**
	 * Load constraint list into the constraints feature.
	 *
	 */
	private synchronized void loadConstraints()
	{
		// short circuit
		if (constraintsLoaded) return;
	
		// disable
		boolean e = eDeliver();
		eSetDeliver(false);
		
		// mark resolved
		constraintsLoaded = true;
		
		// enable
		eSetDeliver(e);		
	}
}

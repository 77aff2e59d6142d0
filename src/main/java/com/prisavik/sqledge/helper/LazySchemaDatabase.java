package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.SQLSchemaPackage;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.impl.DatabaseImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * A proxy model for an SQL Database Management System (DBMS).
 * <p>The proxy delays loading the contained schema until they are actually needed.
 */
public class LazySchemaDatabase extends DatabaseImpl
{
	private DatabaseConnection connector;
	private boolean filterBySchema;
	private boolean loaded = false;
	private static final long serialVersionUID = 7464150486346999662L;
	
	/**
	 * Creates a model of a DBMS that retrieves its contained schema only when requested.
	 * @param connector The connection that supplies the schema names.
	 * @param filterBySchema Whether the schema names are filtered for the connection's user.
	 */
	public LazySchemaDatabase(DatabaseConnection connector, boolean filterBySchema)
	{
		this.connector = connector;
		this.filterBySchema = filterBySchema;
	}
	
	/**
	 * Clears the loaded schemas so the next getSchemas call loads them again from the connector.
	 */
	public synchronized void reset()
	{
		if (loaded)
		{
			loaded = false;
			this.schemas.clear();
		}
	}
	
	public EList getSchemas()
	{
		// This check is unsynchronized; loadSchemas repeats it under the lock so only one thread
		// fills the list.
		if (!loaded)
		{
			loadSchemas();
		}
		return this.schemas;
	}
	
	public boolean isSystem()
	{
		return false;
	}

	public DatabaseConnection getConnector()
	{
		return this.connector;
	}
	
	public Database asDatabase()
	{
		return this;
	}
	
	public boolean eIsSet(EStructuralFeature f)
	{
		// the schemas list is loaded on demand
		if (this.eDerivedStructuralFeatureID(f) == SQLSchemaPackage.DATABASE__SCHEMAS)
		{
			this.getSchemas();
		}
		
		return super.eIsSet(f);
	}
	
	private synchronized void loadSchemas()
    {
    	if (loaded)
    	{
    		return;
    	}
    	
        EList schemas = super.getSchemas();
        // Notifications are suspended while the list is filled, so listeners see no single
        // additions. The previous state is restored after the catch.
        boolean isDeliver = eDeliver();
        eSetDeliver(false);
        try
        {
        	// This name is used when the server lacks schemas or reports none: the user name when
        	// filtering, otherwise the database name.
        	String defaultSchemaName = filterBySchema ? connector.getUserName() : connector.getDatabaseName();
        	if (connector.supportsSchemas())
        	{
        		String defaultSchemaName2 = null;
        		if (filterBySchema)
        		{
        			defaultSchemaName2 = connector.getDefaultSchema();
        		}
        		NameFilter filter = connector.getFilterFactory().getOrCreateRootFilter(filterBySchema, defaultSchemaName2);
	        	List schemaNames = connector.getSchemaNames();
	        	
	        	// With no schema names, exactly one schema with the default name is created.
	        	if (schemaNames == null || schemaNames.isEmpty())
	        	{
	        		Schema schema = new LazyLoadingSchema();
	        		schema.setName(defaultSchemaName);
	        		schemas.add(schema);
	        	}
	        	else
	        	{
		        	for (Object element : schemaNames)
		        	{
		        		String schemaName = (String)element;
		        		
		        		// Only names accepted by the filter become schemas.
		        		if (!filter.accepts(schemaName))
		        		{
		        			continue;
		        		}
		        		Schema schema = new LazyLoadingSchema();
		        		schema.setName(schemaName);
		        		schemas.add(schema);
		        	}
	        	}
        	}
        	else
        	{
	        	Schema schema = new LazyLoadingSchema();
	        	schema.setName(defaultSchemaName);
	        	schemas.add(schema);
        	}
        	
        	// Set only on success. After an exception loaded stays false, so the next getSchemas
        	// call tries again.
        	loaded = true;
        }
        catch (Exception ex)
        {
        	ex.printStackTrace();
        	schemas.clear();
        }
        eSetDeliver(isDeliver);
    }


}

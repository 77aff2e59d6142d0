package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.schema.Schema;
import org.eclipse.datatools.modelbase.sql.schema.impl.DatabaseImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Implementation of the Database, which does not load its contents until needed.
 */
public class LazyDatabase extends DatabaseImpl
{
  private ConnectionInfo connectionInfo;

  private boolean useFilter;
  private boolean loaded = false;
  
  private static final long serialVersionUID = 7464150486346999662L;
  
  /**
   * Create a new LazyDatabase object
   * 
   * @param ci Connection information.
   * @param useFilters Apply any schema filters?
   */
  public LazyDatabase(ConnectionInfo ci, boolean useFilters)
  {
    this.connectionInfo = ci;
    this.useFilter = useFilters;
  }

  /**
   * Force the population of the Database to be deferred until it is needed.
   */
  
  public synchronized void unload()
  {
    // Clearing the flag makes the next getSchemas load again.
    if ( loaded )
    {
      loaded = false;
      schemas.clear();
    }
  }
  
  @Override
public EList getSchemas()
  {
    if ( !loaded )
    {
      loadSchemas();
    }
    // If loading failed, loaded stays false and the next call tries again.
    return schemas;
  }
  
public boolean isReadOnly()
  {
    return false;
  }
  
  /**
   * Return the underlying ConnectionInfo object
   */
  public ConnectionInfo getConnectionInfo()
  {
    return connectionInfo;
  }

  /**
   * Return the Database view of this object, bypassing use of methods.
   * 
   * @return this object, as a Database object
   */
  public Database asDatabase()
  {
    return this;
  }
  
  @Override
public boolean eIsSet(EStructuralFeature sf)
  {
    // For the feature with derived ID 10, the lazy load runs first so the superclass checks loaded
    // contents.
    if (eDerivedStructuralFeatureID(sf) == 10)
    {
      getSchemas();
    }
    return super.eIsSet(sf);
  }

  /**
   * Load the schemas on first use.
   * 
   */
  private synchronized void loadSchemas()
  {
    if ( loaded )
    {
      return;
    }
    
    // super is required here, because this class's getSchemas would call back into loadSchemas.
    EList schemas = super.getSchemas();

    boolean dlv = eDeliver();

    // Delivery is off while schemas are added so listeners get no notice per schema. The previous
    // setting is restored afterwards.
    eSetDeliver(false);
    
    try
    {
      String s;
      
      // This name is used as the single schema when there is no filter or no schema list.
      if ( useFilter )
      {
        s = connectionInfo.getSchemaName();
      }
      else
      {
        s = connectionInfo.getDatabaseName();
      }
      
      if ( connectionInfo.isSchemaFiltered() )
      {
        String schemaFilter = null;
        
        if ( useFilter )
        {
          schemaFilter = connectionInfo.getSchemaFilterPattern();
        }

        // The pattern is null when filters are not applied.
        NameFilter schemaFilterObject = connectionInfo.getFilterFactory().createFilter(useFilter, schemaFilter);

        List schemaList = connectionInfo.getSchemaList();
        
        // A null or empty list falls back to one schema with the name chosen above.
        if ( schemaList != null && schemaList.isEmpty() == false )
        {
          Iterator it = schemaList.iterator();
          
          while (it.hasNext())
          {
            String name = (String)it.next();

            if ( schemaFilterObject.accepts(name) )
            {
              Schema sch = new LazySchemaImpl();
              sch.setName(name);
              schemas.add(sch);
            }
          }
        }
        else
        {
          Schema sch = new LazySchemaImpl();
          sch.setName(s);
          schemas.add(sch);
        }
      }
      else
      {
        Schema sch = new LazySchemaImpl();
        sch.setName(s);
        schemas.add(sch);
      }
      
      // Set only when no exception occurred; a failure is printed and the load is retried on next
      // access.
      loaded = true;
    }
    catch ( Exception ex )
    {
      schemas.clear();
      ex.printStackTrace();
    }

    eSetDeliver(dlv);
  }
}

package com.prisavik.sqledge.helper;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.SQLTablesPackage;
import org.eclipse.datatools.modelbase.sql.tables.impl.ViewTableImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

public class LazyColumnsViewTable extends ViewTableImpl implements
		DbObjectHolder {
	private static final long serialVersionUID = 7464150486346999611L;
	
	private volatile boolean columnsLoaded = false;    
    private DbObject sourceObject = null;
    
    // DbObjectHolder
    public void setSourceObject(DbObject sourceObject) {
        this.sourceObject = sourceObject;
    }

    public DbObject getDatabaseObject() {
        return sourceObject;
    }

    /**
     * The next getColumns call reloads the columns.
     */
    public synchronized void invalidateColumns() {
        columnsLoaded = false;
    }

    public boolean isReadOnly() {
        return false;
    }
    
    /**
     * Assumes the owning database is a LazySchemaDatabase; any other type fails the cast.
     */
    public DatabaseConnection getModel() {
        LazySchemaDatabase db = (LazySchemaDatabase)getDatabase4();
        return db.getConnector();
    }

    public Database getDatabase4() {
        return getSchema().getDatabase();
    }

 
    public EList getColumns()
    {
        if (!columnsLoaded) {
            loadColumns();
        }
        return columns;
    }

    /**
     * Asking whether the columns feature is set forces the lazy load first, so the answer reflects
     * the loaded columns.
     */
    public boolean eIsSet(EStructuralFeature feature) {
        int featureID = eDerivedStructuralFeatureID(feature);
        switch (featureID)
        {
            case SQLTablesPackage.VIEW_TABLE__COLUMNS: // columns feature
                getColumns();
                break;
        }        
        return super.eIsSet(feature);
    }
    
    /**
     * Loads columns once, rechecking the flag under the lock. Change notifications are switched
     * off while columns are filled and the previous delivery state is restored afterwards. A
     * failed load is reported and does not count as loaded, so the next getColumns call
     * retries.
     */
    private synchronized void loadColumns() {
        if (columnsLoaded) {
            return;
        }
        
        // temporary disables change events
        boolean deliver = eDeliver(); 
        eSetDeliver(false);
        
        try {
            // populate columns
            CachedTable.populateColumns(getModel(), super.getColumns(), sourceObject, this);
            columnsLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // enables change events
        eSetDeliver(deliver);
    }

}

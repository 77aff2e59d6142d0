/*
 * A view table that fills its column list from the database only when the columns are first read,
 * through ColumnLoader, the assigned loader and the connection info reached through its schema's
 * database. getColumns checks a volatile flag and calls the synchronized loadColumns, which checks
 * the flag again so concurrent readers load only once. markColumnsStale clears the flag so the
 * next read runs the loader again, and change notifications are switched off while loading.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.impl.ViewTableImpl;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;

@SuppressWarnings("serial")
public class LazyViewTable extends ViewTableImpl implements ObjectHolder {
	private static final long VERSION_UID = 7464150486346999611L;
	private volatile boolean columnsLoaded = false;
	private TableInfo loader = null;
	
	public void setLoader(TableInfo loader) {
		this.loader = loader;
	}
	
	public TableInfo getLoader() {
		return loader;
	}
	
	public synchronized void markColumnsStale() {
		columnsLoaded = false;
	}
	
	public boolean isCacheable() {
		return false;
	}
	
	public ConnectionInfo getTableDefinition() {
		// getDatabase must return a LazyDatabase here, otherwise the cast throws
		// ClassCastException.
		return ((LazyDatabase)getDatabase()).getConnectionInfo();
	}

	public Database getDatabase() {
		return getSchema().getDatabase();
	}


	@Override
	public EList getColumns() {
		if (!columnsLoaded) {
			loadColumns();
		}
		return columns;
	}
	
    public boolean eIsSet(EStructuralFeature eStructuralFeature) {
        // For feature id 8 the columns are loaded first, so the superclass check sees the loaded
        // state.
        if (this.eDerivedStructuralFeatureID(eStructuralFeature)==8)
            this.getColumns();
        return super.eIsSet(eStructuralFeature);
    }

    // Loads the columns once, without sending change notifications
    private synchronized void loadColumns() {
    	if (columnsLoaded) return;
    	
		// The current delivery setting is saved so it is restored as it was, not forced back on.
		boolean delivery = eDeliver();
		eSetDeliver(false); 
    	
        try {
            // super.getColumns() reaches the raw list; calling this.getColumns() would re-enter
            // loadColumns while the flag is still false and recurse.
            ColumnLoader.loadColumns(this.getTableDefinition(), super.getColumns(), loader, this);
        } catch (Exception e) {
        }
        // The flag is set even when loading throws, so no new load is tried until markColumnsStale
        // is called.
        columnsLoaded = true;
        eSetDeliver(delivery); 
    }
}

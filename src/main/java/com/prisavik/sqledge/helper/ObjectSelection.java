/*
 * Holds the object names chosen for one database, split into tables, views, indexes, keys and
 * extra types. load stores the arrays and builds two lists: allNames from the first four arrays,
 * and extras from the extra names followed by the types reported by the dialect handler for the
 * current database. Every list getter returns an empty list until load has run.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ObjectSelection {

    private String[] tableNames;
    private String[] viewNames;
    private String[] indexNames;
    private String[] keyNames;
    private String[] extraNames;

    private List objects;
    private List allNames; // Combination of all table, view, index, and foreign-key names.
    private List extras; // List of extra type names.
    private SqlDialect database;

    public ObjectSelection(SqlDialect database) {
        this.database = database;
    }

    @SuppressWarnings("unchecked")
    public void load(List objects, String[] tableNames, String[] viewNames, String[] indexNames, String[] keyNames, String[] extraNames) {
        this.objects = objects;
        this.tableNames = tableNames;
        this.viewNames = viewNames;
        this.indexNames = indexNames;
        this.keyNames = keyNames;
        this.extraNames = extraNames;

        this.allNames = new ArrayList();
        this.extras = new ArrayList();

        // The order of these calls fixes the order in allNames: tables, then views, indexes and
        // keys.
        addNonEmpty(this.tableNames, this.allNames);
        addNonEmpty(this.viewNames, this.allNames);
        addNonEmpty(this.indexNames, this.allNames);
        addNonEmpty(this.keyNames, this.allNames);

        addNonEmpty(this.extraNames, this.extras);

        // Now add to the list based on the supported generators
        DialectHandler generator = DialectResolver.getInstance().getDialect(database);
        // When no handler is found for the dialect, or it reports no types, extras holds only the
        // extraNames entries.
        if (generator != null) {
            List list = generator.getSupportedTypes();
            if (list != null) {
                this.extras.addAll(list);
            }
        }
    }

    private void addNonEmpty(String[] source, List target) {
        // Each array passed in must be non-null; null and zero-length entries are skipped, so
        // {"T1", "", null, "T2"} adds only T1 and T2.
        for (int i = 0; i < source.length; i++) {
            if ((source[i] != null) && (source[i].length() > 0)) {
                target.add(source[i]);
            }
        }
    }

    /**
     * Retrieves a list of all defined table names, view names, foreign keys and indexes.
     */
    @SuppressWarnings("unchecked")
    public List getAllNames() {
        if (allNames == null) {
            // Before load this returns the shared immutable empty list, so callers must not add to
            // the result.
            return Collections.EMPTY_LIST;
        }
        return allNames;
    }

    /**
     * Retrieves the list of objects with all types combined
     */
    @SuppressWarnings("unchecked")
    public List getObjects() {
        if (objects == null) {
            return Collections.EMPTY_LIST;
        }
        return objects;
    }

    @SuppressWarnings("unchecked")
    public List getExtras() {
        return (extras == null) ? Collections.EMPTY_LIST : extras;
    }

    /**
     * Changing the database does not rebuild extras; the handler types stay as they were at the
     * last load.
     */
    public void setDatabase(SqlDialect database) {
        this.database = database;
    }

    public SqlDialect getDatabase() {
        return this.database;
    }
}

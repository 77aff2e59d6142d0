/*
 * Node of a lazily loaded database browser tree. A schema node expands to category nodes (Tables,
 * Views and, when the dialect allows, Synonyms), each category expands to object nodes read from
 * the connection and passed through a name filter, and procedure, function and trigger kinds
 * expand to column nodes. Children are loaded on the first getChildren call and cached, but a load
 * that returns null leaves the node unloaded so the next call retries. Nodes find their connection
 * by walking up parent links, and errors are shown in a dialog on the active workbench window.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.PlatformUI;

public class DbTreeNode implements IAdaptable {

    private String name;
    private int kind;
    private DbTreeNode parent;
    /**
     * Cached child nodes: null until a load succeeds, and possibly an empty list once loaded.
     */
    private List children;
    /**
     * True only after a load returned a non-null list; setChildrenLoaded(false) makes the next
     * getChildren reload.
     */
    private boolean childrenLoaded;
    private DbObject dbObject;
    /**
     * Set on column nodes whose column is a primary key.
     */
    private boolean marked;

    private DatabaseConnection connection;
    /**
     * Defaults to true; for procedure, function and trigger kinds isExpandable returns its
     * negation.
     */
    private boolean visible = true;

    /**
     * KIND_PROCEDURES, KIND_FUNCTIONS and KIND_TRIGGERS double as the kinds of object nodes under
     * Tables, Views and Synonyms.
     */
    public final static int KIND_ROOT = 2;    
    public final static int KIND_TABLES = 3;
    public final static int KIND_VIEWS = 4;
    public final static int KIND_PROCEDURES = 5;
    public final static int KIND_FUNCTIONS = 6;
    public final static int KIND_SYNONYMS = 7;
    public final static int KIND_TRIGGERS = 8;
    public final static int KIND_COLUMN = 10;
    public static final int KIND_ROUTINE_ITEM = 23;
    public final static int KIND_SCHEMA = 24;

    public DbTreeNode(String name, int kind, DbObject dbObject) {
        this.name = name;
        this.kind = kind;

        childrenLoaded = false;
        children = null;
        connection = null;

        this.dbObject = dbObject;
        
        marked = false;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    // post-processing of generated node, such as changing node title
    public void setName(String name) {
        this.name = name;
    }

    public void setParent(DbTreeNode parent) {
        this.parent = parent;
    }

    public DbTreeNode getParent() {
        return parent;
    }
    
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setConnection(DatabaseConnection connection) {
        this.connection = connection;
    }

    /**
     * Recurses up the parent chain, so category and column nodes, which get no connection of their
     * own here, use their nearest ancestor's; the result is null if no ancestor has one.
     */
    public DatabaseConnection getConnection() {
        // falls back to the parent's connection
        if (connection == null && parent != null) {
            return parent.getConnection();
        }

        return connection;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public boolean isMarked() {
        return marked;
    }

    public String toString() {
        return getName();
    }

    // getChildren load children on fly
    public DbTreeNode[] getChildren() {
        // KIND_ROOT, KIND_COLUMN and KIND_ROUTINE_ITEM fall to default and load nothing, so for
        // them children stays null and an empty array is returned each time.
        if (!childrenLoaded) {
            switch (kind) {
                // category:: TABLES
                case KIND_TABLES:
                children = loadChildren(KIND_TABLES);
                break;

                // category:: VIEWS
                case KIND_VIEWS:
                children = loadChildren(KIND_VIEWS);
                break;

                case KIND_PROCEDURES:
                case KIND_FUNCTIONS:
                // Object nodes under Tables and Views carry these kinds, so expanding one lists
                // its columns.
                children = loadColumnNodes();
                break;

                case KIND_SYNONYMS:
                children = loadChildren(KIND_SYNONYMS);
                break;

                case KIND_TRIGGERS:
                // Object nodes under Synonyms carry KIND_TRIGGERS and also expand to columns.
                children = loadColumnNodes();
                break;

                case KIND_SCHEMA:
                children = loadCategoryNodes();
                break;

                default:
                break;
            }

            // A null result (failed load, missing schema cache) keeps childrenLoaded false so the
            // next call retries; an empty list counts as loaded.
            childrenLoaded = (children != null);
        }

        if (children == null || children.isEmpty()) {
            return new DbTreeNode[0];
        }

        // Returns a fresh array on each call, so callers cannot alter the cached list through it.
        return (DbTreeNode[]) children.toArray(new DbTreeNode[children.size()]);
    }

    // load table/view/other objects nodes
    private List loadChildren(int type) {

        // This runs on a category node: its parent must be non-null and supplies the connection,
        // plus the schema name when it is a schema node; otherwise schema stays null and the
        // unscoped filters are used.
        DbTreeNode p = getParent();
        DatabaseConnection conn = p.getConnection();
        String schema = null;

        if (p.getKind() == KIND_SCHEMA) {
            schema = p.getName();
        }

        int childKind;
        NameFilter filter = null;
        List objects;
        List nodes = null;

        try {
            // Without a cached schema the method returns null, leaving the category unloaded for a
            // retry.
            if (conn.getSchemaCache(schema) == null) {
                return null;
            }

            // Each category picks an object type flag, a child kind matching kindFromFlag for that
            // flag, and a filter type: list for tables (flag 1), pattern for views (flag 0), range
            // for the rest (flag 2).
            if (type == KIND_TABLES) {
                objects = conn.getObjectsByType(schema, 1);
                childKind = KIND_PROCEDURES;
                if (schema == null) {
                    filter = conn.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_LIST);
                }
                else {
                    filter = conn.getFilterFactory().getOrCreateSchemaFilter(schema, NameFilter.TYPE_LIST);
                }
            }
            else if (type == KIND_VIEWS) {
                objects = conn.getObjectsByType(schema, 0);
                childKind = KIND_FUNCTIONS;
                if (schema == null) {
                    filter = conn.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_PATTERN);
                }
                else {
                    filter = conn.getFilterFactory().getOrCreateSchemaFilter(schema, NameFilter.TYPE_PATTERN);
                }
            }
            else {
                objects = conn.getObjectsByType(schema, 2);
                childKind = KIND_TRIGGERS;
                if (schema == null) {
                    filter = conn.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_RANGE);
                }
                else {
                    filter = conn.getFilterFactory().getOrCreateSchemaFilter(schema, NameFilter.TYPE_RANGE);
                }
            }

            // An empty result is cached as loaded, so the category is not queried again until
            // setChildrenLoaded(false).
            if (objects == null || objects.isEmpty()) {
                return Collections.EMPTY_LIST;
            }
            else {
                nodes = new ArrayList(objects.size());
                for (Iterator iter = objects.iterator(); iter.hasNext();){
                    DbObject object = (DbObject) iter.next();

                    // synonyms filters
                    if (childKind == KIND_TRIGGERS && !object.isSortable()) {
                        continue;
                    }

                    // Schema names match case-insensitively; for example, node HR keeps an object
                    // with schema hr. With no schema, every object passes this check.
                    if (schema == null || schema.equalsIgnoreCase(object.getSchemaName())) {
                        if (filter.accepts(object.getName())) {
                            // Object nodes get the connection set directly, which loadColumnNodes
                            // later reads from the connection field.
                            DbTreeNode node = new DbTreeNode(object.getName(), childKind, object);
                            node.setParent(this);
                            node.setConnection(conn);
                            nodes.add(node);
                        }
                    }
                }

            }
        }
        catch (Exception ex) {
            // Any failure is shown to the user and yields null, so the next expansion retries.
            showError(ex.getLocalizedMessage());
            return null;
        }

        return nodes;
    }

    /**
     * Builds schema nodes under this node and is not called from getChildren; it returns null when
     * an exception was reported.
     */
    public ArrayList loadSchemaNodes() {

        ArrayList nodes = new ArrayList(10);

        try {
            DatabaseConnection conn = getConnection();

            // Only for Oracle servers is the default schema passed as owner to the root filter;
            // other servers pass null.
            boolean objectOwnerSupported = (conn.getServerInfo().isOracle());
            String owner = null;

            if (objectOwnerSupported) {
                owner = conn.getDefaultSchema();
            }

            // Db filters by schema
            NameFilter filter = conn.getFilterFactory().getOrCreateRootFilter(objectOwnerSupported, owner);
            List owners = conn.getSchemaNames();

            if (owners != null) {
                for (Iterator iter = owners.iterator(); iter.hasNext(); ) {
                    String oName = (String) iter.next();
                    // Blank schema names are skipped before filtering.
                    if (!SqlStrings.isEmpty(oName)) {
                        if (filter.accepts(oName)) {
                            DbTreeNode node = new DbTreeNode(oName, KIND_SCHEMA, null);
                            node.setParent(this);
                            node.setConnection(getConnection());
                            nodes.add(node);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            showError(ex.getLocalizedMessage());
            return null;
        }

        return nodes;
    }

    // second level nodes - table, view, synonyms categories
    public ArrayList loadCategoryNodes() {

        ArrayList nodes = new ArrayList(2);

        // these two always exist
        DbTreeNode tables = new DbTreeNode("Tables", KIND_TABLES, null);
        tables.setParent(this);

        DbTreeNode views =new DbTreeNode("Views", KIND_VIEWS, null);
        views.setParent(this);

        DatabaseConnection conn = getConnection();
        DbTreeNode synonyms = null;

        // Tables and Views are already built, but an exception here discards them too and returns
        // null.
        try {
            SqlDialect sinfo = conn.getServerInfo();
            // Synonyms appears only when server info is present and the dialect resolved for it
            // can handle it; DB2 shows it as Alias.
            if (sinfo != null && DialectResolver.getInstance().getDialect(sinfo).canHandle(sinfo)) {
                synonyms = new DbTreeNode("Synonyms", KIND_SYNONYMS, null);
                synonyms.setParent(this);
                if (sinfo.isDb2()) {
                    synonyms.setName("Alias");
                }
            }
        }
        catch (Exception ex) {
            showError(ex.getLocalizedMessage());
            return null;
        }

        // Order in the tree is Tables, Views, then Synonyms.
        nodes.add(tables);
        nodes.add(views);
        if (synonyms != null) {
            nodes.add(synonyms);
        }

        return nodes;
    }

    // this is next level - column under table/view
    private List loadColumnNodes() {

        ArrayList nodes = new ArrayList(10);

        try {
            // Uses this node's own connection field, which loadChildren sets on object nodes, and
            // registers the object before its items are read.
            connection.registerObject(dbObject);
            List cols = dbObject.getItems();

            if (cols == null || cols.isEmpty()) {
                return nodes;
            }

            for (Iterator iter = cols.iterator(); iter.hasNext();) {
                ColumnDefinition column = (ColumnDefinition) iter.next();
                DbTreeNode node = new DbTreeNode(column.getName(), KIND_COLUMN, null);
                node.setParent(this);

                // Primary key columns get marked set; others stay false.
                node.setMarked(column.isPrimaryKey());
                nodes.add(node);
            }
        }
        catch (Exception ex) {
            // Unlike the other loaders, this returns the nodes built so far rather than null, so
            // the node counts as loaded and is not retried.
            showError(ex.getLocalizedMessage());
        }

        return nodes;
    }

    public boolean isExpandable() {

        // columns are leaves
        if (kind == KIND_COLUMN) {
            return false;
        }

        // These object kinds ignore the loaded state: with visible left true they report no
        // expander, even though getChildren would load columns.
        if (kind == KIND_PROCEDURES || kind == KIND_FUNCTIONS || kind == KIND_TRIGGERS) {
            return !visible;
        }

        // before loading, assume there are children
        if (!childrenLoaded) {
            // Before loading, the node counts as expandable so the tree shows an expander.
            return true;
        }

        // After loading, the node is expandable only when the cached list is non-empty.
        return (children == null) ? false : !children.isEmpty();
    }

    /**
     * No adapters are offered; every request yields null.
     */
    public Object getAdapter(Class c) {
        return null;
    }

    private void showError(String msg) {
        // Requires an active workbench window, whose shell parents the error dialog.
        ErrorReporter.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), msg);
    }

    public DbObject getDbObject() {
        return this.dbObject;
    }

    public void setChildrenLoaded(boolean loaded) {
        this.childrenLoaded = loaded;
    }

    /**
     * Maps object type flags to kinds the same way loadChildren pairs them: 1 to KIND_PROCEDURES,
     * 0 to KIND_FUNCTIONS, anything else to KIND_TRIGGERS.
     */
    public static int kindFromFlag(int flag) {
        int kind;
        switch (flag) {
            case 1:
            kind = KIND_PROCEDURES;
            break;
            case 0:
            kind = KIND_FUNCTIONS;
            break;
            default:
            kind = KIND_TRIGGERS;
        }

        return kind;
    }
}

/*
 * Builds a lazily loaded tree of database objects for a tree viewer. The root node lists the
 * registered connections. Each connection node yields either a single Schemas folder or the object
 * folders directly, and each folder yields objects read from the connection's schema cache and
 * passed through a name filter from the connection's filter factory. getChildren picks a loader by
 * node type and caches the result, but marks it loaded only when the loader returned a list, so a
 * failed or cache-less load runs again on the next call. Every loader sets the parent of each
 * child it creates, and getDatabase walks up that parent chain when a node has no connection of
 * its own.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.PlatformUI;

/**
 * TreeNodes which display a recursive lazy database tree.
 *
 */
public class DatabaseTreeNode implements IAdaptable {

	/** Type constant */
	public static final int DATABASES = 1;
	/** Type constant */
	public static final int DATABASE = 2;
	/** Type constant */
	public static final int TABLES = 3;
	/** Type constant */
	public static final int VIEWS = 4;
	/** Type constant */
	public static final int TABLE = 5;
	/** Type constant */
	public static final int VIEW = 6;
	/** Type constant */
	public static final int SYNONYMS = 7;
	/** Type constant */
	public static final int SYNONYM = 8;
	/** Type constant */
	public static final int COLUMNS = 9;
	/** Type constant */
	public static final int COLUMN = 10;
	/** Type constant */
	public static final int INDEXES = 11;
	/** Type constant */
	public static final int INDEX = 12;
	/** Type constant */
	public static final int SEQUENCES = 13;
	/** Type constant */
	public static final int SEQUENCE = 14;
	/** Type constant */
	public static final int STORED_PROCEDURES = 15;
	/** Type constant */
	public static final int STORED_PROCEDURE = 16;
	/** Type constant */
	public static final int TRIGGERS = 17;
	/** Type constant */
	public static final int TRIGGER = 18;
	/** Type constant */
	public static final int PACKAGES = 19;
	/** Type constant */
	public static final int PACKAGE = 20;
	/** Type constant */
	public static final int PACKAGE_HEADER = 21;
	/** Type constant */
	public static final int PACKAGE_BODY = 22;
	/** Type constant */
	public static final int SCHEMAS = 23;
	/** Type constant */
	public static final int SCHEMA = 24;

	/**
	 * Label returned by toString; setName can change it after creation, as loadRootFolders does
	 * when it renames the Synonyms folder to "Alias".
	 */
	private String name;
	/**
	 * One of the type constants above; it decides which loader getChildren runs, what hasChildren
	 * answers and which image index is returned.
	 */
	private int type;
	/**
	 * The root node has no parent. Folder loaders read the parent's type to decide whether they
	 * work inside a named schema.
	 */
	private DatabaseTreeNode parent;
	/**
	 * Stays null until a loader returns a list, and stays null after a failed load. It may hold
	 * the immutable Collections.EMPTY_LIST when the cache has no objects of a kind.
	 */
	private List<DatabaseTreeNode> children;
	/**
	 * Becomes true only when the loader returned a non-null list. setChildrenLoaded can reset it
	 * to force a reload.
	 */
	private boolean childrenLoaded;
	/**
	 * Often null for nodes created by folder loaders; getDatabase then resolves the connection
	 * through the parent chain.
	 */
	private DatabaseConnection database;
	/**
	 * Set for table, view and synonym nodes and handed down to their Columns, Indexes and Triggers
	 * folders, whose loaders read it directly.
	 */
	private DbObject table;
	/**
	 * For trigger nodes this holds the item returned by the dialect handler in loadTriggers.
	 */
	private DbItem schema;
	private QualifiedItem routine;
	private SqlIdentifier sequence;
	/**
	 * Column nodes copy the column info's selected flag into it; index nodes set it when the index
	 * is a primary key.
	 */
	private boolean selected;
	/**
	 * Defaults to true. Stored procedure and trigger nodes copy it from their item, and package
	 * header and body folders take it from the package info.
	 */
	private boolean visible;
	/**
	 * Set only on PACKAGE nodes by loadPackages; loadPackageFolders dereferences it, so a PACKAGE
	 * node without it fails to expand.
	 */
	private PackageInfo packageNode;

	/**
	 * Constructs a tree node with name and type.
	 * 
	 * @param name	the name displayed
	 * @param type	the type of the tree item
	 */
	public DatabaseTreeNode(String name, int type, DbObject table) {
		this.name = name;
		this.type = type;
		// Children start null and unloaded, so the first getChildren call runs the loader for this
		// node's type.
		childrenLoaded = false;
		children = null;
		// With no connection of its own, the node resolves one through getDatabase from its
		// ancestors until setDatabase is called.
		this.database = null;
		this.table = table;
		this.selected = false;
		this.visible = true;
	}
	
	/**
	 * Creates a top level tree node.
	 * 
	 * @return the tree 
	 */
	public static DatabaseTreeNode createDatabasesRoot() {
		// The root has no parent and no connection; its children come from the connection registry
		// in loadDatabases.
		DatabaseTreeNode node = new DatabaseTreeNode("Databases", DATABASES, null);
		return node;
	}

	/**
	 * Gets the name.
	 * 
	 * @return	the name which is displayed
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Gets the node type.
	 * 
	 * @return the node type
	 */
	public int getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public boolean isSelected() {
		return selected;
	}

	public void setParent(DatabaseTreeNode parent) {
		this.parent = parent;
	}
	
	public DatabaseTreeNode getParent() {
		return parent;
	}

	/**
	 * @return	the schema
	 */
	public DbItem getSchema() {
		return schema;
	}

	/**
	 * @param schema	the schema to set
	 */
	public void setSchema(DbItem schema) {
		this.schema = schema;
	}
	
	/**
	 * @return	the routine
	 */
	public QualifiedItem getRoutine() {
		return routine;
	}
	
	/**
	 * @param routine	the routine to set
	 */
	public void setRoutine(QualifiedItem routine) {
		this.routine = routine;
	}
	
	/**
	 * @param sequence	the sequence to set
	 */
	public void setSequence(SqlIdentifier sequence) {
		this.sequence = sequence;
	}
	
	/**
	 * @return	the sequence
	 */
	public SqlIdentifier getSequence() {
		return sequence;
	}

	/**
	 * Sets the database connection.
	 * 
	 * @param database	the database connection
	 */
	public void setDatabase(DatabaseConnection database) {
		this.database = database;
	}

	/**
	 * Gets the database connection.
	 * 
	 * @return	the database connection for a tree node
	 */
	public DatabaseConnection getDatabase() {
		// Resolves recursively up the parents. For example, a COLUMN node never receives a
		// connection, so it asks the Columns folder, which holds the table node's connection. If
		// no ancestor has one, null comes back from the root.
		if (database == null) {
			if (parent != null) {
				return parent.getDatabase();
			}
		}
		return database;
	}

	/**
	 * Gets label text for a tree item.
	 * 
	 * @return	the name dispayed for a tree item
	 */
	public String toString() {
		return getName();
	}

	/**
	 * Gets the children for a tree node.
	 * 
	 * @return	the children or empty collection
	 */
	public DatabaseTreeNode[] getChildren() {
		
		// The DATABASE branch turns any failure into an empty list, so that node counts as loaded
		// after an error and is not retried.
		if (!childrenLoaded) {
			switch (type) {
				case DATABASES :
					children = loadDatabases();
					break;
				case DATABASE :
					try {
						DatabaseConnection connection = getDatabase();
						SqlDialect info = connection.getServerInfo();
						// Servers with schema support get one Schemas folder whose SCHEMA children
						// each receive the object folders. Other servers get the object folders
						// directly under the database node.
						if (info.hasSchemaSupport()) {
							children = createSchemasFolder();
						} else {
							children = loadRootFolders();
						}
					} catch (Exception e) {
						showError(e.getLocalizedMessage());
						children = new ArrayList<>();
					}
					break;
				case TABLES :
					children = loadTablesOrViews(TABLES);
					break;
				case VIEWS :
					children = loadTablesOrViews(VIEWS);
					break;
				case TABLE :
					children = loadTableChildren();
					break;
				case VIEW :
					children = loadViewChildren();
					break;
				case SYNONYMS :
					// Object aliases
					children = loadTablesOrViews(SYNONYMS);
					break;
				case SEQUENCES :
					children = loadSequences();
					break;
				case STORED_PROCEDURES :
					children = loadStoredProcedures();
					break;
				case PACKAGES :
					children = loadPackages();
					break;
				case TRIGGERS :
					children = loadTriggers();
					break;
				case SCHEMA :
					children = loadRootFolders();
					break;
				case SCHEMAS :
					children = loadSchemas();
					break;
				case PACKAGE :
					children = loadPackageFolders();
					break;
				case SYNONYM :
					children = loadTableDetails();
					break;
				case COLUMNS :
					children = loadColumnNodes();
					break;
				case INDEXES :
					children = loadIndexNodes();
					break;
				// Leaf types and folder types without a loader keep children null, so
				// childrenLoaded stays false and every call falls through to the empty array.
				default :
					break;
			}
			childrenLoaded = children != null;
		}

		// Null and empty children both produce a zero-length array, never null, so viewers can
		// iterate the result without checks.
		if (children == null || children.isEmpty()) {
			return new DatabaseTreeNode[0];
		} else {
			return (DatabaseTreeNode[]) children.toArray(new DatabaseTreeNode[children.size()]);
		}
	}
	
	/**
	 * Uses the parent's name as schema only when the parent is a SCHEMA node, otherwise null. A
	 * missing cache returns null so the folder reloads on the next expansion, while an empty
	 * result returns an immutable empty list that counts as loaded. Any exception is shown and
	 * yields null.
	 */
	private List loadSequences() {

		DatabaseTreeNode dbNode = this.getParent();
		DatabaseConnection connection = dbNode.getDatabase();
		String schemaName = null;

		if (dbNode.getType() == SCHEMA) {
			schemaName = dbNode.getName();
		}

		try {
			// Creates list of sequence nodes from the cache
			ObjectType cache = connection.getSchemaCache(schemaName);
			if (cache == null) {
				return null;
			}

			List sequenceName = connection.getObjectsByType(schemaName, 4);
			if (sequenceName == null || sequenceName.isEmpty()) {
				return Collections.EMPTY_LIST;
			}

			NameFilter filter = null;

			// Without a schema the connection-wide filter is used, otherwise the per-schema
			// filter; the factory either returns an existing one or creates it.
			if (schemaName == null) {
				filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_EXPRESSION);
			} else {
				filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_EXPRESSION);
			}

			List<DatabaseTreeNode> children = new ArrayList<>(sequenceName.size());
			for (Iterator it = sequenceName.iterator(); it.hasNext();) {
				SqlIdentifier si = (SqlIdentifier) it.next();

				// The schema comparison ignores case, so schema "hr" keeps an identifier whose
				// schema is "HR". With no schema every entry goes straight to the filter check.
				if (schemaName == null || schemaName.equalsIgnoreCase(si.getSchemaName())) {
					if (filter.accepts(si.getName())) {
						DatabaseTreeNode child = new DatabaseTreeNode(si.getName(), SEQUENCE, null);
						child.setParent(this);
						child.setDatabase(connection);
						child.setSequence(si);
						children.add(child);
					}
				}
			}
			return children;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Follows the same cache, filter and schema-match steps as loadSequences. Each child also
	 * copies the routine's visibility and keeps the routine item for later use.
	 */
	private List loadStoredProcedures() {

		DatabaseTreeNode dbNode = this.getParent();
		DatabaseConnection connection = dbNode.getDatabase();
		String schemaName = null;

		if (dbNode.getType() == SCHEMA) {
			schemaName = dbNode.getName();
		}

		try {
			// Creates list of stored procedure nodes from the cache
			ObjectType cache = connection.getSchemaCache(schemaName);
			if (cache == null) {
				return null;
			}

			List<QualifiedItem> storedProcedures = connection.getObjectsByType(schemaName, 5);
			if (storedProcedures == null || storedProcedures.isEmpty()) {
				return Collections.EMPTY_LIST;
			}

			NameFilter filter = null;

			if (schemaName == null) {
				filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_PRESET);
			} else {
				filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_PRESET);
			}

			List<DatabaseTreeNode> children = new ArrayList<>(storedProcedures.size());
			for (Iterator<QualifiedItem> it = storedProcedures.iterator(); it.hasNext();) {
				QualifiedItem item = (QualifiedItem) it.next();

				if (schemaName == null || schemaName.equalsIgnoreCase(item.getSchema())) {
					if (filter.accepts(item.getName())) {
						DatabaseTreeNode child = new DatabaseTreeNode(item.getName(), STORED_PROCEDURE, null);
						child.setParent(this);
						child.setDatabase(connection);
						child.setVisible(item.isVisible());
						child.setRoutine(item);
						children.add(child);
					}
				}
			}
			return children;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Same pattern as the other folder loaders. Children are labelled with the package info's
	 * getDataType value, and each child carries its package info so loadPackageFolders can build
	 * the header and body folders.
	 */
	private List loadPackages() {

		DatabaseTreeNode dbNode = this.getParent();
		DatabaseConnection connection = dbNode.getDatabase();
		String schemaName = null;

		if (dbNode.getType() == SCHEMA) {
			schemaName = dbNode.getName();
		}

		try {
			ObjectType cache = connection.getSchemaCache(schemaName);
			if (cache == null) {
				return null;
			}

			List packageNames = connection.getObjectsByType(schemaName, 7);
			if (packageNames == null || packageNames.isEmpty()) {
				return Collections.EMPTY_LIST;
			}

			NameFilter filter = null;

			if (schemaName == null) {
				filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_CUSTOM);
			} else {
				filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_CUSTOM);
			}

			List<DatabaseTreeNode> children = new ArrayList<>(packageNames.size());
			for (Iterator it = packageNames.iterator(); it.hasNext();) {
				PackageInfo pkg = (PackageInfo) it.next();

				if (schemaName == null || schemaName.equalsIgnoreCase(pkg.getName())) {
					if (filter.accepts(pkg.getDataType())) {
						DatabaseTreeNode child = new DatabaseTreeNode(pkg.getDataType(), PACKAGE, null);
						child.setParent(this);
						child.setDatabase(connection);
						child.setPackage(pkg);
						children.add(child);
					}
				}
			}
			return children;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Builds TRIGGER leaf nodes from the list the dialect handler returns for this node's table,
	 * so it requires the table field that the Triggers folder receives. Unlike the folder loaders
	 * it uses neither the schema cache nor a name filter.
	 */
	private List loadTriggers() {

		DatabaseConnection connection = getDatabase();

		try {
			DialectHandler handler = DialectResolver.getInstance().getDialect(table.getDatabaseInfo());

			List triggers = handler.listColumns(table);
			if (triggers == null || triggers.isEmpty()) {
				return Collections.EMPTY_LIST;
			}

			List<DatabaseTreeNode> children = new ArrayList<>(triggers.size());
			for (Iterator it = triggers.iterator(); it.hasNext();) {
				DbItem item = (DbItem) it.next();
				DatabaseTreeNode child = new DatabaseTreeNode(item.getName(), TRIGGER, table);
				child.setParent(this);
				child.setSchema(item);
				child.setDatabase(connection);
				child.setVisible(item.isVisible());
				children.add(child);
			}
			return children;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Shared by the TABLES, VIEWS and SYNONYMS folders. The argument selects the cached object
	 * kind to request, the filter kind to apply and the child type to create, and any value other
	 * than TABLES or VIEWS is handled as synonyms.
	 */
	private List loadTablesOrViews(int type) {

		DatabaseTreeNode dbNode = this.getParent();
		DatabaseConnection connection = dbNode.getDatabase();
		String schemaName = null;

		if (dbNode.getType() == SCHEMA) {
			schemaName = dbNode.getName();
		}

		try {
			// Creates list of table nodes from the cache
			ObjectType cache = connection.getSchemaCache(schemaName);
			if (cache == null) {
				return null;
			}

			List objects = null;
			NameFilter filter = null;
			// Tables are the default child type; only the views and synonyms branches change it.
			int childrenType = TABLE;

			if (type == TABLES) {
				objects = connection.getObjectsByType(schemaName, 1);
				if (schemaName == null) {
					filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_LIST);
				} else {
					filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_LIST);
				}
			} else if (type == VIEWS) {
				objects = connection.getObjectsByType(schemaName, 0);
				childrenType = VIEW;
				if (schemaName == null) {
					filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_PATTERN);
				} else {
					filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_PATTERN);
				}
			} else {
				objects = connection.getObjectsByType(schemaName, 2);
				childrenType = SYNONYM;
				if (schemaName == null) {
					filter = connection.getFilterFactory().getOrCreateFilter(NameFilter.TYPE_RANGE);
				} else {
					filter = connection.getFilterFactory().getOrCreateSchemaFilter(schemaName, NameFilter.TYPE_RANGE);
				}
			}

			if (objects == null || objects.isEmpty()) {
				return Collections.EMPTY_LIST;
			}

			List<DatabaseTreeNode> children = new ArrayList<>(objects.size());
			for (Iterator it = objects.iterator(); it.hasNext();) {
				DbObject object = (DbObject) it.next();

				if (schemaName == null || schemaName.equalsIgnoreCase(object.getSchemaName())) {
					if (filter.accepts(object.getName())) {
						// Each child keeps its DbObject so that its own getChildren can build
						// Columns, Indexes and Triggers folders from it.
						DatabaseTreeNode child = new DatabaseTreeNode(object.getName(), childrenType, object);
						child.setParent(this);
						child.setDatabase(connection);
						children.add(child);
					}
				}
			}
			return children;
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * The single Schemas folder gets the connection set explicitly rather than relying on the
	 * parent lookup.
	 */
	private ArrayList<DatabaseTreeNode> createSchemasFolder() {
		ArrayList<DatabaseTreeNode> children = new ArrayList<>(2);

		DatabaseTreeNode child = new DatabaseTreeNode("Schemas", SCHEMAS, null);
		child.setParent(this);
		child.setDatabase(getDatabase());
		children.add(child);
		return children;
	}

	/**
	 * Skips empty names and names rejected by the root filter. On Oracle servers that filter is
	 * built with the connection's default schema as its pattern, on others with a null pattern. A
	 * null name list gives an empty, loaded list; an exception is shown and returns null so the
	 * folder is retried.
	 */
	private ArrayList<DatabaseTreeNode> loadSchemas() {

		ArrayList<DatabaseTreeNode> children = new ArrayList<>(10);

		try {
			DatabaseConnection connection = getDatabase();
			SqlDialect info = connection.getServerInfo();
			boolean useSchemas = info.isOracle();
			String schemaPattern = null;
			if (useSchemas) {
				schemaPattern = connection.getDefaultSchema();
			}

			NameFilter filter = connection.getFilterFactory().getOrCreateRootFilter(useSchemas, schemaPattern);

			List schemas = connection.getSchemaNames();
			if (schemas == null) {
				return children;
			}

			for (Iterator it = schemas.iterator(); it.hasNext();) {
				String item = (String) it.next();
				if (!SqlStrings.isEmpty(item)) {
					if (filter.accepts(item)) {
						DatabaseTreeNode child = new DatabaseTreeNode(item, SCHEMA, null);
						child.setParent(this);
						child.setDatabase(getDatabase());
						children.add(child);
					}
				}
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
			return null;
		}
		return children;
	}

	/**
	 * When nothing throws, Tables and Views are always added, followed by Synonyms, Sequences,
	 * Stored Procedures and Packages in that fixed order as the dialect handler's checks allow. A
	 * null server info leaves only Tables and Views. Any exception is shown and returns null, so
	 * nothing is cached.
	 */
	private ArrayList<DatabaseTreeNode> loadRootFolders() {
		ArrayList<DatabaseTreeNode> children = new ArrayList<>(2);

		// These folders get no connection of their own; their loaders reach it through this node's
		// getDatabase.
		DatabaseTreeNode folderTables = new DatabaseTreeNode("Tables", TABLES, null);
		folderTables.setParent(this);
		DatabaseTreeNode folderViews = new DatabaseTreeNode("Views", VIEWS, null);
		folderViews.setParent(this);
		DatabaseTreeNode folderSynonyms = null;
		DatabaseTreeNode folderSequences = null;
		DatabaseTreeNode folderStoredProcedures = null;
		DatabaseTreeNode folderPackages = null;

		try {
			DatabaseConnection connection = getDatabase();
			SqlDialect serverInfo = connection.getServerInfo();

			if (serverInfo != null) {
				DialectHandler handler = DialectResolver.getInstance().getDialect(serverInfo);

				if (handler.canHandle(serverInfo)) {
					folderSynonyms = new DatabaseTreeNode("Synonyms", SYNONYMS, null);
					folderSynonyms.setParent(this);

					// Only the label changes on Db2; the node type stays SYNONYMS, so loading is
					// unchanged.
					if (serverInfo.isDb2()) {
						folderSynonyms.setName("Alias");
					}
				}
				if (handler.supportsSchemas()) {
					folderSequences = new DatabaseTreeNode("Sequences", SEQUENCES, null);
					folderSequences.setParent(this);
				}
				if (handler.isReadOnly()) {
					folderStoredProcedures = new DatabaseTreeNode("Stored Procedures", STORED_PROCEDURES, null);
					folderStoredProcedures.setParent(this);
				}
				if (handler.supportsSequences()) {
					folderPackages = new DatabaseTreeNode("Packages", PACKAGES, null);
					folderPackages.setParent(this);
				}
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
			return null;
		}
		children.add(folderTables);
		children.add(folderViews);

		if (folderSynonyms != null) {
			children.add(folderSynonyms);
		}
		if (folderSequences != null) {
			children.add(folderSequences);
		}
		if (folderStoredProcedures != null) {
			children.add(folderStoredProcedures);
		}
		if (folderPackages != null) {
			children.add(folderPackages);
		}
		return children;
	}

	/**
	 * Columns and Indexes folders are created unconditionally, and a Triggers folder is added when
	 * the handler reports foreign-key support. Each folder receives this node's own database field
	 * rather than getDatabase(), which works because loadTablesOrViews sets the connection on
	 * table nodes.
	 */
	private List loadTableChildren() {
		List<DatabaseTreeNode> children = new ArrayList<>(2);

		DatabaseTreeNode folderColumns = new DatabaseTreeNode("Columns", COLUMNS, table);
		folderColumns.setParent(this);
		folderColumns.setDatabase(database);
		DatabaseTreeNode folderIndexes = new DatabaseTreeNode("Indexes", INDEXES, table);
		folderIndexes.setParent(this);
		folderIndexes.setDatabase(database);
		DatabaseTreeNode folderTriggers = null;

		DialectHandler handler = DialectResolver.getInstance().getDialect(table.getDatabaseInfo());

		if (handler.supportsForeignKeys()) {
			folderTriggers = new DatabaseTreeNode("Triggers", TRIGGERS, table);
			folderTriggers.setParent(this);
			folderTriggers.setDatabase(database);
		}
		children.add(folderColumns);
		children.add(folderIndexes);
		if (folderTriggers != null) {
			children.add(folderTriggers);
		}
		return children;
	}

	/**
	 * Views get a Columns folder, plus a Triggers folder when the handler for the view's database
	 * info reports isEnabled.
	 */
	private List loadViewChildren() {
		List<DatabaseTreeNode> children = new ArrayList<>(2);

		DatabaseTreeNode folderColumns = new DatabaseTreeNode("Columns", COLUMNS, table);
		folderColumns.setParent(this);
		folderColumns.setDatabase(database);
		DatabaseTreeNode folderTriggers = null;

		DialectHandler handler = DialectResolver.getInstance().getDialect(table.getDatabaseInfo());

		if (handler.isEnabled()) {
			folderTriggers = new DatabaseTreeNode("Triggers", TRIGGERS, table);
			folderTriggers.setParent(this);
			folderTriggers.setDatabase(database);
		}
		children.add(folderColumns);
		if (folderTriggers != null) {
			children.add(folderTriggers);
		}
		return children;
	}

	/**
	 * Used for synonyms. Columns appears only when the object is sortable. Indexes and Triggers
	 * are considered only after registering the object, and only if it is complete. An exception
	 * is shown, but the folders built so far are returned, so the node still counts as loaded.
	 */
	private List loadTableDetails() {
		List<DatabaseTreeNode> children = new ArrayList<>(2);

		if (table.isSortable()) {
			DatabaseTreeNode folderColumns = new DatabaseTreeNode("Columns", COLUMNS, table);
			folderColumns.setParent(this);
			folderColumns.setDatabase(database);
			children.add(folderColumns);
		}
		try {
			this.database.registerObject(table);

			if (table.isComplete()) {
				List elements = table.getAllElements();

				if (elements != null && !elements.isEmpty()) {
					DatabaseTreeNode folderIndexes = new DatabaseTreeNode("Indexes", INDEXES, table);
					folderIndexes.setParent(this);
					folderIndexes.setDatabase(database);
					children.add(folderIndexes);
				}
				DialectHandler handler = DialectResolver.getInstance().getDialect(table.getDatabaseInfo());

				if (handler.supportsForeignKeys()) {
					DatabaseTreeNode folderTriggers = new DatabaseTreeNode("Triggers", TRIGGERS, table);
					folderTriggers.setParent(this);
					folderTriggers.setDatabase(database);
					children.add(folderTriggers);
				}
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return children;
	}

	/**
	 * Both folders are added regardless of their flags; only their visible flag differs, taken
	 * from the package info held by this node.
	 */
	private List loadPackageFolders() {
		List<DatabaseTreeNode> children = new ArrayList<>(2);

		DatabaseTreeNode folderHeader = new DatabaseTreeNode("Package Header", PACKAGE_HEADER, null);
		folderHeader.setParent(this);
		folderHeader.setDatabase(database);
		folderHeader.setVisible(getPackage().isNullable());

		DatabaseTreeNode folderBody = new DatabaseTreeNode("Package Body", PACKAGE_BODY, null);
		folderBody.setParent(this);
		folderBody.setDatabase(database);
		folderBody.setVisible(getPackage().isPrimaryKey());

		children.add(folderHeader);
		children.add(folderBody);

		return children;
	}

	/**
	 * Registers the table, then creates one COLUMN leaf per column info. These leaves get no
	 * connection. On an exception the columns added so far are returned and the node counts as
	 * loaded.
	 */
	private List loadColumnNodes() {
		List<DatabaseTreeNode> children = new ArrayList<>(10);
		try {
			this.database.registerObject(table);

			List columns = table.getColumnInfos();

			if (columns == null || columns.isEmpty()) {
				return children;
			}

			for (Iterator it = columns.iterator(); it.hasNext();) {
				FieldInfo info = (FieldInfo) it.next();

				String columnName = info.getName();
				DatabaseTreeNode child = new DatabaseTreeNode(columnName, COLUMN, null);
				child.setParent(this);
				child.setSelected(info.isSelected());
				children.add(child);
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return children;
	}

	/**
	 * Index nodes are labelled with the index's describe() text and marked selected when the index
	 * is a primary key. On an exception the partial list is returned.
	 */
	private List loadIndexNodes() {
		List<DatabaseTreeNode> children = new ArrayList<>(10);
		try {
			this.database.registerObject(table);

			List indexes = table.getAllElements();

			if (indexes == null || indexes.isEmpty()) {
				return children;
			}

			for (Iterator it = indexes.iterator(); it.hasNext();) {
				DbIndex index = (DbIndex) it.next();

				String indexName = index.describe();
				DatabaseTreeNode child = new DatabaseTreeNode(indexName, INDEX, null);
				child.setParent(this);
				child.setSelected(index.isPrimaryKey());
				children.add(child);
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
		}
		return children;
	}

	/**
	 * A failure to obtain the registry or to load its filter settings is shown and returns an
	 * empty, loaded list. Each connection becomes a DATABASE node named after the connection and
	 * holding it, and every descendant inherits that connection through getDatabase.
	 */
	private List loadDatabases() {

		ConnectionRegistry manager = null;
		List connections = null;
		List<DatabaseTreeNode> children = null;

		try {
			manager = ConnectionRegistry.getSynchronizedInstance();
			manager.loadFilterSettings();
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
			return Collections.EMPTY_LIST;
		}
		connections = manager.getConnections();

		if (connections == null || connections.isEmpty()) {
			return Collections.EMPTY_LIST;
		}

		children = new ArrayList<>(connections.size());

		for (Iterator it = connections.iterator(); it.hasNext();) {
			DatabaseConnection databaseConnection = (DatabaseConnection) it.next();
			DatabaseTreeNode database = new DatabaseTreeNode(databaseConnection.getConnectionName(), DATABASE, null);
			database.setDatabase(databaseConnection);
			database.setParent(this);
			children.add(database);
		}
		return children;
	}

	/**
	 * Checks if a tree node has children.
	 * 
	 * @return true if the treenode has children, else false
	 */
	public boolean hasChildren() {
		// Answers without loading anything. Leaf types give false. Object and package nodes give
		// true before expansion. Folders give true until they are loaded and then reflect the
		// loaded list; for example, a Views folder that loads zero views then answers false.
		if (type == COLUMN || type == INDEX || type == TRIGGER || type == SEQUENCE || type == STORED_PROCEDURE
				|| type == PACKAGE_HEADER || type == PACKAGE_BODY) {
			return false;
		}
		if (type == TABLE || type == VIEW || type == SYNONYM || type == PACKAGE) {
			return true;
		}
		// Always true for a database node
		if (type == DATABASE) {
			return true;
		}
		if (childrenLoaded) {
			return children == null ? false : !children.isEmpty();
		} else {
			return true;
		}
	}

	/**
	 * No adapters are provided; the result is null for every requested class.
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	/**
	 * The error dialog is parented to the shell of the active workbench window.
	 */
	private void showError(String message) {
		ErrorReporter.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), message);
	}

	/**
	 * Gets the image index of database object images.
	 * 
	 * @return	the image index, -1 when image is not found
	 */
	public int getImageIndex() {
		
		// Fixed mapping from object types to image slots. Package header and body share one slot,
		// and folders and the remaining types return -1.
		if (type == TABLE) {
			return 1;
		} else if (type == VIEW) {
			return 0;
		} else if (type == SYNONYM) {
			return 2;
		} else if (type == SEQUENCE) {
			return 4;
		} else if (type == STORED_PROCEDURE) {
			return 5;
		} else if (type == PACKAGE_HEADER || type == PACKAGE_BODY) {
			return 7;
		} else if (type == TRIGGER) {
			return 6;
		}
		return -1;
	}

	/**
	 * Gets the table, if the tree node has a table.
	 * 
	 * @return	the table for this node or null
	 */
	public DbObject getTable() {
		return table;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setPackage(PackageInfo packageNode) {
		this.packageNode = packageNode;
	}
	
	public PackageInfo getPackage() {
		return packageNode;
	}

	/**
	 * Fetches the node names for the current (parent) tree node for filters.
	 * 
	 * @return	the object names
	 */
	public List getChildNames() {
		// Returns the unfiltered names of the objects the matching loader would show, for filter
		// setup. SCHEMAS lists schema names; other folders read the schema cache restricted to the
		// parent's schema. A missing cache or an unlisted type gives an empty list, and an
		// exception gives null.
		List<String> names = new ArrayList<>(10);

		try {
			DatabaseConnection connection = getDatabase();
			if (type == SCHEMAS) {
				List schemas = connection.getSchemaNames();
				if (schemas == null) {
					return names;
				}

				for (Iterator it = schemas.iterator(); it.hasNext();) {
					String item = (String) it.next();
					if (!SqlStrings.isEmpty(item)) {
						names.add(item);
					}
				}
			} else {
				DatabaseTreeNode dbNode = this.getParent();
				String schemaName = null;

				if (dbNode.getType() == SCHEMA) {
					schemaName = dbNode.getName();
				}

				// Collects the object names from the cache
				ObjectType cache = connection.getSchemaCache(schemaName);
				if (cache == null) {
					return names;
				}

				if (type == TABLES || type == VIEWS || type == SYNONYMS) {

					// The kind chosen here mirrors loadTablesOrViews, so the names match the
					// objects that folder can show.
					int objectType = 1;
					if (type == VIEWS) {
						objectType = 0;
					} else if (type == SYNONYMS) {
						objectType = 2;
					}

					List objects = connection.getObjectsByType(schemaName, objectType);
					if (objects != null) {
						for (Iterator it = objects.iterator(); it.hasNext();) {
							DbObject object = (DbObject) it.next();
							if (schemaName == null || schemaName.equalsIgnoreCase(object.getSchemaName())) {
								names.add(object.getName());
							}
						}
					}
				} else if (type == SEQUENCES) {
					List sequences = connection.getObjectsByType(schemaName, 4);
					if (sequences != null) {
						for (Iterator it = sequences.iterator(); it.hasNext();) {
							SqlIdentifier si = (SqlIdentifier) it.next();
							if (schemaName == null || schemaName.equalsIgnoreCase(si.getSchemaName())) {
								names.add(si.getName());
							}
						}
					}
				} else if (type == STORED_PROCEDURES) {
					List routines = connection.getObjectsByType(schemaName, 5);
					if (routines != null) {
						for (Iterator it = routines.iterator(); it.hasNext();) {
							QualifiedItem item = (QualifiedItem) it.next();
							if (schemaName == null || schemaName.equalsIgnoreCase(item.getSchema())) {
								names.add(item.getName());
							}
						}
					}
				} else if (type == PACKAGES) {

					List packages = connection.getObjectsByType(schemaName, 7);
					if (packages != null) {
						for (Iterator it = packages.iterator(); it.hasNext();) {
							PackageInfo pkg = (PackageInfo) it.next();
							if (schemaName == null || schemaName.equalsIgnoreCase(pkg.getName())) {
								names.add(pkg.getDataType());
							}
						}
					}
				}
			}
		} catch (Exception e) {
			showError(e.getLocalizedMessage());
			return null;
		}
		return names;
	}

	/**
	 * In some cases the children list is already initialized. This occurs when a lazy (expandable) node might be expanded twice.
	 * 
	 * @param loaded	true if children are loaded,
	 * 					false if children are not loaded
	 */
	public void setChildrenLoaded(boolean loaded) {
		// Setting false makes the next getChildren rerun the loader and replace the list. Setting
		// true before any load leaves children null, so the node shows no children.
		this.childrenLoaded = loaded;
	}
}

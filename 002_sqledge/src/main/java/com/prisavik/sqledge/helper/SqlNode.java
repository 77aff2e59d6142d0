/*
 * Builds a lazily loaded tree of database objects for a viewer. The root holds one node per
 * registered connection, and each connection node expands into either a single Schemas folder or
 * the object folders. Those folders expand into tables, views, synonyms, sequences, procedures and
 * packages, and tables expand further into columns, indexes and triggers. getChildren switches on
 * the node's type constant to pick a private loader and caches what it returns; a null result
 * leaves the node unloaded, so the next call tries again. The connection is set on some nodes and
 * found by the others through getSchema, which walks up the parent chain; loader failures are
 * shown in an error dialog.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.PlatformUI;

public class SqlNode implements IAdaptable {
	/**
	 * Node kind codes; getChildren, hasChildren and getImageIndex branch on these values, so a new
	 * kind needs a case in each of them.
	 */
	public static final int DATABASES_ROOT = 1;
	public static final int DATABASE = 2;
	public static final int TABLES = 3;
	public static final int VIEWS = 4;
	public static final int TABLE_DETAILS = 5;
	public static final int VIEW_DETAILS = 6;
	public static final int SYNONYMS = 7;
	public static final int TABLE_CHILDREN = 8;
	public static final int COLUMNS = 9;
	public static final int COLUMN = 10;
	public static final int INDEXES = 11;
	public static final int INDEX = 12;
	public static final int SEQUENCES = 13;
	public static final int SEQUENCE = 14;
	public static final int PROCEDURES = 15;
	public static final int PROCEDURE = 16;
	public static final int TRIGGERS = 17;
	public static final int TRIGGER = 18;
	public static final int PACKAGES = 19;
	public static final int PACKAGE = 20;
	public static final int PACKAGE_HEADER = 21;
	public static final int PACKAGE_BODY = 22;
	public static final int SCHEMAS = 23;
	public static final int SCHEMA = 24;
	
	/**
	 * Label shown in the tree; toString returns it, and setName can replace it after construction,
	 * as loadTopLevel does for DB2.
	 */
	private String name;
	private int type;
	private SqlNode parent;
	/**
	 * Null until a loader returns a list; it may then hold Collections.EMPTY_LIST, which cannot be
	 * added to.
	 */
	private List children;
	/**
	 * Becomes true only when a loader returned a non-null list; setChildrenLoaded(false) makes the
	 * next getChildren call reload.
	 */
	private boolean childrenLoaded;
	/**
	 * Passed down from a table, view or synonym node to its detail folders, which read columns,
	 * indexes and the database type from it.
	 */
	private TableInfo tableInfo;
	private ColumnInfo trigger;
	private ColumnInfo2 procedure;
	private SqlIdentifier sequence;
	private boolean selected;
	/**
	 * Defaults to true and is set from procedure, trigger and package flags; hasChildren does not
	 * read it.
	 */
	private boolean expandable;
	private SqlObjectDefinition pkg;
	/**
	 * Connection for this node; when null, getSchema takes it from the nearest ancestor that has
	 * one.
	 */
	private ConnectionInfo schema;
	
	public static SqlNode createRoot()
	{
		// The root has no parent and no connection; its children come from the connection
		// registry.
		return new SqlNode("Databases", DATABASES_ROOT, null);
	}
	
	/**
	 * Parent and the per-kind objects (trigger, procedure, sequence, package) stay null here; each
	 * loader sets them after construction.
	 */
	public SqlNode(String name, int type, TableInfo tableInfo) {
		this.name = name;
		this.type = type;
		this.childrenLoaded = false;
		this.children = null;
		this.schema = null;
		this.tableInfo = tableInfo;
		this.selected = false;
		this.expandable = true;
	}
	
	public String getName() {
		return name;
	}
	
	public int getType() {
		return type;
	}

  public void setName(String value) {
	  this.name = value;
	}

  public void setSelected(boolean value) {
    selected = value;
  }
  
  public boolean isSelected() {
    return selected;
  }

  public void setParent(SqlNode parent) {
	  this.parent = parent;
	}
  
  public SqlNode getParent() {
	  return parent;
	}

  public ColumnInfo getTrigger() {
    return trigger;
  }

  public void setTrigger(ColumnInfo trigger) {
    this.trigger = trigger;
  }
  
  public ColumnInfo2 getProcedure() {
    return procedure;
  }

  public void setProcedure(ColumnInfo2 procedure) {
    this.procedure = procedure;
  }
  
  public void setSequence(SqlIdentifier sequence) {
    this.sequence = sequence;
  }
  
  public SqlIdentifier getSequence() {
    return sequence;
  }
  
  public void setSchema(ConnectionInfo schema) {
    this.schema = schema;
  }

  /**
   * Recursive lookup: a Columns node under a table under Tables under a database node gets the
   * database node's ConnectionInfo, set by loadDatabases. It returns null when no ancestor has
   * one.
   */
  public ConnectionInfo getSchema() {
    if(this.schema == null && parent != null)
      return parent.getSchema();
    return this.schema;
  }

	public String toString()
	{
	  return this.getName();
	}
	
	/**
	 * Loads on first call and caches afterwards. Kinds with no case (COLUMN, INDEX and the other
	 * leaves) keep children null, so they are never marked loaded and always get an empty array.
	 */
	public SqlNode[] getChildren()
	{
	  if(!childrenLoaded) {
	    switch(this.type) {
	      case DATABASES_ROOT:
	        this.children = loadDatabases();
	        break;
	      case DATABASE:
	        // Here getSchema returns the node's own ConnectionInfo. If reading the database type
	        // fails, an empty ArrayList is cached, which marks the node loaded, so it is not
	        // retried until setChildrenLoaded(false).
	        try {
    	        ConnectionInfo schema = this.getSchema();
    	        if(schema.getDatabaseType().usesSchemas())
    	          this.children = this.createSchemasNode();
    	        else
	            this.children = this.loadTopLevel();
	        }
	        catch(Exception e) {
	          this.showError(e.getLocalizedMessage());
	          this.children = new ArrayList();
	        }
	        break;
	      case TABLES:
          this.children = this.loadObjects(TABLES);
          break;
        case VIEWS:
          this.children = this.loadObjects(VIEWS);
          break;
        case SYNONYMS:
          this.children = this.loadObjects(SYNONYMS);
          break;
	      case TABLE_DETAILS:
	        this.children = this.loadTableChildren();
	        break;
	      case VIEW_DETAILS:
	        this.children = this.loadViewChildren();
	        break;
	      case TABLE_CHILDREN:
	        this.children = this.loadTableChildrenDetailed();
	        break;
	      case COLUMNS:
	        this.children = this.loadColumns();
	        break;
	      case INDEXES:
	        this.children = this.loadIndexes();
	        break;
	      case TRIGGERS:
	        this.children = this.loadTriggers();
	        break;
	      case SEQUENCES:
	        this.children = this.loadSequences();
	        break;
	      case PROCEDURES:
          this.children = this.loadProcedures();
          break;
	      case PACKAGES:
          this.children = this.loadPackages();
          break;
	      case PACKAGE:
          this.children = this.loadPackageParts();
          break;
	      case SCHEMAS:
          this.children = this.loadSchemas();
          break;
	      case SCHEMA:
          this.children = this.loadTopLevel();
          break;
	    }
	    // A null from a loader (an exception, or metadata not available yet) keeps the node
	    // unloaded, so expanding it again runs the loader again.
	    this.childrenLoaded = (this.children != null);
	  }
    
    // The list is copied into a fresh array, so callers never hold the cached list itself.
    if(children != null && !children.isEmpty())
      return (SqlNode[])children.toArray(new SqlNode[children.size()]);
    else
      return new SqlNode[0];
	}
  
  /**
   * The parent is either a database node (schemaName stays null, so nothing is matched by schema)
   * or a schema node (its name is used to restrict and filter). Category code 4 is passed to
   * getObjects; a null from getMetaData returns null so that the load is retried.
   */
  private List loadSequences() {
    SqlNode parent = this.getParent();
    ConnectionInfo schema = parent.getSchema();
    String schemaName = null;
    if(parent.getType() == SCHEMA)
      schemaName = parent.getName();
    
    List list = null;
    try {
      if(schema.getMetaData(schemaName) == null)
        return null;
      
      list = schema.getObjects(schemaName, 4);
      if(list == null || list.isEmpty())
        return Collections.EMPTY_LIST;
      
      NameFilter filter = null;
      if(schemaName == null)
        filter = schema.getFilterSettings().getFilter(NameFilter.SEQUENCES);
      else
        filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.SEQUENCES);
      
      ArrayList nodes = new ArrayList(list.size());
      Iterator i = list.iterator();
      while(i.hasNext()) {
        SqlIdentifier seq = (SqlIdentifier)i.next();
        // Entries from other schemas are dropped; the comparison ignores case, so a schema node
        // "hr" keeps items whose schema is "HR".
        if(schemaName == null || schemaName.equalsIgnoreCase(seq.getSchema())) {
          // The filter is the connection-wide one under a database node and the per-schema one
          // under a schema node; rejected names get no node.
          if(filter.accepts(seq.getName())) {
            SqlNode node = new SqlNode(seq.getName(), SEQUENCE, null);
            node.setParent(this);
            node.setSchema(schema);
            node.setSequence(seq);
            nodes.add(node);
          }
        }
      }
      return nodes;
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
  }
  
  /**
   * Same flow as loadSequences with category code 5. Each PROCEDURE node also stores its
   * ColumnInfo2 and takes expandable from proc.isVisible().
   */
  private List loadProcedures() {
    SqlNode parent = this.getParent();
    ConnectionInfo schema = parent.getSchema();
    String schemaName = null;
    if(parent.getType() == SCHEMA)
      schemaName = parent.getName();
    
    List list = null;
    try {
      if(schema.getMetaData(schemaName) == null)
        return null;
      
      list = schema.getObjects(schemaName, 5);
      if(list == null || list.isEmpty())
        return Collections.EMPTY_LIST;
      
      NameFilter filter = null;
      if(schemaName == null)
        filter = schema.getFilterSettings().getFilter(NameFilter.PROCEDURES);
      else
        filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.PROCEDURES);
      
      ArrayList nodes = new ArrayList(list.size());
      Iterator i = list.iterator();
      while(i.hasNext()) {
        ColumnInfo2 proc = (ColumnInfo2)i.next();
        if(schemaName == null || schemaName.equalsIgnoreCase(proc.getSchema())) {
          if(filter.accepts(proc.getName())) {
            SqlNode node = new SqlNode(proc.getName(), PROCEDURE, null);
            node.setParent(this);
            node.setSchema(schema);
            node.setExpandable(proc.isVisible());
            node.setProcedure(proc);
            nodes.add(node);
          }
        }
      }
      return nodes;
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
  }
  
  /**
   * Same flow with category code 7. Rows are kept when schemaName is null or equals obj.getName()
   * ignoring case, while the filter and the node label use getDisplayName().
   */
  private List loadPackages() {
    SqlNode parent = this.getParent();
    ConnectionInfo schema = parent.getSchema();
    String schemaName = null;
    if(parent.getType() == SCHEMA)
      schemaName = parent.getName();
    
    List list = null;
    try {
      if(schema.getMetaData(schemaName) == null)
        return null;
      
      list = schema.getObjects(schemaName, 7);
      if(list == null || list.isEmpty())
        return Collections.EMPTY_LIST;
      
      NameFilter filter = null;
      if(schemaName == null)
        filter = schema.getFilterSettings().getFilter(NameFilter.PACKAGES);
      else
        filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.PACKAGES);
      
      ArrayList nodes = new ArrayList(list.size());
      Iterator i = list.iterator();
      while(i.hasNext()) {
        SqlObjectDefinition obj = (SqlObjectDefinition)i.next();
        if(schemaName == null || schemaName.equalsIgnoreCase(obj.getName())) {
          if(filter.accepts(obj.getDisplayName())) {
            SqlNode node = new SqlNode(obj.getDisplayName(), PACKAGE, null);
            node.setParent(this);
            node.setSchema(schema);
            node.setPackage(obj);
            nodes.add(node);
          }
        }
      }
      return nodes;
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
  }
	
  /**
   * Builds an adapter from the table's database type and turns each element of its
   * listIndexes(tableInfo) result, cast to ColumnInfo, into a TRIGGER node. A null or empty result
   * caches EMPTY_LIST; an exception returns null, so the load is retried.
   */
  private List loadTriggers() {
    ConnectionInfo schema = this.getSchema();
    try {
      DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(this.tableInfo.getDatabaseType());
      List list = adapter.listIndexes(this.tableInfo);
      if(list != null && !list.isEmpty()) {
        ArrayList nodes = new ArrayList(list.size());
        Iterator i = list.iterator();
        while(i.hasNext()) {
          ColumnInfo trig = (ColumnInfo)i.next();
          SqlNode child = new SqlNode(trig.getName(), TRIGGER, this.tableInfo);
          child.setParent(this);
          child.setTrigger(trig);
          child.setSchema(schema);
          // The child's expandable flag comes from trig.isSelected().
          child.setExpandable(trig.isSelected());
          nodes.add(child);
        }
        return nodes;
      }
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
    return Collections.EMPTY_LIST;
  }
  
  /**
   * Maps the folder kind to a getObjects code and a child kind: TABLES uses 1 and TABLE_DETAILS,
   * VIEWS uses 0 and VIEW_DETAILS, and any other value (SYNONYMS) uses 2 and TABLE_CHILDREN.
   */
  private List loadObjects(int objectCategory) {
    SqlNode parent = this.getParent();
    ConnectionInfo schema = parent.getSchema();
    String schemaName = null;
    if(parent.getType() == SCHEMA)
      schemaName = parent.getName();
    
    List list = null;
    try {
      if(schema.getMetaData(schemaName) == null)
        return null;
      
      int childType = TABLE_DETAILS;
      NameFilter filter = null;
      if(objectCategory == TABLES) {
        list = schema.getObjects(schemaName, 1);
        childType = TABLE_DETAILS;
        
        if(schemaName == null)
          filter = schema.getFilterSettings().getFilter(NameFilter.TABLES);
        else
          filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.TABLES);
      }
      else if(objectCategory == VIEWS) {
        list = schema.getObjects(schemaName, 0);
        childType = VIEW_DETAILS;
        
        if(schemaName == null)
          filter = schema.getFilterSettings().getFilter(NameFilter.VIEWS);
        else
          filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.VIEWS);
      }
      else {
        list = schema.getObjects(schemaName, 2);
        childType = TABLE_CHILDREN;
        
        if(schemaName == null)
          filter = schema.getFilterSettings().getFilter(NameFilter.SYNONYMS);
        else
          filter = schema.getFilterSettings().getFilterForSchema(schemaName, NameFilter.SYNONYMS);
      }
      
      if(list == null || list.isEmpty())
        return Collections.EMPTY_LIST;
      
      ArrayList nodes = new ArrayList(list.size());
      Iterator i = list.iterator();
      while(i.hasNext()) {
        TableInfo tableInfo = (TableInfo)i.next();
        if(schemaName == null || schemaName.equalsIgnoreCase(tableInfo.getSchemaName())) {
          if(filter.accepts(tableInfo.getName())) {
            // Each child keeps its TableInfo and connection, because the detail loaders read both
            // through the fields, not through getSchema.
            SqlNode table = new SqlNode(tableInfo.getName(), childType, tableInfo);
            table.setParent(this);
            table.setSchema(schema);
            nodes.add(table);
          }
        }
      }
      return nodes;
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
  }
  
  /**
   * Used for databases whose type reports usesSchemas(): the database node gets one Schemas
   * folder, and the schema nodes are loaded only when that folder expands.
   */
  private ArrayList createSchemasNode() {
    ArrayList nodes = new ArrayList(2);
    
    SqlNode child = new SqlNode("Schemas", SCHEMAS, null);
    child.setParent(this);
    child.setSchema(this.getSchema());
    nodes.add(child);
    
    return nodes;
  }
  
  /**
   * On Oracle the name filter is built with the connection's default schema; other types pass a
   * null name. A null list of schema names returns an empty list that is cached as loaded, and
   * blank names are skipped.
   */
  private ArrayList loadSchemas() {
    ArrayList nodes = new ArrayList(10);    
    try {
      ConnectionInfo schema = this.getSchema();
      boolean isOracle = schema.getDatabaseType().isOracle();
      String filterName = null;
      if(isOracle)
        filterName = schema.getDefaultSchema();
      NameFilter filter = schema.getFilterSettings().getSchemaNameFilter(isOracle, filterName);
      
      List schemas = schema.getSchemaNames();
      if(schemas == null)
        return nodes;
      
      Iterator i = schemas.iterator();
      while(i.hasNext()) {
        String owner = (String)i.next();
        if(!SqlUtil.isEmpty(owner) && filter.accepts(owner)) {
          SqlNode child = new SqlNode(owner, SCHEMA, null);
          child.setParent(this);
          child.setSchema(this.getSchema());
          nodes.add(child);
        }
      }
      return nodes;
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
  }
  
  /**
   * Tables and Views are always present and get their connection through getSchema. The other
   * folders appear in a fixed order only when the adapter for the database type answers true to
   * the check tied to each one. A null database type gives just Tables and Views; an exception
   * returns null, so the load is retried.
   */
  private ArrayList loadTopLevel() {
    ArrayList nodes = new ArrayList(2);
    
    SqlNode tables = new SqlNode("Tables", TABLES, null);
    tables.setParent(this);
    
    SqlNode views = new SqlNode("Views", VIEWS, null);
    views.setParent(this);
    
    // The optional folders depend on what the database adapter supports
    SqlNode sequences = null;
    SqlNode procedures = null;
    SqlNode packages = null;
    SqlNode synonyms = null;
    try {
      ConnectionInfo schema = this.getSchema();
      DatabaseType2 type = schema.getDatabaseType();
      if(type != null) {
        DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(type);
        if(adapter.canHandle(type)) {
          synonyms = new SqlNode("Synonyms", SYNONYMS, null);
          synonyms.setParent(this);
          // On DB2 only the label changes to "Alias"; the node kind stays SYNONYMS, so loading is
          // the same.
          if(type.isDb2())
            synonyms.setName("Alias");
        }
        if(adapter.isConnected()) {
          sequences = new SqlNode("Sequences", SEQUENCES, null);
          sequences.setParent(this);
        }
        if(adapter.isOpen()) {
          procedures = new SqlNode("Stored Procedures", PROCEDURES, null);
          procedures.setParent(this);
        }
        if(adapter.isAutoCommit()) {
          packages = new SqlNode("Packages", PACKAGES, null);
          packages.setParent(this);
        }
      }
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
    
    nodes.add(tables);
    nodes.add(views);
    if(synonyms != null)
      nodes.add(synonyms);
    if(sequences != null)
      nodes.add(sequences);
    if(procedures != null)
      nodes.add(procedures);
    if(packages != null)
      nodes.add(packages);
    return nodes;
  }
  
	/**
	 * Columns and Indexes are always added; Triggers is added only when adapter.isReadOnly() is
	 * true. There is no try block, so an exception from the adapter factory reaches the caller of
	 * getChildren.
	 */
	private List loadTableChildren() {
		ArrayList nodes = new ArrayList(2);
		
		SqlNode columns = new SqlNode("Columns", COLUMNS, tableInfo);
		columns.setParent(this);
		columns.setSchema(schema);
		
		SqlNode indexes = new SqlNode("Indexes", INDEXES, tableInfo);
		indexes.setParent(this);
		indexes.setSchema(schema);
		
		SqlNode triggers = null;
		DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(this.tableInfo.getDatabaseType());
		if(adapter.isReadOnly()) {
      triggers = new SqlNode("Triggers", TRIGGERS, tableInfo);
      triggers.setParent(this);
      triggers.setSchema(schema);
		}

		nodes.add(columns);
		nodes.add(indexes);
		if(triggers != null)
      nodes.add(triggers);
		return nodes;
	}
	
  /**
   * Views get Columns, plus Triggers when adapter.supportsBatch() is true; there is no Indexes
   * folder.
   */
  private List loadViewChildren() {
    ArrayList nodes = new ArrayList(2);
    
    SqlNode columns = new SqlNode("Columns", COLUMNS, tableInfo);
    columns.setParent(this);
    columns.setSchema(schema);
    
    SqlNode triggers = null;
    DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(this.tableInfo.getDatabaseType());
    if(adapter.supportsBatch()) {
      triggers = new SqlNode("Triggers", TRIGGERS, tableInfo);
      triggers.setParent(this);
      triggers.setSchema(schema);
    }

    nodes.add(columns);
    if(triggers != null)
      nodes.add(triggers);
    return nodes;
  }
	
	/**
	 * Used for synonym nodes. Columns is added before loadDetails only if the TableInfo already
	 * reports columns. Indexes (only if non-empty) and Triggers are added only when
	 * refersToTable() is true after loading. On an exception the partial list is still returned
	 * and cached.
	 */
	private List loadTableChildrenDetailed() {
	  ArrayList nodes = new ArrayList(2);
	  if(tableInfo.hasColumns()) {
  	  SqlNode columns = new SqlNode("Columns", COLUMNS, tableInfo);
  	  columns.setParent(this);
  	  columns.setSchema(schema);
      nodes.add(columns);
	  }
	  
	  try {
      schema.loadDetails(tableInfo);
  	  if(tableInfo.refersToTable()) {
    	  List indexes = tableInfo.getIndexes();
    	  if(indexes != null && !indexes.isEmpty()) {
          SqlNode index = new SqlNode("Indexes", INDEXES, tableInfo);
          index.setParent(this);
          index.setSchema(schema);
          nodes.add(index);
    	  }
    	  
    	  DatabaseOperations adapter = DatabaseAdapterFactory.getInstance().createAdapter(this.tableInfo.getDatabaseType());
    	  if(adapter.isReadOnly()) {
          SqlNode triggers = new SqlNode("Triggers", TRIGGERS, tableInfo);
          triggers.setParent(this);
          triggers.setSchema(schema);
          nodes.add(triggers);
    	  }
  	  }
	  }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
    }
	  return nodes;
	}
  
  /**
   * Requires pkg, set by loadPackages; with it null, getPackage() calls throw. The header's
   * expandable flag comes from isEnabled(), the body's from isValid().
   */
  private List loadPackageParts() {
    ArrayList nodes = new ArrayList(2);
    
    SqlNode header = new SqlNode("Package Header", PACKAGE_HEADER, null);
    header.setParent(this);
    header.setSchema(schema);
    header.setExpandable(this.getPackage().isEnabled());
    
    SqlNode body = new SqlNode("Package Body", PACKAGE_BODY, null);
    body.setParent(this);
    body.setSchema(schema);
    body.setExpandable(this.getPackage().isValid());

    nodes.add(header);
    nodes.add(body);
    return nodes;
  }
	
	/**
	 * loadDetails runs first so the TableInfo has its column list. COLUMN nodes copy each column's
	 * selected flag. On failure the error is shown and the list built so far is returned and
	 * cached, so it is not retried.
	 */
	private List loadColumns() {
		ArrayList nodes = new ArrayList(10);
		try {
      schema.loadDetails(this.tableInfo);
      List columns = tableInfo.getColumns();
      if(columns != null && !columns.isEmpty()) {
        Iterator i = columns.iterator();
        while(i.hasNext()) {
          SelectableItem col = (SelectableItem)i.next();
          String name = col.getName();
          SqlNode node = new SqlNode(name, COLUMN, null);
          node.setParent(this);
          node.setSelected(col.isSelected());
          nodes.add(node);
        }
        return nodes;
      }
		}
		catch(Exception e) {
		  this.showError(e.getLocalizedMessage());
		}
		return nodes;
	}	
	
	/**
	 * Labels come from IndexInfo.describe(), and the selected flag marks primary indexes; failures
	 * behave as in loadColumns.
	 */
	private List loadIndexes() {
		ArrayList nodes = new ArrayList(10);
		try {
      schema.loadDetails(this.tableInfo);
      List list = tableInfo.getIndexes();
      if(list != null && !list.isEmpty()) {
        Iterator j = list.iterator();
        while(j.hasNext()) {
          IndexInfo info = (IndexInfo)j.next();
          SqlNode node = new SqlNode(info.describe(), INDEX, null);
          node.setParent(this);
          node.setSelected(info.isPrimary());
          nodes.add(node);
        }
        return nodes;
      }
		}
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
    }
		return nodes;
	}
	
	/**
	 * Connects the registry and loads its filters before listing. A failure returns EMPTY_LIST,
	 * which is non-null, so the root is marked loaded and shows no databases until
	 * setChildrenLoaded(false). Each DATABASE node stores its ConnectionInfo, which every node
	 * below it inherits.
	 */
	private List loadDatabases() {
	  ConnectionRegistry registry = null;
	  try {
  		registry = ConnectionRegistry.getInstanceAndConnect();
  		registry.loadFilters();
	  }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return Collections.EMPTY_LIST;
    }
	  
		List list = registry.getConnections();
    if(list != null && !list.isEmpty()) {
      ArrayList nodes = new ArrayList(list.size());
      Iterator i = list.iterator();
      while(i.hasNext()) {
        ConnectionInfo info = (ConnectionInfo)i.next();
        SqlNode node = new SqlNode(info.getName(), DATABASE, null);
        node.setSchema(info);
        node.setParent(this);
        nodes.add(node);
      }
		  return nodes;
		}
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * Leaf kinds answer false, and detail, package and database kinds answer true without loading
	 * anything. Every other kind answers true until loaded and then reports whether the cached
	 * list is non-empty, so a viewer can show an expand arrow and drop it after an empty load.
	 */
	public boolean hasChildren()
	{
	  if(this.type == COLUMN || this.type == INDEX || this.type == TRIGGER || this.type == SEQUENCE || this.type == PROCEDURE || this.type == PACKAGE_HEADER || this.type == PACKAGE_BODY)
	    return false;
	  else if(this.type == TABLE_DETAILS || this.type == VIEW_DETAILS || this.type == TABLE_CHILDREN || this.type == PACKAGE)
	    return true;
	  else if(this.type == DATABASE)
	    return true;
	  else if(this.childrenLoaded)
	    return (children == null ? false : !children.isEmpty());
	  else
	    return true;
	}

  public Object getAdapter(Class arg0) {
    // NO OP - required by IAdaptable interface
    return null;
  }
  
  /**
   * Needs an active workbench window for its shell; it is called from inside the loaders, on the
   * thread that calls getChildren.
   */
  private void showError(String message) {
    ErrorDialogs.showError(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), message);
  }

  /**
   * Only the listed kinds have an image; folders, databases, columns and indexes get -1.
   */
  public int getImageIndex() {
    if(this.type == TABLE_DETAILS)
      return 1;
    else if(this.type == VIEW_DETAILS)
      return 0;
    else if(this.type == TABLE_CHILDREN)
      return 2;
    else if(this.type == SEQUENCE)
      return 4;
    else if(this.type == PROCEDURE)
      return 5;
    else if(this.type == PACKAGE_HEADER || this.type == PACKAGE_BODY)
      return 7;
    else if(this.type == TRIGGER)
      return 6;
    return -1;
  }

  public TableInfo getTableInfo() {
    return tableInfo;
  }

  public boolean isExpandable() {
    return expandable;
  }

  public void setExpandable(boolean expandable) {
    this.expandable = expandable;
  }

  public void setPackage(SqlObjectDefinition definition) {
    pkg = definition;
  }

  public SqlObjectDefinition getPackage() {
    return pkg;
  }

  /**
   * Gives names without applying any NameFilter, unlike the loaders, and without creating or
   * caching nodes. A SCHEMAS node is answered before the parent is used; any other kind needs a
   * non-null parent. The result is null on an exception and empty when metadata is missing or the
   * kind is not one of the listed folders.
   */
  public List getChildNames() {
    ArrayList names = new ArrayList(10);
    try {
      ConnectionInfo schema = this.getSchema();
      if(type == SCHEMAS) {
        List schemas = schema.getSchemaNames();
        if(schemas == null)
          return names;
        
        Iterator i = schemas.iterator();
        while(i.hasNext()) {
          String owner = (String)i.next();
          if(!SqlUtil.isEmpty(owner))
            names.add(owner);
        }
        return names;
      }
      
      SqlNode parent = this.getParent();
      String schemaName = null;
      if(parent.getType() == SCHEMA)
        schemaName = parent.getName();
      
      if(schema.getMetaData(schemaName) == null)
        return names;
      
      if(type == TABLES || type == VIEWS || type == SYNONYMS) {
        // The same getObjects codes as loadObjects: 1 for tables, 0 for views, 2 for synonyms.
        int objectType = 1;
        if(type == VIEWS)
          objectType = 0;
        else if(type == SYNONYMS)
          objectType = 2;
        List list = schema.getObjects(schemaName, objectType);
        if(list != null) {
          Iterator i = list.iterator();
          while(i.hasNext()) {
            TableInfo info = (TableInfo)i.next();
            if(schemaName == null || schemaName.equalsIgnoreCase(info.getSchemaName()))
              names.add(info.getName());
          }
          return names;
        }
      }
      else if(type == SEQUENCES) {
        List list = schema.getObjects(schemaName, 4);
        if(list != null) {
          Iterator i = list.iterator();
          while(i.hasNext()) {
            SqlIdentifier seq = (SqlIdentifier)i.next();
            if(schemaName == null || schemaName.equalsIgnoreCase(seq.getSchema()))
              names.add(seq.getName());
          }
          return names;
        }
      }
      else if(type == PROCEDURES) {
        List list = schema.getObjects(schemaName, 5);
        if(list != null) {
          Iterator i = list.iterator();
          while(i.hasNext()) {
            ColumnInfo2 proc = (ColumnInfo2)i.next();
            if(schemaName == null || schemaName.equalsIgnoreCase(proc.getSchema()))
              names.add(proc.getName());
          }
          return names;
        }
      }
      else if(type == PACKAGES) {
        List list = schema.getObjects(schemaName, 7);
        if(list != null) {
          Iterator i = list.iterator();
          while(i.hasNext()) {
            SqlObjectDefinition obj = (SqlObjectDefinition)i.next();
            // As in loadPackages, the schema is matched against getName() and the display name is
            // collected.
            if(schemaName == null || schemaName.equalsIgnoreCase(obj.getName()))
              names.add(obj.getDisplayName());
          }
          return names;
        }
      }
    }
    catch(Exception e) {
      this.showError(e.getLocalizedMessage());
      return null;
    }
    return names;
  }

  /**
   * Passing false makes the next getChildren run the loader again and replace the cached list;
   * passing true without children makes getChildren return an empty array.
   */
  public void setChildrenLoaded(boolean loaded) {
    this.childrenLoaded = loaded;
  }
}

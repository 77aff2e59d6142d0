/*
 * Models one table, view or synonym node of a diagram: its database id, schema, name and type, its
 * location and size, and the foreign-key connections that start or end at it. The database object
 * behind the node is loaded lazily by getTable or injected by setTable, and most operations read
 * it. connectRelations builds connections from that object's keys against the other nodes, and
 * toXml writes the node out. fromXml reads a node back and parks its relations in pending lists,
 * which reconnectRelations links once every node exists. Position and size changes fire
 * property-change events.
 */
package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.jface.viewers.ICellEditorValidator;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.PropertyDescriptor;
import org.eclipse.ui.views.properties.TextPropertyDescriptor;

public class FieldNode extends AbstractElementModel {

    private static final long serialVersionUID = 1L;

    /**
     * Location and size are private mutable objects: getters hand out copies, and most setters
     * copy values into them, while setLocation and setDimension replace them. A size never set
     * stays -1 by -1.
     */
    private Point location = new Point(0, 0);
    private Dimension size = new Dimension(-1, -1);

    /**
     * Connections where this node is the source (outgoing) and where it is the target (incoming),
     * maintained by addConnection and removeConnection.
     */
    private List sourceConnections = new ArrayList();
    private List targetConnections = new ArrayList();
    /**
     * id for a database connection availble from ConnectionRegistry.
     */
    private int databaseId;
    /**
     * schema name; may be null.
     */
    private String schema;
    /**
     * table or view name.
     */
    private String name;
    /**
     * either a table, view or synonym: 1 for a table, 0 for a view, otherwise a synonym.
     */
    private int type;

    /**
     * This object is only valid when connection does exist. This is
     * null until it is loaded by getTable or set by setTable.
     */
    public DbObject table = null;

    /**
     * Set as soon as a lookup is tried or a table is injected, so getTable asks the connection
     * registry at most once per node.
     */
    private boolean tableLoaded = false;

    public static final String SIZE_PROPERTY = "TableElement.Size";
    public static final String LOCATION_PROPERTY = "TableElement.Location";
    public static final String SOURCE_CONN_PROPERTY = "TableElement.SourceConn";
    public static final String TARGET_CONN_PROPERTY = "TableElement.TargetConn";

    /*
     * Property for direct editing of coordinate and size
     */
    private static final String HEIGHT_PROPERTY = "TableElement.Height";
    private static final String WIDTH_PROPERTY = "TableElement.Width";
    private static final String XPOS_PROPERTY = "TableElement.xPos";
    private static final String YPOS_PROPERTY = "TableElement.yPos";
    
    /**
     * Four editable text properties for X, Y, width and height, each given a validator in the
     * static block below.
     */
    private static IPropertyDescriptor[] propertyDescriptors = {
        new TextPropertyDescriptor(XPOS_PROPERTY, "X"), 
        new TextPropertyDescriptor(YPOS_PROPERTY, "Y"),
        new TextPropertyDescriptor(WIDTH_PROPERTY, "Width"), 
        new TextPropertyDescriptor(HEIGHT_PROPERTY, "Height") };
    static {
         for (int i = 0; i < propertyDescriptors.length; i++) {
             ((PropertyDescriptor) propertyDescriptors[i]).setValidator(new ICellEditorValidator() {
                 // Accepts only a String holding a non-negative integer: "12" yields null (valid),
                 // "-5" yields the range message and "abc" yields Not a number. A non-String value
                 // throws ClassCastException, which is not caught.
                 public String isValid(Object value) {
                     int intValue = -1;
                     try {
                         intValue = Integer.parseInt((String) value);
                         return intValue >= 0 ? null : "Value must be >=  0";
                     } catch (NumberFormatException e) {
                         return "Not a number";
                     }
                 }
             });
         }
    }

    /**
     * Sets only the identity fields and the fill color; the database object is neither looked up
     * nor set here.
     */
    public FieldNode(int databaseId, String schema, String name, int type) {
        this.databaseId = databaseId;
        this.schema = schema;
        this.name = name;
        this.type = type;
        setFillColorRaw(defaultColor);
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public String getQualifiedName() throws Exception {
        // If the loaded object reports a schema and this node has none, the node's schema field is
        // filled from it, a lasting change that also affects getReference and equals. A non-empty
        // schema gives schema.name, e.g. HR and EMP give HR.EMP; a null or empty schema gives just
        // the name. Exceptions from getTable propagate.
        DbObject dbTable = getTable();
        if (dbTable != null && dbTable.hasSchema() && schema == null) {
            schema = dbTable.getSchemaName();
        }
        if (schema != null && schema.length() >= 1) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(schema);
            buffer.append(".");
            buffer.append(getName());
            return buffer.toString();
        }
        return getName();
    }

    public String getDisplayName() {
        // Never throws: any failure in building the qualified name is swallowed and the bare name
        // is returned.
        try {
            return getQualifiedName();
        } catch (Exception e) {
            
        }
        return getName();
    }

    public int getDatabaseId() {
        return databaseId;
    }

    public int getType() {
        return type;
    }

    private String getTypeName() {
        // Maps type 1 to Table, 0 to View and any other value to Synonym; here it only feeds the
        // error message in getTable.
        if (type == 1) {
            return "Table";
        } else if (type == 0) {
            return "View";
        }
        return "Synonym";
    }

    public ObjectIdentifier getReference() {
        // Built from the current fields, so the schema can differ before and after
        // getQualifiedName fills it.
        return new ObjectIdentifier(databaseId, schema, name, type);
    }

    /**
     * This method should be called before accessing this object.
     * @throws Exception General exception when database connection is not found
     * for this table.
     */
    public DbObject getTable() throws Exception {
        // tableLoaded is set before the lookup. If the connection or the object is missing, the
        // exception is thrown once, and later calls return the still-null table instead of
        // retrying. A table given by setTable is returned directly.
        if (table == null && !tableLoaded) {
            tableLoaded = true;
            ConnectionRegistry connectionManager = ConnectionRegistry.getLoadedInstance();
            DatabaseConnection dbConn = connectionManager.getConnectionById(databaseId);
            if (dbConn == null) {
                throw new Exception("Database connection [" + databaseId + "] for " + getTypeName().toLowerCase() + " " + name + " is undefined.");
            }
            // The node's schema, which may be null, is passed as is to the lookup.
            DbObject dbTable = dbConn.getObjectOfType(schema, name, type);
            if (dbTable == null) {
                throw new Exception("Table " + name + " does not exist in database " + dbConn.getConnectionName() + ".");
            }
            table = dbTable;
            return dbTable;
        }
        return table;
    }
    
    public void setTable(DbObject obj) {
        // Marks the node loaded even when obj is null, which stops getTable from ever looking the
        // object up.
        this.table = obj;
        tableLoaded = true;
    }
    
    public List getKeys() throws Exception {
        DbObject dbTable = getTable();
        // The empty list appears only when the table is null after an earlier failed or null load;
        // errors on a first load propagate.
        if (dbTable == null) {
            return Collections.EMPTY_LIST;
        }
        return dbTable.getValues();
    }
    
    /**
     * Connects this node to nodes in modelObjects in two passes. The first pass uses the database
     * object's own outgoing and incoming keys. The second uses further relations that
     * DbSchemaCache finds for this node's database id, schema and name, given the first-pass
     * lists. Any exception is shown through ErrorReporter and ends the method without rethrowing.
     */
    public void connectRelations(List modelObjects) {
        if (modelObjects == null || modelObjects.isEmpty()) {
            return;
        }
        try {
            DbObject dbTable = getTable();
            if (dbTable == null) {
                return;
            }
            List outgoings = dbTable.getOutgoing();
            if (outgoings != null) {
                for (Iterator keyIter = outgoings.iterator(); keyIter.hasNext();) {
                    TableRelation rel = (TableRelation) keyIter.next();
                    // An unresolved key falls back to this node's database id for the other side,
                    // so it can only match nodes of the same database.
                    int keyId = rel.isResolved() ? rel.getKeyId() : databaseId;
                    String schema = rel.getForeignSchema();
                    String table = rel.getForeignTable();
                    boolean relationFound = false;
                    // A first-pass relation counts as found only while this node is loading and
                    // the key is verified; otherwise found is false.
                    if (isLoading()) {
                        relationFound = rel.isVerified();
                    }
                    createRelation(modelObjects, rel, keyId, schema, table, true, relationFound);
                }
            }
            List incomings = dbTable.getIncoming();
            if (incomings != null) {
                for (Iterator keyIter = incomings.iterator(); keyIter.hasNext();) {
                    TableRelation rel = (TableRelation) keyIter.next();
                    int tableId = rel.isResolved() ? rel.getTableId() : databaseId;
                    String schema = rel.getMasterSchema();
                    String table = rel.getMasterTable();
                    boolean relationFound = false;
                    if (isLoading()) {
                        relationFound = rel.isVerified();
                    }
                    createRelation(modelObjects, rel, tableId, schema, table, false, relationFound);
                }
            }
            // The loop-local schema and table variables shadowed the fields; from here, schema is
            // the node's field again.
            DbSchemaCache store = DbSchemaCache.getInstance();
            List incomings2 = store.findByDetail(databaseId, schema, name, incomings);
            List outgoings2 = store.findByMaster(databaseId, schema, name, outgoings);
            if (outgoings2 != null) {
                for (Iterator keyIter = outgoings2.iterator(); keyIter.hasNext();) {
                    TableRelation rel = (TableRelation) keyIter.next();
                    // Relations from the cache are always created as found and use the key's own
                    // ids, with no fallback.
                    createRelation(modelObjects, rel, rel.getKeyId(), rel.getForeignSchema(), rel.getForeignTable(), true, true);
                }
            }
            if (incomings2 != null) {
                for (Iterator keyIter = incomings2.iterator(); keyIter.hasNext();) {
                    TableRelation rel = (TableRelation) keyIter.next();
                    createRelation(modelObjects, rel, rel.getTableId(), rel.getMasterSchema(), rel.getMasterTable(), false, true);
                }
            }
        } catch (Exception e) {
            ErrorReporter.showError(e.getLocalizedMessage());
        }
    }
    
    /**
     * Searches modelObjects in order for the first FieldNode that passes matches, and creates one
     * ForeignKeyRelation with this node as source for outgoing keys or as target for incoming
     * ones. Objects that are not nodes are skipped, and nothing is created when no node matches.
     * The new relation is not stored here.
     */
    private void createRelation(List modelObjects, TableRelation rel, int databaseId, String schema, String table, boolean outgoing, boolean found) {
        for (Iterator modelIter = modelObjects.iterator(); modelIter.hasNext();) {
            Object obj = modelIter.next();
            if (obj instanceof FieldNode) {
                FieldNode node = (FieldNode) obj;
                if (!node.matches(databaseId, schema, table)) {
                    continue;
                }
                if (outgoing) {
                    new ForeignKeyRelation(this, node, rel, outgoing, found);
                } else {
                    new ForeignKeyRelation(node, this, rel, outgoing, found);
                }
                // only the first matching node is connected.
                break;
            }
        }

    }

    /**
     * Copies of the connection lists taken by snapshotRelations and used up by restoreRelations.
     */
    private List savedSourceConnections = new ArrayList();
    private List savedTargetConnections = new ArrayList();
    
    public void snapshotRelations() {
    	// Saves the current source and target connections into separate lists, then calls unlink
    	// on each. The iterated lists are copies, so changes the unlink calls make to the live
    	// lists do not disturb the loop or the saved lists.
    	List currentSourceConnections = getSourceConnections();
    	List currentTargetConnections = getTargetConnections();
    	savedSourceConnections.clear();
    	savedSourceConnections.addAll(currentSourceConnections);
    	savedTargetConnections.clear();
    	savedTargetConnections.addAll(currentTargetConnections);
    	activateRelations(currentSourceConnections);
    	activateRelations(currentTargetConnections);
    }
    
    public void restoreRelations() {
    	// Calls link on every relation saved by the last snapshotRelations and then empties the
    	// saved lists, so a second call with no new snapshot does nothing.
    	deactivateRelations(savedSourceConnections);
    	deactivateRelations(savedTargetConnections);
    	savedSourceConnections.clear();
    	savedTargetConnections.clear();
    }
    
    private void activateRelations(List relationships) {
    	// Calls unlink on each relation in the list; any element that is not a ForeignKeyRelation
    	// fails the cast.
    	for (Iterator itr = relationships.iterator(); itr.hasNext();) {
			ForeignKeyRelation relationship = (ForeignKeyRelation) itr.next();
			relationship.unlink();
		}
    }
    
    private void deactivateRelations(List relationships) {
    	// Calls link on each relation in the list.
    	for (Iterator itr = relationships.iterator(); itr.hasNext();) {
			ForeignKeyRelation relationship = (ForeignKeyRelation) itr.next();
			relationship.link();
		}
    }

    public void addConnection(ForeignKeyRelation conn) {
        // A null connection, or one whose source and target are the same node, throws
        // IllegalArgumentException. A connection touching neither end of this node is ignored. The
        // list does not check for duplicates, so adding the same connection twice stores it twice.
        if (conn == null || conn.getSourceTable() == conn.getTargetTable()) {
            throw new IllegalArgumentException();
        }
        if (conn.getSourceTable() == this) {
            sourceConnections.add(conn);
            firePropertyChange(SOURCE_CONN_PROPERTY, null, conn);
        } else if (conn.getTargetTable() == this) {
            targetConnections.add(conn);
            firePropertyChange(TARGET_CONN_PROPERTY, null, conn);
        }
    }

    public Point getLocation() {
        // A copy is returned so callers cannot move the node without an event firing.
        return location.getCopy();
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        return propertyDescriptors;
    }

    public Object getPropertyValue(Object propName) {
        // Values are strings for the text cell editors, so a size never set reads as "-1"; other
        // names go to the superclass.
        if (XPOS_PROPERTY.equals(propName))
            return Integer.toString(location.x);
        if (YPOS_PROPERTY.equals(propName))
            return Integer.toString(location.y);
        if (HEIGHT_PROPERTY.equals(propName))
            return Integer.toString(size.height);
        if (WIDTH_PROPERTY.equals(propName))
            return Integer.toString(size.width);
        return super.getPropertyValue(propName);
    }
    
    public Dimension getSize() {
        return size.getCopy();
    }

    public List getSourceConnections() {
        // Each call returns a new list, so callers can iterate it while connections are added or
        // removed.
        return new ArrayList(sourceConnections);
    }

    public List getTargetConnections() {
        return new ArrayList(targetConnections);
    }

    public void removeConnection(ForeignKeyRelation conn) {
        // Removal fires the same event shape as addConnection, null as old value and the
        // connection as new value, so the values alone do not tell add from remove. A connection
        // not touching this node is ignored.
        if (conn == null) {
            throw new IllegalArgumentException();
        }
        if (conn.getSourceTable() == this) {
            sourceConnections.remove(conn);
            firePropertyChange(SOURCE_CONN_PROPERTY, null, conn);
        } else if (conn.getTargetTable() == this) {
            targetConnections.remove(conn);
            firePropertyChange(TARGET_CONN_PROPERTY, null, conn);
        }
    }
    
    /**
     * Returns the existing connection for given key.
     * 
     * @param rel TableRelation to find
     * @return a connection that is already assigned or null.
     */
    public ForeignKeyRelation findConnectionFor(TableRelation rel) {
        // Only outgoing connections are searched. The schema takes part in the comparison only
        // when this node's table is loaded and reports a schema.
        for (Iterator iter = sourceConnections.iterator(); iter.hasNext();) {
            ForeignKeyRelation connection = (ForeignKeyRelation) iter.next();
            boolean hasSchema = table == null ? false : table.hasSchema();
            if (connection.getKey().isSameAs(rel, true, hasSchema)) {
                return connection;
            }
        }
        return null;
    }

    public void setLocation3(Point newLocation) {
        // The point is copied into the existing location object, and the event carries that live
        // object, not a copy.
        if (newLocation == null) {
            throw new IllegalArgumentException();
        }
        location.setLocation(newLocation);
        firePropertyChange(LOCATION_PROPERTY, null, location);
    }
    
    public void setPropertyValue(Object propName, Object value) {
        // Parses the editor string and changes one coordinate or dimension while keeping the
        // other: with location (10,20), setting X to "40" gives (40,20). A non-numeric value
        // throws NumberFormatException; the validators guard only input from the editor.
        if (XPOS_PROPERTY.equals(propName)) {
            int valInt = Integer.parseInt((String) value);
            setLocation3(new Point(valInt, location.y));
        } else if (YPOS_PROPERTY.equals(propName)) {
            int valInt = Integer.parseInt((String) value);
            setLocation3(new Point(location.x, valInt));
        } else if (HEIGHT_PROPERTY.equals(propName)) {
            int valInt = Integer.parseInt((String) value);
            setSize(new Dimension(size.width, valInt));
        } else if (WIDTH_PROPERTY.equals(propName)) {
            int valInt = Integer.parseInt((String) value);
            setSize(new Dimension(valInt, size.height));
        } else {
            super.setPropertyValue(propName, value);
        }
    }

    public void setSize(Dimension newSize) {
        // A null size is ignored, and no event fires.
        if (newSize != null) {
            size.setSize(newSize);
            firePropertyChange(SIZE_PROPERTY, null, size);
        }
    }

    public void setBounds(Point loc, Dimension newSize) {
        // Updates both location and size but fires only LOCATION_PROPERTY.
        this.location.setLocation(loc);
        this.size.setSize(newSize);
        firePropertyChange(LOCATION_PROPERTY, null, this.location);
    }

    /**
     * two table are equivalent if the database id, the type and the names are the same (names case insensitive).
     */
    public boolean equals(Object obj) {
        // Type, database id and a case-insensitive name must agree. Schemas are compared, ignoring
        // case, only when this node's table is loaded and has a schema and both nodes have one. So
        // HR and hr match, and a null schema on either side matches any schema.
        if (obj == null || !(obj instanceof FieldNode)) {
            return false;
        }
        FieldNode table = (FieldNode) obj;
        if (type != table.type || databaseId != table.databaseId) {
            return false;            
        }
        if (!name.equalsIgnoreCase(table.name)) {
            return false;
        }
        if (this.table == null || !this.table.hasSchema() || (table.schema == null) || (schema == null)) {
            return true;
        }
        return schema.equalsIgnoreCase(table.schema);
    }
    
    /**
     * Check if this object matches the parameter.
     * 
     * @param dbId databaseId of table to compare.
     * @param schemaName schema name could be null.
     * @param tableName name of table.
     * @return true if all information matches. False otherwise. The schema matching is ignored when this table does not have any
     * or when table does not have any schema info.
     */
    public boolean matches(int dbId, String schemaName, String tableName) {
        // Uses the same rules as equals except that the type is not compared; the name ignores
        // case, so EMP matches emp.
        if (databaseId != dbId) {
            return false;
        }
        if (!name.equalsIgnoreCase(tableName)) {
            return false;
        }
        if (table == null || !table.hasSchema() || (schemaName == null) || (schema == null)) {
            return true;
        }
        return schema.equalsIgnoreCase(schemaName);
    }
    
    /**
     * Adds the table relations of the outgoing connections to the given list.
     * 
     * @param relations list to add relationships. must be not null
     */
    public void exportRelationsTo(List relations) {
        if (sourceConnections == null || sourceConnections.isEmpty()) {
            return;
        }
        for (Iterator iter = sourceConnections.iterator(); iter.hasNext();) {
            ForeignKeyRelation connection = (ForeignKeyRelation) iter.next();
            TableRelation rel = connection.getKey();
            // For relations that are not user-defined, both the table id and the key id are
            // overwritten with this node's database id before the key is added. The key objects
            // shared with the connections change in place.
            if (!connection.isUserDefined()) {
                rel.setTableId(databaseId);
                rel.setKeyId(databaseId);
            }
            relations.add(connection.getKey());
        }
    } 
    
    public SubpartHolder getSourceAnchor() {
		return sourceAnchor;
	}

	public void setSourceAnchor(SubpartHolder sourceAnchor) {
		this.sourceAnchor = sourceAnchor;
	}

	public SubpartHolder getTargetAnchor() {
		return targetAnchor;
	}

	public void setTargetAnchor(SubpartHolder targetAnchor) {
		this.targetAnchor = targetAnchor;
	}

    private SubpartHolder sourceAnchor;
    private SubpartHolder targetAnchor;

    public void resetFillColor() {
        // Goes through setFillColor, unlike the constructor, which uses setFillColorRaw.
        setFillColor(defaultColor);
    }
    
    /**
     * Default fill color of a table node.
     */
    private static int defaultColor = 0x00ceffff;

    public int getDefaultFillColor() {
        return defaultColor;
    }

    /**
     * This method returns null when the table is not loaded for this node.
     */
    public XmlElement2 toXml() {
        if (table == null) {
            return null;
        }
        // The attributes come from the loaded database object, not this node's fields, and a null
        // schema is written as an empty string. Children go out as columns, indexes,
        // exportedRelations, importedRelations, layout and styles. fromXml and resolveTable
        // dispatch on tag names, so reading does not rely on this order.
        XmlElement2 tableElm = new XmlElement2("table", null);
        String schemaName = table.getSchemaName();
        if (schemaName == null) {
            schemaName = "";
        }
        tableElm.setAttribute("databaseId", table.getConnectionId());
        tableElm.setAttribute("schema", schemaName);
        tableElm.setAttribute("name", table.getName());
        tableElm.setAttribute("type", table.getKind());
        tableElm.addChild(columnsToXml());
        tableElm.addChild(indexesToXml());
        tableElm.addChild(exportedRelationsToXml());
        tableElm.addChild(importedRelationsToXml());
        tableElm.addChild(toLayoutConstraint());
        tableElm.addChild(toStylesElement());
        return tableElm;
    }

    // <columns>
    //    <column name="id" type="number" size="22" required="1" />
    //    <column name="name" type="varchar" size="50" required="1" />
    //    <column name="country_id" type="number" size="22"  />
    // </columns>
    private XmlElement2 columnsToXml() {
        // decimalDigit is written only for a positive scale and required=1 only for non-nullable
        // columns; readColumns maps the missing attributes back to 0 digits and nullable.
        XmlElement2 cols = new  XmlElement2("columns", null);
        List columns = table.getItems();
        if (columns != null) {
            for (Iterator iter = columns.iterator(); iter.hasNext();) {
                ColumnDefinition column = (ColumnDefinition) iter.next();
                XmlElement2 colElm = new XmlElement2("column", null);
                colElm.setAttribute("name", column.getName());
                colElm.setAttribute("type", column.getTypeName());
                colElm.setAttribute("size", column.getSize());
                colElm.setAttribute("jtype", column.getJdbcType());
                if (column.getScale() > 0) {
                    colElm.setAttribute("decimalDigit", column.getScale());
                }
                if (!column.isNullable()) {
                    colElm.setAttribute("required", 1);
                }
                cols.addChild(colElm);
            }
        }
        return cols;
    }

    // <indexes>
    //    <pk name="MY_TABLE_PK" columns="ID" />
    //    <index unique="1" name="MY_TABLE_C8197166" columns="ID" />
    // </indexes>
    private XmlElement2 indexesToXml() {
        // The primary key, if any, becomes a pk element and every related index an index element,
        // each with unique as 1 or 0 and its column text.
        XmlElement2 indexElm = new XmlElement2("indexes", null);
        DbIndex pk = table.getOwner();
        if (pk != null) {
            XmlElement2 pkElm = new XmlElement2("pk", null);
            pkElm.setAttribute("name", pk.getName());
            pkElm.setAttribute("unique", pk.isUnique() ? 1 : 0);
            pkElm.setAttribute("columns", pk.getColumnText());
            indexElm.addChild(pkElm);
        }
        List indexes = table.getRelated();
        if (indexes != null) {
            for (Iterator iter = indexes.iterator(); iter.hasNext();) {
                DbIndex index = (DbIndex) iter.next();
                XmlElement2 elm = new XmlElement2("index", null);
                elm.setAttribute("name", index.getName());
                elm.setAttribute("unique", index.isUnique() ? 1 : 0);
                elm.setAttribute("columns", index.getColumnText());
                indexElm.addChild(elm);
            }
        }
        return indexElm;
    }

    /**
     * Writes the outgoing connections into an exportedRelations element.
     */
    private XmlElement2 exportedRelationsToXml() {
        XmlElement2 relElm = new XmlElement2("exportedRelations", null);
        List connections = getSourceConnections();
        if (connections != null) {
            for (Iterator iter = connections.iterator(); iter.hasNext();) {
                ForeignKeyRelation conn = (ForeignKeyRelation) iter.next();
                // Every relation is written with this node's table connection id.
                relElm.addChild(conn.toXml(table.getConnectionId()));
            }
        }
        return relElm;
    }

    /**
     * Writes the incoming connections into an importedRelations element.
     */
    private XmlElement2 importedRelationsToXml() {
        XmlElement2 relElm = new XmlElement2("importedRelations", null);
        List connections = getTargetConnections();
        if (connections != null) {
            for (Iterator iter = connections.iterator(); iter.hasNext();) {
                ForeignKeyRelation conn = (ForeignKeyRelation) iter.next();
                relElm.addChild(conn.toXml(table.getConnectionId()));
            }
        }
        return relElm;
    }
    
    public void setLocation(Point startLocation) {
        // Replaces the location with a copy and fires no event, unlike setLocation3; a null
        // argument throws NullPointerException.
        this.location = startLocation.getCopy();
    }

    public void setDimension(Dimension size) {
        // Replaces the size with a copy and fires no event, unlike setSize; a null argument throws
        // NullPointerException.
        this.size = size.getCopy();
    }
    
    /**
     * Relations read from XML by fromXml, waiting for resolveTable and reconnectRelations; null
     * when none were read.
     */
    private List pendingExported;
    
    private List pendingImported;

	public void setPendingExported(List rels) {
        this.pendingExported = rels;
    }

    public void setPendingImported(List rels) {
        this.pendingImported = rels;
    }

    /**
     * Creates a node from a table element. Returns null when the database connection or the table could not be resolved.
     */
    public static FieldNode fromXml(XmlElement2 element, ProblemCollector errors, HashMap databaseMap) throws Exception {
        // Missing attributes default to database id -1, no schema, an empty name and type 1.
        int databaseId = element.getIntAttribute("databaseId", -1);
        String schema = element.getStringAttribute("schema", null);
        String name = element.getStringAttribute("name", "");
        int type = element.getIntAttribute("type", 1);
        FieldNode node = new FieldNode(databaseId, schema, name, type);
        boolean skipResolve = false;
        // If the diagram's own database map holds this id, the live registry is skipped and the
        // table is rebuilt from the XML later. Otherwise the registry must know the id, or the
        // node is dropped with an error. A known connection that lacks the object only warns, and
        // the node is also rebuilt from XML.
        if (databaseMap.containsKey(new Integer(databaseId))) {
            errors.addWarningArgs("database id " + databaseId + " for " + name + " is undefined.", element);
            skipResolve = true;
        } else {
            ConnectionRegistry connectionManager = ConnectionRegistry.getLoadedInstance();
            DatabaseConnection dbConn = connectionManager.getConnectionById(databaseId);

            if (dbConn == null) {
                errors.addErrorArgs("database id for " + name + " does not defined in the diagram file.", element);
                return null;
            }
            DbObject dbTable = dbConn.getObjectOfType(schema, name, type);
            if (dbTable == null) {
                errors.addWarningArgs("table " + name + " does not exist in database " + dbConn.getConnectionName() + ".", element);
                skipResolve = true;
            } else {
                node.setTable(dbTable);
            }
        }
        // The pending lists are cleared first because the readers assign them only when their
        // element has children, and resolveTable below reads them.
        node.setPendingExported(null);
        node.setPendingImported(null);
        List children = element.getChildren();
        if (children != null) {
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                XmlElement2 child = (XmlElement2) iter.next();
                String tag = child.getTagName();
                if ("exportedRelations".equals(tag)) {
                    node.readExportedRelations(child, errors);
                } else if ("importedRelations".equals(tag)) {
                    node.readImportedRelations(child, errors);
                } else if ("layoutConstraint".equals(tag)) {
                    node.loadLayoutConstraint(child);
                } else if ("styles".equals(tag)) {
                    node.loadStyles(child);
                }
            }
        }
        // A rebuilt table comes from resolveTable and the node enters loading mode, which also
        // marks the table. A null result drops the node.
        if (skipResolve) {
            DbObject dbTable = node.resolveTable(element, errors, databaseMap);
            if (dbTable == null) {
                return null;
            }
            node.setTable(dbTable);
            node.setLoading(true);
        }
        // Every path reaching here has called setTable, so getTable returns the stored object
        // without a registry lookup. An object without a schema clears the node's schema.
        DbObject dbTable = node.getTable();
        if (dbTable != null && !dbTable.hasSchema()) {
            node.setSchema((String) null);
        }
        return node;
    }
    
    /**
     * Reads imported relations element and stores to the pending variable.
     */
    private void readImportedRelations(XmlElement2 importElm, ProblemCollector errors) {
        // A relation that ForeignKeyRelation.fromXml cannot read is dropped, and an element with
        // no children leaves pendingImported unchanged. The third argument is false here and true
        // in readExportedRelations.
        List children = importElm.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        pendingImported = new ArrayList(children.size());
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            XmlElement2 relElm = (XmlElement2) iter.next();
            ForeignKeyRelation tableRel = ForeignKeyRelation.fromXml(relElm, errors, false);
            if (tableRel != null) {
                pendingImported.add(tableRel);
            }
        }
    }

    /**
     * Reads exported relations element and stores to the pending variable.
     */
    private void readExportedRelations(XmlElement2 exportElm, ProblemCollector errors) {
        List children = exportElm.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        pendingExported = new ArrayList(children.size());
        for (Iterator iter = children.iterator(); iter.hasNext();) {
            XmlElement2 relElm = (XmlElement2) iter.next();
            ForeignKeyRelation tableRel = ForeignKeyRelation.fromXml(relElm, errors, true);
            if (tableRel != null) {
                pendingExported.add(tableRel);
            }
        }
    }
    
    private DbObject resolveTable(XmlElement2 element, ProblemCollector errors, HashMap databaseMap) throws Exception {
        // Builds a DbObject from the saved columns and indexes instead of the live database. The
        // dialect comes from the map's DatabaseInfo if present, else from the synchronized
        // registry's connection; with neither, null is returned. Pending relations get
        // setIdsFromModel(true), and their keys become the object's outgoing and incoming lists,
        // so the relation elements must be read before this runs.
        SqlDialect serverInfo = null;
        DatabaseInfo dbConnection = (DatabaseInfo) databaseMap.get(new Integer(databaseId));
        if (dbConnection == null) {
            ConnectionRegistry connectionManager = ConnectionRegistry.getSynchronizedInstance();
            DatabaseConnection dbConn = connectionManager.getConnectionById(databaseId);
            if (dbConn == null) {
                return null;
            }
            serverInfo = dbConn.getServerInfo();
        } else {
            serverInfo = dbConnection.getProductInfo();
        }
        List columns = new ArrayList();
        List indexes = new ArrayList();
        DbIndex owner = null;
        List children = element.getChildren();
        if (children != null) {
            for (Iterator iter = children.iterator(); iter.hasNext();) {
                XmlElement2 child = (XmlElement2) iter.next();
                String tag = child.getTagName();
                if ("columns".equals(tag)) {
                    readColumns(child, columns, errors, serverInfo);
                } else if ("indexes".equals(tag)) {
                    owner = readIndexes(child, name, indexes, errors);
                }
            }
        }
        
        DbObject table = new DbObject(databaseId, "", schema, name, columns, type, serverInfo);
        // Owner and related indexes are set only when found, otherwise the object keeps its own
        // values.
        if (owner != null) {
            table.setOwner(owner);
        }
        if (!indexes.isEmpty()) {
            table.setRelated(indexes);
        }
        if (pendingExported != null && !pendingExported.isEmpty()) {
            List outgoings = new ArrayList(pendingExported.size());
            for (Iterator iter = pendingExported.iterator(); iter.hasNext();) {
                ForeignKeyRelation rel = (ForeignKeyRelation) iter.next();
                rel.setIdsFromModel(true);
                outgoings.add(rel.getKey());
            }
            table.setOutgoing(outgoings);
        }
        if (pendingImported != null && !pendingImported.isEmpty()) {
            List incomings = new ArrayList(pendingImported.size());
            for (Iterator iter = pendingImported.iterator(); iter.hasNext();) {
                ForeignKeyRelation rel = (ForeignKeyRelation) iter.next();
                rel.setIdsFromModel(true);
                incomings.add(rel.getKey());
            }
            table.setIncoming(incomings);
        }
        return table;
    }

    /**
     * Creates index column descriptors, numbered from 1.
     */
    private List createIndexColumns(String keyName, String tableName, List textList, boolean unique) {
        // Positions start at 1: the list ID, CODE gives ID at position 1 and CODE at position 2.
        List columnList = new ArrayList(textList.size());
        for (int i = 0; i < textList.size(); i++) {
            String colName = (String) textList.get(i);
            ObjectDescriptor key = new ObjectDescriptor(keyName, tableName, colName, i+1, unique);
            columnList.add(key);
        }
        return columnList;
    }

    private DbIndex readIndexes(XmlElement2 indexesElm, String tableNm, List relatedIndexList, ProblemCollector errors) {
        // Returns the primary key built from a pk element and adds each index element to
        // relatedIndexList. A later pk replaces an earlier one, an element without columns is
        // reported and skipped, and other tags are ignored. Pk columns are always created as
        // unique, while the pk's own unique flag comes from the attribute.
        List indexList = indexesElm.getChildren();
        if (indexList == null || indexList.isEmpty()) {
            return null;
        }
        DbIndex owner = null;
        
        // <pk name="MY_TABLE_PK" columns="ID" />
        // <index unique="1" name="MY_TABLE_C8197166" columns="ID" />
        for (Iterator iter = indexList.iterator(); iter.hasNext();) {
            XmlElement2 indexElm = (XmlElement2) iter.next();
            String tag = indexElm.getTagName();
            if ("pk".equals(tag)) {
                String name = indexElm.getStringAttribute("name", "");
                String values = indexElm.getStringAttribute("columns", null);
                boolean isUnique = indexElm.getIntAttribute("unique", 0) == 1;
                if (values == null) {
                    errors.addErrorArgs("missing index columns.", indexElm);
                    continue;
                }
                List textList = splitCommaSeparated(values);
                List keyList = createIndexColumns(name, tableNm, textList, true);
                owner = new DbIndex(name, isUnique, true, keyList);
            } else if ("index".equals(tag)) {
                String name = indexElm.getStringAttribute("name", "");
                String values = indexElm.getStringAttribute("columns", null);
                boolean isUnique = indexElm.getIntAttribute("unique", 0) == 1;
                if (values == null) {
                    errors.addErrorArgs("missing index columns.", indexElm);
                    continue;
                }
                List textList = splitCommaSeparated(values);
                List keyList = createIndexColumns(name, tableNm, textList, isUnique);
                DbIndex index = new DbIndex(name, isUnique, false, keyList);
                relatedIndexList.add(index);
            }
        }
        
        return owner;
    }

    private void readColumns(XmlElement2 columnsElm, List columnList, ProblemCollector errors, SqlDialect serverInfo) {
        // A column without a name or type is reported and skipped.
        List columns = columnsElm.getChildren();
        if (columns == null || columns.isEmpty()) {
            return;
        }
        for (Iterator iter = columns.iterator(); iter.hasNext();) {
            XmlElement2 colElm = (XmlElement2) iter.next();
            String name = colElm.getStringAttribute("name", null);
            if (name == null) {
                errors.addErrorArgs("missing column name.", colElm);
                continue;
            }
            String type = colElm.getStringAttribute("type", null);
            if (type == null) {
                errors.addErrorArgs("missing column type.", colElm);
                continue;
            }
            // A missing size defaults to 1, jtype to Types.INTEGER and decimalDigit to 0. Any
            // required value other than 1 makes the column nullable.
            int length = colElm.getIntAttribute("size", 1);
            int sqlType = colElm.getIntAttribute("jtype", Types.INTEGER);
            int digit = colElm.getIntAttribute("decimalDigit", 0);
            int required = colElm.getIntAttribute("required", 0);
            boolean isNullable = required != 1;
            ColumnDefinition column = new ColumnDefinition(name, type, length, digit, isNullable, "", sqlType, serverInfo.isOracle());
            columnList.add(column);
        }
    }
    
    /**
     * Looks up the master and detail nodes of a relationship in the model objects and assigns them.
     * Returns true when both nodes are found.
     */
    private boolean resolveRelation(ForeignKeyRelation rel, List modelObjects) {
        // The master side (table id, master schema and table) becomes the source, and the foreign
        // side (key id, foreign schema and table) the target. setTables runs even when a side is
        // missing, so a null end may be set; true means both were found.
        boolean found = true;
        TableRelation relation = rel.getKey();
        int tableId = relation.getTableId();
        String masterSchema = relation.getMasterSchema();
        String masterTable = relation.getMasterTable();
        FieldNode source = findMatch(tableId, masterSchema, masterTable, modelObjects);
        int keyId = relation.getKeyId();
        String masterSchemaId = relation.getForeignSchema();
        String masterTableId = relation.getForeignTable();
        FieldNode target = findMatch(keyId, masterSchemaId, masterTableId, modelObjects);
        rel.setTables(source, target);
        if (source == null || target == null) {
            found = false;
        }
        return found;
    }

    private FieldNode findMatch(int id, String masterSchema, String masterTable, List modelObjects) {
        // Returns the first FieldNode with the given id and an exactly equal name, which is
        // case-sensitive unlike matches. A node whose loaded object has no schema matches at once;
        // otherwise both schemas must be null or equal. getTable may trigger a registry lookup for
        // a node not yet loaded, and its exception is ignored so the schema check still runs. E.g.
        // master schema HR against a node with a null schema whose table has a schema is skipped.
        if (modelObjects == null || modelObjects.isEmpty()) {
            return null;
        }
        FieldNode foundMatch = null;
        for (int i = 0; i < modelObjects.size(); i++) {
            Object obj = modelObjects.get(i);
            if (!(obj instanceof FieldNode)) {
                continue;
            }
            FieldNode relNode = (FieldNode) obj;
            if (relNode.getDatabaseId() != id) {
                continue;
            }
            if (!relNode.getName().equals(masterTable)) {
                continue;
            }
            try {
                DbObject table = relNode.getTable();
                if (table != null && !table.hasSchema()) {
                    foundMatch = relNode;
                    break;
                }
            } catch (Exception e) {
            }
            if (relNode.getSchema() == null && masterSchema == null) {
                // match
            } else if (masterSchema == null || relNode.getSchema() == null || !masterSchema.equals(relNode.getSchema())) {
                continue;
            }
            foundMatch = relNode;
            break;
        }
        return foundMatch;
    }

    /**
     * Method to reconnect table relations. This should be called once all table models are constructed. When a relation is
     * already established, it takes over the attributes of the pending relation.
     */
    public void reconnectRelations(List modelObjects) {
        // Only pendingExported is read here. A pending relation that matches an existing outgoing
        // connection just copies its user-defined flag onto it. Otherwise its ends are looked up,
        // and it is linked only when both end nodes are found and both are loading.
        if (pendingExported == null || pendingExported.isEmpty()) {
            return;
        }
        
        List connected = new ArrayList();
        for (int i = 0; i < pendingExported.size(); i++) {
            ForeignKeyRelation pendingRel = (ForeignKeyRelation) pendingExported.get(i);
            ForeignKeyRelation foundRel = null;
            if (sourceConnections != null && !sourceConnections.isEmpty()) {
                for (int j = 0; j < sourceConnections.size(); j++) {
                    ForeignKeyRelation r = (ForeignKeyRelation) sourceConnections.get(j);
                    if (r.matchesRelation(pendingRel)) {
                        foundRel = r;
                        break;
                    }
                }
            }
            
            if (foundRel != null) {
                foundRel.setUserDefined(pendingRel.isUserDefined());
            } else {
                if (resolveRelation(pendingRel, modelObjects)) {
                    if (pendingRel.getSourceTable().isLoading() && pendingRel.getTargetTable().isLoading()) {
                        pendingRel.setIdsFromModel(true);
                        connected.add(pendingRel);
                    }
                }
            }
        }
        
        // Linking waits until the scan ends, so relations linked in this call never take part in
        // the matching above.
        if (!connected.isEmpty()) {
            for (int i = 0; i < connected.size(); i++) {
                ForeignKeyRelation rel = (ForeignKeyRelation) connected.get(i);
                rel.link();
            }
        }
    }
    
    /**
     * True for a node rebuilt from XML. connectRelations reads it to decide whether verified keys
     * count as found, and reconnectRelations requires it on both ends.
     */
    private boolean loading = false;

    public void setLoading(boolean loading) {
        // The loaded object, if any, is marked with the same flag.
        this.loading = loading;
        if (table != null) {
            table.setMarked(loading);
        }
    }

    public boolean isLoading() {
        return loading;
    }

}

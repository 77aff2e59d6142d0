/*
 * Holds one database object's name, schema and qualifier together with a connection number, a
 * dialect and visible, selected and system flags, and exposes them as a ScriptedObject. Visible
 * and selected start true and system starts false. The definition text is whatever setDescription
 * last stored.
 */
package com.prisavik.sqledge.helper;

/**
 * Defines a single database object name together with its schema, qualifier and connection.
 */
public class DbItem implements ScriptedObject {

    private String qualifier;
    private String name;
    private String schema;
    private String description;
    private int order;

    private SqlDialect database;
    private boolean visible;

    private boolean selected;
    private boolean modified;

    public DbItem(String name, String schema, String qualifier, int order, SqlDialect database) {
        this.name = name;
        this.qualifier = qualifier;
        this.schema = schema;
        this.order = order;
        this.database = database;
        this.visible = true;

        this.selected = true; // Default to true, all items initially get selected
        this.modified = false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getQualifier() {
        return this.qualifier;
    }

    public String getName() {
        return this.name;
    }

    public String getSchema() {
        return this.schema;
    }

    @Override
    public String getDefinition() {
        // Returns the text stored by setDescription, which is null until that method is called.
        return this.description;
    }

    @Override
    public int getConnectionId() {
        // The connection id reported here is the order value given to the constructor.
        return this.order;
    }

    @Override
    public SqlDialect getDatabaseInfo() {
        return this.database;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public boolean isSystem() {
        // The system flag lives in the modified field, which only setSystem changes and which
        // starts false.
        return this.modified;
    }

    @Override
    public void setSystem(boolean system) {
        this.modified = system;
    }
}

/*
 * Represents a named database object on one connection that can carry a schema. Equality, hashing
 * and ordering all use the connection order together with the qualified name. The qualified name
 * puts the schema and a dot in front only when a database is set, its dialect supports schemas and
 * a schema is present.
 */
package com.prisavik.sqledge.helper;

/**
 * Defines a named database object that may be qualified by its schema.
 */
@SuppressWarnings("unchecked")
public class QualifiedItem implements ScriptedObject, Comparable {

    private String name;
    private String description;
    private int order;
    private SqlDialect database;
    private boolean visible;
    private boolean selected;
    private String schema;

    public QualifiedItem(String name, int order, SqlDialect database) {
        this.name = name;
        this.order = order;
        this.database = database;
        this.visible = true;

        // The selected field backs the ScriptedObject system flag and starts false.
        this.selected = false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public boolean isSchemaQualified() {
        // Throws NullPointerException when database is null; getQualifiedName checks for that
        // before calling here.
        return database.hasSchemaSupport();
    }

    public String getQualifiedName() {

        if (database == null) {
            return getName(); // No database: the plain name is used
        }

        if (isSchemaQualified()) {
            // For example, schema "sales" and name "orders" give "sales.orders", while a null
            // schema gives just "orders".
            return (schema != null) ? schema + "." + getName() : getName();
        } else {
            return getName();
        }
    }

    @Override
    public String getDefinition() {
        return this.description;
    }

    @Override
    public int getConnectionId() {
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

    @Override
    public boolean isSystem() {
        return this.selected;
    }

    @Override
    public void setSystem(boolean system) {
        this.selected = system;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getSchema() {
        return this.schema;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof QualifiedItem) {
            QualifiedItem fqn = (QualifiedItem) object;
            // Items are equal only when both order and qualified name match, so the same name on
            // another connection, or in another schema where schemas are supported, is a different
            // item.
            return (order == fqn.order && getQualifiedName().equals(fqn.getQualifiedName()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals so that equal items hash alike; because setSchema can
        // change the qualified name, the schema must not change while the item sits in a hashed
        // collection.
        return 31 * order + getQualifiedName().hashCode();
    }

    @Override
    public int compareTo(Object object) {
        if (object instanceof QualifiedItem) {
            QualifiedItem fqn = (QualifiedItem) object;
            if (order != fqn.order) {
                // Order decides first, so an item with order 1 sorts before one with order 2
                // whatever their names.
                return (order - fqn.order);
            }
            return (getQualifiedName().compareTo(fqn.getQualifiedName()));
        }
        // Any argument that is not a QualifiedItem compares as equal.
        return 0;
    }
}

/*
 * Callback for showing relationships of a database object within a connection and schema.
 */
package com.prisavik.sqledge.helper;

public interface RelationshipDisplayer {
    public void displayRelationship(DbObject dbObject, DatabaseConnection connection, String schemaName);
}

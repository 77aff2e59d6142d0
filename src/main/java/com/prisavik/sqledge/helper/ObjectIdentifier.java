/*
 * Holds an object's type, schema, name and position, and orders identifiers by type, then schema,
 * then name. Position is stored and returned but plays no part in equality or ordering. A null
 * schema on either side is skipped in both comparisons, so a schema-less identifier matches any
 * schema.
 */
package com.prisavik.sqledge.helper;

// Utility class for sorting database objects.
public class ObjectIdentifier implements Comparable {

    public int position;

    public int objectType;

    public String schema;

    public String name;

    public ObjectIdentifier(int objectType, String schema, String name, int position) {
        this.objectType = objectType;
        this.schema = schema;
        this.name = name;
        this.position = position;
    }

    public int getObjectType() {
        return objectType;
    }

    public String getName() {
        return name;
    }

    /**
     * Gives the bare name when the schema is null or empty; with schema HR and name EMP the result
     * is HR.EMP.
     */
    public String getQualifiedName() {
        if (schema == null || schema.length() < 1) {
            return name;
        }
        return new StringBuffer().append(schema).append(".").append(name).toString();
    }

    public int getPosition() {
        return position;
    }

    /**
     * Equal only when the types match, the schemas match or either is null, and both names are
     * non-null and equal; a null name on either side makes the pair unequal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof ObjectIdentifier) {
            ObjectIdentifier that = (ObjectIdentifier) obj;
            if (this.objectType != that.objectType) {
                return false;
            }
            if (this.schema != null && that.schema != null && !this.schema.equals(that.schema)) {
                return false;
            }
            if (this.name != null && that.name != null) {
                return this.name.equals(that.name);
            }
        }
        return false;
    }

    public int compareTo(Object obj) {
        if (obj instanceof ObjectIdentifier) {
            ObjectIdentifier that = (ObjectIdentifier) obj;
            if (this.objectType != that.objectType) {
                // Type difference decides first; for example, type 2 against type 5 gives -3.
                return this.objectType - that.objectType;
            }
            if (this.schema != null && that.schema != null) {
                int cmp = this.schema.compareTo(that.schema);
                if (cmp != 0) {
                    return cmp;
                }
            }
            if (this.name != null && that.name != null) {
                return this.name.compareTo(that.name);
            }
        }
        // Reached for a non-ObjectIdentifier argument, or when type and schema tie but either name
        // is null.
        return -1;
    }

}

/*
 * Catalog of database objects grouped into per-kind lists, with name lookup for kinds 1, 0 and 2.
 * setItems and getItems route a kind code to its list; the add and remove methods edit one list
 * and drop that kind's lookup map. A lookup consults the SqlDialect: with schema support and no
 * schema given it scans for a bare name, otherwise it qualifies the name and looks it up in a map
 * built lazily from the list. getAllItems joins kinds 1 and 0 with the extra items, which
 * addKind2Item and removeKind2Item keep in step for sortable objects.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ObjectType {

    /**
     * Kind codes for setItems, getItems and find: getItems returns null for codes without a list,
     * and find returns null for any code other than 1, 0 and 2.
     */
    public static final int NONE = -1;
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int KIND_4 = 4;
    public static final int KIND_5 = 5;
    public static final int KIND_6 = 6;
    public static final int KIND_7 = 7;

    private List kind1Items;
    private List kind0Items;
    private List kind2Items;
    private List kind4Items;
    private List kind5Items;
    private List kind7Items;

    private List extraItems;
    private boolean extrasSet = false;

    /**
     * Each map goes from upper-cased qualified name to object. It is built on the first keyed
     * lookup and set to null whenever its list is edited through the add and remove methods, so
     * the next lookup rebuilds it.
     */
    private HashMap kind1Index = null;
    private HashMap kind0Index = null;
    private HashMap kind2Index = null;

    private SqlDialect dialect;

    public ObjectType(SqlDialect dialect) {
        this.dialect = dialect;
    }

    /**
     * Leaves the dialect null, so until setDialect is called qualify returns bare names and
     * lookups take the keyed path.
     */
    public ObjectType(List kind1Items, List kind0Items) {
        this.kind1Items = kind1Items;
        this.kind0Items = kind0Items;
    }

    private void setKind1Items(List l) {
        kind1Items = l;
    }

    private void setKind0Items(List l) {
        this.kind0Items = l;
    }

    private void setKind2Items(List l) {
        kind2Items = l;
    }

    private void setKind4Items(List l) {
        kind4Items = l;
    }

    private void setKind5Items(List l) {
        kind5Items = l;
    }

    private void setKind7Items(List l) {
        kind7Items = l;
    }

    /**
     * Replaces the list for the kind and keeps the caller's list by reference; codes without a
     * list are ignored.
     */
    public void setItems(List l, int i) {
        if (i == KIND_1)
            setKind1Items(l);
        else if (i == KIND_0)
            setKind0Items(l);
        else if (i == KIND_2)
            setKind2Items(l);
        else if (i == KIND_4)
            setKind4Items(l);
        else if (i == KIND_5)
            setKind5Items(l);
        else if (i == KIND_7)
            setKind7Items(l);
    }

    private List getKind1Items() {
        return kind1Items;
    }

    private List getKind0Items() {
        return kind0Items;
    }

    private List getKind2Items() {
        return kind2Items;
    }

    private List getKind4Items() {
        return kind4Items;
    }

    private List getKind5Items() {
        return kind5Items;
    }

    private List getKind7Items() {
        return kind7Items;
    }

    public List getItems(int i) {
        if (i == KIND_1)
            return getKind1Items();
        if (i == KIND_0)
            return getKind0Items();
        if (i == KIND_2)
            return getKind2Items();
        if (i == KIND_4)
            return getKind4Items();
        if (i == KIND_5)
            return getKind5Items();
        if (i == KIND_7)
            return getKind7Items();
        return null;
    }

    /**
     * Builds a new list on each call: kind 1 items, then kind 0, then extras, skipping any that
     * are null. Other kinds appear only through the extras.
     */
    public List getAllItems() {
        List all = new ArrayList();
        if (kind1Items != null) {
            all.addAll(kind1Items);
        }
        if (kind0Items != null) {
            all.addAll(kind0Items);
        }
        if (extraItems != null) {
            all.addAll(extraItems);
        }
        return all;
    }

    /**
     * extrasSet records that extras were supplied, even a null list, which isExtrasSet reports.
     */
    public void setExtraItems(List l) {
        extraItems = l;
        extrasSet = true;
    }

    public boolean isExtrasSet() {
        return extrasSet;
    }

    public void addKind1Item(DbObject y) {
        if (kind1Items == null)
            kind1Items = new ArrayList();
        kind1Items.add(y);
        kind1Index = null;
    }

    public void removeKind1Item(DbObject y) {
        if (kind1Items == null)
            kind1Items = new ArrayList();
        kind1Items.remove(y);
        kind1Index = null;
    }

    public void removeKind0Item(DbObject y) {
        if (kind0Items != null)
            kind0Items.remove(y);
        kind0Index = null;
    }

    public void addKind0Item(DbObject y) {
        if (kind0Items != null)
            kind0Items.add(y);
        kind0Index = null;
    }

    public void addKind2Item(DbObject y) {
        if (kind2Items == null)
            kind2Items = new ArrayList();
        kind2Items.add(y);
        kind2Index = null;

        // Sortable objects are mirrored into the extras only when an extras list exists; none is
        // created here.
        if (extraItems != null && y.isSortable()) {
            extraItems.add(y);
        }
    }

    public void removeKind2Item(DbObject y) {
        if (kind2Items == null)
            kind2Items = new ArrayList();
        kind2Items.remove(y);
        kind2Index = null;

        if (extraItems != null && y.isSortable()) {
            extraItems.remove(y);
        }
    }

    /**
     * Drops the whole kind 4 list, after which getItems(KIND_4) returns null and removeKind4Item
     * does nothing.
     */
    public void clearKind4Items(SqlIdentifier ag) {
        if (kind4Items == null)
            return;
        kind4Items = null;
    }

    public void removeKind4Item(SqlIdentifier ti) {
        if (kind4Items == null)
            return;
        kind4Items.remove(ti);
    }

    /**
     * The lookup takes one of two paths. With schema support and a null schema, a case-insensitive
     * scan on getName returns the first match in any schema. Otherwise the key is qualify(schema,
     * name) upper-cased: with schema support, schema "hr" and name "emp" it is "HR.EMP", matched
     * against each item's upper-cased getQualifiedName; without schema support it is just "EMP".
     * Items sharing a key collapse to the last one put into the map.
     */
    private DbObject findInKind1(String schema, String name) {
        if (kind1Items == null || kind1Items.isEmpty())
            return null;
        if (supportsSchemas() && schema == null) {
            Iterator itr = kind1Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                if (objName.getName().equalsIgnoreCase(name))
                    return objName;
            }
            return null;
        }

        String qualName = qualify(schema, name);

        if (kind1Index == null) {
            kind1Index = new HashMap(kind1Items.size());
            Iterator itr = kind1Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                kind1Index.put(objName.getQualifiedName().toUpperCase(), objName);
            }
        }
        return (DbObject) kind1Index.get(qualName.toUpperCase());
    }

    /**
     * Same two-path lookup as findInKind1, on the kind 0 list and its index.
     */
    private DbObject findInKind0(String schema, String name) {
        if (kind0Items == null || kind0Items.isEmpty())
            return null;
        if (supportsSchemas() && schema == null) {
            Iterator itr = kind0Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                if (objName.getName().equalsIgnoreCase(name))
                    return objName;
            }
            return null;
        }

        String qualName = qualify(schema, name);

        if (kind0Index == null) {
            kind0Index = new HashMap(kind0Items.size());
            Iterator itr = kind0Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                kind0Index.put(objName.getQualifiedName().toUpperCase(), objName);
            }
        }
        return (DbObject) kind0Index.get(qualName.toUpperCase());
    }

    /**
     * Same two-path lookup again, on the kind 2 list and its index.
     */
    private DbObject findInKind2(String schema, String name) {
        if (kind2Items == null || kind2Items.isEmpty())
            return null;
        if (supportsSchemas() && schema == null) {
            Iterator itr = kind2Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                if (objName.getName().equalsIgnoreCase(name))
                    return objName;
            }
            return null;
        }

        String qualName = qualify(schema, name);

        if (kind2Index == null) {
            kind2Index = new HashMap(kind2Items.size());
            Iterator itr = kind2Items.iterator();
            DbObject objName;
            while (itr.hasNext()) {
                objName = (DbObject) itr.next();
                kind2Index.put(objName.getQualifiedName().toUpperCase(), objName);
            }
        }
        return (DbObject) kind2Index.get(qualName.toUpperCase());
    }

    public DbObject find(String schema, String name, int kind) {
        if (kind == KIND_1)
            return findInKind1(schema, name);
        if (kind == KIND_0)
            return findInKind0(schema, name);
        if (kind == KIND_2)
            return findInKind2(schema, name);
        return null;
    }

    /**
     * Searches kinds 1, 0 and 2 in that order and returns the first hit, so a name found in
     * several kinds resolves to the earliest.
     */
    public DbObject findItem(String schema, String name) {
        DbObject o = findInKind1(schema, name);
        if (o == null)
            o = findInKind0(schema, name);
        if (o == null)
            o = findInKind2(schema, name);
        return o;
    }

    public boolean isOracle() {
        return dialect == null ? false : dialect.isOracle();
    }

    public void setDialect(SqlDialect dialect) {
        this.dialect = dialect;
    }

    public SqlDialect getDialect() {
        return dialect;
    }

    private boolean supportsSchemas() {
        if (dialect == null)
            return false;
        return dialect.hasSchemaSupport();
    }

    /**
     * Joins schema and name with a dot only when a dialect with schema support is set and schema
     * is non-null; otherwise returns name unchanged.
     */
    public String qualify(String schema, String name) {
        if (dialect == null)
            return name;
        if (dialect.hasSchemaSupport() && schema != null)
            return schema + "." + name;
        return name;
    }

    /**
     * Stored and returned as given; nothing here builds or reads these maps.
     */
    private HashMap primaryIndex = null;
    private HashMap secondaryIndex = null;

    public HashMap getPrimaryIndex() {
        return primaryIndex;
    }

    public void setPrimaryIndex(HashMap h) {
        primaryIndex = h;
    }

    public HashMap getSecondaryIndex() {
        return secondaryIndex;
    }

    public void setSecondaryIndex(HashMap h) {
        secondaryIndex = h;
    }
}

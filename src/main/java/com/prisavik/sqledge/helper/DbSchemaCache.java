/*
 * Holds user defined table relationships in memory, reads them from and writes them to a line
 * based file through FileStore, and answers lookups by master or detail table through two hash
 * indexes. Mutators change the list, set modified and indexStale and notify the optional listener.
 * The indexes are not updated in place; the next find call rebuilds them. getInstance creates and
 * loads one shared cache after LicenseManager verification. load fills in missing schema names
 * through the connection registry, and save writes the list back in the same seven line record
 * layout that load reads.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DbSchemaCache
{
    /**
     * The list is the source of truth, kept in insertion order; both indexes are derived from it
     * and can lag behind while indexStale is true.
     */
    private List relationships;
    /**
     * Maps an IndexKey of (table id, master schema, master table) to the relationships with that
     * master.
     */
    private HashMap masterIndex;
    /**
     * Maps an IndexKey of (key id, foreign schema, foreign table) to the relationships with that
     * detail side.
     */
    private HashMap detailIndex;

    /**
     * Set by the mutators, including each entry load adds, and cleared by save.
     */
    private boolean modified;
    /**
     * Starts true so the first find call builds the indexes; both find methods check it before
     * reading an index.
     */
    private boolean indexStale;

    private RelationshipListener listener = null;

    /**
     * Shared cache created by getInstance; it stays null until a load succeeds.
     */
    private static DbSchemaCache instance = null;

    public static final String RELATIONSHIP_FILE = "relation.txt";
    /**
     * Written as the seventh line of each saved record; load skips that line by stepping seven
     * lines at a time and never checks its value.
     */
    public static final String SEPARATOR = "|";

    public DbSchemaCache()
    {
        super();
        relationships = new ArrayList();
        masterIndex = new HashMap();
        detailIndex = new HashMap();
        modified = false;
        indexStale = true;
    }

    /**
     * Runs the application context check before the instance is created or returned. The instance
     * is assigned only after load succeeds, so if load throws, a later call loads again.
     */
    public static synchronized DbSchemaCache getInstance() throws Exception
    {
        LicenseManager.getInstance().verify();

        if (instance == null)
        {
            DbSchemaCache cache = new DbSchemaCache();
            cache.load();
            instance = cache;
        }

        return instance;
    }

    /**
     * Returns the backing list itself, so changes made through it set neither modified nor
     * indexStale and reach no listener.
     */
    public List getRelationships()
    {
        return relationships;
    }

    /**
     * Appends element to the bucket for its master key or its detail key, creating the bucket on
     * first use. The find methods build keys from the same three parts, so a lookup hit depends on
     * IndexKey equality.
     */
    private void addToIndex(TableRelation element, HashMap idx, boolean master)
    {
        IndexKey k;
        if (master)
        {
            k = new IndexKey(element.getTableId(), element.getMasterSchema(), element.getMasterTable());
        }
        else
        {
            k = new IndexKey(element.getKeyId(), element.getForeignSchema(), element.getForeignTable());
        }

        List v = (List) idx.get(k);
        if (v == null)
        {
            v = new ArrayList();
            idx.put(k, v);
        }

        v.add(element);
    }

    private void addToIndexes(TableRelation element)
    {
        addToIndex(element, masterIndex, true);
        addToIndex(element, detailIndex, false);
    }

    /**
     * Re-adds every relationship in list order, so each bucket keeps list order. This costs one
     * pass over the list and runs on the first find after any change.
     */
    private void rebuildIndexes()
    {
        masterIndex.clear();
        detailIndex.clear();

        for (Iterator iter = relationships.iterator(); iter.hasNext();)
        {
            TableRelation element = (TableRelation) iter.next();
            addToIndexes(element);
        }
        indexStale = false;
    }

    /**
     * Appends without checking for duplicates; the listener gets the new entry with true for an
     * addition.
     */
    public void addRelationship(TableRelation schema)
    {
        relationships.add(schema);
        modified = true;
        indexStale = true;

        if (listener != null)
        {
            listener.relationshipChanged(schema, true);
        }
    }

    /**
     * An index at or past the end gives null, but a negative index reaches List.get and throws
     * IndexOutOfBoundsException.
     */
    public TableRelation getRelationship(int index)
    {
        if (index < relationships.size())
        {
            return (TableRelation) relationships.get(index);
        }
        else
        {
            return null;
        }
    }

    /**
     * Does nothing when getRelationship returns null. Otherwise the listener hears of the removal
     * of the old entry before the addition of the new one.
     */
    public void setRelationship(int index, TableRelation newRelationship)
    {
        TableRelation oldRelationship = getRelationship(index);
        if (oldRelationship == null)
        {
            return;
        }

        relationships.set(index, newRelationship);
        modified = true;
        indexStale = true;

        if (listener != null)
        {
            listener.relationshipChanged(oldRelationship, false);
            listener.relationshipChanged(newRelationship, true);
        }
    }

    /**
     * Entries are matched with isSameAs using both true flags. The listener is told about
     * existingRel, the argument, and not about the list entry that was overwritten.
     */
    public void replaceRelationship(TableRelation existingRel, TableRelation newRel)
    {
        if (relationships == null || relationships.isEmpty())
        {
            return;
        }

        boolean found = false;
        for (int i = 0; i < relationships.size(); i++)
        {
            TableRelation rel = (TableRelation) relationships.get(i);
            // Only the first matching entry is replaced. The flags and listener calls below run
            // only when an entry matched.
            if (rel.isSameAs(existingRel, true, true))
            {
                relationships.set(i, newRel);
                found = true;
                break;
            }
        }
        if (!found)
        {
            return;
        }
        modified = true;
        indexStale = true;

        if (listener != null)
        {
            listener.relationshipChanged(existingRel, false);
            listener.relationshipChanged(newRel, true);
        }
    }

    /**
     * An index past the end returns quietly and fires no listener call.
     */
    public void removeRelationshipAt(int index)
    {
        TableRelation relationship = getRelationship(index);
        if (relationship == null)
        {
            return;
        }

        relationships.remove(index);
        modified = true;
        indexStale = true;

        if (listener != null)
        {
            listener.relationshipChanged(relationship, false);
        }
    }

    /**
     * Removes at most the first entry that isSameAs element. The flags are set whether or not an
     * entry matched, but the listener fires only on a match.
     */
    public void removeRelationship(TableRelation element)
    {
        if (relationships == null || relationships.isEmpty())
        {
            return;
        }

        boolean found = false;
        for (Iterator iter = relationships.iterator(); iter.hasNext();)
        {
            TableRelation existingSchema = (TableRelation) iter.next();
            if (existingSchema.isSameAs(element, true, true))
            {
                iter.remove();
                found = true;
                break;
            }
        }

        modified = true;
        indexStale = true;

        if (found && listener != null)
        {
            listener.relationshipChanged(element, false);
        }
    }

    /**
     * Looks up the bucket for (connectionId, masterSchema, masterTable) and returns EMPTY_LIST
     * when there is none. When masterKeys is non-empty, it drops each entry whose key id equals
     * connectionId and that isSameAs any element of masterKeys; schemas are compared only when
     * masterSchema is non-null. Example: bucket [A, B], where A has key id connectionId and
     * matches an element of masterKeys, gives [B]. Entries with another key id are always kept.
     * The elements of masterKeys are cast to TableRelation.
     */
    public List findByMaster(int connectionId, String masterSchema, String masterTable, List masterKeys)
    {
        if (indexStale)
        {
            rebuildIndexes();
        }

        IndexKey key = new IndexKey(connectionId, masterSchema, masterTable);
        List result = (List) masterIndex.get(key);
        if (result == null || result.isEmpty())
        {
            return Collections.EMPTY_LIST;
        }

        // The copy keeps the removals below from changing the shared index bucket.
        result = new ArrayList(result);

        if (masterKeys != null && !masterKeys.isEmpty())
        {
            for (Iterator iter = result.iterator(); iter.hasNext();)
            {
                TableRelation conn = (TableRelation) iter.next();
                if (conn.getKeyId() != connectionId)
                {
                    continue;
                }

                boolean matched = false;
                for (Iterator ite = masterKeys.iterator(); ite.hasNext();)
                {
                    TableRelation disp = (TableRelation) ite.next();
                    if (conn.isSameAs(disp, false, masterSchema != null))
                    {
                        matched = true;
                        break;
                    }
                }

                if (matched)
                {
                    iter.remove();
                }
            }
        }

        return result;
    }

    /**
     * Mirrors findByMaster over detailIndex, keyed by (connectionId, detailSchema, detailTable);
     * here only entries whose table id equals connectionId are candidates for removal.
     */
    public List findByDetail(int connectionId, String detailSchema, String detailTable, List detailKeys)
    {
        if (indexStale)
        {
            rebuildIndexes();
        }

        IndexKey key = new IndexKey(connectionId, detailSchema, detailTable);
        List result = (List) detailIndex.get(key);
        if (result == null || result.isEmpty())
        {
            return Collections.EMPTY_LIST;
        }

        result = new ArrayList(result);

        if (detailKeys != null && !detailKeys.isEmpty())
        {
            for (Iterator iter = result.iterator(); iter.hasNext();)
            {
                TableRelation conn = (TableRelation) iter.next();
                if (conn.getTableId() != connectionId)
                {
                    continue;
                }

                boolean matched = false;
                for (Iterator ite = detailKeys.iterator(); ite.hasNext();)
                {
                    TableRelation disp = (TableRelation) ite.next();
                    if (conn.isSameAs(disp, false, detailSchema != null))
                    {
                        matched = true;
                        break;
                    }
                }

                if (matched)
                {
                    iter.remove();
                }
            }
        }

        return result;
    }

    /**
     * Replaces the list contents with the file's records and always returns null. The list and
     * indexes are cleared only after readLines succeeds, so a read failure keeps the current
     * contents, while a later failure leaves the entries added so far. Every exception, including
     * the column mismatch and number parsing errors, is rethrown as a plain Exception whose
     * message ends with the original message.
     */
    public String load() throws Exception
    {
        try
        {
            List lines = FileStore.readLines(RELATIONSHIP_FILE);

            relationships.clear();
            masterIndex.clear();
            detailIndex.clear();
            if (lines == null || lines.isEmpty())
            {
                return null;
            }

            String[] scs = (String[]) lines.toArray(new String[0]);
            int len = scs.length;
            // Each record is seven lines: connection id, master table, key id, detail table,
            // master columns, detail columns, then the separator. The test needs only lines i to
            // i+5, so a last record without its separator is still read; for example, 13 lines
            // give records at 0 and 7.
            for (int i = 0; i + 5 < len; i += 7)
            {
                int connectionId = Integer.parseInt(scs[i]);
                String tableName = scs[i + 1];

                int keyId = Integer.parseInt(scs[i + 2]);
                String keyName = scs[i + 3];

                String masterKeyColumn = scs[i + 4];
                String foreignKeyColumn = scs[i + 5];

                List masterKeys = TableRelation.splitNames(masterKeyColumn);
                List detailKeys = TableRelation.splitNames(foreignKeyColumn);

                // Master and detail columns pair up one to one, so a count mismatch aborts the
                // whole load. The message uses the names before any schema is split off.
                if (masterKeys.size() != detailKeys.size())
                {
                    StringBuffer sb = new StringBuffer();
                    sb.append("relationship column does not match. ");
                    sb.append("master table = ");
                    sb.append(tableName);
                    sb.append(", ");
                    sb.append("detail table = ");
                    sb.append(keyName);

                    throw new Exception(sb.toString());
                }

                // get table schema name if there is one
                String tableSchema = null;
                // The split is at the last dot: "sales.orders" gives schema "sales" and table
                // "orders", and "a.b.c" gives "a.b" and "c". A trailing dot, as in "orders.",
                // leaves the name whole and the schema null.
                if (tableName != null && tableName.indexOf('.') >= 0)
                {
                    int pos = tableName.lastIndexOf('.');
                    if (pos < tableName.length() - 1)
                    {
                        tableSchema = tableName.substring(0, pos);
                        tableName = tableName.substring(pos + 1);
                    }
                }

                // get table schema name if there is one
                String keySchema = null;
                // Same split for the detail table name.
                if (keyName != null && keyName.indexOf('.') >= 0)
                {
                    int pos = keyName.lastIndexOf('.');
                    if (pos < keyName.length() - 1)
                    {
                        keySchema = keyName.substring(0, pos);
                        keyName = keyName.substring(pos + 1);
                    }
                }

                // Built with the bare table names; schemas are set once the registry lookup below
                // has run.
                TableRelation conn = new TableRelation(connectionId, keyId, tableName, keyName, masterKeys, detailKeys);

                // Fills a schema only where the name had none. Oracle connections take the
                // connection's default schema, and other schema-aware connections look the table
                // up by name. Any exception here is swallowed, so an unknown connection or a
                // registry failure leaves the schema null, or at whatever was already found, and
                // the record still loads.
                try
                {
                    ConnectionRegistry registry = ConnectionRegistry.getLoadedInstance();

                    if (tableSchema == null)
                    {
                        DatabaseConnection info = registry.getConnectionById(connectionId);
                        if (info != null)
                        {
                            if (info.getServerInfo().isOracle())
                            {
                                tableSchema = info.getDefaultSchema();
                            }
                            else if (info.supportsSchemas())
                            {
                                DbObject dbo = info.findObjectByName(tableName);
                                if (dbo != null)
                                {
                                    tableSchema = dbo.getSchemaName();
                                }
                            }
                        }
                    }

                    if (keySchema == null)
                    {
                        DatabaseConnection info = registry.getConnectionById(keyId);
                        if (info != null)
                        {
                            if (info.getServerInfo().isOracle())
                            {
                                keySchema = info.getDefaultSchema();
                            }
                            else if (info.supportsSchemas())
                            {
                                DbObject dbo = info.findObjectByName(keyName);
                                if (dbo != null)
                                {
                                    keySchema = dbo.getSchemaName();
                                }
                            }
                        }
                    }
                }
                catch (Exception ignore)
                {
                }

                conn.setMasterSchema(tableSchema);
                conn.setForeignSchema(keySchema);

                // Going through addRelationship marks each loaded entry as modified and stale and
                // notifies any listener already set; in getInstance the new cache has no listener
                // yet.
                addRelationship(conn);
            }
        }
        catch (Exception e)
        {
            StringBuffer sb = new StringBuffer();
            sb.append("failed to load user defined table relationship information. Errors are ");
            sb.append(e.getLocalizedMessage());

            throw new Exception(sb.toString());
        }

        return null;
    }

    /**
     * Writes the records in list order in the layout load reads. Qualified table names are
     * written, so the schema comes back through load's dot split. A write failure is rethrown as a
     * RuntimeException that keeps the cause.
     */
    public void save()
    {
        List scs = new ArrayList();
        for (int i = 0; i < relationships.size(); i++)
        {
            TableRelation conn = (TableRelation) relationships.get(i);

            scs.add(Integer.toString(conn.getTableId()));
            scs.add(conn.getQualifiedMasterTable());

            scs.add(Integer.toString(conn.getKeyId()));
            scs.add(conn.getQualifiedForeignTable());

            scs.add(conn.getMasterColumnsText());
            scs.add(conn.getForeignColumnsText());

            scs.add(SEPARATOR);
        }

        try
        {
            FileStore.writeLines(RELATIONSHIP_FILE, scs);
        }
        catch (Exception e)
        {
            throw new RuntimeException("failed to save user defined table relationship information. Errors are " + e.getLocalizedMessage(), e);
        }

        // Cleared only after a write that succeeded.
        modified = false;
    }

    /**
     * True when connectionId appears on either side of any relationship. The list is scanned
     * directly, so the result does not depend on the indexes.
     */
    public boolean involvesTable(int connectionId)
    {
        for (Iterator iter = relationships.iterator(); iter.hasNext();)
        {
            TableRelation element = (TableRelation) iter.next();

            if (element.getTableId() == connectionId || element.getKeyId() == connectionId)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Only one listener is held; a later call replaces it, and null turns notifications off.
     */
    public void setListener(RelationshipListener listener)
    {
        this.listener = listener;
    }
}

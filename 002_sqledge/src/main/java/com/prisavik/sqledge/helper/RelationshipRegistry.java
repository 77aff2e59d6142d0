/*
 * Process-wide store of user-defined foreign-key relations, kept in a flat list and persisted as
 * text lines in a config file. getInstance makes sure the connection model is loaded, then creates
 * and loads the single instance once. Every mutation marks the list dirty and the lookup indexes
 * stale and tells an optional listener; the master and detail lookups rebuild both indexes lazily
 * on the next query. save writes the list back and clears dirty.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * This class provides methods to read/write database table relationship.
 * 
 */
public class RelationshipRegistry {
	
	/**
	 * The authoritative list; the two maps below are derived from it and rebuilt when stale.
	 */
	private List relations;

	/**
	 * Map a (connection id, table, schema) key to the relations that have that table on the master
	 * side, or on the detail side.
	 */
	private HashMap masterIndex;
	private HashMap detailIndex;
	
	/**
	 * Set by every change, including load, and cleared only by a save whose write succeeds.
	 */
	private boolean dirty;
	/**
	 * Starts true so the first lookup builds the indexes.
	 */
	private boolean indexStale;
	
	private ModelChangeListener listener = null;
	
	public RelationshipRegistry(){
		this.relations = new ArrayList();
		this.masterIndex = new HashMap();
		this.detailIndex = new HashMap();
		this.dirty = false;
		this.indexStale = true;
	}
	
	private static RelationshipRegistry instance = null;
	
	public static final String RELATION_FILE = "relation.txt";
	
	public final static String SEPARATOR = "|";
	
	/**
	 * Synchronized so concurrent first calls create a single instance. If load throws, the
	 * exception reaches the caller after instance has already been assigned.
	 */
	public synchronized static RelationshipRegistry getInstance() throws Exception {
		ConnectionModel.getInstance().ensureLoaded();
	
		if(instance == null){
			instance = new RelationshipRegistry();
			instance.load();
		}
		
		return instance;
	}
	
	/**
	 * Returns the list field itself; changes made through it bypass dirty, indexStale and the
	 * listener.
	 */
	public List getRelations(){
		return this.relations;
	}
	
	/**
	 * Appends the relation to the bucket for its master or detail key, creating the bucket on
	 * first use.
	 */
	private void addToIndex(ForeignKey r, HashMap index, boolean masterIdx){
		RelationKey key = masterIdx ?
				new RelationKey(r.getMasterConnectionId(), r.getMasterTable(), r.getMasterSchema()) :
				new RelationKey(r.getDetailConnectionId(), r.getDetailTable(), r.getDetailSchema());
		List bucket = (List)index.get(key);
		if(bucket == null){
			bucket = new ArrayList();
			index.put(key, bucket);
		}
		bucket.add(r);
	}
	
	private void indexRelation(ForeignKey r){
		addToIndex(r, this.masterIndex, true);
		addToIndex(r, this.detailIndex, false);
	}
	
	private void rebuildIndex(){
		this.masterIndex.clear();
		this.detailIndex.clear();
		for(int i=0; i < this.relations.size(); i++){
			indexRelation((ForeignKey)this.relations.get(i));
		}
		this.indexStale = false;
	}
	
	/**
	 * The indexes are not touched here; marking them stale makes the next lookup rebuild them.
	 */
	public void addRelation(ForeignKey r){
		this.relations.add(r);
		this.dirty = true;
		this.indexStale = true;
		if(this.listener != null){
			this.listener.relationshipChanged(r, true);
		}
	}
	
	/**
	 * An index at or beyond the list size gives null instead of an exception.
	 */
	public ForeignKey getRelation(int index){
		if(index < this.relations.size()){
			return (ForeignKey)this.relations.get(index);
		}
		return null;
	}
	
	/**
	 * Does nothing for an index with no relation; otherwise the listener sees the old relation
	 * removed and the new one added.
	 */
	public void setRelation(int index, ForeignKey r){
		ForeignKey oldR = this.getRelation(index);
		if(oldR == null){
			return;
		}
		
		this.relations.set(index, r);
		this.dirty = true;
		this.indexStale = true;
		if(this.listener != null){
			this.listener.relationshipChanged(oldR, false);
			this.listener.relationshipChanged(r, true);
		}
	}
	
	/**
	 * Replaces only the first relation that matches rOld. The flags are set and the listener
	 * notified even when nothing matched.
	 */
	public void replaceRelation(ForeignKey rOld, ForeignKey rNew){
		if(this.relations == null || this.relations.isEmpty()){
			return;
		}
		
		for(int i=0; i < this.relations.size(); i++){
			ForeignKey r = (ForeignKey)this.relations.get(i);
			
			if(r.matches(rOld, true, true)){
				this.relations.set(i, rNew);
				break;
			}
		}
		this.dirty = true;
		this.indexStale = true;

		if(this.listener != null){
			this.listener.relationshipChanged(rOld, false);
			this.listener.relationshipChanged(rNew, true);
		}
	}
	
	public void removeRelation(int index){
		ForeignKey oldR = this.getRelation(index);
		if(oldR == null){
			return;
		}
		
		this.relations.remove(index);
		this.dirty = true;
		this.indexStale = true;
		if(this.listener != null){
			this.listener.relationshipChanged(oldR, false);
		}
	}
	
	/**
	 * Removes at most one matching relation; the listener hears of it only if one was removed,
	 * while dirty and indexStale are set either way.
	 */
	public void removeRelationObject(ForeignKey r){
		if(this.relations == null || this.relations.isEmpty()){
			return;
		}
				
		ForeignKey t = null;
		boolean removed = false;
		for (Iterator iter = relations.iterator(); iter.hasNext();) {
			t = (ForeignKey) iter.next();
			if(t.matches(r, true, true)){
				iter.remove();
				removed = true;
				break;
			}
		}
		this.dirty = true;
		this.indexStale = true;
		
		if(removed && this.listener != null){
			this.listener.relationshipChanged(r, false);
		}
	}
	
	
	/**
	 * Returns a fresh copy of the relations whose master side is the given table key, or the
	 * shared immutable empty list when none exist. Entries whose detail connection id equals
	 * tableId are dropped if they match any excluded relation; matches gets false and whether a
	 * table name was given.
	 */
	public List getMasterRelations(int tableId, String tableName, String schemaName, List excludedRelations){
		if(this.indexStale){
			rebuildIndex();
		}
		RelationKey key = new RelationKey(tableId, tableName, schemaName);
		List bucket = (List)this.masterIndex.get(key);
		if(bucket == null || bucket.isEmpty()){
			return Collections.EMPTY_LIST;
		}
		// Copied so the filtering below cannot change the index bucket.
		List result = new ArrayList(bucket);
		if(excludedRelations != null && !excludedRelations.isEmpty()){
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ForeignKey r = (ForeignKey) iter.next();
				if(r.getDetailConnectionId() != tableId){
					continue;
				}
				for (Iterator iter2 = excludedRelations.iterator(); iter2.hasNext();) {
					ForeignKey r2 = (ForeignKey) iter2.next();
					
					if(r.matches(r2, false, tableName != null)){
						iter.remove();
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Same as getMasterRelations but keyed on the detail side, with exclusion applied to entries
	 * whose master connection id equals tableId.
	 */
	public List getDetailRelations(int tableId, String tableName, String schemaName, List excludedRelations){
		if(this.indexStale){
			rebuildIndex();
		}
		RelationKey key = new RelationKey(tableId, tableName, schemaName);
		List bucket = (List)this.detailIndex.get(key);
		if(bucket == null || bucket.isEmpty()){
			return Collections.EMPTY_LIST;
		}
		List result = new ArrayList(bucket);
		if(excludedRelations != null && !excludedRelations.isEmpty()){
			for (Iterator iter = result.iterator(); iter.hasNext();) {
				ForeignKey r = (ForeignKey) iter.next();
				if(r.getMasterConnectionId() != tableId){
					continue;
				}
				for (Iterator iter2 = excludedRelations.iterator(); iter2.hasNext();) {
					ForeignKey r2 = (ForeignKey) iter2.next();
					
					if(r.matches(r2, false, tableName != null)){
						iter.remove();
						break;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Replaces the in-memory list with the contents of RELATION_FILE and returns null on success.
	 * Any failure, such as a bad number or mismatched column counts, is rethrown with a wrapping
	 * message, and relations parsed before it stay in the list.
	 */
	public String load() throws Exception{
		String errMsg = null;
		try{
			List tmpList = ConfigFileStore.readLines(RELATION_FILE);
			this.relations.clear();
			this.masterIndex.clear();
			this.detailIndex.clear();
			
			if(tmpList != null && !tmpList.isEmpty()){
				String[] propBuf = (String[])tmpList.toArray(new String[0]);
				int iP = 0;
				int arraySize = propBuf.length;
				int mId, dId;
				String mName, dName, mCol, dCol, s;
				
				// there are 7 entries in propBuf for each relationship
				while(iP + 5 < arraySize){					
					mId = Integer.parseInt(propBuf[iP]);
					mName = propBuf[iP + 1];
					dId = Integer.parseInt(propBuf[iP + 2]);
					dName = propBuf[iP + 3];
					mCol = propBuf[iP + 4];
					dCol = propBuf[iP + 5];
					
					List masterFields = ForeignKey.parseColumnList(mCol);
					List detailFields = ForeignKey.parseColumnList(dCol);
					// The two column lists pair up by position, so their lengths must agree.
					if(masterFields.size() != detailFields.size()){
						s = "relationship column does not match. master table = " + mName + ", detail table = " + dName;
						throw new Exception(s);
					}
					
					String mSchemaName = null;
					// check schema name for master table
					if(mName != null && mName.indexOf('.') >= 0){
						int p = mName.lastIndexOf('.');
						if(p < mName.length() - 1){
							mSchemaName = mName.substring(0, p);
							mName = mName.substring(p + 1);
						}
					}

					String dSchemaName = null;
					// check schema name for detail table
					if(dName != null && dName.indexOf('.') >= 0){
						int p = dName.lastIndexOf('.');
						if(p < dName.length() - 1){
							dSchemaName = dName.substring(0, p);
							dName = dName.substring(p + 1);
						}
					}
					
					// create relationship object
					ForeignKey r = new ForeignKey(mId, dId, mName, dName, masterFields, detailFields);
					
					// With no stored schema, take the connection's default schema for
					// single-schema dialects, or ask a connected database for the table's schema.
					// Lookup failures are ignored and the schema stays null.
					try{
						ConnectionRegistry cReg = ConnectionRegistry.getInstance();
						
						if(mSchemaName == null){
							ConnectionInfo cInfo = cReg.findConnectionById(mId);
							if(cInfo != null){
								if (cInfo.getDialect().usesSingleSchema()) {
									mSchemaName = cInfo.getDefaultSchema();
								} else if (cInfo.isConnected()) {
									TableInfo tInfo = cInfo.findTable(mName);
									if (tInfo != null) {
										mSchemaName = tInfo.getSchemaName();
									}
								}
							}
						}
	
						if(dSchemaName == null){
							ConnectionInfo cInfo = cReg.findConnectionById(dId);
							if(cInfo != null){
								if (cInfo.getDialect().usesSingleSchema()) {
									dSchemaName = cInfo.getDefaultSchema();
								} else if (cInfo.isConnected()) {
									TableInfo tInfo = cInfo.findTable(dName);
									if (tInfo != null) {
										dSchemaName = tInfo.getSchemaName();
									}
								}
							}
						}
					}catch(Exception ex){
						// do nothing here.
					}					
					r.setMasterSchema(mSchemaName);
					r.setDetailSchema(dSchemaName);
										
					// Goes through addRelation, so each loaded relation marks the registry dirty
					// and is reported to any listener already set.
					this.addRelation(r);
					iP += 7;
				}
			}
			
		}catch(Exception ex){
			errMsg = "failed to load user defined table relationship information. Errors are " + ex.getLocalizedMessage();
			throw new Exception(errMsg);
		}
		return null;
	}
	
	/**
	 * Writes the same seven-line format that load reads. A write error leaves dirty set and is
	 * rethrown as an unchecked exception.
	 */
	public void save(){
		
		// Each relation becomes six lines plus SEPARATOR, the record layout load reads back in
		// steps of seven.
		List saveProp = new ArrayList();
		for(int i=0; i < this.relations.size(); i++){
			ForeignKey r = (ForeignKey)this.relations.get(i);
			
			saveProp.add(Integer.toString(r.getMasterConnectionId()));
			saveProp.add(r.getMasterFullName());
			
			saveProp.add(Integer.toString(r.getDetailConnectionId()));
			saveProp.add(r.getDetailFullName());
			
			saveProp.add(r.getMasterColumnsText());
			saveProp.add(r.getDetailColumnsText());
			
			saveProp.add(SEPARATOR);
		}
		
		try{
			ConfigFileStore.writeLines(RELATION_FILE, saveProp);
		}catch(Exception ex){
			throw new RuntimeException("failed to save user defined table relationship information. Errors are " + ex.getLocalizedMessage(), ex);
		}
		
		// Reached only after writeLines returns normally.
		this.dirty = false;
	}
	
	/**
	 * Compares the given id with each relation's master and detail connection ids and returns true
	 * on the first hit.
	 */
	public boolean containsTable(int connectionId) {
		for(ForeignKey r : (List<ForeignKey>) relations) {
			if(r.getMasterConnectionId() == connectionId || r.getDetailConnectionId() == connectionId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param listener the listener to set
	 */
	public void setListener(ModelChangeListener listener) {
		this.listener = listener;
	}
}

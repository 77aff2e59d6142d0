package com.prisavik.sqledge.helper;

/**
 * Implementers supply the current QueryResult and respond to record inserts, deletes and result
 * changes.
 */
public interface QueryResultListener {
	
	public abstract void deleteRecord();	
	public abstract void insertRecord();	
	public abstract QueryResult getQueryResult();
	public abstract void queryResultChanged();	
}

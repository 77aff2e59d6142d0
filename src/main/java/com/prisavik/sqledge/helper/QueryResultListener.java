package com.prisavik.sqledge.helper;

/**
 * Implementers supply the current DbContext and respond to record inserts, deletes and result
 * changes.
 */
public interface QueryResultListener {
	
	public abstract void deleteRecord();	
	public abstract void insertRecord();	
	public abstract DbContext getQueryResult();
	public abstract void queryResultChanged();	
}

package com.prisavik.sqledge.helper;

/**
 * Gives access to a DbContext, plus record insert, delete and change hooks.
 */
public interface QueryResultHandler {
	DbContext getQueryResult();
	void deleteRecord();
	void insertRecord();
	void queryResultChanged();
}

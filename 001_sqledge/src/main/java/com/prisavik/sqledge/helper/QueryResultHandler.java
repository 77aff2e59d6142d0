package com.prisavik.sqledge.helper;

/**
 * Gives access to a QueryResult, plus record insert, delete and change hooks.
 */
public interface QueryResultHandler {
	QueryResult getQueryResult();
	void deleteRecord();
	void insertRecord();
	void queryResultChanged();
}

package com.prisavik.sqledge.helper;

/**
 * Implement this interface to listen to relationship changes 
 */
public interface RelationshipListener {
	/**
	 * Called when a relationship changes.
	 * 
	 */
	void relationshipChanged(TableRelation fkColumns, boolean update);
}

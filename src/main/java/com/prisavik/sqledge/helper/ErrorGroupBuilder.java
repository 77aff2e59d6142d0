package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Builds groups of consecutive column entries.
 *	A new group starts whenever the position does not increase.
 */
public class ErrorGroupBuilder {
	/** Collected list of ColumnMappings. */
	private List entries = new ArrayList();
	
	/** Groups of format TableRelation built from the entries. */
	private List groups = new ArrayList();

	
	/**
	 *	Add a column entry.
	 */
	public void addEntry(ColumnMapping entry) {
		entries.add(entry);
	}
		
	
	/**
	 *	Build table relations.
	 */
	public void buildGroups() {
		if (entries.isEmpty()) 
			return;
		
		// MAX_VALUE makes the first entry always start a group, so relation is never null below.
		int posOld = Integer.MAX_VALUE;
		int posNew = 0;
		TableRelation relation = null;
		
		for (Iterator it = entries.iterator(); it.hasNext(); ) {
			ColumnMapping entry = (ColumnMapping) it.next();
			posNew = entry.getPosition();
			
			// An equal position also starts a group. For example, positions 1,2,3,1,2 give two
			// groups.
			if (posOld >= posNew) {
				// Starting new group.
				
				relation = new TableRelation(entry.getCatalog(), entry.getSchema(), entry.getTable(), entry.getName(), entry.getComment(), entry.getDescription(), null);
				// Groups are never cleared, so calling buildGroups again appends duplicates.
				groups.add(relation);
			}
			
			posOld = posNew;
			
			relation.addColumn(entry);
		}
	}
	
	
	/**
	 *	Column groups created.
	 */
	public List getGroups() {
		return groups;
	}
}

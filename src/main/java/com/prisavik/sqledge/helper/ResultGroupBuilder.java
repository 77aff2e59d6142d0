/*
 * Splits a list of column descriptors into DbIndex groups by runs of equal names. Callers add
 * items, call buildGroups, then read getGroups.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResultGroupBuilder {
	private List items = new ArrayList();
	private List groups = new ArrayList();
	
	public void addItem(ObjectDescriptor desc) {
		items.add(desc);
	}
	
	public void buildGroups() {
		if (items.isEmpty())
			return;
		
		// consecutive items with the same name go into one group
		String name = "";
		DbIndex current = null;
		for (Iterator it=items.iterator(); it.hasNext(); ) {
			ObjectDescriptor desc = (ObjectDescriptor)it.next();
			// Only adjacent equal names merge: names A, A, B, A give three groups.
			if (current == null || !name.equals(desc.getName())) {
				name = desc.getName();
				// The group takes the nullable flag of the first descriptor in its run.
				current = new DbIndex(name,desc.isNullable(), false, null);
				// Appends to groups, so each further call to buildGroups adds the groups again.
				groups.add(current);
			}
			
			current.addColumn(desc);
		}
	}
	
	public List getGroups() {
		return groups;
	}
}

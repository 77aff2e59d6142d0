/*
 * Collects ObjectDescriptor items, then build sorts them with OrderComparator and wraps them in a
 * DbIndex with both flags true. getResult stays null until build runs with at least one item.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class ErrorCollector {
	private List items = new ArrayList();
	private DbIndex result;

	public void add(ObjectDescriptor desc) {
		items.add(desc);
	}

	public void build() {
		if (items.isEmpty()) {
			return;
		}
	
		Collections.sort(items, new OrderComparator());

		// Use the first non-null name among the sorted items.
		String name = "";
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			ObjectDescriptor item = (ObjectDescriptor) iter.next();
			name = item.getName();
			if (name != null) break;
		}

		result = new DbIndex(name, true, true, items);
	}

	public DbIndex getResult() {
		return result;
	}

}

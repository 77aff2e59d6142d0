/*
 * Collects error and warning messages as typed ModelNode2 entries, each with related item text,
 * and builds a display tree from them on demand; clear empties the list between runs.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class IssueCollector {
	
	/**
	 * Holds only ModelNode2 entries, typed 2 for errors and 1 for warnings, in insertion order;
	 * buildTree casts each element back.
	 */
	private List issues = new ArrayList();
	
	public IssueCollector() {	
	}
	
	public void addError(String issue, String relatedItem) {
		ModelNode2 nnn = new ModelNode2(2, issue, relatedItem);
		issues.add(nnn);
	}
	
	public void addError(String issue, ModelNode relatedItem) {
		// Only the node's first value is kept as the related item text.
		ModelNode2 nnn = new ModelNode2(2, issue, relatedItem.getValue(0));
		issues.add(nnn);
	}
	
	public void addWarning(String issue, String relatedItem) {
		ModelNode2 nnn = new ModelNode2(1, issue, relatedItem);
		issues.add(nnn);
	}
	
	public void addWarning(String issue, ModelNode relatedItem) {
		ModelNode2 nnn = new ModelNode2(1, issue, relatedItem.getValue(0));
		issues.add(nnn);
	}
	
	public void clear() {
		issues.clear();
	}
	
	// Groups the collected issues under "Errors" and "Warnings" nodes; returns null when nothing was collected
	public ModelNode2 buildTree() {
		if (issues == null || issues.isEmpty())
			return null;

		// root
		ModelNode2 tree = new ModelNode2(0, "root", "");
		// The count in this label is a placeholder that is replaced with the real child count
		// below.
		ModelNode2 errorNode = new ModelNode2(2, "Errors (1)", "");
		errorNode.setExpanded(true);
		ModelNode2 warningNode = new ModelNode2(1, "Warnings (1)", "");
		warningNode.setExpanded(true);
		
		Iterator iter = issues.iterator();
		while (iter.hasNext()) {
			ModelNode2 node = (ModelNode2)iter.next();
			if (node.getType() == 2) {
				errorNode.addChild(node);
			} else if (node.getType() == 1) {
				warningNode.addChild(node);
			}
		}
		int errorCount = errorNode.getChildCount();
		// A category with no entries is left off the root, e.g. two warnings and no errors give a
		// root with only a "Warnings (2)" child.
		if (errorCount > 0) {
			errorNode.setLabel("Errors (" + errorCount + ")"); 
			tree.addChild(errorNode);
		}
		int warningCount = warningNode.getChildCount();
		if (warningCount > 0) {
			warningNode.setLabel("Warnings (" + warningCount + ")");
			tree.addChild(warningNode);
		}
		
		return tree;
	}
	
}

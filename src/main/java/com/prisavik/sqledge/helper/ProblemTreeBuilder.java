/*
 * Collects error and warning entries as tree nodes, then groups them under one root with a
 * category node per kind that has entries. The addError methods add kind 2 and the addWarning
 * methods add kind 1, turning an XmlElement into text with toXml(0). buildTree sorts the entries
 * into the matching category and names each category with its final count. clear empties the list
 * so the builder can be reused.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ProblemTreeBuilder {
	private List entries;

	public ProblemTreeBuilder() {
		super();
		entries = new ArrayList();
	}
	
	public void addError(String elementId, String text) {
		entries.add(new TreeNode(2, elementId, text));
	}
	
	public void addError(String elementId, XmlElement object) {
		entries.add(new TreeNode(2, elementId, object.toXml(0)));
	}
	
	public void addWarning(String elementId, String text) {
		entries.add(new TreeNode(1, elementId, text));
	}
	
	public void addWarning(String elementId, XmlElement object) {
		entries.add(new TreeNode(1, elementId, object.toXml(0)));
	}
	
	public void clear() {
		entries.clear();
	}
	
	public TreeNode buildTree() {
		if (entries!=null && !entries.isEmpty()) {
			TreeNode root = new TreeNode(0, "root", "");
			
			// The count in these names is a placeholder; each name is replaced with the real count
			// below once the children are known.
			TreeNode errCat = new TreeNode(2, "Errors (1)", "");
			errCat.setFlagged(true);
			TreeNode warnCat = new TreeNode(1, "Warnings (1)", "");
			warnCat.setFlagged(true);
			
			Iterator itr = entries.iterator();
			while (itr.hasNext()) {
				TreeNode child = (TreeNode) itr.next();
				if (child.getKind()==2) {
					errCat.addChild(child);
				} else if (child.getKind()==1) {
					warnCat.addChild(child);
				}
			}
			
			// A category is attached only when it has children. Example: three errors and no
			// warnings give a root with a single child named "Errors (3)". With no entries at all,
			// null is returned instead of a root.
			int count = errCat.getChildCount();
			if (count>0) {
				errCat.setName("Errors ("+count+")");
				root.addChild(errCat);
			}
			
			count = warnCat.getChildCount();
			if (count>0) {
				warnCat.setName("Warnings ("+count+")");
				root.addChild(warnCat);
			}
			
			return root;
		} else {
			return null;
		}
	}

}

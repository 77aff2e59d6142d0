package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of an execution plan, with its child steps. The three columns of the plan view are
 * the operation text, the cost and the expected rows.
 */
public class ExecutionPlan implements Comparable {

	private int id;
	private int parentId;
	private String text;
	private String cost;
	private String rows;
	private ExecutionPlan parent;
	private List childList = new ArrayList();
	private boolean hasChildren;

	public ExecutionPlan(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCost(String cost) {
		this.cost = cost;
	}

	public void setCardinality(String rows) {
		this.rows = rows;
	}

	public void addChild(ExecutionPlan child) {
		child.parent = this;
		childList.add(child);
		hasChildren = true;
	}

	public ExecutionPlan getParent() {
		return parent;
	}

	public List getChildList() {
		return childList;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public boolean hasChildren() {
		return hasChildren;
	}

	/**
	 * A step without text of its own only holds the steps below it, so the view shows its
	 * children in its place.
	 */
	public boolean showsChildrenOnly() {
		return text == null && hasChildren;
	}

	public String getColumnText(int index) {
		String value = null;
		switch (index) {
		case 0:
			value = text;
			break;
		case 1:
			value = cost;
			break;
		case 2:
			value = rows;
			break;
		}
		return value == null ? "" : value;
	}

	/**
	 * Orders steps by id, so that a sorted list holds step n at index n.
	 */
	public int compareTo(Object other) {
		int otherId = ((ExecutionPlan) other).id;
		return id < otherId ? -1 : (id == otherId ? 0 : 1);
	}
}

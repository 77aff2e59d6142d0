/*
 * Tree node holding a kind code, a name, a value and a flag, with a parent link and a lazily
 * created child list; addChild links both directions at once by setting the child's parent and
 * appending it.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * The tree structure model
 *
 */
public class TreeNode {
    public static final int KIND_NONE = 0;
    public static final int KIND_FIRST = 1;
    public static final int KIND_SECOND = 2;
     
    private TreeNode parent = null;
    private int kind;
    private String name = "";
    private String value = "";
    private boolean flagged = false;
    /**
     * Stays null until the first addChild; getChildren and getChildCount both treat null as having
     * no children.
     */
    private List children = null;
    
    public TreeNode(int kd, String nm, String val) {
        kind = kd;
        name = nm;
        value = val;
    }
    
    public Object[] getChildren() {
        // Builds a new array on each call, empty rather than null when there are no children, so
        // callers can iterate without a check.
        if(children == null || children.isEmpty()) return new TreeNode[0];
        return (TreeNode[]) children.toArray(new TreeNode[0]);
    }
    
    public Object getParent() {
        return parent;
    }
    
    public void setParent(TreeNode p) {
        parent = p;
    }
    
    public int getKind() {
        return kind;
    }
    
    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setFlagged(boolean flag) {
        flagged = flag;
    }
    
    public boolean isFlagged() {
        return flagged;
    }
    
    public void addChild(TreeNode child) {
        if(children == null) children = new ArrayList();
        child.setParent(this);
        children.add(child);
    }
    
    public int getChildCount() {
        return (children == null) ? 0 : children.size();
    }
    
    public void setName(String nam) {
        this.name = nam;
    }

}

/*
 * Supplies a JFace tree viewer with TreeNode children and parents, taking the root node from the
 * viewer's input. Any element that is not a TreeNode is treated as a leaf without a parent.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Defines the content provider of a tree viewer
 */
public class ObjectTreeContentProvider implements ITreeContentProvider {

    public boolean expanded = true;

    public TreeViewer viewer;

    private TreeNode root;

    @Override
    public Object[] getChildren(Object object) {
        if (object instanceof TreeNode) {
            TreeNode node = (TreeNode) object;
            return node.getChildren();
        }
        return new TreeNode[0];
    }

    @Override
    public Object getParent(Object object) {
        if (object instanceof TreeNode) {
            TreeNode node = (TreeNode) object;
            return node.getParent();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object object) {
        if (object instanceof TreeNode) {
            TreeNode node = (TreeNode) object;
            return (node.getChildren().length > 0);
        }
        return false;
    }

    @Override
    public Object[] getElements(Object object) {
        // Top-level elements are the root's children, not the root itself; the argument is
        // ignored, and root must have been set by inputChanged first.
        return root.getChildren();
    }

    @Override
    public void dispose() {
        // Do nothing
    }

    public void inputChanged(Viewer viewerIn, Object oldInput, Object newInput) {
        // The casts throw ClassCastException unless the viewer is a TreeViewer and the new input
        // is a TreeNode or null.
        viewer = (TreeViewer) viewerIn;
        root = (TreeNode) newInput;
    }
}

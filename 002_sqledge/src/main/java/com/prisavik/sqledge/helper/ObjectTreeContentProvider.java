package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree view content provider whose input is a list of tree nodes.
 */
public class ObjectTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider {
    private TreeViewer viewer;	//The tree viewer being used
    private List input = null;	//The root object - a list of TreeNode
    
    /**
     * Invoked when the input of the viewer is changed.
     * @param vw The viewer
     * @param oldInput The old input
     * @param newInput The new input
     */
    public void inputChanged(Viewer vw, Object oldInput, Object newInput) {
        viewer = (TreeViewer) vw;
        // Any input that is not a List is stored as null.
        if (newInput != null && newInput instanceof List) {
            input = (List) newInput;
        }
        else {
            input = null;
        }
    }
    
    /**
     * Disposes of the content provider.
     */
    public void dispose() {
        // Only the viewer reference is dropped; the input list is kept.
        viewer = null;
    }
    
    /**
     * Gets the elements corresponding to the input object.
     * This method should return an array of objects that represent the elements of this viewer’s tree.
     * @param obj The input object
     * @return An array of objects representing the viewer’s elements
     */
    public Object[] getElements(Object obj) {
        // The identity check expands only the exact list given as input into its nodes. Every
        // other object is treated as a node.
        if (obj == input) {
            // Every list element must be a TreeNode, or toArray throws ArrayStoreException.
            return (TreeNode[]) input.toArray(new TreeNode[0]);
        }
        else {
            return getChildren(obj);
        }
    }
    
    /**
     * Gets the parent of the specified element.
     * @param element The element
     * @return The parent, or null if the element does not have a parent
     */
    public Object getParent(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getParent();
        }
        
        return null;
    }
    
    /**
     * Gets the children of the specified element.
     * @param element The element
     * @return The child elements
     */
    public Object[] getChildren(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).getChildren();
        }
        
        // Elements that are not TreeNodes are leaves with no children.
        return new Object[0];
    }
    
    /**
     * Indicates whether the specified element has children.
     * @param element The element
     * @return True if the element has children.
     */
    public boolean hasChildren(Object element) {
        if (element instanceof TreeNode) {
            return ((TreeNode) element).hasChildren();
        }
        
        return false;
    }
}

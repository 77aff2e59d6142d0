/*
 * Supplies a JFace tree viewer with DbTreeNode content. A List given as input becomes the
 * top-level nodes, and each node then reports its own parent, children and whether it can expand.
 * inputChanged has to run before getElements, because getElements recognises the root only by
 * identity with the list stored there; any other input falls through to getChildren.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class DbObjectContentProvider implements IStructuredContentProvider, ITreeContentProvider {
	private TreeViewer viewer;
	private List elements = null;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		viewer = (TreeViewer) v;
		if (null == newInput) {
			elements = null;
			return;
		}
		if ((newInput instanceof List)) {
			elements = ((List) newInput);
		} else {
			elements = null;
		}
	}

	public void dispose() {
		viewer = null;
	}

	public Object[] getElements(Object inputElement) {
		// Identity, not equals: only the exact List last passed to inputChanged is unpacked as
		// roots. All of its entries must be DbTreeNode, or toArray throws ArrayStoreException.
		if (inputElement == elements) {
			List result = (List) inputElement;
			return (DbTreeNode[]) result.toArray(new DbTreeNode[0]);
		}
		return getChildren(inputElement);
	}

	public Object getParent(Object element) {
		return element instanceof DbTreeNode ? ((DbTreeNode) element).getParent() : null;
	}

	public Object[] getChildren(Object parentElement) {
		return parentElement instanceof DbTreeNode ? ((DbTreeNode) parentElement).getChildren() : new Object[0];
	}

	public boolean hasChildren(Object element) {
		return element instanceof DbTreeNode ? ((DbTreeNode) element).isExpandable() : false;
	}
	
}

package com.prisavik.sqledge.helper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * Provides tree elements.
 * 
 */
public class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider, IPropertyChangeListener {

	private TreeViewer viewer;
	private QueryTreeNode rootNode = null;
	private DatabaseConnection database = null;
	private List objects = null;
	private DbObject options = null;
	private String nameFilter = null;

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// The viewer is set only here. buildTree and propertyChange dereference it, so the
		// provider must be attached to a viewer before input is set.
		viewer = (TreeViewer) v;
	}

	public void dispose() {
		viewer = null;
	}

	/**
	 * Returns the top level elements. If the tree has not been built yet, it is built and the root
	 * node is returned; otherwise the children of the given parent are returned.
	 * 
	 * @param parent -
	 *            the input element
	 */
	public Object[] getElements(Object parent) {
		// The tree is built lazily. The first call returns only the root, whatever parent is
		// passed. Later calls return that parent's children.
		if (rootNode == null) {
			buildTree();
			return new QueryTreeNode[] { rootNode };
		} else {
			return getChildren(parent);
		}
	}

	/**
	 * Gets the parent of the given child node.
	 * 
	 * @param child -
	 *            the child element
	 * 
	 * @return the parent of the given node, or null if the child is not a tree node
	 */
	public Object getParent(Object child) {
		if (child instanceof QueryTreeNode) {
			return ((QueryTreeNode) child).getParent();
		} else {
			return null;
		}
	}

	/**
	 * Returns the children of the given parent.
	 * 
	 * @param parent -
	 *            the parent domain object
	 * 
	 * @return the node's children, or an empty array if the parent is not a tree node
	 */
	public Object[] getChildren(Object parent) {
		if (parent instanceof QueryTreeNode) {
			return ((QueryTreeNode) parent).getChildren();
		} else {
			return new Object[] {};
		}
	}

	/**
	 * Checks for potential children.
	 * 
	 * @param parent -
	 *            the parent domain object.
	 * 
	 * @return whether the node has children; false if the parent is not a tree node.
	 */
	public boolean hasChildren(Object parent) {
		if (parent instanceof QueryTreeNode) {
			return ((QueryTreeNode) parent).hasChildren();
		} else {
			return false;
		}
	}

	private void buildTree() {

		// Built from the values most recently passed to setInput.
		rootNode = QueryTreeNode.createRootNode(database, objects, options, nameFilter);
		final Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			// The root is selected asynchronously so that the viewer has finished handling the
			// elements just returned.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {

					if (viewer != null) {
						viewer.setSelection(new StructuredSelection(rootNode), true);
					}
				}
			});
		}

	}

	public void propertyChange(PropertyChangeEvent event) {

		// Dropping the root makes the next getElements rebuild the tree. The event is never read,
		// which is why setInput can pass null.
		rootNode = null;
		final Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {

					if (viewer != null) {
						viewer.refresh();
					}
				}
			});
		}
	}

	/**
	 * Sets the database connection and filter(s) the tree is built from and discards the current tree.
	 * 
	 * @param database
	 * @param objects
	 * @param options
	 * @param nameFilter
	 */
	public void setInput(DatabaseConnection database, List objects, DbObject options, String nameFilter) {
		this.database = database;
		this.objects = objects;
		this.options = options;
		this.nameFilter = nameFilter;
		// Discards the current tree and schedules a refresh that rebuilds it from the new input.
		propertyChange(null);
	}

	public QueryTreeNode getRoot() {
		return rootNode;
	}

	public void exportToXml(PrintWriter pw, IProgressMonitor monitor) throws Exception {

		// Nothing is written when no tree has been built. The monitor is always closed, even if
		// writing fails.
		if (rootNode != null) {
			try {
				monitor.beginTask("Export to XML file...", 100);

				pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				List currentPath = new ArrayList();
				rootNode.writeXml(pw, monitor, currentPath, 0);
			} finally {
				monitor.done();
			}
		}
	}

	public boolean hasItems() {

		if (rootNode == null) {
			return false;
		} else if (rootNode.getKind() != 0) {
			return true;
		} else {
			return false;
		}
	}

}

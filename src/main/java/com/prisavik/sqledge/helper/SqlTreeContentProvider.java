package com.prisavik.sqledge.helper;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

/**
 * SqlTreeContentProvider is a content provider for a database tree.
 */
public class SqlTreeContentProvider
		implements IStructuredContentProvider, ITreeContentProvider, IPropertyChangeListener {

	private TreeViewer treeViewer;
	
	private DatabaseTreeNode rootNode = null; 
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		treeViewer = (TreeViewer)viewer;
	
		// Listen for changes to the connection data
		if (oldInput != newInput) {
			if (oldInput != null)
				((ConnectionRegistry)oldInput).removePropertyChangeListener(this);
			if (newInput != null)
				((ConnectionRegistry)newInput).addPropertyChangeListener(this);
		}
	}
	
	/**
	 * @see IContentProvider#dispose()
	 */
	public void dispose() {
		treeViewer = null;
	}
	
	/**
	 * Root of tree should be the databases
	 * @return the root node, loaded first if none is loaded yet
	 */
	public synchronized Object[] getElements(Object parent) {
		// While no root is loaded, it is loaded first. The single root node is returned in either
		// case. propertyChange clears the root, so it is rebuilt on the
		// next call.
		if (rootNode == null) {
			loadRoot();
			return new DatabaseTreeNode[] { rootNode };
		} else
			return new DatabaseTreeNode[] { rootNode };
	}

	/**
	 * Get parent of given node.
	 * @param element node
	 * @return parent node, or null
	 */
	public Object getParent(Object element) {
		if (element instanceof DatabaseTreeNode)
			return ((DatabaseTreeNode)element).getParent();
		return null;
	}
	
	/**
	 * Get given node's children.
	 * @param element node
	 * @return children of the node
	 */
	public Object[] getChildren(Object element) {
		if (element instanceof DatabaseTreeNode)
			return ((DatabaseTreeNode)element).getChildren();
		else
			return new Object[0];
	}
	
	/**
	 * Does node have any children.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof DatabaseTreeNode)
			return ((DatabaseTreeNode)element).hasChildren();
		return false;
	}
	
	/**
	 * Load root element.
	 */
	private void loadRoot() {
		rootNode = DatabaseTreeNode.createDatabasesRoot();
	}
	public void propertyChange(PropertyChangeEvent event) {
		// Reload the entire tree
		synchronized (this) {
			rootNode = null;
		}
		Control control = treeViewer.getControl();
		// No refresh is queued once the tree control is gone.
		if ((control != null) && (control.isDisposed() == false)) {
			// The refresh is queued on the display thread, so changes can be reported from any
			// thread.
			control.getDisplay().asyncExec(
				new Runnable() {
					public void run() {
						TreeViewer current = treeViewer;
						if ((current != null) && !current.getControl().isDisposed())
							current.refresh();
					}
				});
		}
	}
}

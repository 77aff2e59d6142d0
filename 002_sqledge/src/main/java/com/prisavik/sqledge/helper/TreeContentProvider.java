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

/** Foreign Key Tree Provider. */
public class TreeContentProvider implements IStructuredContentProvider, ITreeContentProvider, IPropertyChangeListener {

	/** Tree viewer. */
	private TreeViewer viewer;

	/** Root node. This node represents the query and serves as basis of all tree nodes. */
	private SchemaNode root;

	/** Database model. */
	private ConnectionInfo model;

	/** Columns to query. */
	private List selection;

	/** Foreign key filter. */
	private TableInfo filter;

	/** Query title. */
	private String title;

	/** Constructor. */
	public TreeContentProvider() {
		root = null;
		model = null;
		selection = null;
		filter = null;
		title = null;
	}

	/** {@inheritDoc} */
	public void inputChanged(Viewer v, Object oldInput, Object newInput) {

		viewer = (TreeViewer)v;
	}

	/** {@inheritDoc} */
	public void dispose() {

		viewer = null;
	}

	/** {@inheritDoc} */
	public Object[] getElements(Object parent) {

		// The root is rebuilt lazily after every reset. The first call returns only the root, and
		// later calls return the children of the given parent.
		if (root == null) {
			// create root node
			buildRoot();
			return new SchemaNode[] { root };
		}

		return getChildren(parent);
	}

	/** {@inheritDoc} */
	public Object getParent(Object child) {

		if (child instanceof SchemaNode) {
			return ((SchemaNode)child).getParent();
		}
		return null;
	}

	/** {@inheritDoc} */
	public Object[] getChildren(Object parent) {

		if (parent instanceof SchemaNode) {
			return ((SchemaNode)parent).getChildren();
		}
		return new Object[0];
	}

	/** {@inheritDoc} */
	public boolean hasChildren(Object parent) {
		if (parent instanceof SchemaNode) {
			return ((SchemaNode)parent).hasChildren();
		}
		return false;
	}

	/** Creates the root node. */
	private void buildRoot() {

		// Built from the current input. Every field is still null if setInput has not been called.
		root = SchemaNode.createQueryNode(model, selection, filter, title);

		// select the root node
		Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			// Selecting is posted to the UI thread so it runs after the current content request
			// finishes. The viewer must already be set by inputChanged.
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					viewer.setSelection(new StructuredSelection(root), true);
				}
			});
		}
	}

	public void propertyChange(PropertyChangeEvent event) {

		// property for query definition changed. Rebuild tree model.
		root = null;
		// Dropping the root makes the next getElements rebuild it. The event is never read, so
		// setInput can pass null. The viewer must be set before this runs.
		Control control = viewer.getControl();
		if (control != null && !control.isDisposed()) {
			control.getDisplay().asyncExec(new Runnable() {
				public void run() {
					viewer.refresh();
				}
			});
		}
	}

	/** Defines the model and query information.
	 * 
	 * @param model model information
	 * @param selection columns to select
	 * @param filter foreign key filter
	 * @param title query title */
	public void setInput(ConnectionInfo model, List selection, TableInfo filter, String title) {

		this.model = model;
		this.selection = selection;
		this.filter = filter;
		this.title = title;

		// Reuses the property-change path to discard the old tree and refresh.
		propertyChange(null);
	}

	/** Returns root node.
	 * 
	 * @return root node */
	public SchemaNode getRootNode() {
		return root;
	}

	/** Export the foreign key tree to an XML file.
	 * 
	 * @param writer item writer
	 * @param monitor progress monitor information
	 * @throws Exception when the export fails */
	public void exportXml(PrintWriter writer, IProgressMonitor monitor) throws Exception {
		if (root != null) {
			try {
				// Nothing is written when there is no root. monitor.done runs even if writing
				// throws.
				monitor.beginTask("Export to XML file...", 100);
				writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
				ArrayList objects = new ArrayList();
				root.writeXml(writer, monitor, objects, 0);
			} finally {
				monitor.done();
			}
		}
	}

	/** Indicates if the tree contains any nodes.
	 * 
	 * @return <code>true</code> if the tree contains nodes */
	public boolean hasNodes() {
		if (root == null) {
			return false;
		}
		// A root of kind 0 counts as an empty tree.
		if (root.getKind() != 0) {
			return true;
		}
		return false;
	}
}

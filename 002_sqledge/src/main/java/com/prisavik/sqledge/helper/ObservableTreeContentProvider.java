/*
 * Feeds a TreeViewer from a lazily built DbTreeNode tree and rebuilds the tree whenever the
 * ConnectionRegistry input reports a property change. inputChanged records the viewer and moves
 * this listener from the old registry to the new one. getElements creates the root on first use.
 * propertyChange drops the root and queues a refresh on the display thread; that refresh calls
 * getElements again, which builds a fresh root. Resetting and reading root both happen under the
 * provider's lock.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class ObservableTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider, IPropertyChangeListener
{

	private TreeViewer viewer;
	/**
	 * Null until the first getElements call, and null again after each property change.
	 */
	private DbTreeNode root = null;

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		// The viewer must be a TreeViewer, and each input must be a ConnectionRegistry or null, or
		// these casts fail.
		this.viewer = (TreeViewer) v;
		if (oldInput != newInput)
		{
			if (oldInput != null)
			{
				((ConnectionRegistry) oldInput).removePropertyChangeListener(this);
			}
			if (newInput != null)
			{
				((ConnectionRegistry) newInput).addPropertyChangeListener(this);
			}
		}
	}

	public void dispose()
	{
		// A refresh queued before dispose then finds no viewer and skips itself.
		viewer = null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public synchronized Object[] getElements(Object parent)
	{
		// The parent is ignored; the single top-level element is always the root.
		if (root == null)
		{
			loadRoot();
			return new DbTreeNode[] { root };
		}
		else
		{
			return new DbTreeNode[] { root };
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object child)
	{
		if (child instanceof DbTreeNode)
		{
			return ((DbTreeNode) child).getParent();
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parent)
	{
		if (parent instanceof DbTreeNode)
		{
			return ((DbTreeNode) parent).getChildren();
		}
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object parent)
	{
		if (parent instanceof DbTreeNode)
		{
			return ((DbTreeNode) parent).hasChildren();
		}
		return false;
	}

	private void loadRoot()
	{
		root = DbTreeNode.createRoot();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		synchronized (this)
		{
			root = null;
		}
		Control control = viewer.getControl();
		if ((control != null) && !control.isDisposed())
		{
			// The refresh is queued on the UI thread with asyncExec. At run time the runnable
			// reads the viewer again and checks that its control is not disposed, because the
			// viewer may be gone by then.
			control.getDisplay().asyncExec(new Runnable()
			{
				public void run()
				{
					TreeViewer current = ObservableTreeContentProvider.getViewer(ObservableTreeContentProvider.this);
					if ((current != null) && (current.getControl() != null) && !current.getControl().isDisposed())
					{
						current.refresh();
					}
				}
			});
		}
	}

	// gives the refresh runnable access to the provider's viewer
	public static TreeViewer getViewer(ObservableTreeContentProvider provider)
	{
		return provider.viewer;
	}
}

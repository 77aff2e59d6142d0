package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider for an execution plan.
 */
public class NodeContentProvider implements IStructuredContentProvider, ITreeContentProvider
{

	private ExecutionPlan root = null;
	private boolean initialized = false;

	public NodeContentProvider()
	{
		super();
	}

	/**
	 * @see IStructuredContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		if (newInput instanceof ExecutionPlan)
		{
			root = (ExecutionPlan) newInput;
		}
		else
		{
			root = null;
		}
		// Reset so the next getElements call returns the top level for the new input.
		initialized = false;
	}

	public void dispose()
	{
	}

	/**
	 * The first call after an input change returns the top level: the root, or its children if the
	 * root is hidden. Later calls with the root return the same top level; other arguments are
	 * treated as a parent node.
	 */
	public Object[] getElements(Object parent)
	{
		if (!initialized || parent == root)
		{
			initialized = true;
			if (root == null)
			{
				return new Object[0];
			}
			if (this.root.isHiddenRoot())
			{
				// show the root's children at the top level instead of the root itself
				return this.getChildren(root);
			}
			else
			{
				return new ExecutionPlan[] { root };
			}
		}
		else
		{
			return getChildren(parent);
		}
	}

	public Object getParent(Object child)
	{
		if (child instanceof ExecutionPlan)
		{
			return ((ExecutionPlan) child).getParent();
		}
		return null;
	}

	public Object[] getChildren(Object parent)
	{
		List children = null;
		if (parent instanceof ExecutionPlan)
		{
			children = ((ExecutionPlan) parent).getChildren();
		}
		if (children == null)
		{
			return new Object[0];
		}
		// A node with a null child list is shown as a leaf.
		return children.toArray(new ExecutionPlan[0]);
	}

	public boolean hasChildren(Object parent)
	{
		if (parent instanceof ExecutionPlan)
		{
			return ((ExecutionPlan) parent).hasChildren();
		}

		return false;
	}

}

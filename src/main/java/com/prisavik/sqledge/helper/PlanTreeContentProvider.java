/*
 * Feeds an ExecutionPlan tree to a JFace tree viewer. The top level is either the input plan
 * itself or, when it shows children only, its child plans; every other element yields its child
 * list. Elements that are not ExecutionPlan get no children, no parent and false from hasChildren.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PlanTreeContentProvider implements IStructuredContentProvider, ITreeContentProvider
{
	private ExecutionPlan input = null;
	/**
	 * Reset on each input change so the next getElements call returns the top level again.
	 */
	private boolean elementsReturned = false;
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		if (newInput instanceof ExecutionPlan) {
			input = (ExecutionPlan) newInput;
		} else {
			input = null;
		}
		elementsReturned = false;
	}

	public Object[] getElements(Object inputElement)
	{
		// the first call after an input change, and any call for the input itself, yields the top-level nodes; later calls for other elements yield their children
		if (!elementsReturned || inputElement == input) {
			elementsReturned = true;
		} else {
			return getChildren(inputElement);
		}
		if (input == null) return new Object[] {};
		if (input.showsChildrenOnly()) {
			return getChildren(input);
		}
		return new ExecutionPlan[] {input};
	}

	public Object getParent(Object element)
	{
		Object result = null;
		if (element instanceof ExecutionPlan) {
			result = ((ExecutionPlan)element).getParent();
		}
		return result;
	}

	public Object[] getChildren(Object element)
	{
		List childList = null;
		if (element instanceof ExecutionPlan) {
			childList = ((ExecutionPlan)element).getChildList();
		}
		if (childList == null) {
			return new Object[] {};
		}
		// The array is typed ExecutionPlan[], so a child list holding anything else throws
		// ArrayStoreException.
		return childList.toArray(new ExecutionPlan[] {});
	}

	public boolean hasChildren(Object element)
	{
		boolean ret = false;
		if (element instanceof ExecutionPlan) {
			ret = ((ExecutionPlan)element).hasChildren();
		}
		return ret;
	}

	public void dispose() {
	}

}

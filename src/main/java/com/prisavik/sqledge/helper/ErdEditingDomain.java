/*
 * Implements EMF's TransactionalEditingDomain with fixed, mostly empty behaviour. Listener
 * registration, disposal, yielding, setID and setClipboard do nothing, and the factory and lookup
 * methods return null or false. getID always returns "sqledge_erd", whatever setID was given. No
 * command stack, resource set, clipboard or tree navigation is provided, so callers must not rely
 * on any of them from this domain.
 */
package com.prisavik.sqledge.helper;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.command.Command;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.edit.command.CommandParameter;
import org.eclipse.emf.edit.command.OverrideableCommand;
import org.eclipse.emf.transaction.ResourceSetListener;
import org.eclipse.emf.transaction.RunnableWithResult;
import org.eclipse.emf.transaction.TransactionalEditingDomain;

public class ErdEditingDomain implements TransactionalEditingDomain {

	public void addResourceSetListener(ResourceSetListener listener) {
	}

	public RunnableWithResult createPrivilegedRunnable(Runnable runnable) {
		return null;
	}

	public void dispose() {
	}

	public String getID() {
		return "sqledge_erd";
	}

	public void removeResourceSetListener(ResourceSetListener listener) {
	}

	/**
	 * Runs the runnable at once on the calling thread, without a transaction or any lock, and
	 * always returns null instead of a result.
	 */
	public Object runExclusive(Runnable runnable) throws InterruptedException {
		runnable.run();

		return null;
	}

	public void setID(String id) {
	}

	public void yield() {
	}

	public Command createCommand(Class commandClass, CommandParameter parameter) {
		return null;
	}

	public Command createOverrideCommand(OverrideableCommand owner) {
		return null;
	}

	public Resource createResource(String uri) {
		return null;
	}

	public Collection getChildren(Object object) {
		return null;
	}

	public Collection getClipboard() {
		return null;
	}

	public CommandStack getCommandStack() {
		return null;
	}

	public Collection getNewChildDescriptors(Object object, Object context) {
		return null;
	}

	public boolean getOptimizeCopy() {
		return false;
	}

	public Object getParent(Object object) {
		return null;
	}

	public ResourceSet getResourceSet() {
		return null;
	}

	public Object getRoot(Object object) {
		return null;
	}

	public List getTreePath(Object object) {
		return null;
	}

	public boolean isControllable(Object object) {
		return false;
	}

	/**
	 * Every resource is reported read-only, whatever is passed.
	 */
	public boolean isReadOnly(Resource resource) {
		return true;
	}

	public Resource loadResource(String uri) {
		return null;
	}

	public void setClipboard(Collection clipboard) {
	}

	public TreeIterator treeIterator(Object object) {
		return null;
	}

}

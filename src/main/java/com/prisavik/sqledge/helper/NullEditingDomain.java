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

/**
 * Editing domain that does nothing.
 */
public class NullEditingDomain implements TransactionalEditingDomain {

	/**
	 * Creates the domain.
	 */
	public NullEditingDomain() {
	}

	/**
	 * Creates no command.
	 * 
	 * @param className the command class.
	 * @param param the command parameter.
	 * @return null.
	 */
	@Override
	public Command createCommand(Class className, CommandParameter param) {
		// Every factory and getter here returns null rather than an empty object, so callers must
		// check for null themselves.
		return null;
	}

	/**
	 * Creates no override command.
	 * 
	 * @param command the overrideable command.
	 * @return null.
	 */
	@Override
	public Command createOverrideCommand(OverrideableCommand command) {
		return null;
	}

	/**
	 * Creates no resource.
	 * 
	 * @param uri the resource URI.
	 * @return null.
	 */
	@Override
	public Resource createResource(String uri) {
		return null;
	}

	/**
	 * Returns no children.
	 * 
	 * @param target the object.
	 * @return null.
	 */
	public Collection getChildren(Object target) {
		// The result is null, not an empty collection, so callers that iterate it must check
		// first.
		return null;
	}

	/**
	 * Returns no clipboard.
	 * 
	 * @return null.
	 */
	@Override
	public Collection getClipboard() {
		return null;
	}

	/**
	 * Returns no command stack.
	 * 
	 * @return null.
	 */
	@Override
	public CommandStack getCommandStack() {
		// With no command stack, callers cannot execute or undo commands through this domain.
		return null;
	}

	/**
	 * Returns no child descriptors.
	 * 
	 * @param object the object.
	 * @param sibling the sibling.
	 * @return null.
	 */
	@Override
	public Collection getNewChildDescriptors(Object object, Object sibling) {
		return null;
	}

	/**
	 * Copies are not optimized.
	 * 
	 * @return false.
	 */
	@Override
	public boolean getOptimizeCopy() {
		return false;
	}

	/**
	 * Returns no parent.
	 * 
	 * @param object the object.
	 * @return null.
	 */
	@Override
	public Object getParent(Object object) {
		return null;
	}

	/**
	 * Returns no resource set.
	 * 
	 * @return null.
	 */
	@Override
	public ResourceSet getResourceSet() {
		return null;
	}

	/**
	 * Returns no root.
	 * 
	 * @param object the object.
	 * @return null.
	 */
	public Object getRoot(Object object) {
		return null;
	}

	/**
	 * Returns no tree path.
	 * 
	 * @param object the object.
	 * @return null.
	 */
	public List getTreePath(Object object) {
		return null;
	}

	/**
	 * Nothing is controllable.
	 * 
	 * @param object the object.
	 * @return false.
	 */
	public boolean isControllable(Object object) {
		return false;
	}

	/**
	 * Every resource is read-only.
	 * 
	 * @param resource the resource.
	 * @return true.
	 */
	@Override
	public boolean isReadOnly(Resource resource) {
		// Every resource reports read-only, so callers that check this refuse edits.
		return true;
	}

	/**
	 * Loads no resource.
	 * 
	 * @param uri the resource URI.
	 * @return null.
	 */
	@Override
	public Resource loadResource(String uri) {
		return null;
	}

	/**
	 * Ignores the clipboard.
	 * 
	 * @param clipoard the clipboard contents.
	 */
	public void setClipboard(Collection clipoard) {
	}

	/**
	 * Returns no iterator.
	 * 
	 * @param object the root object.
	 * @return null.
	 */
	@Override
	public TreeIterator treeIterator(Object object) {
		return null;
	}

	/**
	 * Ignores the listener.
	 * 
	 * @param listener the listener.
	 */
	@Override
	public void addResourceSetListener(ResourceSetListener listener) {
	}

	/**
	 * Creates no privileged runnable.
	 * 
	 * @param runnable the runnable.
	 * @return null.
	 */
	@Override
	public RunnableWithResult createPrivilegedRunnable(Runnable runnable) {
		// Callers asking for a privileged runnable get null.
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void dispose() {
	}

	/**
	 * Returns the domain ID.
	 * 
	 * @return the ID.
	 */
	@Override
	public String getID() {
		// setID() ignores its argument, so this fixed ID is always returned.
		return "sqledge_erd";
	}

	/**
	 * Ignores the listener.
	 * 
	 * @param listener the listener.
	 */
	@Override
	public void removeResourceSetListener(ResourceSetListener listener) {
	}

	/**
	 * Runs the runnable directly.
	 * 
	 * @param runnable the runnable.
	 * @throws InterruptedException never.
	 * @return null.
	 */
	@Override
	public Object runExclusive(Runnable runnable) throws InterruptedException {
		// The runnable runs on the caller's thread with no lock or transaction. The result is null
		// even for a RunnableWithResult, and InterruptedException is never thrown.
		runnable.run();
		return null;
	}

	/**
	 * Ignores the ID.
	 * 
	 * @param id the ID.
	 */
	@Override
	public void setID(String id) {
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void yield() {
	}
}

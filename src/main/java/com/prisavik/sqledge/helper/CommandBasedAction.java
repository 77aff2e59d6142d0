package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action that sends one request to every computed edit part and executes the combined command on
 * the shared command stack.
 */
public abstract class CommandBasedAction extends WorkbenchSelectionAction {

	
	private Request request;
	/**
	 * Null means "recompute on next access"; getEditParts never returns null.
	 */
	private List cachedEditParts = Collections.EMPTY_LIST;

	public CommandBasedAction(IWorkbenchPage workbenchPage, String text) {
		super(workbenchPage, text);
	}
	public void dispose() {
		request = null;
		cachedEditParts = null;
		super.dispose();
	}
	public void executeCommand(IProgressMonitor monitor) {
		// prepareExecution runs before the command is built, so subclass setup affects it.
		prepareExecution();
		runCommand(getCommand2(), monitor);
	}
	public void refresh() {
		// The cache is cleared first so that the current selection is used.
		cachedEditParts = null;
		prepareExecution();
		super.refresh();
	}
	public boolean isCommandExecutable() {
		Command command = getCommand2();
		return command != null && command.canExecute();
	}
	/**
	 * Executes the given command.
	 * 
	 * @param command
	 *            the command to execute, can be <code>null</code>.
	 */
	public final void runCommand(Command command, IProgressMonitor monitor) {
		// Null or non-executable commands, or a missing command stack, make this a no-op.
		if (command != null && command.canExecute()) {
			CommandStack stack = CommandStackHolder.getCommandStack();
			if (stack != null) {
				stack.execute(command);
			}
		}
	}
	
	
	public Command getCommand2() {
		// Builds a fresh command on every call; only the request is reused.
		return buildCommand(getRequest());
	}
	
	/**
	 * Builds a command using all the edit parts with the given request.
	 * <P>
	 * The returned command is the assembly of all commands available from the
	 * parts. If any part provides no command, an unexecutable command is
	 * returned, indicating that the action cannot be performed on all
	 * EditParts with the given Request
	 * 
	 * @param request
	 *            the request to build the commands with
	 * @return a command containing all available/applicable commands, or
	 *         an unexecutable command if one or more parts exist that cannot
	 *         provide a non-null Command with the given request.
	 */
	public Command buildCommand(Request request) {
		List toBeIterated = getEditParts();
		Iterator iter = toBeIterated.iterator();
		CompoundCommand compoundCmd = new CompoundCommand(getCommandLabel());
		while (iter.hasNext()) {
			EditPart part = (EditPart) iter.next();
			Command cmd = part.getCommand(request);
			if (cmd != null)
				compoundCmd.add(cmd);
		}
		
		// All or nothing: with 3 parts and 2 commands, the sizes differ and the result is
		// unexecutable. An empty part list is also unexecutable.
		if (compoundCmd.isEmpty() || compoundCmd.size() != toBeIterated.size())
			return UnexecutableCommand.INSTANCE;
		
		return compoundCmd;
	}
	/**
	 * Returns the command name for the compound command.
	 * 
	 * @return command name to display for the action.
	 */
	public String getCommandLabel() {
		return null;
	}
	/**
	 * Returns the Request which will be executed upon each EditPart in the
	 * selection.
	 * 
	 * @return Request to be performed
	 */
	public Request getRequest() {
		// Created once and reused until dispose.
		if (request == null)
			request = createRequest();
		return request;
	}
	/**
	 * Creates the Request that will be executed on this Action's EditParts.
	 * 
	 * @return the Request that will be used in building the Command
	 */
	public abstract Request createRequest();
	/**
	 * Called just before every Action method is about to delegate to the
	 * command. Subclasses may extend.
	 */
	public void prepareExecution() {
	}
	/**
	 * Returns the currently selected elements as a list.
	 * 
	 * @return a List containing the selected elements.
	 */
	public List getSelectedEditParts() {
		return getViewer2().toList();
	}
	public final List getEditParts() {
		if (cachedEditParts == null) {
			cachedEditParts = computeEditParts();
			// A null from computeEditParts is cached as an empty list so it is not recomputed.
			if (cachedEditParts == null)
				cachedEditParts = Collections.EMPTY_LIST;
		}
		return cachedEditParts;
	}
	/**
	 * Convenience method to determine the relevant set of EditParts for which
	 * to perform the Action.
	 * <P>
	 * The default implementation returns a flat List of the child edit parts
	 * of each selected EditPart.
	 * <P>
	 * Sub-classes may override.
	 * 
	 * @return List of EditParts that should be used for perform calculations
	 *         necessary to create the Command.
	 */
	public List computeEditParts() {
		List parts = getSelectedEditParts();
		if (parts.isEmpty())
			return Collections.EMPTY_LIST;
		// Only the first element is type-checked; the whole list is assumed to hold edit parts.
		if (!(parts.get(0) instanceof EditPart))
			return Collections.EMPTY_LIST;

		Iterator iter = parts.iterator();
		ArrayList<EditPart> result = new ArrayList<EditPart>();

		while (iter.hasNext()) {
			EditPart part = (EditPart) iter.next();
			List itemParts = getChildEditParts(part);
			result.addAll(itemParts);
		}
		return result.isEmpty() ? Collections.EMPTY_LIST : result;
	}
	
	public List getChildEditParts(EditPart part ) {
		List itemParts;
		// Only DiagramElementPart contributes items; other parts add nothing.
		if (part instanceof ListProvider) {
			itemParts = ((ListProvider)part).getItems();
		} else {
			itemParts = Collections.EMPTY_LIST;
		}
		
		return itemParts;
	}
	
	public List filterEditParts(List editParts, EditPartViewer.Conditional conditional) {
		// Returns a new list, preserving the input order.
		List result = new ArrayList();
		
		for (Iterator itr = editParts.iterator(); itr.hasNext();){
			EditPart part = (EditPart) itr.next();
			if (conditional.evaluate(part)) {
				result.add(part);
			}
		}
		return result;
	}

}

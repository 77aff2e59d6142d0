package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Disposable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * <p>A base class for actions that apply a {@link Request} on {@link EditPart}s.</p>
 * 
 * <ol>
 * <li>{@link #createRequest()} is called to create the appropriate {@link Request}.</li>
 * <li>{@link #getSelectedEditParts()} is called to fetch all the interested {@link EditPart}s
 * of the current selection.</li>
 * <li>{@link #buildCommand(Request)} goes through all the {@link EditPart}s
 * and collects the {@link Command}s returned by {@link EditPart#getCommand}.<br>
 * If every edit part supplied a command, they are executed together on the
 * current {@link org.eclipse.gef.commands.CommandStack}. Otherwise, nothing happens.
 * </li>
 * </ol>
 */
public abstract class CommandRequestAction extends SelectionAction3 implements Disposable {

	private Request request;

	/**
	 * Starts as an empty list, not null, so no edit parts are computed until refresh() clears it.
	 */
	private java.util.List selectedParts = java.util.Collections.EMPTY_LIST;

	/**
	 * Constructor
	 * 
	 * @param page
	 *            the associated workbench page
	 */
	public CommandRequestAction(IWorkbenchPage page) {
		super(page);
	}

	/**
	 * Constructor using a workbench part.
	 */
	public CommandRequestAction(IWorkbenchPart part) {
		super(part);
	}

	/**
	 * Disposes the action. This clears any references the Action may have that might cause
	 * memory leaks.
	 */
	public void dispose() {
		request = null;
		// After dispose the cache is null, so any later getSelectedEditParts call computes it
		// again.
		selectedParts = null;
		super.dispose();
	}

	@Override
	public void run(org.eclipse.core.runtime.IProgressMonitor progressMonitor) {
		// The command is rebuilt from the current parts and request at run time.
		executeCommand(getCommand2(), progressMonitor);
	}

	/**
	 * Clears the cached edit parts, calls onRefreshed() and then recomputes
	 * the enabled state.
	 */
	public void refresh() {
		// The order matters. The cache is cleared first so that calculateEnabled computes the
		// parts fresh from the current selection.
		selectedParts = null;
		onRefreshed();
		setEnabled(calculateEnabled());
	}

	/**
	 * Determines whether this Action is enabled. This default implementation returns
	 * <code>true</code> if the built Command is non-null and can be executed.
	 * 
	 * @return <code>true</code> if the Action should be enabled
	 */
	public boolean calculateEnabled() {
		Command cmd = getCommand2();
		if (cmd == null || !cmd.canExecute()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Method to execute a command. It will push the command onto the 
	 * command stack and execute it.
	 * @param cmd - The command being executed.
	 * @param progressMonitor - The monitor
	 */
	public final void executeCommand(Command cmd, IProgressMonitor progressMonitor) {
		if (cmd == null || !cmd.canExecute()) {
			return;
		}
		// With no command stack available, the command is silently not run.
		CommandStack stack = CommandStackRegistry.getStack();
		if (stack != null) {
			stack.execute(cmd);
		}
	}

	/**
	 * Returns a Command representing the function of this Action.
	 * 
	 * @return the Command to be executed
	 */
	public Command getCommand2() {
		return buildCommand(getRequest());
	}

	/**
	 * Builds and returns a command by calling getCommand(Request) for each selected edit part.
	 * 
	 * @param req The {@link Request} used.
	 * @return The built {@link Command}.
	 * 
	 * @see org.eclipse.gef.EditPart#getCommand(Request)
	 */
	public Command buildCommand(Request req) {
		// All or nothing: the compound is used only if every part returned a command. With 3 parts
		// and 2 commands, or with no parts at all, the result is UnexecutableCommand.
		Iterator iter = getSelectedEditParts().iterator();
		List list = getSelectedEditParts();
		CompoundCommand command = new CompoundCommand(getLabel());
		Command cmd;
		while (iter.hasNext()) {
			cmd = ((EditPart) iter.next()).getCommand(req);
			if (cmd != null) {
				command.add(cmd);
			}
		}
		return !command.isEmpty() && command.size() == list.size() ? (Command) command
				: UnexecutableCommand.INSTANCE;
	}

	/**
	 * Returns a label to give to the overall Command.
	 * 
	 * @return the command's label
	 */
	public String getLabel() {
		return "";
	}

	/**
	 * Obtains the Request, calling {@link #createRequest()} if {@link #request} is null.
	 * 
	 * @return the request
	 */
	public Request getRequest() {
		// The request is cached until clearRequest, setRequest or dispose.
		if (request == null) {
			request = createRequest();
		}
		return request;
	}

	/**
	 * Creates a new request for the action. It is called when the request is first needed
	 * and again after the request has been cleared.
	 */
	public abstract Request createRequest();

	/**
	 * Hook method for subclasses. When the Action's {@link #refresh()} method is called, the
	 * internal EditPart cache is invalidated, and its new value is not computed until
	 * {@link #getSelectedEditParts()} is called. This method is called by <code>refresh()</code>
	 * <em>before</em> {@link #calculateEnabled()} is called.
	 */
	public void onRefreshed() {
	}

	/**
	 * Optional method to force the request to be discarded and recreated.
	 */
	public void clearRequest() {
		this.request = null;
	}

	public java.util.List getSelectionList() {
		return getStructuredSelection().toList();
	}

	/**
	 * Returns the list of interested edit parts. The returned list is the same
	 * object each time, until the next refresh(). It is initialized
	 * using {@link #computeEditParts()}.
	 *
	 * @return list of interested edit parts
	 */
	public final java.util.List getSelectedEditParts() {
		if (selectedParts == null) {
			// A null from computeEditParts is turned into the empty list, so callers never see
			// null.
			selectedParts = computeEditParts();
			if (selectedParts == null) {
				selectedParts = java.util.Collections.EMPTY_LIST;
			}
		}
		return selectedParts;
	}

	/**
	 * Returns the EditParts that are appropriate for this Action's Request. If the current
	 * selection holds EditParts, the parts returned by {@link #getChildrenOf(EditPart)} for
	 * each of them are collected.
	 * 
	 * @return the List of EditParts obtained
	 */
	public java.util.List computeEditParts() {
		List list = getSelectionList();
		// Only the first element is type-checked. The rest are assumed to be EditParts as well.
		if (list.isEmpty() || !(list.get(0) instanceof EditPart)) {
			return java.util.Collections.EMPTY_LIST;
		}
		Iterator iter = list.iterator();
		java.util.List result = new java.util.ArrayList();
		while (iter.hasNext()) {
			result.addAll(getChildrenOf((EditPart) iter.next()));
		}
		
		if (result.isEmpty()) {
			return java.util.Collections.EMPTY_LIST;
		}
		
		return result;
		
	}
	
	/**
	 * Returns the parts supplied by the given {@link EditPart} if it is a
	 * {@link ChildrenSource}, otherwise an empty list.
	 * 
	 * @param part The  {@link EditPart}.
	 * @return a list of parts.
	 */
	public java.util.List getChildrenOf(EditPart part) {
		// Parts that are not a ChildrenSource contribute nothing.
		if (part instanceof ChildrenSource) {
			return ((ChildrenSource) part).getActionParts();
		}
		return java.util.Collections.EMPTY_LIST;
	}

	/**
	 * Returns the edit parts of the given list that satisfy the condition.
	 * 
	 * @param editparts
	 *            the edit parts to filter
	 * @param condition
	 *            the condition to evaluate on each edit part
	 * @return the matching edit parts
	 */
	public java.util.List filterEditParts(java.util.List editparts, EditPartViewer.Conditional condition) {
		java.util.List result = new java.util.ArrayList();
		Iterator i = editparts.iterator();
		while (i.hasNext()) {
			EditPart part = (EditPart) i.next();
			if (condition.evaluate(part)) {
				result.add(part);
			}
		}
		return result;
	}
	
	/**
	 * User specific condition for the action.
	 */
	@Override
	abstract public boolean isApplicable();

	/**
	 * @param request The request to set.
	 */
	public void setRequest(Request request) {
		this.request = request;
	}
}

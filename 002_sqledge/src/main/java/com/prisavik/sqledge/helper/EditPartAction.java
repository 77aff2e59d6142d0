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
 * This is an abstract class that should be subclassed for actions whose
 * operation depends on the selected edit parts. The edit parts could 
 * be single or multiple.
 */
public abstract class EditPartAction extends SelectionAction2 {
	
	/**
	 * Created once by createRequest() and reused until dispose(), so subclasses change its
	 * contents in updateRequest() instead of replacing it.
	 */
	private Request cachedRequest;
	/**
	 * Null means stale: getTargetEditParts() recomputes it on next use, so a disposed action still
	 * returns a fresh list.
	 */
	private List targets = Collections.EMPTY_LIST;

	/**
	 * Constructs a <code>EditPartAction</code> for the given page.
	 * @param page the workbench page.
	 * @param id the action id.
	 */
	public EditPartAction(IWorkbenchPage page, String id) {
		super(page, id);
	}
	
	@Override
	public void dispose() {
		cachedRequest = null;
		targets = null;
		super.dispose();
	}
	
	@Override
	public void execute(IProgressMonitor monitor) {
		// The request must carry current information before the command is built from it.
		updateRequest();
		executeCommand(createCommand(), monitor);
	}
	
	/**
	 * This method will called by the framework whenever a selection change and 
	 * the action decides to update its status.
	 * This is called after the selection change
	 *  occurs.
	 */
	@Override
	public void refresh()
	{	
		// Drops the cached targets so the new selection is used when enablement is recalculated
		// below.
		targets = null;
		updateRequest();
		super.refresh();
	}
	
	/**
	 * Allows the Command returned from {@link #createCommand() createCommand()} to be appended
	 * to the CommandStack's list of commands. If the given Command is null or cannot be
	 * executed, this method has no effect.
	 * @param command a command to execute
	 * @param monitor the activity monitor, used to give the user feedback
	 * on the status of the process. 
	 */
	public final void executeCommand(Command command, IProgressMonitor monitor) {
		// Null or unexecutable commands are ignored silently, as is a missing command stack.
		if (command == null || !command.canExecute())
			return;
		CommandStack cs = CommandStackRegistry.getStack();
		if (cs != null) {
			cs.execute(command);
		}
	}
	
	
	/**
	 * boolean calculateEnabled() is used by ui to calculate
	 * if the action enabled or disabled.
	 */
	@Override
	public boolean calculateEnabled() {
		// Builds a full command just to test it, so enablement follows exactly what execute()
		// would run.
		Command cmd = createCommand();
		if (cmd == null || !cmd.canExecute())
			return false;
		else
			return true;
	}
	
	/**
	 * Creates and returns a {@link Command} to perform the current action. By default,
	 * the Command is created from {@link #getRequest() getRequest()} and the source objects obtained
	 * from {@link #getTargetEditParts() getTargetEditParts()}.
	 * @return the newly created Command
	 */
	public Command createCommand() {
		return buildCommand(getRequest());
	}
	
	/**
	 * Called from {@link #createCommand() createCommand()} to create the command.
	 * 
	 * @param request The Request to send to the subcomands
	 * @return The command to be executed, or an unexecutable command if not every
	 * target edit part contributes one
	 */
	public Command buildCommand(Request request) {
		List parts = getTargetEditParts();
		Iterator iter = parts.iterator();
		
		Command command;
		CompoundCommand compoundCmd = new CompoundCommand(getCommandLabel());
		while (iter.hasNext()) {
			EditPart part = (EditPart)iter.next();
			if ((command = part.getCommand(request)) != null)
				compoundCmd.add(command);
		}
		// All or nothing: with 3 targets and only 2 contributing commands, the result is
		// unexecutable. An empty target list gives an unexecutable command too.
		if (compoundCmd.isEmpty() || compoundCmd.size() != parts.size())
			return UnexecutableCommand.INSTANCE;
		return compoundCmd;
	}
	
	/**
	 * Returns the label to be applied to the Command. This is <code>null</code>
	 * by default.
	 */
	public String getCommandLabel() {
		return null;
	}
	
	/**
	 * Returns a Request. By default, this method lazily creates the request by calling
	 * {@link #createRequest()}. This method should not return <code>null</code>.
	 * @return the request
	 */
	public Request getRequest() {
		// createRequest() runs only on first use or after dispose().
		if (cachedRequest == null)
			cachedRequest = createRequest();
		return cachedRequest;
	}

	/**
	 * Implementors should return a new Request. The Request can then be used in
	 * the {@link #createCommand()} method.
	 * @return a newly created request
	 */
	public abstract Request createRequest();
	
	/**
	 * Called from {@link #refresh() refresh()} and before executing so that the Action
	 * has a chance to update the cached Request with any current information.
	 */
	public void updateRequest() {}

	
	/**
	 * Returns the list of the objects that are selected in the workbench. 
	 * 
	 * @return the selected objects.
	 */
	public List getSelectedObjects() {
		return getStructuredSelection().toList();
	}
	
	/**
	 * Updates the list of target EditParts based on the current selection, and returns
	 * a List of EditParts.
	 * @return The target EditParts, never <code>null</code> but possibly empty.
	 */
	public final List getTargetEditParts() {
		// A null result from computeTargetEditParts() is cached as the empty list, so callers
		// never see null.
		if (targets == null) {
			targets = computeTargetEditParts();
			if (targets == null)
				targets = Collections.EMPTY_LIST;
		}
		return targets;
	}
	
	/**
	 * Analyzes the current selection to find a list of target EditParts. Subclasses may
	 * return <code>null</code>.
	 * @return <code>null</code> or target EditParts
	 */
	public List computeTargetEditParts() {
		List selection = getSelectedObjects();
		// Only the first element is type-checked. Every later element is cast to EditPart, so the
		// selection must hold edit parts only.
		if (selection.isEmpty() || !(selection.get(0) instanceof EditPart))
			return Collections.EMPTY_LIST;

		Iterator iter = selection.iterator();
		List targets = new ArrayList();
		EditPart ep;
		while (iter.hasNext()) {
			ep = (EditPart)iter.next();
			// Targets are the children of each selected part, not the selected parts themselves.
			// Duplicates are kept and selection order is preserved.
			targets.addAll(getTargets(ep));
		}
		return targets.isEmpty() ? (List)Collections.EMPTY_LIST : targets;
	}
	
	public List getTargets(EditPart part) {
		if (part instanceof ChildrenSource)
			return ((ChildrenSource)part).getChildEditParts();
		return Collections.EMPTY_LIST;
	}
	
	/**
	 * For each EditPart in the passed List, this method evaluates the given Conditional. 
	 * All EditParts that return <code>true</code> are added to a new List, which is returned.
	 * @param parts a list of EditParts
	 * @param condition a Conditional to test each EditPart
	 * @return The list of EditParts that pass the test
	 */
	public List filterEditParts(List parts, EditPartViewer.Conditional condition) {
		// Always a new list in the input order. The input list is not changed.
		List matches = new ArrayList();
		Iterator iter = parts.iterator();
		EditPart editPart;
		
		while (iter.hasNext()) {
			editPart = (EditPart)iter.next();
			if (condition.evaluate(editPart))
				matches.add(editPart);
		}
		return matches;
	}

}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.Disposable;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.EditPartViewer.Conditional;
import org.eclipse.gef.Request;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.commands.CommandStack;
import org.eclipse.gef.commands.CompoundCommand;
import org.eclipse.gef.commands.UnexecutableCommand;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Base implementation for all diagram-based actions. Adds several methods to subclasses
 * that assist in creating Commands.
 */
public abstract class AbstractDiagramAction
    extends BaseAction implements Disposable
{
    private Request request;
    /**
     * This starts as null, so getEditParts collects the edit parts on first use.
     */
    private List editParts = null;

    /**
     * Instantiates an editor action.
     *
     * @param page the IWorkbenchPage for this action.
     */
    public AbstractDiagramAction(IWorkbenchPage page)
    {
        super(page);
    }
    
    /**
     * Instantiates an editor action.
     *
     * @param part the IWorkbenchPart for this action.
     */
    public AbstractDiagramAction(IWorkbenchPart part) {
    	super(part);
    }
    
    /**
     * Disposal.
     * @see  org.eclipse.gef.Disposable
     */
    @Override
	public void dispose()
    {
        request = null;
        // After dispose, editParts is null, so a later getEditParts would collect again.
        editParts = null;
		super.dispose();
    }
    
	/**
	 * Run the action/command
	 * @param progressMonitor A monitor for any lengthy operations
	 */
	public void runCommand(IProgressMonitor progressMonitor)
	{
		executeCommand(createCommand(), progressMonitor);
	}

    /**
     * Refresh the action.
     */
    public void refresh()
    {
		// Build our set of EditParts
        editParts = null; 
        
        // Let subclasses update their state before the enablement is calculated
        onRefresh();
		
		// Calculate enablement
		setEnabled(canExecuteCommand());
    }

    /**
     * Convenience method which determines if the action can execute its
     * command.
     * @return True if the command could be executed, false if it could not
     */
    public boolean canExecuteCommand() {
        Command command = createCommand();
        // A new command is built on every call, which queries each edit part.
        return (command != null && command.canExecute());
    }


    /**
     * Convenience method which executes the command on the <code>CommandStack</code>.
     * If null is passed in, the call is ignored. If the command cannot be executed,
     * then the call is ignored.
     * @param command
     * @param progressMonitor A monitor for any lengthy operations
     */
    final public void executeCommand(Command command, IProgressMonitor progressMonitor)
    {
		if (command == null || !command.canExecute())
		{
			return;
		}
		// With no command stack available, the command is silently not run.
		CommandStack commandStack = CommandStackHolder.getCommandStack();
		if (commandStack != null)
		{
			commandStack.execute(command);
		}
    }


    /**
     * Convenience method which creates a Command that acts upon the selected EditParts.
     * If no EditPart or only some of the edit parts responded to the request
     * originating from this action, the Command is Unexecutable.
     * @see Request
     * @return a combined Command for the selected EditParts
     */
    public Command createCommand() {
        return buildCommand(getRequest());
    }


    /**
     * Convenience method which creates a Command that acts upon the selected EditParts.
     * If no EditPart or only some of the edit parts responded to the <code>Request</code>,
     * the Command is Unexecutable.
     * @see Request#getType()
     * @param request the Request representing the type of action
     * @return a combined Command for the selected EditParts
     */
    public Command buildCommand(Request request) {
        // Collect the edit parts
        List selectedObjects = getEditParts();

        // Gather the commands from the EditParts
        Iterator i = selectedObjects.iterator();
        // The command is labelled with getLabel(), which is empty unless a subclass overrides it.
        CompoundCommand command = new CompoundCommand(getLabel());
        while (i.hasNext()) {
            EditPart part = (EditPart)i.next();
            Command contribution = part.getCommand(request);
            // A null contribution leaves the command smaller than the selection, which makes the
            // result unexecutable. For example, 3 parts with 2 contributions, or no parts at all,
            // give UnexecutableCommand.INSTANCE.
            if (contribution != null)
                command.add(contribution);
        }

        // If all the parts did not contribute to this command,
        // then this command is not executeable.
        if (command.isEmpty() || command.size() != selectedObjects.size())
            return UnexecutableCommand.INSTANCE;
        else
            return command;
    }


    /**
     * Getter for label
     */
    public String getLabel()
    {
    	return "";
    }

    
    /**
     * Returns the Request that was used when querying the EditParts for commands.
     * The request is created on first use and cached.
     * @return the Request appropriate for this action
     * @see Request#getType()
     */
    public Request getRequest()
    {
        if (request == null)
        {
            request = createRequest();
        }
        return request;
    }

    
    public abstract Request createRequest();


	/**
	 * Template method to execute when refresh is called. This method is called
	 * before the enablement is calculated.
	 */
	public void onRefresh()
	{
	}


	/**
	 * Clears the cached request, so that it is created again on next use.
	 */
	public void resetRequest()
	{
		this.request = null;
	}


    /**
	 * Convenience method, equivalant to <code>getSelection().toList()</code>.
	 * @return the List of selected objects
	 */
	public List getSelectedObjects()
	{
		return getSelection().toList();
	}


	/**
	 * Returns all the EditParts that belong to all source-objects.
	 * The result is cached until the next refresh.
	 * @return all the EditParts belonging to the the source objects
	 */
	public final List getEditParts()
	{
		if (editParts == null)
		{
			// If collectEditParts returns null, an empty list is stored, so the cache is not
			// rebuilt on every call.
			editParts = collectEditParts();
			if (editParts == null)
			{
				editParts = Collections.EMPTY_LIST;
			}
		}
		return editParts;
	}


	/**
	 * Returns all the EditParts that belong to all source-objects.
	 * @return all the EditParts belonging to the the source objects
	 */
	public List collectEditParts()
	{
		List selection = getSelectedObjects();
		// Only the first element is checked and the rest are cast, so the selection must be all
		// EditParts or start with a non-EditPart.
		if (selection.isEmpty() || !(selection.get(0) instanceof EditPart))
		{
			return Collections.EMPTY_LIST;
		}

		Iterator i = selection.iterator();
		List result = new ArrayList();
		while (i.hasNext())
		{
			// The items of each selected DiagramElementPart are collected, not the selected parts
			// themselves; other parts add nothing.
			result.addAll(getEditPartChildren((EditPart) i.next()));
		}
		// An empty result becomes the shared EMPTY_LIST.
		return result.isEmpty() ? Collections.EMPTY_LIST : result;
	}


	public List getEditPartChildren(EditPart parent)
	{
		if (parent instanceof ListProvider)
		{
			return ((ListProvider) parent).getItems();
		}

		return Collections.EMPTY_LIST;
	}

	public List filterEditParts(List list, Conditional conditional)
	{
		// This returns a new list in input order, and every element must be an EditPart.
		Iterator i = list.iterator();
		List result = new ArrayList();
		while (i.hasNext())
		{
			EditPart part = (EditPart) i.next();
			if (conditional.evaluate(part))
			{
				result.add(part);
			}
		}
		return result;
	}

	
	/**
	 * Calculates the enabled state for this action. Returning <code>true</code> 
	 * indicates that this action should be enabled
	 * @return <code>true</code> if this action should be enabled, <code>false</code>
	 * otherwise
	 */
	public abstract boolean calculateEnabled();
	
	/**
	 * Setter for request
	 */
	public void setRequest(Request request) {
		this.request = request;
	}

}

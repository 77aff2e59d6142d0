package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

/**
 * Supplies a custom delete command for notes and text elements on a diagram.
 */
public class DeleteComponentEditPolicy extends ComponentEditPolicy
{
	/**
	 * Returns a custom delete command for notes and text elements on a diagram,
	 * otherwise returns the default behavior.
	 */
    public Command createDeleteCommand(GroupRequest request)
    {
        Object parent = getHost().getParent().getModel();
        Object child = getHost().getModel();

        // The custom command applies only to notes and text directly under a diagram. Everything
        // else gets the default command.
        if (parent instanceof ModelDiagram)
        {
	        if (child instanceof NoteModel)
	            return new DeleteTextCommand(
	                    (ModelDiagram)parent, (NoteModel)child, true);
	        if (child instanceof TextModel)
	            return new DeleteTextCommand(
	                    (ModelDiagram)parent, (TextModel)child, false);
        }
        
        return super.createDeleteCommand(request);
    }

}

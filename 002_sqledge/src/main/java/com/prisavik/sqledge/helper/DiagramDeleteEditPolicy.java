/*
 * Builds delete commands for diagram children whose parent model is a DiagramModel. A NoteModel is
 * deleted with the flag true and a DescriptionElement with false. Every other case falls back to
 * the default component behaviour.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class DiagramDeleteEditPolicy extends ComponentEditPolicy
{
	@Override
	public Command createDeleteCommand(GroupRequest deleteRequest)
	{
		Object parent = getHost().getParent().getModel();
		Object model = getHost().getModel();

		if (parent instanceof DiagramModel)
		{
			if (model instanceof NoteModel)
				return new DeleteModelCommand((DiagramModel)parent, (NoteModel)model, true);
			if (model instanceof DescriptionElement)
				return new DeleteModelCommand((DiagramModel)parent, (DescriptionElement)model, false);
		}

		return super.createDeleteCommand(deleteRequest);
	}
}

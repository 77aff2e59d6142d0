/*
 * Supplies the delete command for an edit part. When the host's model is a TableElement inside a
 * DiagramModel, it returns a DeleteLinkCommand for that pair; any other host falls back to
 * ComponentEditPolicy.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class ContainerDeleteEditPolicy extends ComponentEditPolicy
{
	public Command createDeleteCommand(GroupRequest request)
	{
		Object parent = getHost().getParent().getModel();
		Object child = getHost().getModel();
		if (parent instanceof DiagramModel && child instanceof TableElement)
		{
			DiagramModel cont = (DiagramModel) parent;
			TableElement part = (TableElement) child;
			return new DeleteLinkCommand(cont, part);
		}
		return super.createDeleteCommand(request);
	}
}

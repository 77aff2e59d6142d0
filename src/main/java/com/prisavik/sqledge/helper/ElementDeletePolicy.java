/*
 * Supplies the delete command for a GEF edit part: a FieldNode whose parent model is a
 * ModelDiagram gets a DeleteTableCommand, and any other pairing falls back to the
 * ComponentEditPolicy default.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.editpolicies.ComponentEditPolicy;
import org.eclipse.gef.requests.GroupRequest;

public class ElementDeletePolicy extends ComponentEditPolicy {
	public Command createDeleteCommand(GroupRequest deleteRequest) {
		Object parent = getHost().getParent().getModel();
		Object child = getHost().getModel();

		if (parent instanceof ModelDiagram && child instanceof FieldNode)
			return new DeleteTableCommand((ModelDiagram) parent, (FieldNode) child);

		return super.createDeleteCommand(deleteRequest);
	}

}

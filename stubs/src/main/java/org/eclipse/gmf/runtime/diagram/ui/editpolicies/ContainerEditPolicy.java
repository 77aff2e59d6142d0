// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.CreateRequest;

/**
 * Container policy of the diagram surface. Children are created through its layout policy, so
 * this one contributes no create command.
 */
public class ContainerEditPolicy extends org.eclipse.gef.editpolicies.ContainerEditPolicy {

	protected Command getCreateCommand(CreateRequest request) {
		return null;
	}
}

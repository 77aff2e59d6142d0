// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.commands;

import org.eclipse.gef.commands.Command;
import org.eclipse.gmf.runtime.common.core.command.ICommand;

/**
 * Runs an ICommand on the GEF command stack.
 */
public class ICommandProxy extends Command {

	private final ICommand command;

	public ICommandProxy(ICommand command) {
		this.command = command;
	}

	public void execute() {
		command.execute();
	}

	public void undo() {
		command.undo();
	}
}

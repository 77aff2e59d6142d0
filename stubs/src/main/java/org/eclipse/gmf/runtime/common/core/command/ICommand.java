// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.core.command;

/**
 * An undoable model change, run through an ICommandProxy on the GEF command stack.
 */
public interface ICommand {

	void execute();

	void undo();
}

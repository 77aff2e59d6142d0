/*
 * Undoable edit that replaces a DescriptionProperty's description with new text and puts the
 * earlier text back on undo; execute and redo apply the same change, and the note flag only picks
 * the label.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

public class ChangeTextCommand extends Command {
	private DescriptionProperty target;

	private String newText;

	private String oldText;

	public ChangeTextCommand(DescriptionProperty target, String newText, boolean note) {
		this.target = target;
		this.newText = newText;
		// The old text is read once, here, so undo always restores the text the target had when
		// the command was built.
		this.oldText = target.getDescription();

		if (note) {
			setLabel("Change Note");
		} else {
			setLabel("Change Text");
		}
	}

	public boolean canExecute() {
		if (target != null) {
			return true;
		}

		return false;
	}

	public void execute() {
		redo();
	}

	public void redo() {
		target.setDescription(this.newText);
	}

	public void undo() {
		target.setDescription(this.oldText);
	}
}

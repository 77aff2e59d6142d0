/*
 * Wraps removing a shape from a diagram as an undoable GEF command: execute runs redo, which
 * stores whether removeRelationship succeeded, and canUndo returns that flag, so undo, which
 * re-adds the shape, is offered only after a successful removal.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

/**
 * A command to delete a text or note box.
 */
public class DeleteTextCommand extends Command  {
	private final ModelDiagram noteList;
	private final ModelShape note;
	private boolean deleted;

	/**
	 * isNote only picks the command label; null arguments are rejected.
	 */
	public DeleteTextCommand(ModelDiagram list, ModelShape child, boolean isNote){
		if( list == null || child == null) {
			throw new IllegalArgumentException();
		}
		noteList = list;
		note = child;
		if(isNote)
			setLabel("Delete Note");
		else
			setLabel("Delete Text");
	}
	
	/**
	 * @see org.eclipse.gef.commands.Command#canUndo()
	 */
	public boolean canUndo() {
		return deleted;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		redo();
	}

	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	public void redo() {
		deleted = noteList.removeRelationship(note);
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		noteList.addRelationship(note);
	}

}

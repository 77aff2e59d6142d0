/*
 * Undoable GEF command that adds one note or text element to a diagram model. The isNote flag only
 * chooses the undo label; execute and redo both add the element, and undo removes it.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddNoteOrTextCommand extends Command 
{	
	private ElementGeometry note;
	private final DiagramModel container;
	private Rectangle bounds;
	
	public AddNoteOrTextCommand(ElementGeometry note,   DiagramModel container, Rectangle bounds, boolean isNote) 
	{
		super();
		this.note = note;
		this.container = container;
		this.bounds = bounds;		
		if (isNote)
			setLabel("Add Note");
		else
			setLabel("Add Text");
	}

	public boolean canExecute() 
	{
		// The command stack runs the command only when the note, container and bounds are all
		// non-null.
		if(note == null || container == null || bounds == null)
			return false;
		return true;
	}

	public void execute() 
	{
		redo();
	}
	
	public void redo() 
	{
		container.addChild(this.note);		
	}

    public void undo() 
	{
    	container.removeChild(this.note);      
    }
}

/*
 * Positions a list of FieldNode tables and adds them to a ModelDiagram as one undoable command.
 * execute first cascades the tables from the given rectangle's corner, then calls redo, which adds
 * each table to the diagram; undo removes them again and leaves the positions set during execute.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

/*
 * Add tables to a model
 */
public class AddTablesCommand extends Command implements BoundsMovable
{
	// data to operate on
	private List tables;
	private final ModelDiagram diagram;
	private Rectangle location;
	
	/**
	 * Create a command that adds tables to the diagram
	 *
	 */
	public AddTablesCommand(List tables,
			ModelDiagram diagram,
			Rectangle location)
	{
		super();
		this.tables = tables;
		this.diagram = diagram;
		this.location = location;
		setLabel("Add Tables");
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute() 
	{
		return (tables != null && (!tables.isEmpty())) && diagram != null && location != null; 
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() 
	{
		// shift the tables around
		try
		{
			Iterator i = tables.iterator();
			FieldNode f;
			while (i.hasNext())
			{
				f = (FieldNode)i.next();
				f.setPosition(location.getLocation());
				
				// The caller's rectangle is moved in place, so the tables cascade: starting at
				// (100,100), the first table lands at (100,100) and the second at (120,120), and
				// the rectangle ends up displaced.
				location.translate(20,20);
			}
		}
		catch (Exception ex) 
		{			
		}
		redo();
	}

	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	public void redo()
	{
		Iterator i = tables.iterator();
		FieldNode f;
		while (i.hasNext())
		{
			f = (FieldNode)i.next();
			diagram.addTable(f);
		}
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo()
	{
		Iterator i = tables.iterator();
		FieldNode f;
		while (i.hasNext())
		{
			f = (FieldNode)i.next();
			diagram.removeTable(f);
		}
	}

}

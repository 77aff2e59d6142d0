/*
 * Undoable diagram command that adds a list of FieldNode tables to a ModelDiagram. Execute first
 * places the tables in a cascade from the given rectangle's location and then adds them through
 * redo. Undo removes each table again.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddTablesCommand extends Command implements BoundsMovable
{
	private List tables;
	private final ModelDiagram diagram;
	private Rectangle position;

	public AddTablesCommand(List tables, ModelDiagram diag, Rectangle location)
	{
		this.tables = tables;
		this.diagram = diag;
		this.position = location;

		setLabel("Add Tables");
	}

	@Override
	public boolean canExecute()
	{
		// The command runs only when it has at least one table, a diagram and a position.
		if ((tables == null) || tables.isEmpty() || (diagram == null) || (position == null))
			return false;
		else
			return true;
	}

	public void execute()
	{
		try
		{
			Iterator iter = tables.iterator();
			while (iter.hasNext())
			{
				FieldNode tbl = ((FieldNode) iter.next());
				tbl.setLocation3(position.getLocation());

				// This moves each next table 20 down and right, so a start of (100,50) places
				// three tables at (100,50), (120,70) and (140,90). It also changes the shared
				// rectangle, so a second execute continues from the shifted point.
				position.translate(20, 20);
			}
		}
		catch (Exception e)
		{
		}

		redo();
	}

	public void redo()
	{
		Iterator iter = tables.iterator();
		while (iter.hasNext())
		{
			this.diagram.addTable((FieldNode) iter.next());
		}
	}

	public void undo()
	{
		Iterator iter = tables.iterator();
		while (iter.hasNext())
		{
			this.diagram.removeTable((FieldNode) iter.next());
		}
	}
}

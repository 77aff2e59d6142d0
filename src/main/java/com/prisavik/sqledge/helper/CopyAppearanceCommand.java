package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.commands.Command;

/*
 * Copies the style from one diagram element to other elements
 */
public class CopyAppearanceCommand extends Command
{
	// data
	private List targets;
	private FontSettings[] oldAppearances;
	private FontSettings newAppearance;

	/**
	 * Create a command to copy the style of one element
	 * to the target elements.
	 *
	 */
	public CopyAppearanceCommand(List targets, AbstractElementModel from) 
	{
		super();
		this.targets = targets;
		this.newAppearance = from.toStyleModel();
		setLabel("Copy Appearance");
		// Old styles are captured here, by index. Undo therefore restores each target to its style
		// at construction time, and the list must keep the same order and size until then. A null
		// list fails here, before canExecute can report false.
		oldAppearances = new FontSettings[targets.size()];
		for (int i = 0; i < targets.size(); i++) 
		{
			AbstractElementModel nodeElement = (AbstractElementModel)targets.get(i);
			oldAppearances[i] = nodeElement.toStyleModel();
		}
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute() 
	{
		return (targets != null && (!targets.isEmpty())); 
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() 
	{
		redo();
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	public void redo() 
	{
		for (int i = 0; i < targets.size(); i++) 
		{
			AbstractElementModel nodeElement = (AbstractElementModel)targets.get(i);
			nodeElement.applyStyle(newAppearance);
		}
	}

	/** 
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() 
	{
		for (int i = 0; i < targets.size(); i++) 
		{
			AbstractElementModel nodeElement = (AbstractElementModel)targets.get(i);
			nodeElement.applyStyle(oldAppearances[i]);
		}
	}

}

/*
 * Undoable command that moves a TableElement from its current GuideModel owner to another owner at
 * a given index. setNewOwner must be called before execute, which records the old owner and
 * position; redo and undo run transfer in opposite directions.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.commands.Command;

public class ReconnectCommand extends Command {

	private TableElement target;
	private GuideModel previousOwner;
	private GuideModel newOwner;
	private int oldIndex;
	private int newIndex;
	private boolean useSourceSide;
	
	public ReconnectCommand(TableElement target, boolean useSourceSide) {
		this.target = target;
		this.useSourceSide = useSourceSide;
	}
	

	/**
	 * Removal is skipped when both owners are the same object.
	 */
	public void transfer(GuideModel prev, GuideModel next, int index) {
		if (prev != null && prev != next)
			prev.removeElement(target);
		if (next != null)
			next.addElement(target, index);
	}
	
	public void execute() {
		// When useSourceSide is true this reads getTargetStyle; when false it reads
		// getSourceStyle.
		previousOwner = useSourceSide ? target.getTargetStyle() : target.getSourceStyle();
	    if (previousOwner != null)
	    	oldIndex = previousOwner.indexOf(target);
	    redo();
	}

	public void redo() {
		    transfer(previousOwner, newOwner, newIndex);
	}

	
	public void setNewOwner(GuideModel newOwner, int index) {
		this.newOwner = newOwner;
		newIndex = index;
	}

	public void undo() {
	    transfer(newOwner, previousOwner, oldIndex);
	}
}

/*
 * Undoable GEF command that gives every AbstractModelElement in a selection the FontSettings of a
 * source element. The constructor saves each element's current appearance in selection order.
 * redo, which execute also runs, applies the source appearance. undo restores the saved values by
 * index, so the selection list must keep its order and size between these calls.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.gef.commands.Command;

public class CopyAppearanceCommand extends Command {
	
	private List selection;
	private FontSettings[] savedAppearances;
	private FontSettings appearance;
	
	public CopyAppearanceCommand(List selection, AbstractModelElement appearance) {
		this.selection = selection;
		this.appearance = appearance.getAppearance();
		setLabel("Copy Appearance");
		this.savedAppearances = new FontSettings[selection.size()];
		for (int i = 0; i < selection.size(); i++) {
			AbstractModelElement part = (AbstractModelElement) selection.get(i);
			savedAppearances[i] = part.getAppearance();
		}
	}
	
    public boolean canExecute() {
    	return selection != null && !selection.isEmpty();
    }
    
	public void execute() {
		redo();
	}

	public void redo() {
		for (int i = 0; i < selection.size(); i++) {
			AbstractModelElement part = (AbstractModelElement) selection.get(i);
			part.setAppearance(appearance);
		}
	}

	public void undo() {
		for (int i = 0; i < selection.size(); i++) {
			AbstractModelElement part = (AbstractModelElement) selection.get(i);
			part.setAppearance(savedAppearances[i]);
		}
	}

}

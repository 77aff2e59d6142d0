/*
 * Undoable GEF command that drops an annotation shape onto a diagram. execute positions the shape
 * from the requested bounds and then calls redo. redo and undo only add the shape to the diagram
 * or remove it, so the position set once in execute holds through any number of undo and redo
 * cycles.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.commands.Command;

public class AddAnnotationCommand extends Command {

	private Rectangle bounds;
	private ModelShape annotation;

	private final ModelDiagram diagram;

	public AddAnnotationCommand(ModelShape annotation, ModelDiagram diagram,
			Rectangle bounds, boolean isNote) {
		
		this.annotation = annotation;
		this.diagram = diagram;
		this.bounds = bounds;

		// The flag only picks the label shown for the command, for example in the undo menu; the
		// command behaves the same either way.
		if (isNote) {
			setLabel("Add Note");
		} else {
			setLabel("Add Text");
		}
	}

	/**
	 * @see org.eclipse.gef.commands.Command#canExecute()
	 */
	public boolean canExecute() {
		
		if (annotation == null || diagram == null || bounds == null) {
			return false;
		}

		return true;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		// As in AddTableCommand, a size is applied only when both dimensions are positive.
		annotation.setLocation2(bounds.getLocation());
		if (bounds.width > 0 && bounds.height > 0)
			annotation.setSize(bounds.getSize());
		redo();
	}


	/**
	 * @see org.eclipse.gef.commands.Command#redo()
	 */
	public void redo() {
		diagram.addRelationship(annotation);
	}


	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		diagram.removeRelationship(annotation);
	}

}

/*
 * Applies a GEF move, resize or align request to a FieldNode as an undoable command. The
 * constructor copies the target rectangle. execute saves the node's current location and size into
 * previousBounds and then calls redo, which writes the target; undo writes the saved values back,
 * so undo works only after execute has run.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

public class MoveResizeCommand extends Command implements BoundsMovable {

	private final FieldNode editPart;
	private final Rectangle originalBounds;
	private final ChangeBoundsRequest request;

	private Rectangle previousBounds;

	public MoveResizeCommand(FieldNode editPart, ChangeBoundsRequest request, Rectangle newBounds) {
		if (editPart == null || request == null || newBounds == null) {
			throw new IllegalArgumentException();
		}
		this.editPart = editPart;
		this.request = request;
		// Copying keeps later changes to the caller's rectangle from altering what redo applies.
		this.originalBounds = newBounds.getCopy();
		setLabel("Move / Resize");
	}

	@Override
	public boolean canExecute() {
		Object type = request.getType();
		return RequestConstants.REQ_MOVE.equals(type) || RequestConstants.REQ_MOVE_CHILDREN.equals(type)
				|| RequestConstants.REQ_RESIZE.equals(type) || RequestConstants.REQ_RESIZE_CHILDREN.equals(type)
				|| RequestConstants.REQ_ALIGN_CHILDREN.equals(type);
	}

	@Override
	public void execute() {
		previousBounds = new Rectangle(editPart.getLocation(), editPart.getSize());
		redo();
	}

	@Override
	public void redo() {
		editPart.setSize(originalBounds.getSize());
		editPart.setLocation3(originalBounds.getLocation());
	}

	@Override
	public void undo() {
		editPart.setSize(previousBounds.getSize());
		editPart.setLocation3(previousBounds.getLocation());
	}
}

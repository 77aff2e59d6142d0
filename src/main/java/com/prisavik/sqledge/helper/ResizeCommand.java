package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.RequestConstants;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Command to resize an element.
 * 
 */
public class ResizeCommand extends Command implements BoundsMovable {

	private final Rectangle initialBounds;
	private final ChangeBoundsRequest request;
	private Rectangle oldBounds;
	private final ModelShape part;

	/**
	 * Instantiate a command that can resize the model element of the specified edit part to the given bounds.
	 * 
	 */
	public ResizeCommand(ModelShape part, ChangeBoundsRequest req, Rectangle newBounds) {
		
		// All three arguments are required; a null argument throws before any state is stored.
		if (part == null || req == null || newBounds == null) {
			throw new IllegalArgumentException();
		}
		this.part = part;
		this.request = req;
		// Copied so that later changes to the caller's rectangle cannot alter the target bounds.
		this.initialBounds = newBounds.getCopy();
		setLabel("Move / Resize");
	}
	
	public boolean canExecute() {
		
		// Any request type outside these move, resize and align types makes the command
		// non-executable.
		Object type = request.getType();
		if (!RequestConstants.REQ_MOVE.equals(type) 
				&& !RequestConstants.REQ_MOVE_CHILDREN.equals(type) 
				&& !RequestConstants.REQ_RESIZE.equals(type) 
				&& !RequestConstants.REQ_RESIZE_CHILDREN.equals(type) 
				&& !RequestConstants.REQ_ALIGN_CHILDREN.equals(type)) {
			return false;
		}
		return true;
	}

	/**
	 * Resize the host.
	 * 
	 */
	public void execute() {
		
		// The old bounds are captured when execute runs, not at construction, so undo restores the
		// state from just before the change. redo reapplies the target without capturing again.
		oldBounds = new Rectangle(part.getLocation(), part.getSize());
		redo();
	}

	/**
	 * Resize the host.
	 * 
	 */
	public void redo() {
		
		part.setLocationAndSize(initialBounds.getLocation(), initialBounds.getSize());
	}

	/**
	 * Set the size of the host to what it was prior to the <code>execute()</code> method.
	 * 
	 */
	public void undo() {
		
		// Requires execute to have run first; before that oldBounds is null.
		part.setLocationAndSize(oldBounds.getLocation(), oldBounds.getSize());
	}
}

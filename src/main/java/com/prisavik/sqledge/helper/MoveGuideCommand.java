package com.prisavik.sqledge.helper;

import java.util.Iterator;

import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.commands.Command;

/**
 * The command moving a guide. The involved anchors will be moved accordingly.
 * 
 */
public class MoveGuideCommand extends Command {

	private SubpartHolder guide;

	private int delta;

	/**
	 * Constructs the command moving a guide. The involved anchors will be moved accordingly.
	 * 
	 * @param guide
	 *            the guide which will be involved
	 * @param delta
	 *            the displacement
	 */
	public MoveGuideCommand(SubpartHolder guide, int delta) {
		super("Move Guide");
		this.guide = guide;
		this.delta = delta;
	}

	/**
	 * @see org.eclipse.gef.commands.Command#execute()
	 */
	public void execute() {
		
		// The guide moves by delta, and every attached anchor moves by the same amount on one
		// axis: y when reversed, otherwise x. For example, with delta 10 an anchor at (5,20) goes
		// to (15,20), or to (5,30) when reversed.
		guide.setPosition(guide.getPosition() + delta);

		for (Iterator<FieldNode> itrTableElement = guide.getSubparts().iterator(); itrTableElement.hasNext();) {

			FieldNode anchor = itrTableElement.next();

			// Working on a copy leaves the anchor's own point untouched until setLocation3 applies
			// the result.
			Point location = anchor.getLocation().getCopy();
		
			if (guide.isReversed()) {
				
				location.y += delta;

			} else {

				location.x += delta;
			}
			anchor.setLocation3(location);
		}
	}

	/**
	 * @see org.eclipse.gef.commands.Command#undo()
	 */
	public void undo() {
		
		// Reverses execute by subtracting the same delta, which assumes the guide's subparts and
		// isReversed have not changed since then.
		guide.setPosition(guide.getPosition() - delta);

		for (Iterator<FieldNode> itrTableElement = guide.getSubparts().iterator(); itrTableElement.hasNext();) {

			FieldNode anchor = itrTableElement.next();

			Point location = anchor.getLocation().getCopy();
			
			if (guide.isReversed()) {
				location.y -= delta;
			} else {
				location.x -= delta;
			}
			anchor.setLocation3(location);
		}
	}
}

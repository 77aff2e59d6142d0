// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.editpolicies;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.PrecisionRectangle;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.GraphicalEditPart;
import org.eclipse.gef.commands.Command;
import org.eclipse.gef.requests.ChangeBoundsRequest;

/**
 * Drag policy of the page breaks: a move shifts the page breaks figure itself, as the page
 * breaks have no container that could move them.
 */
public class PageBreakNonResizableEditPolicy extends org.eclipse.gef.editpolicies.NonResizableEditPolicy {

	protected Command getMoveCommand(ChangeBoundsRequest request) {
		final IFigure figure = ((GraphicalEditPart) getHost()).getFigure();
		final Rectangle oldBounds = figure.getBounds().getCopy();
		PrecisionRectangle rect = new PrecisionRectangle(oldBounds);
		figure.translateToAbsolute(rect);
		rect.translate(request.getMoveDelta());
		figure.translateToRelative(rect);
		final Rectangle newBounds = new Rectangle(rect);
		return new Command() {
			public void execute() {
				figure.setBounds(newBounds);
			}

			public void undo() {
				figure.setBounds(oldBounds);
			}
		};
	}
}

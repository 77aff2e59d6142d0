package com.prisavik.sqledge.helper;

import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseMotionListener;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.gef.editpolicies.GraphicalEditPolicy;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.swt.widgets.Display;

/**
 * An edit policy that shows a helper figure next to its host while the mouse rests on it. A show
 * asked for after a delay happens only if the mouse has not moved in the meantime; leaving the
 * host hides the figure after a delay unless hiding is being avoided.
 */
public abstract class BaseEditPolicy extends GraphicalEditPolicy implements MouseMotionListener {

	private Point mouseLocation;

	private boolean avoidHiding = false;

	public abstract void showBar(Point location);

	public abstract void dismissBar();

	public abstract boolean isShowing();

	public void activate() {
		super.activate();
		getHostFigure().addMouseMotionListener(this);
	}

	public void deactivate() {
		getHostFigure().removeMouseMotionListener(this);
		dismissBar();
		super.deactivate();
	}

	public boolean shouldShow() {
		return getHost().isActive() && !isShowing();
	}

	public int getHoverDelay() {
		return 200;
	}

	public int getMoveDelay() {
		return 1000;
	}

	public void setAvoidHiding(boolean avoidHiding) {
		this.avoidHiding = avoidHiding;
	}

	/**
	 * A surface keeps the anchored bar that its policy gave it on activation.
	 */
	public boolean isAnchorFixed() {
		return getHost() instanceof ISurfaceEditPart;
	}

	/**
	 * On other hosts the bar is anchored at the mouse while the mouse is inside the host.
	 */
	public boolean shouldAnchor() {
		return mouseLocation != null && getHostFigure().containsPoint(mouseLocation);
	}

	public void setMouseLocation(Point location) {
		mouseLocation = location;
	}

	public void showAfterDelay(int delay) {
		final Point location = mouseLocation;
		Display.getCurrent().timerExec(delay, new Runnable() {
			public void run() {
				if (getHost() != null && location != null && location.equals(mouseLocation) && shouldShow())
					showBar(location);
			}
		});
	}

	public void mouseExited(MouseEvent me) {
		if (!avoidHiding)
			Display.getCurrent().timerExec(getMoveDelay(), new Runnable() {
				public void run() {
					if (!avoidHiding)
						dismissBar();
				}
			});
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
	}
}

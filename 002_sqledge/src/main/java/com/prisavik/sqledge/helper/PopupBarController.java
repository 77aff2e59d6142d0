/*
 * Shows a bar of action handles near a diagram edit part on mouse hover, and removes it on a right
 * click, on a handle press, on a move over an active host, or when the host moves after a left
 * click on a handle. Whenever no descriptors are loaded, a show copies the host's descriptors,
 * builds one handle per descriptor in a rounded bar figure, and places that bar on the handle
 * layer relative to the host bounds. One int of bit flags holds the active, owner-moved, visible
 * and suppressed states used by the controller and its inner classes. Hiding clears the
 * descriptors and disposes the disabled icons, so the next show rebuilds everything.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.draw2d.FigureListener;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.Label;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.LayerConstants;
import org.eclipse.gmf.runtime.diagram.ui.internal.editparts.ISurfaceEditPart;
import org.eclipse.gmf.runtime.diagram.ui.internal.l10n.DiagramUIPluginImages;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * A PopupBar in a GEF EditPart that shows a bar of class-specific
 * actions under the mouse cursor.
 */
public class PopupBarController extends PopupBarPolicyBase {

	/**
	 * Shared by all controllers and loaded once with the class; removeBar disposes only the images
	 * list, never these.
	 */
	private static Image PLUS_ICON =
		DiagramUIPluginImages.get("icons/popupbar_plus.gif");

	private static Image POPUP_ICON =
		DiagramUIPluginImages.get("icons/popupbar.gif");

	private static int TAIL_OFFSET = 10;
	private static double DEFAULT_WIDTH_RATIO = 0.65;
	private static double SHRUNK_WIDTH_RATIO = 0.25;
	private static int HANDLE_SIZE = 30;
	private static int HANDLE_START_X = 5;
	private static int MARGIN = 5;
	private static int EXTRA_SPACE = 10;

	private static int DEFAULT_FLAGS = 0x001;
	private static int OWNER_MOVED_FLAG = 0x002;
	private static int ACTIVE_FLAG = 0x004;
	private static int VISIBLE_FLAG = 0x010;
	private static int SUPPRESSED_FLAG = 0x020;

	/**
	 * Starts with only the default bit set, so the bar is neither active nor suppressed until
	 * activate() or setSuppressed() changes that.
	 */
	private int flags = DEFAULT_FLAGS;
	private double widthRatio = DEFAULT_WIDTH_RATIO;
	private IFigure barFigure = null;
	private List descriptors = new ArrayList();

	private PopupBarMouseListener mouseListener =
		new PopupBarMouseListener();
	private OwnerMovedListener ownerMovedListener =
		new OwnerMovedListener();

	/** Used for disabled images. */
	public List images = new ArrayList();

	/**
	 * Checks to see if the passed in figure is part of the popup bar.
	 */
	public boolean isPopupBarFigure(Object mouseEventSource) {
		if ((mouseEventSource instanceof PopupBarController.RoundedRectangleWithTail)
			|| (mouseEventSource instanceof PopupBarController.PopupBarLabelHandle)) {
			return true;
		}
		return false;
	}

	/**
	 * Handles the mouse hover event and determines whether the popup bar should
	 * be set to active or not.
	 * 
	 * @see org.eclipse.draw2d.MouseMotionListener#mouseHover(org.eclipse.draw2d.MouseEvent)
	 */
	public void mouseHover(MouseEvent me) {
		if (!isPopupBarFigure(me.getSource())) {
			setAvoidHiding(false);
		}
		setMouseLocation(me.getLocation());
		// Active hosts only restart the delayed hide, and the overridden hideAfterDelay skips even
		// that while a bar exists.
		if (isActive()) {
			hideAfterDelay(getAnchorOffset());
		} else if (shouldShow()) {
			// Only the active placement uses this point; on other hosts computeBarLocation places
			// the bar from the host bounds alone.
			show(getMouseLocation());
		}
	}

	/**
	 * Handles the mouse move event and determines whether the popup bar should
	 * be set to active or not.
	 * 
	 * @see org.eclipse.draw2d.MouseMotionListener#mouseMoved(org.eclipse.draw2d.MouseEvent)
	 */
	public void mouseMoved(MouseEvent me) {
		if (isActive()) {
			//when the mouse moves on the owner, in case the owner has moved
			// we need to delete the bar
			Object source = me.getSource();
			if (source != null && source.equals(getHostFigure()))
				hide();
		}

		setAvoidHiding(true);
		setMouseLocation(me.getLocation());

		if (!isActive()) {
			if (!isPopupBarFigure(me.getSource())) {
				setAvoidHiding(false);
			}
			hideAfterDelay(getHideDelay());
		}
	}

	//sets the flag, or clears it when value is false and the flag is set
	private void setFlag2(int flag, boolean value) {
		// Clearing uses XOR only after hasFlag confirms the bit, because XOR on an unset bit would
		// set it; for example, clearing ACTIVE from 0x005 gives 0x001.
		if (value) {
			flags |= flag;
		} else if (hasFlag(flag)) {
			flags ^= flag;
		}
	}

	private boolean hasFlag(int flag) {
		if ((flags & flag) > 0)
			return true;
		return false;
	}
	
	private void setVisible2(boolean value) {
		setFlag2(VISIBLE_FLAG, value);
	}

	/**
	 * Sets the suppressed flag of the popup bar.
	 */
	public void setSuppressed(boolean value) {
		setFlag2(SUPPRESSED_FLAG, value);
	}

	/**
	 * @return true if the suppressed flag is set.
	 */
	public boolean isSuppressed() {
		return hasFlag(SUPPRESSED_FLAG);
	}

	/**
	 * It appends, so show() calls it only while the list is empty; hosts that are not a
	 * DiagramPart add nothing.
	 */
	public void loadDescriptors() {
		EditPart host = getHost();
		if (host instanceof DiagramPart) {
			descriptors.addAll(((DiagramPart)host).getPopupBarDescriptors());
		}
	}
	
	public boolean shouldShow() {
		if (!super.shouldShow())
			return false;
		return true;
	}

	public List getDescriptors() {
		return descriptors;
	}

	/**
	 * Builds nothing without descriptors. For n descriptors the bar is 30n + 10 wide and 40 high,
	 * so three descriptors give 100 by 40.
	 */
	private void createHandles() {
		List theDescriptors = getDescriptors();
		if (theDescriptors.isEmpty())
			return;
		barFigure = createBarFigure();
		int barWidth = (HANDLE_SIZE * theDescriptors.size()) + EXTRA_SPACE;
		getBarFigure()
			.setSize(
				barWidth,
				HANDLE_SIZE + (2 * MARGIN));
		// Handles start at (5, 5) and step right by 30, so three handles sit at x = 5, 35 and 65,
		// each 30 wide and 20 high.
		int x = HANDLE_START_X, y = MARGIN;
		for (Iterator i = theDescriptors.iterator(); i.hasNext();) {
			ItemEntry item = (ItemEntry) i.next();
			PopupBarLabelHandle handle =
				new PopupBarLabelHandle(
					item.getTarget(),
					item.getName(),
					item.getImage());
			Rectangle bounds = new Rectangle();
			bounds.setLocation(x, y);
			x += HANDLE_SIZE;
			bounds.setSize(
				HANDLE_SIZE,
				HANDLE_SIZE - EXTRA_SPACE);
			Label tooltip = new Label();
			tooltip.setText(item.getText());
			handle.setToolTip(tooltip);
			handle.setPreferredSize(HANDLE_SIZE, HANDLE_SIZE);
			handle.setBounds(bounds);
			getBarFigure().add(handle);
			handle.addMouseMotionListener(this);
			handle.addMouseListener(mouseListener);
		}
	}
	
	public String getPreferenceKey() {
		return "Global.showPopupBars"; //$NON-NLS-1$
	}
	
	/**
	 * True while a bar figure exists, even if it is not on a layer.
	 */
	public boolean isBarShown() {
		if (getBarFigure() != null)
			return true;
		else
			return false;
	}

	private IFigure getBarFigure() {
		return barFigure;
	}

	public IFigure createBarFigure() {
		return new RoundedRectangleWithTail();
	}

	/**
	 * Returns at once while a bar is on a layer, and shows nothing when the host offers no
	 * descriptors.
	 */
	public void show(Point origin) {
		if (getBarFigure() != null && getBarFigure().getParent() != null) {
			return;
		}
		if (descriptors.isEmpty()) {
			loadDescriptors();
			createHandles();
			if (descriptors.isEmpty())
				return;
		}
		getBarFigure().addMouseMotionListener(this);
		getBarFigure().addMouseListener(mouseListener);
		// The bar joins the handle layer before its location is computed, because
		// computeBarLocation translates coordinates through the bar's parent chain.
		getLayer(LayerConstants.HANDLE_LAYER).add(getBarFigure());
		if (origin == null)
			origin = getHostFigure().getBounds().getCenter();
		Point barLocation = computeBarLocation(origin);
		getBarFigure().setLocation(barLocation);

		if (!isViewportCheckDisabled())
			isOutsideViewport(getShowLocation());
	}

	/**
	 * activate() sets this for surface hosts, and it selects the placement branch in
	 * computeBarLocation.
	 */
	public boolean isActive() {
		return hasFlag(ACTIVE_FLAG);
	}

	public void setActive(boolean active) {
		setFlag2(ACTIVE_FLAG, active);

	}

	/**
	 * On an active host the bar sits 30 pixels above the given point; if it would pass the
	 * viewport, it moves left so that it ends 30 pixels short of the host's right edge. Otherwise
	 * the point is ignored and the bar sits 40 pixels above the host, starting at 65% of the
	 * host's width, or at 25% once that overflows.
	 */
	private Point computeBarLocation(Point relativeLocation) {
		Point location = new Point();
		if (isActive()) {
			location.setLocation(relativeLocation);

			getHostFigure().translateToAbsolute(location);
			getBarFigure()
				.translateToRelative(location);
			location.y -= HANDLE_SIZE;

			if (isOutsideViewport(location)) {
				// Prevent bar from extending past viewport of editor
				Rectangle outer = getHostFigure().getBounds().getCopy();
				getHostFigure().translateToAbsolute(
					outer);
				getBarFigure().translateToRelative(
					outer);
				int totalBarWidth =
					getBarFigure().getSize().width
						+ HANDLE_SIZE;
				// Example: a host right edge of 800 and a bar width of 100 give x = 800 - 130 =
				// 670.
				location.x = outer.right() - totalBarWidth;
			}
		} else { //tail behavior			
			Dimension offset = new Dimension();
			Rectangle bounds =
				getHostFigure()
					.getBounds()
					.getCopy();
			getHostFigure().translateToAbsolute(
				bounds);
			getBarFigure()
				.translateToRelative(bounds);
			// Example: a host at (100, 200) that is 200 wide gives (230, 160); after shrinking, x
			// becomes 100 + 50 = 150.
			offset.height = -(TAIL_OFFSET + HANDLE_SIZE);
			offset.width = (int) (bounds.width * widthRatio);
			location.x = bounds.x + offset.width;
			location.y = bounds.y + offset.height;
			// Prevent bar from extending past viewport of editor
			if (isDefaultWidth() && isOutsideViewport(location)) {
				shrinkWidthRatio();
				offset.width = (int) (bounds.width * widthRatio);
				location.x = bounds.x + offset.width;
			}
		}

		return location;
	}

	/**
	 * Needs an existing bar for its size, and gives false unless the control is a FigureCanvas.
	 * Example: x 500 plus width 100 against a client area from 0 to 600 reaches its edge, so the
	 * result is true.
	 */
	private boolean isOutsideViewport(Point location) {
		// Prevent bar from extending past viewport of editor
		Control c = (getHost().getViewer().getControl());
		if (c instanceof FigureCanvas) {
			Rectangle diagramClientArea = ((FigureCanvas) c).getViewport().getClientArea();
			Dimension size = getBarFigure().getSize();
			if (location.x + size.width >= (diagramClientArea.x + diagramClientArea.width)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Undoes show() and resets the descriptors and width ratio so the next show starts fresh; the
	 * disabled icons in images were created by handles and are disposed here.
	 */
	private void removeBar() {
		getBarFigure().removeMouseMotionListener(this);
		getBarFigure().removeMouseListener(mouseListener);
		IFigure barLayer = getLayer(LayerConstants.HANDLE_LAYER);
		if (barFigure.getParent() != null)
			barLayer.remove(barFigure);
		barFigure = null;
		descriptors.clear();
		resetWidthRatio();
		for (Iterator i = images.iterator(); i.hasNext();)
			((Image) i.next()).dispose();
		images.clear();
	}

	public void hide() {
		if (getBarFigure() != null) {
			removeBar();
		}
	}

	public void hideAfterDelay(int offset) {
		// Only hides after a delay while no bar is shown.
		if ( !isBarShown() )
			super.hideAfterDelay(offset);
	}

	/**
	 * The host listeners let a right click hide the bar and let owner moves be tracked; only
	 * surface hosts become active.
	 */
	public void activate() {
		super.activate();
		getHostFigure().addMouseListener(mouseListener);
		getHostFigure().addFigureListener(ownerMovedListener);
		if (getHost() instanceof ISurfaceEditPart)
			setActive(true);
	}

	public void deactivate() {
		getHostFigure().removeMouseListener(mouseListener);
		getHostFigure().removeFigureListener(ownerMovedListener);
		super.deactivate();
	}

	public void resetWidthRatio() {
		widthRatio = DEFAULT_WIDTH_RATIO;
	}

	public void shrinkWidthRatio() {
		widthRatio = SHRUNK_WIDTH_RATIO;
	}

	public boolean isDefaultWidth() {
		if (DEFAULT_WIDTH_RATIO == widthRatio)
			return true;
		return false;
	}

	public int getAnchorOffset() {
		return getHideDelay();
	}

	private class PopupBarMouseListener extends MouseListener.Stub {
		public void mousePressed(MouseEvent me) {
			// Button 3, marked as the popup menu button, removes the bar; every press then sets
			// the visible flag.
			if (3 == me.button) //popup menu
				PopupBarController.this.hide();
			super.mousePressed(me);
			PopupBarController.updateVisible(PopupBarController.this, true);
		}

		public void mouseReleased(MouseEvent me) {
			super.mouseReleased(me);
		}
	}

	private class PopupBarLabelHandle extends Label {
		private boolean hovered = false;
		private Image disabledIcon = null;
		private DiagramPart owner = null;
		private String actionId;

		/**
		 * Creates the greyed copy once with SWT.IMAGE_DISABLE and records it in the controller's
		 * images list so removeBar disposes it; returns null when there is no icon.
		 */
		private Image getDisabledImage() {
			if (null != disabledIcon) {
				return disabledIcon;
			} else {
				Image normalImage = getIcon();
				if (null == normalImage) {
					return null;
				}
				disabledIcon = new Image(Display.getCurrent(), normalImage, SWT.IMAGE_DISABLE);
				images.add(disabledIcon);
				return disabledIcon;
			}
		}

		public PopupBarLabelHandle(DiagramPart owner, String text, Image icon) {
			super(icon);
			this.owner = owner;
			actionId = text;
			setOpaque(true);
			setBackgroundColor(ColorConstants.buttonLightest);
			enableHandle();
		}

		public void paintBorder(Graphics graphics) {
			super.paintBorder(graphics);
			if (hovered) {
				Rectangle relative = getClientArea();
				graphics.setForegroundColor(ColorConstants.black);
				graphics.setBackgroundColor(ColorConstants.white);
				// Width and height shrink by one so the right and bottom lines of the rectangle
				// stay inside the client area.
				graphics.drawFocus(
					relative.x,
					relative.y,
					relative.width - 1,
					relative.height - 1);
			}
		}

		public void handleMouseEntered(MouseEvent me) {
			enableHandle();
			super.handleMouseEntered(me);
			hovered = true;
			repaint();
		}

		public void handleMouseExited(MouseEvent me) {
			super.handleMouseExited(me);
			hovered = false;
			repaint();
		}

		public void handleMousePressed(MouseEvent me) {
			// A left click sets the owner-moved flag, so if the host then moves,
			// OwnerMovedListener hides the bar instead of only recording the new position.
			if (1 == me.button)
				PopupBarController.updateFlag(PopupBarController.this, PopupBarController.getOwnerMovedFlag(), true);
			
			// Runs the handle's action later in the UI thread.
			scheduleEvent();
			

			super.handleMousePressed(me);
			// The job above is only queued, so the bar is removed here without waiting for the
			// action to run.
			PopupBarController.this.hide();
		}

		private void scheduleEvent() {
			(new WorkbenchJob("process popup bar event") {
						public IStatus runInUIThread(IProgressMonitor monitor) {
							owner.handlePopupBarEvent(actionId);
							return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "process popup bar event", null);
						}
					}).schedule();
		}

		private void enableHandle() {
			this.setEnabled(true);
		}

		public void paintFigure(Graphics graphics) {
			if (!isEnabled()) {
				Image disabledImage = getDisabledImage();
				if (null != disabledImage) {
					// getIconLocation is relative to the label, so the graphics origin moves to
					// the label's bounds for the draw and back afterwards.
					graphics.translate(bounds.x, bounds.y);
					graphics.drawImage(disabledImage, getIconLocation());
					graphics.translate(-bounds.x, -bounds.y);
					return;
				}
			}
			super.paintFigure(graphics);
		}

	}

	private class OwnerMovedListener implements FigureListener {
		private Point lastLocation = new Point(0, 0);

		/**
		 * Only x and y are compared, so a resize without a move does not count.
		 */
		public boolean hasOwnerMoved(Rectangle bounds) {
			if (bounds.x != lastLocation.x)
				return true;
			if (bounds.y != lastLocation.y)
				return true;
			return false;
		}

		/**
		 * Example: after a left click with a last location of (10, 10), a move to (50, 10) hides
		 * the bar. Without the flag, or with an unchanged position, the flag is cleared and the
		 * new position is stored.
		 */
		public void figureMoved(IFigure source) {
			if (PopupBarController
				.checkFlag(
					PopupBarController.this,
					PopupBarController.getOwnerMovedFlag())
				&& hasOwnerMoved(source.getBounds())) {
				PopupBarController.this.hide();
			} else {
				PopupBarController.updateFlag(
					PopupBarController.this,
					PopupBarController.getOwnerMovedFlag(),
					false);
				Rectangle bounds = source.getBounds();
				lastLocation.setLocation(bounds.x, bounds.y);
			}
		}
	}

	private class RoundedRectangleWithTail extends RoundedRectangle {

		private Image tailImage = null;
		private boolean tailLoaded = false;
		private int cornerRadius = 6;

		public RoundedRectangleWithTail() {
			super();
			setFill(true);
			setBackgroundColor(ColorConstants.buttonLightest);
			setForegroundColor(ColorConstants.lightGray);
			setVisible(true);
			setEnabled(true);
			setOpaque(true);
		}

		/**
		 * The rectangle leaves the tail's height plus 3 pixels free at the bottom, is inset 3
		 * pixels on the left and loses 4 pixels of width; the tail is drawn 6 pixels in and
		 * overlaps the bottom line by one pixel. A 100 by 40 bar with a 10-high tail gives a 96 by
		 * 27 rectangle.
		 */
		public void paintFigure(Graphics graphics) {
			final int margin = 3;
			Image aTail = getTailImage();
			Rectangle bounds = getBounds().getCopy();
			bounds.height -= aTail.getBounds().height;
			bounds.height -= margin;
			bounds.x += margin;
			bounds.width -= margin + 1;

			graphics.fillRoundRectangle(bounds, cornerRadius, cornerRadius);
			graphics.drawRoundRectangle(bounds, cornerRadius, cornerRadius);
			graphics.drawImage(
				aTail,
				bounds.x + 6,
				bounds.y + bounds.height - 1);
		}

		/**
		 * Picks the tail once per figure: the plus icon when the controller is active and not
		 * suppressed, otherwise the popup icon; later flag changes do not swap it.
		 */
		private Image getTailImage() {
			if (!tailLoaded) {
				if (isActive() && !isSuppressed()) {
					if (tailImage == null) {
						tailImage = PopupBarController.getPlusIcon();
						tailLoaded = true;
					}
				} else {
					if (tailImage == null) {
						tailImage = PopupBarController.getPopupIcon();
						tailLoaded = true;
					}
				}
			}
			return tailImage;
		}
	}
	
	/** Returns the flag that is set when a handle is pressed with the first button. */
	public static int getOwnerMovedFlag() {
		return OWNER_MOVED_FLAG;
	}
	
	public static Image getPlusIcon() {
		return PLUS_ICON;
	}
	
	public static Image getPopupIcon() {
		return POPUP_ICON;
	}
	
	/**
	 * Static forwards to the private flag methods of the given controller, used by the inner
	 * listeners and handles.
	 */
	public static boolean checkFlag(PopupBarController controller, int flag) {
		return controller.hasFlag(flag);
	}
	
	public static void updateFlag(PopupBarController controller, int flag, boolean value) {
		controller.setFlag2(flag, value);
	}
	
	public static void updateVisible(PopupBarController controller, boolean value) {
		controller.setVisible2(value);
	}
}

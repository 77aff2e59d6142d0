/*
 * Shows a small floating bar of clickable icon handles beside a diagram edit part when the pointer
 * hovers over or moves across it. Hover and move events schedule the bar through the base policy's
 * delayed show. showBar then loads descriptors from a host that implements PopupBarListener,
 * builds one handle per descriptor, puts the bar on the handle layer and positions it. Pressing a
 * handle schedules a workbench job that passes the handle's name to its listener, and then
 * dismisses the bar. disposeBar tears everything down so the next show rebuilds it. State is held
 * in the bitmask flags, which the inner listener classes read and change through the static
 * helpers at the end of the class.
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
import org.eclipse.draw2d.RoundedRectangle;
import org.eclipse.draw2d.Viewport;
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

public class PopupBarPolicy extends BaseEditPolicy {

	/**
	 * Static, so every policy instance shares these icons; this class never disposes them.
	 */
	private static Image plusIcon = DiagramUIPluginImages.get("icons/popupbar_plus.gif"); //$NON-NLS-1$
	private static Image barIcon = DiagramUIPluginImages.get("icons/popupbar.gif"); //$NON-NLS-1$
	private static int verticalOffset = 10;
	private static double defaultWidthRatio = .65;
	private static double shrunkWidthRatio = .25;
	private static int handleSize = 30;
	private static int initialX = 5;
	private static int initialY = 5;
	private static int handlePadding = 10;
	/**
	 * Bit masks for flags; each is a distinct power of two, so they can be combined with OR in one
	 * int.
	 */
	private static int defaultFlags = 0x1;
	private static int flagOwnerMoved = 0x2;
	private static int flagAnchored = 0x4;
	private static int flagHidden = 0x10;
	private static int flagActive = 0x20;
	
	/**
	 * Starts with bit 0x1 set, which none of the accessors in this class tests.
	 */
	private int flags = defaultFlags;

	/**
	 * Fraction of the host's width used as the bar's horizontal offset in the unanchored layout;
	 * it drops to 0.25 when the bar would overflow and is reset on dispose.
	 */
	private double widthRatio = defaultWidthRatio;
	
	private IFigure barFigure = null;
	private java.util.List descriptors = new ArrayList();

	/**
	 * Greyed-out images created by handles; disposeBar disposes them and empties this list,
	 * because SWT images hold native resources.
	 */
	public List createdImages = new ArrayList();
	private PopupBarMouseListener mouseListener = new PopupBarMouseListener();
	private OwnerMovedListener ownerMovedListener = new OwnerMovedListener();

	/**
	 * Returns true for the bar's background figure or one of its handles; the mouse handlers use
	 * it to decide whether hiding should be avoided.
	 */
	public boolean isPopupBarFigure(Object object) {
		if(!((object instanceof RoundedRectangleWithTail) || (object instanceof PopupBarLabelHandle)))
			return false;
		return true;
	}

	/**
	 * When anchored, the delay passed is getPopupPosition(), which is the move delay; otherwise
	 * the bar is scheduled only if shouldShow() allows it.
	 */
	public void mouseHover(MouseEvent me) {

		if(!isPopupBarFigure(me.getSource()))
			setAvoidHiding(false);

		Point pt = me.getLocation();
		setMouseLocation(pt);
		
		if(isAnchored()) {
			showAfterDelay(getPopupPosition());
		} else if(shouldShow()) {
			showAfterDelay(getHoverDelay());
		}
	}

	/**
	 * When anchored, moving over the host figure itself dismisses the bar. When unanchored, each
	 * move reschedules the show with the move delay.
	 */
	public void mouseMoved(MouseEvent me) {
		if(isAnchored()) {
			Object obj = me.getSource();
			if((null != obj) && (obj.equals(getHostFigure())))
				dismissBar();
		}
		// Avoid-hiding is turned on first and, if unanchored, turned off again when the pointer is
		// off the bar. While anchored it stays on.
		setAvoidHiding(true);

		Point pt = me.getLocation();
		setMouseLocation(pt);

		if(!isAnchored()) {
			if(!isPopupBarFigure(me.getSource()))
				setAvoidHiding(false);
			showAfterDelay(getMoveDelay());
		}
	}

	/**
	 * Setting ORs the mask in. Clearing uses XOR only when the bit is already on, because XOR on a
	 * clear bit would turn it on. Example: flags 0x25, clear 0x4 gives 0x21; clearing 0x4 again
	 * changes nothing.
	 */
	private void setFlag2(int bitMask, boolean set) {
		if(set)
			flags |= bitMask;
		else if(hasFlag(bitMask))
			flags ^= bitMask;
	}

	/**
	 * Testing for > 0 works because every mask used is a small positive int.
	 */
	private boolean hasFlag(int bitMask) {
		if((flags & bitMask) > 0)
			return true;
		else
			return false;
	}

	private void setHidden(boolean set) {
		setFlag2(flagHidden, set);
	}

	public void setActive(boolean active) {
		setFlag2(flagActive, active);
	}

	public boolean isActive() {
		return hasFlag(flagActive);
	}

	/**
	 * Appends to the existing list; showBar calls it only when the list is empty, so descriptors
	 * are not added twice.
	 */
	public void loadDescriptors() {
		EditPart hostPart = this.getHost();
		if(hostPart instanceof PopupBarListener) {
			PopupBarListener pbProvider = (PopupBarListener)hostPart;
			descriptors.addAll(pbProvider.getPopupBarDescriptors());
		}
	}

	public boolean shouldShow() {
		if(!super.shouldShow())
			return false;
		return true;
	}

	public List getDescriptors() {
		return descriptors;
	}

	/**
	 * Example for layout: three descriptors give a bar 3*30+10 = 100 wide and 30+2*5 = 40 high.
	 * The handles sit at x = 5, 35, 65 and y = 5, each with 30x20 bounds. With no descriptors it
	 * returns before creating barFigure.
	 */
	private void createHandles() {
		java.util.List discriptors = getDescriptors();
		if(discriptors.isEmpty())
			return;

		barFigure = createBarFigure();
		int width = discriptors.size() * handleSize + handlePadding;
		getBarFigure().setSize(width, handleSize + (2 * initialY));

		int right = initialX;
		int top = initialY;
		Iterator it = discriptors.iterator();
		while(it.hasNext()) {
			ItemInfo item = (ItemInfo)it.next();
			
			PopupBarLabelHandle handle = new PopupBarLabelHandle(item.getType(), item.getName(), item.getImage());

			org.eclipse.draw2d.geometry.Rectangle rect = new org.eclipse.draw2d.geometry.Rectangle();
			rect.setLocation(right, top);
			right += handleSize;
			rect.setSize(handleSize, handleSize - handlePadding);

			org.eclipse.draw2d.Label tooltip = new org.eclipse.draw2d.Label();
			tooltip.setText(item.getDescription());
			handle.setToolTip(tooltip);

			handle.setPreferredSize(handleSize, handleSize);
			handle.setBounds(rect);

			getBarFigure().add(handle);

			handle.addMouseMotionListener(this);
			handle.addMouseListener(mouseListener);
		}
	}

    public String getPreferenceKey() {
        return "Global.showPopupBars";
    }

	/**
	 * True as soon as the bar figure exists, even before it is added to a layer; showAfterDelay
	 * uses this to skip scheduling.
	 */
	public boolean isShowing() {
		if(getBarFigure() != null)
			return true;
		return false;
	}

	private IFigure getBarFigure() {
		return barFigure;
	}

	public IFigure createBarFigure() {
		return new RoundedRectangleWithTail();
	}

	/**
	 * Returns early if the bar is already on a layer. Descriptors and handles are rebuilt only
	 * when the descriptor list is empty, which is the case after disposeBar. It returns without
	 * showing anything if the host supplies none.
	 */
	public void showBar(Point loc) {
		if((getBarFigure() != null) && (getBarFigure().getParent() != null))
			return;

		if(descriptors.isEmpty()) {
			loadDescriptors();
			createHandles();
			if(descriptors.isEmpty())
				return;
		}

		// The listeners added here are removed in disposeBar, so each show and dispose pair stays
		// balanced.
		getBarFigure().addMouseMotionListener(this);
		getBarFigure().addMouseListener(mouseListener);

		IFigure layer = getLayer(LayerConstants.HANDLE_LAYER);
		layer.add(getBarFigure());

		// With no pointer location, the host's centre is used instead.
		if(loc == null)
			loc = getHostFigure().getBounds().getCenter();

		Point pos = computePosition(loc);
		getBarFigure().setLocation(pos);

		// The anchored state is recomputed from shouldAnchor() unless the base policy reports the
		// anchor as fixed.
		if(!isAnchorFixed())
			setAnchored(shouldAnchor());
	}

	public boolean isAnchored() {
		return hasFlag(flagAnchored);
	}

	public void setAnchored(boolean anchored) {
		setFlag2(flagAnchored, anchored);
	}

	/**
	 * Anchored: the bar is placed at the pointer, translated from host to bar coordinates, and
	 * raised by 30. If its right edge would pass the viewport, it is right-aligned to the host
	 * instead: host right 400 and bar width 100 give x = 400 - 130 = 270. Unanchored: a host at
	 * (100,200) of width 200 gives x = 100 + 130 = 230 and y = 200 - 40 = 160. On overflow the
	 * ratio shrinks to 0.25, giving x = 150. That retry happens only once, because of the
	 * isDefaultWidthRatio check.
	 */
	private Point computePosition(Point mouseLoc) {

		Point pos = new Point();

		if(isAnchored()) {
			pos.setLocation(mouseLoc);
			getHostFigure().translateToAbsolute(pos);
			getBarFigure().translateToRelative(pos);

			pos.y -= handleSize;

			if(exceedsClientArea(pos)) {
				org.eclipse.draw2d.geometry.Rectangle hostBounds = getHostFigure().getBounds().getCopy();
				getHostFigure().translateToAbsolute(hostBounds);
				getBarFigure().translateToRelative(hostBounds);
					
				int padding = getBarFigure().getSize().width + handleSize;

				pos.x = hostBounds.right() - padding;
			}
		}
		else {
			Dimension offset = new Dimension();
			org.eclipse.draw2d.geometry.Rectangle rect = getHostFigure().getBounds().getCopy();
			getHostFigure().translateToAbsolute(rect);
			getBarFigure().translateToRelative(rect);

			offset.height = -(verticalOffset + handleSize);
			offset.width = (int)(rect.width * widthRatio);
			
			pos.x = rect.x + offset.width;
			pos.y = rect.y + offset.height;
			
			if(isDefaultWidthRatio() && exceedsClientArea(pos)) {
				shrinkWidthRatio();
				offset.width = (int)(rect.width * widthRatio);
				pos.x = rect.x + offset.width;
			}
		}

		return pos;
	}

	/**
	 * Checks only the horizontal direction, and only when the viewer's control is a FigureCanvas;
	 * any other control yields false. A right edge exactly on the client area's edge counts as
	 * exceeding.
	 */
	private boolean exceedsClientArea(Point pos) {
		Control ctrl = getHost().getViewer().getControl();
		if(ctrl instanceof FigureCanvas) {
			Viewport vp = ((FigureCanvas)ctrl).getViewport();
			
			org.eclipse.draw2d.geometry.Rectangle clientArea = vp.getClientArea();

			Dimension size = getBarFigure().getSize();

			if((pos.x + size.width) >= (clientArea.x + clientArea.width))
				return true;
		}
		return false;
	}

	/**
	 * Expects barFigure to be non-null, which dismissBar checks. Clearing descriptors makes the
	 * next showBar reload them and rebuild the handles, and resetting the ratio lets the next
	 * placement try 0.65 again.
	 */
	private void disposeBar() {
		getBarFigure().removeMouseMotionListener(this);
		getBarFigure().removeMouseListener(mouseListener);

		IFigure layer = getLayer(LayerConstants.HANDLE_LAYER);
		if(barFigure.getParent() != null)
			layer.remove(barFigure);
		barFigure = null;

		descriptors.clear();

		resetWidthRatio();

		Iterator it = createdImages.iterator();
		while(it.hasNext()) {
			org.eclipse.swt.graphics.Image img = (org.eclipse.swt.graphics.Image)it.next();
			img.dispose();
		}
		createdImages.clear();
	}

	public void dismissBar() {
		if(getBarFigure() != null) {
			disposeBar();
		}
	}

	/**
	 * Only schedules a show when no bar figure exists, so repeated hovers do not queue extra shows
	 * over a live bar.
	 */
	public void showAfterDelay(int hover) {

		if(!isShowing())
			super.showAfterDelay(hover);
	}

	/**
	 * The mouse listener on the host figure hides the bar on any press and dismisses it on a
	 * right-click. The figure listener watches for the host moving after a handle click.
	 */
	public void activate() {
		super.activate();
		getHostFigure().addMouseListener(mouseListener);
		getHostFigure().addFigureListener(ownerMovedListener);
		// surface parts always get an anchored bar
		if(getHost() instanceof ISurfaceEditPart) {
			setAnchored(true);
		}
	}

	public void deactivate() {
		getHostFigure().removeMouseListener(mouseListener);
		getHostFigure().removeFigureListener(ownerMovedListener);
		super.deactivate();
	}

	public void resetWidthRatio() {
		widthRatio = defaultWidthRatio;
	}

	public void shrinkWidthRatio() {
		widthRatio = shrunkWidthRatio;
	}

	public boolean isDefaultWidthRatio() {
		if(defaultWidthRatio == widthRatio)
			return true;
		return false;
	}

	/**
	 * Returns a delay, not a coordinate: mouseHover passes it to showAfterDelay for anchored bars.
	 */
	public int getPopupPosition() {
		return getMoveDelay();
	}

	public static int getFlagOwnerMoved() {
		return flagOwnerMoved;
	}
	
	public static Image getPlusIcon() {
		return plusIcon;
	}
	
	public static Image getBarIcon() {
		return barIcon;
	}
	
	/**
	 * Dismisses the bar when the host moves after a left-click on a handle. Otherwise it clears
	 * that flag and records the host's location. In the dismiss branch the flag stays set and
	 * lastLocation is not updated.
	 */
	private class OwnerMovedListener implements FigureListener {
		public final PopupBarPolicy owner;
		private Point lastLocation = new Point(0,0);

		/**
		 * Compares position only, so a resize that keeps x and y does not count as a move.
		 */
		public boolean hasMoved(org.eclipse.draw2d.geometry.Rectangle rect) {
			if(rect.x != lastLocation.x)
				return true;
			else if(rect.y != lastLocation.y)
				return true;
			else
				return false;
		}

		public void figureMoved(IFigure source) {

			if(isFlagSetOn(owner, getFlagOwnerMoved())
				&& hasMoved(source.getBounds()))
				owner.dismissBar();
			else {
				setFlagOn(owner, flagOwnerMoved, false);
				org.eclipse.draw2d.geometry.Rectangle bounds = source.getBounds();
				lastLocation.setLocation(bounds.x, bounds.y);
			}
		}
		
		private OwnerMovedListener() {
			owner = PopupBarPolicy.this;
		}
	}
	
	/**
	 * One clickable icon per descriptor. It keeps its listener and name in its own fields, because
	 * the Label is built from the image alone; firePopupEvent reads them later.
	 */
	private class PopupBarLabelHandle extends Label {
		public final PopupBarPolicy owner;

		private boolean hovered = false;
		private Image cachedImage = null;
		private PopupBarListener descriptor = null;
		private String text;

		/**
		 * Builds the greyed copy once and caches it. It registers the copy with the owner so
		 * disposeBar frees it, and returns null when the label has no icon. Display.getCurrent()
		 * requires the UI thread.
		 */
		private Image createDisabledImage() {
			if(cachedImage != null)
				return cachedImage;
			Image icon = getIcon();
			if(icon == null)
				return null;
			cachedImage = new Image(Display.getCurrent(), icon, SWT.IMAGE_DISABLE);
			owner.createdImages.add(cachedImage);
			return cachedImage;
		}

		public PopupBarLabelHandle(PopupBarListener descriptor, String text, Image image) {
			super(image);
			owner = PopupBarPolicy.this;
			this.descriptor = descriptor;
			this.text = text;

			setOpaque(true);
			setBackgroundColor(ColorConstants.buttonLightest);
			enableHandle();
		}

		/**
		 * When hovered, draws a focus rectangle inside the client area, shrunk by one pixel so it
		 * stays within bounds.
		 */
		public void paintBorder(Graphics g) {
			super.paintBorder(g);

			if(hovered) {
				org.eclipse.draw2d.geometry.Rectangle dimensions = getClientArea();

				g.setForegroundColor(ColorConstants.black);
				g.setBackgroundColor(ColorConstants.white);
				g.drawFocus(dimensions.x, dimensions.y, dimensions.width - 1, dimensions.height - 1);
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

		/**
		 * A left-click (button 1) sets the owner-moved flag, so the host moving as a result of the
		 * action dismisses the bar. The job is scheduled before dismissBar; it reads its listener
		 * and name from this handle object, not from the bar.
		 */
		public void handleMousePressed(MouseEvent me) {
			if(1 == me.button)
				setFlagOn(owner, getFlagOwnerMoved(), true);

			firePopupEvent();

			super.handleMousePressed(me);
			owner.dismissBar();
		}

		private void firePopupEvent() {
			// handle the click in a workbench job
			new WorkbenchJob("process popup bar event") {
				// Runs later on the UI thread and calls the descriptor's listener with the
				// handle's name; it always reports an OK status.
				public IStatus runInUIThread(IProgressMonitor monitor) {
					getDescriptor(PopupBarLabelHandle.this).handlePopupBarEvent(getText(PopupBarLabelHandle.this));
					return new Status(Status.OK, "com.prisavik.sqledge", Status.OK, "process popup bar event", null);
				}
			}.schedule();
		}

		private void enableHandle() {
			setEnabled(true);
		}

		/**
		 * When disabled and a greyed image exists, draws it at the icon position offset by the
		 * figure's bounds, then undoes the translation; otherwise the label paints normally.
		 */
		public void paintFigure(Graphics graphics) {
			if(!isEnabled()) {
				Image disabledImage = createDisabledImage();
				if(disabledImage != null) {
					graphics.translate(bounds.x, bounds.y);
					graphics.drawImage(disabledImage, getIconLocation());
					graphics.translate(-bounds.x, -bounds.y);
					return;
				}
			}
			super.paintFigure(graphics);
		}
		
		public PopupBarListener getDescriptor(PopupBarLabelHandle label) {
			return label.descriptor;
		}
		
		public String getText(PopupBarLabelHandle label) {
			return label.text;
		}
	}
	
	/**
	 * Attached to the host figure, the bar and each handle. A right-click (button 3) dismisses the
	 * bar, and any press sets the hidden flag.
	 */
	private class PopupBarMouseListener extends org.eclipse.draw2d.MouseListener.Stub {
		public final PopupBarPolicy owner;

		public void mousePressed(MouseEvent me) {
			if(3 == me.button) {
				owner.dismissBar();
			}

			super.mousePressed(me);
			setHiddenOn(owner, true);
		}

		public void mouseReleased(MouseEvent me) {
			super.mouseReleased(me);
		}
		
		private PopupBarMouseListener() {
			owner = PopupBarPolicy.this;
		}
	}
	
	/**
	 * The bar's background: a filled, grey-outlined rounded rectangle with a small tail icon drawn
	 * under it.
	 */
	private class RoundedRectangleWithTail extends RoundedRectangle {
		public final PopupBarPolicy owner;
		private Image tailIcon = null;
		private boolean iconLoaded = false;

		private int cornerRadius = 6;

		public RoundedRectangleWithTail() {
			super();
			owner = PopupBarPolicy.this;
			setFill(true);
			setBackgroundColor(ColorConstants.buttonLightest);
			setForegroundColor(ColorConstants.lightGray);
			setVisible(true);
			setEnabled(true);
			setOpaque(true);
		}

		/**
		 * Shrinks the bounds to leave room for the tail: the height loses the icon height plus 3,
		 * x moves right by 3 and the width loses 4. The tail icon is then drawn 6 pixels in from
		 * the left, just below the bottom edge.
		 */
		public void paintFigure(Graphics g) {
			int tailOffset = 3;

			Image tailIcon = getTailIcon();
			Rectangle bounds = getBounds().getCopy();
			bounds.height -= tailIcon.getBounds().height;
			bounds.height -= tailOffset;
			bounds.x += tailOffset;
			bounds.width -= tailOffset + 1;

			g.fillRoundRectangle(bounds, cornerRadius, cornerRadius);
			g.drawRoundRectangle(bounds, cornerRadius, cornerRadius);

			g.drawImage(tailIcon, bounds.x + 6, bounds.y + bounds.height - 1);
		}
		
		/**
		 * Chosen once per figure and then cached: the plus icon when the owner is anchored and not
		 * active, otherwise the bar icon.
		 */
		private Image getTailIcon() {
			if(!iconLoaded) {
				if(owner.isAnchored() && !owner.isActive()) {
					if(tailIcon == null) {
						tailIcon = getPlusIcon();
						iconLoaded = true;
					}
				} else if(tailIcon == null) {
					tailIcon = getBarIcon();
					iconLoaded = true;
				}
			}
			return tailIcon;
		}
	}
	
	/**
	 * The static helpers give the inner classes a way to reach the private flag methods through an
	 * explicit policy reference.
	 */
	public static boolean isFlagSetOn(PopupBarPolicy policy, int flag) {
		return policy.hasFlag(flag);
	}
	
	public static void setFlagOn(PopupBarPolicy policy, int flag, boolean set) {
		policy.setFlag2(flag, set);
	}
	
	public static void setHiddenOn(PopupBarPolicy policy, boolean set) {
		policy.setHidden(set);
	}
}

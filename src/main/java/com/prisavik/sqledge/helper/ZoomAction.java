/*
 * An action whose id chooses its label, tooltip and icon at construction and, when run, the zoom
 * change it applies. run reads the id back and sets the zoom manager to 100% or to a fit-to-page,
 * width or height mode, comparing ids without regard to case. Any exception during the change is
 * shown in an error dialog on the window's shell.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.gef.editparts.ZoomManager;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Zoom to various size action.
 */
public class ZoomAction extends Action {
    private IWorkbenchWindow window;
    private ZoomManager zoomManager;

    public static final String ZOOM_100_ID = "ErdZoom100";
    public static final String ZOOM_TO_FIT_ID = "ErdZoomToFit";
    public static final String FIT_TO_WIDTH_ID = "FitToWidth";
    public static final String FIT_TO_HEIGHT_ID = "FitToHeight";

    public ZoomAction(IWorkbenchWindow window, ZoomManager zoomManager, String id) {
        setId(id);
        // An id matching none of the four constants leaves the action without text or icon, and
        // run then changes nothing.
        if (ZOOM_100_ID.equalsIgnoreCase(id)) {
            setText("Zoom &to 100%");
            setToolTipText("Zoom to 100%");
            setImageDescriptor(ImageRegistry.ZOOM_100_ICON);
        } else if (ZOOM_TO_FIT_ID.equalsIgnoreCase(id)) {
            setText("Fit to &Page");
            setToolTipText("Fit to Page");
            setImageDescriptor(ImageRegistry.ZOOM_TO_FIT_ICON);
        } else if (FIT_TO_WIDTH_ID.equalsIgnoreCase(id)) {
            setText("Fit to &Width");
            setToolTipText("Fit to Width");
            setImageDescriptor(ImageRegistry.ZOOM_TO_FIT_ICON);
        } else if (FIT_TO_HEIGHT_ID.equalsIgnoreCase(id)) {
            setText("Fit to &Height");
            setToolTipText("Fit to Height");
            setImageDescriptor(ImageRegistry.ZOOM_TO_FIT_ICON);
        }
        this.window = window;
        this.zoomManager = zoomManager;
    }

    public void run() {
        try {
            // Without a zoom manager the action does nothing.
            if (zoomManager != null) {
                String actionId = this.getId();
                if (ZOOM_100_ID.equalsIgnoreCase(actionId)) {
                    zoomManager.setZoom(1.0d);
                } else if (ZOOM_TO_FIT_ID.equalsIgnoreCase(actionId)) {
                    // fit to page
                    zoomManager.setZoomAsText(ZoomManager.FIT_ALL);
                } else if (FIT_TO_WIDTH_ID.equalsIgnoreCase(actionId)) {
                    // fit to width
                    zoomManager.setZoomAsText(ZoomManager.FIT_WIDTH);
                } else if (FIT_TO_HEIGHT_ID.equalsIgnoreCase(actionId)) {
                    // fit to height
                    zoomManager.setZoomAsText(ZoomManager.FIT_HEIGHT);
                }
            }
        } catch (Exception e) {
            // Exceptions are caught and shown to the user here rather than passed on to the
            // caller.
            ErrorReporter.showError(
           		 window.getShell(), e.getMessage());
        }
    }
}

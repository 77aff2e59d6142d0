// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.tools;

import org.eclipse.gef.tools.MarqueeDragTracker;

/**
 * Marquee selection started by dragging on the diagram surface.
 */
public class RubberbandDragTracker extends MarqueeDragTracker {
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * Holds the drag and drop role of the diagram surface; SQL Edge sends it no drop request.
 */
public class DiagramDragDropEditPolicy extends AbstractEditPolicy {
}

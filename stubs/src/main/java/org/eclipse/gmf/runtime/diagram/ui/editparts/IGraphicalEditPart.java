// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.GraphicalEditPart;

/**
 * A diagram edit part nested under a top graphic edit part.
 */
public interface IGraphicalEditPart extends GraphicalEditPart {

	TopGraphicEditPart getTopGraphicEditPart();
}

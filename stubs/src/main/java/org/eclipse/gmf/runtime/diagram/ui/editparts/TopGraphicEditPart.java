// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * The outermost shape edit part that nested edit parts belong to.
 */
public abstract class TopGraphicEditPart extends AbstractGraphicalEditPart {
}

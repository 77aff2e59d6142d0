// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gef.editparts.AbstractGraphicalEditPart;

/**
 * Kind of diagram edit part, only tested with instanceof.
 */
public abstract class ShapeCompartmentEditPart extends AbstractGraphicalEditPart {
}

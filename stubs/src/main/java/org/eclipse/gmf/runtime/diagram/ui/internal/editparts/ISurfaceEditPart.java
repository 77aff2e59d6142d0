// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

/**
 * Marks the edit part of a diagram surface.
 */
public interface ISurfaceEditPart {
}

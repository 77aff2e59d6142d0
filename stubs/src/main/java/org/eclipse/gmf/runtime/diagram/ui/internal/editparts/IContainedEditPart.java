// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.editparts;

/**
 * Marks an edit part that lives inside a top graphic edit part.
 */
public interface IContainedEditPart {
}

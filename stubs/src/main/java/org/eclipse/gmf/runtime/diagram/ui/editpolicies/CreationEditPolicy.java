// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editpolicies;

import org.eclipse.gef.editpolicies.AbstractEditPolicy;

/**
 * Holds the creation role of the diagram surface; creation itself is answered by its layout
 * policy.
 */
public class CreationEditPolicy extends AbstractEditPolicy {
}

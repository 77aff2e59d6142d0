// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.render.internal;

/**
 * Debug option names of the diagram rendering plug-in.
 */
public class DiagramUIRenderDebugOptions {

	/** Traces exceptions thrown. */
	public static final String EXCEPTIONS_THROWING = "org.eclipse.gmf.runtime.diagram.ui.render/debug/exceptions/throwing";
}

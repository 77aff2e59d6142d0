// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal;

/**
 * Debug option names of the diagram UI trace.
 */
public class DiagramUIDebugOptions {

	public static final String EXCEPTIONS_CATCHING = "org.eclipse.gmf.runtime.diagram.ui/debug/exceptions/catching";
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The diagram UI plug-in whose log and trace the diagram code writes to. It is no bundle of its
 * own: its log is the platform log.
 */
public class DiagramUIPlugin extends Plugin {

	private static final DiagramUIPlugin instance = new DiagramUIPlugin();

	public static DiagramUIPlugin getInstance() {
		return instance;
	}
}

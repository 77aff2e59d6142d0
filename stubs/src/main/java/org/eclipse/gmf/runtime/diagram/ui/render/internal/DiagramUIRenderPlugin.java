// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.render.internal;

import org.eclipse.core.runtime.Plugin;

/**
 * The diagram rendering plug-in whose log and trace the rendering code writes to. It is no
 * bundle of its own: its log is the platform log.
 */
public class DiagramUIRenderPlugin extends Plugin {

	private static final DiagramUIRenderPlugin instance = new DiagramUIRenderPlugin();

	public static DiagramUIRenderPlugin getInstance() {
		return instance;
	}
}

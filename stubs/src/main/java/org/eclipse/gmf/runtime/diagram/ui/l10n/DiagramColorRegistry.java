// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.l10n;

import org.eclipse.gmf.runtime.draw2d.ui.figures.FigureUtilities;
import org.eclipse.swt.graphics.Color;

/**
 * The colours of diagram elements, keyed by their Integer colour value (0x00BBGGRR). Each colour
 * is made once and shared; callers must not dispose it.
 */
public class DiagramColorRegistry {

	private static final DiagramColorRegistry instance = new DiagramColorRegistry();

	public static DiagramColorRegistry getInstance() {
		return instance;
	}

	public Color getColor(Integer value) {
		return FigureUtilities.integerToColor(value);
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gmf.runtime.draw2d.ui.internal.graphics.ScalableFreeformLayeredPane;

/**
 * Finds the map mode a figure is laid out in.
 */
public class MapModeUtil {

	/** Returns the default map mode: SQL Edge diagrams are laid out in pixels. */
	public static IMapMode getMapMode() {
		return MapModeTypes.IDENTITY_MM;
	}

	/**
	 * Returns the map mode of the scaled layers that hold the figure, or the default map mode
	 * when the figure is not (yet) inside such layers.
	 */
	public static IMapMode getMapMode(IFigure figure) {
		for (IFigure f = figure; f != null; f = f.getParent()) {
			if (f instanceof ScalableFreeformLayeredPane)
				return ((ScalableFreeformLayeredPane) f).getMapMode();
		}
		return getMapMode();
	}
}

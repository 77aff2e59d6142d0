// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.draw2d.geometry.Translatable;

/**
 * Converts between logical units (the coordinates figures are laid out in) and device pixels.
 */
public interface IMapMode {

	/** Returns the logical length of the given number of device pixels. */
	int DPtoLP(int deviceUnit);

	/** Converts the given object from device pixels to logical units in place and returns it. */
	Translatable DPtoLP(Translatable t);

	/** Returns the number of device pixels of the given logical length. */
	int LPtoDP(int logicalUnit);

	/** Converts the given object from logical units to device pixels in place and returns it. */
	Translatable LPtoDP(Translatable t);
}

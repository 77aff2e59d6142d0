// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.util;

import org.eclipse.gmf.runtime.draw2d.ui.mapmode.IMapMode;
import org.eclipse.gmf.runtime.draw2d.ui.mapmode.MapModeTypes;
import org.eclipse.gmf.runtime.notation.MeasurementUnit;

/**
 * Picks the map mode of a diagram's measurement unit.
 */
public class MeasurementUnitHelper {

	/**
	 * Pixels map one to one; himetric units (1/100 mm) are scaled by the display resolution.
	 */
	public static IMapMode getMapMode(MeasurementUnit unit) {
		if (unit == null || unit.getValue() == MeasurementUnit.PIXEL)
			return MapModeTypes.IDENTITY_MM;
		return MapModeTypes.HIMETRIC_MM;
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.draw2d.ui.mapmode;

import org.eclipse.draw2d.geometry.Translatable;
import org.eclipse.swt.widgets.Display;

/**
 * The map modes: pixels, and himetric units (hundredths of a millimetre) at the screen resolution.
 */
public class MapModeTypes {

	/** One logical unit is one device pixel. */
	public static final IMapMode IDENTITY_MM = new IMapMode() {
		public int DPtoLP(int deviceUnit) {
			return deviceUnit;
		}

		public Translatable DPtoLP(Translatable t) {
			return t;
		}

		public int LPtoDP(int logicalUnit) {
			return logicalUnit;
		}

		public Translatable LPtoDP(Translatable t) {
			return t;
		}
	};

	/** One logical unit is a hundredth of a millimetre (2540 to the inch). */
	public static final IMapMode HIMETRIC_MM = new IMapMode() {
		/** Device pixels per logical unit, read from the display on first use there. */
		private double factor;

		private double factor() {
			if (factor == 0) {
				Display display = Display.getCurrent();
				// Without a display on this thread the usual 96 dpi screen is assumed for now.
				if (display == null)
					return 96 / 2540.0;
				factor = display.getDPI().x / 2540.0;
			}
			return factor;
		}

		public int DPtoLP(int deviceUnit) {
			return (int) Math.round(deviceUnit / factor());
		}

		public Translatable DPtoLP(Translatable t) {
			t.performScale(1 / factor());
			return t;
		}

		public int LPtoDP(int logicalUnit) {
			return (int) Math.round(logicalUnit * factor());
		}

		public Translatable LPtoDP(Translatable t) {
			t.performScale(factor());
			return t;
		}
	};
}

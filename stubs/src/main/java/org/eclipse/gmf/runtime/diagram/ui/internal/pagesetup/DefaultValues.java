// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.internal.pagesetup;

import java.util.Locale;

/**
 * Page setup defaults: portrait, inches, half-inch margins.
 */
public class DefaultValues {

	public static final boolean DEFAULT_INCHES = true;
	public static final boolean DEFAULT_MILLIM = false;
	public static final boolean DEFAULT_PORTRAIT = true;
	public static final boolean DEFAULT_LANDSCAPE = false;
	public static final double DEFAULT_MARGIN_TOP = 0.5;
	public static final double DEFAULT_MARGIN_BOTTOM = 0.5;
	public static final double DEFAULT_MARGIN_LEFT = 0.5;
	public static final double DEFAULT_MARGIN_RIGHT = 0.5;

	/**
	 * Letter in the United States and Canada, A4 elsewhere.
	 */
	public static PageSetupPageType getLocaleSpecificPageType() {
		String country = Locale.getDefault().getCountry();
		return "US".equals(country) || "CA".equals(country) ? PageSetupPageType.LETTER : PageSetupPageType.A4;
	}
}

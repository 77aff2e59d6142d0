// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.properties.views;

import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * The tabbed property sheet page of a diagram; it remembers its contributor.
 */
public class PropertiesBrowserPage extends TabbedPropertySheetPage {

	private final ITabbedPropertySheetPageContributor contributor;

	public PropertiesBrowserPage(ITabbedPropertySheetPageContributor contributor) {
		super(contributor);
		this.contributor = contributor;
	}

	public ITabbedPropertySheetPageContributor getContributor() {
		return contributor;
	}
}

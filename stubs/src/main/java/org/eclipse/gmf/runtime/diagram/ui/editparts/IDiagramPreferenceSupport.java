// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.editparts;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;

/**
 * An edit part that knows which diagram preferences apply to it.
 */
public interface IDiagramPreferenceSupport {

	PreferencesHint getPreferencesHint();

	void setPreferencesHint(PreferencesHint preferencesHint);
}

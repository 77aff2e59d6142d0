// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.ui.parts;

import org.eclipse.gmf.runtime.diagram.core.preferences.PreferencesHint;
import org.eclipse.jface.preference.PreferenceStore;

import com.prisavik.sqledge.modelview.ModelView;

/**
 * The diagram editor's viewer defaults; SQL Edge's model view holds them.
 */
public class DiagramEditor {

	public static void addDefaultPreferences(PreferenceStore store, PreferencesHint preferencesHint) {
		ModelView.addDefaultPreferences(store, preferencesHint);
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.diagram.core.preferences;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.gef.rulers.RulerProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;

/**
 * Names the diagram preference store. No plug-in registers a store for a hint, so each id is
 * resolved here to one shared store that holds the diagram defaults.
 */
public class PreferencesHint {

	public static final PreferencesHint USE_DEFAULTS = new PreferencesHint("");

	private static final Map stores = new HashMap();

	private final String id;

	public PreferencesHint(String id) {
		this.id = id;
	}

	public IPreferenceStore getPreferenceStore() {
		synchronized (stores) {
			IPreferenceStore store = (IPreferenceStore) stores.get(id);
			if (store == null) {
				store = new PreferenceStore();
				store.setDefault("GridRuler.showGrid", false);
				store.setDefault("GridRuler.snapToGrid", true);
				store.setDefault("GridRuler.showRulers", false);
				store.setDefault("GridRuler.rulerUnits", RulerProvider.UNIT_INCHES);
				store.setDefault("GridRuler.gridSpacing", 0.125);
				store.setDefault("Global.enableAnimatedZoom", true);
				store.setDefault("Global.enableAntiAlias", true);
				// Stored as PreferenceConverter reads it; written as a string, so no display is needed here.
				store.setDefault("Appearance.defaultFont", new FontData("Sans", 9, SWT.NORMAL).toString());
				stores.put(id, store);
			}
			return store;
		}
	}
}

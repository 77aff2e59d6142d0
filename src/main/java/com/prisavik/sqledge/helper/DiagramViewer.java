package com.prisavik.sqledge.helper;

import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * The viewer of an ER diagram. It carries the preference store that the diagram's root part,
 * page breaks and printing read (grid, rulers, page setup).
 */
public class DiagramViewer extends ScrollingGraphicalViewer {

	private IPreferenceStore preferenceStore;

	public IPreferenceStore getPreferenceStore() {
		return preferenceStore;
	}

	public void setPreferenceStore(IPreferenceStore store) {
		preferenceStore = store;
	}
}

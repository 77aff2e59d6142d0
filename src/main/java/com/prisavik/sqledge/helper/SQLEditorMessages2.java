/*
 * Loads the SQL editor resource bundle on first request and caches it for later calls. The class
 * cannot be instantiated.
 */
package com.prisavik.sqledge.helper;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Helper class to get NLSed messages.
 */
public final class SQLEditorMessages2 extends NLS {

	/**
	 * getResourceBundle passes this same base name as a literal rather than through the constant.
	 */
	private static final String BUNDLE_NAME= "com.prisavik.sqledge.dataview.SQLEditorResources";//$NON-NLS-1$
	private static ResourceBundle resourceBundle = null;
	
	public static ResourceBundle getResourceBundle() {
		if (resourceBundle == null) {
			resourceBundle = ResourceBundle.getBundle("com.prisavik.sqledge.dataview.SQLEditorResources");
		}
		
		return resourceBundle;
	}
	
	private SQLEditorMessages2() {
		// Do not instantiate
	}
}

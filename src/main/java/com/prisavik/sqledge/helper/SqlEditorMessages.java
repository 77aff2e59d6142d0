/*
 * Lazily loads the resource bundle named by bundleName and caches it in a static field, so each
 * later getBundle call returns the same bundle.
 */
package com.prisavik.sqledge.helper;

import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

public final class SqlEditorMessages extends NLS {
    private static final String bundleName
            = "com.prisavik.sqledge.dataview.SQLEditorResources"; //$NON-NLS-1$

    private static ResourceBundle bundle = null;

    public static ResourceBundle getBundle() {
        if (bundle == null)
            bundle = ResourceBundle.getBundle(bundleName);
        return bundle;
    }
    

    private SqlEditorMessages() {
    }

}

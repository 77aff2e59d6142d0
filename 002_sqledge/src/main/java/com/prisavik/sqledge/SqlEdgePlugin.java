/*
 * Holds the single plugin instance and the color, image and font managers it takes from their
 * singletons when it is constructed. stop disposes all three managers' resources, then clears the
 * manager fields and the static instance, so getDefault returns null and the accessors return null
 * or throw after shutdown. Image lookups go through the image manager by key, and saveSettings and
 * getPluginClassLoader both reach the plugin through getDefault.
 */
package com.prisavik.sqledge;

import com.prisavik.sqledge.helper.ColorManager;
import com.prisavik.sqledge.helper.FontCache2;
import com.prisavik.sqledge.helper.ImageManager;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * SQLEdge plugin class
 */
public class SqlEdgePlugin extends AbstractUIPlugin {
	//The shared instance.
	private static SqlEdgePlugin plugin;

	/**
	 * The constructor.
	 */
	public SqlEdgePlugin() {
		// getDefault returns this instance from construction until stop clears it again.
		plugin = this;
		
		colorProvider  = ColorManager.getInstance();
		imageProvider = ImageManager.getInstance();
		fontProvider = FontCache2.getInstance();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext context) throws Exception {
		// Resources are disposed before the references are dropped; nulling the fields first would
		// leave the colors, images and fonts undisposed.
		colorProvider.disposeColors();
		imageProvider.dispose();
		fontProvider.disposeFonts();
		
		colorProvider = null;
		imageProvider = null;
		fontProvider = null;
		super.stop(context);
		// Cleared only after super.stop, so getDefault still returns this instance while the
		// superclass shuts down.
		plugin = null;
	}

	/**
	 * Returns the shared instance.
	 */
	public static SqlEdgePlugin getDefault() {
		return plugin;
	}
	

	public ColorManager colorProvider = null;
	public ImageManager imageProvider = null;
	public FontCache2 fontProvider = null;
	
	/****************************************************************
	*
	*	Returns the one and only color manager instance.
	*
	*****************************************************************/
	public ColorManager getColorProvider() {
		return colorProvider;
	}
	
	public Image getRunningImage() {
		Image image = imageProvider.getImage(ImageManager.RUNNING_IMAGE);
		return image;
	}
	
	public Image getSQLFileImage() {
		Image image = imageProvider.getImage(ImageManager.SQL_FILE_IMAGE);
		return image;
	}
	
    public static ClassLoader getPluginClassLoader() {
        // Throws NullPointerException if called after stop, since getDefault then returns null.
        return getDefault().getClass().getClassLoader();
    }
	
	public static void saveSettings() {
		SqlEdgePlugin.getDefault().saveDialogSettings();
	}
	
}

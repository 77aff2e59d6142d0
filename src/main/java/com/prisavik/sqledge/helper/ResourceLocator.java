package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.net.URL;

/**
 * Singleton class that provides callers URL objects for getting file resources
 * from the plugin directory.
 */
public class ResourceLocator {
	private static ResourceLocator instance = new ResourceLocator();	//Singleton instance
	
	/**
	 * Default constructor.
	 */
	public ResourceLocator() {
	}
	
	/**
	 * Returns the singleton instance.
	 * @return The singleton instance
	 */
	public static ResourceLocator getInstance() {
		return instance;
	}
	
	/**
	 * Returns the URL of the specified resource.
	 * @param resourcePath The resource path
	 * @return The URL
	 */
	public static URL getResource(String resourcePath) {
		try {
			// The path is relative to the plugin bundle root. The result is null if the entry is
			// absent or any exception occurs, such as the plugin not being active.
			return SqlEdgePlugin.getDefault().getBundle().getEntry(resourcePath);
		}
		catch (Exception ex) {
			return null;
		}
	}
}

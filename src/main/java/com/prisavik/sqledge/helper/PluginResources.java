package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.net.URL;

/*
 * Access to resources of the plugin bundle
 */
public class PluginResources
{
	// singleton
	private static PluginResources instance = new PluginResources();
	
	/**
	 * Singleton constructor
	 */
	public PluginResources()
	{
	}

	/**
	 * Get the singleton instance
	 * @return instance
	 */
	public static PluginResources getInstance()
	{
		return instance;
	}
	
	/**
	 * Get a bundle resource entry
	 * @param path
	 * @return URL corresponding to path, or null
	 */
	public static URL getBundleEntry(String path)
	{
		try
		{
			// Any exception from looking up the plugin or its bundle gives null, the same as a
			// missing entry.
			return SqlEdgePlugin.getDefault().getBundle().getEntry(path);
		}
		catch (Exception ex)
		{			
		}
		return null;
	}
}

package com.prisavik.sqledge.helper;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader that creates instances of classes loaded from the given urls.
 */
public class PluginClassLoader extends URLClassLoader
{
	/**
	 * Constructor receiving the url's to load and the parent class loader 
	 * @param url urls to load classes from
	 * @param parent parent classloader
	 */
	public PluginClassLoader(URL[] url, ClassLoader parent)
	{
		super(url, parent);
	}
	
	/**
	 * Reuses a class already loaded here. Otherwise it is found in the urls directly, without
	 * asking the parent first. It is instantiated through its no-argument constructor.
	 */
	public synchronized Object loadInstance(String name) throws Exception
	{
		Class ld = findLoadedClass(name);
		if (ld == null)
		{
			ld = findClass(name);
		}

		return ld.newInstance();
	}
	
	public void reset()
	{
	}
}

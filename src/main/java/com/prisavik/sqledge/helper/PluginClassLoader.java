/*
 * URL class loader that creates objects by class name from its own URLs.
 */
package com.prisavik.sqledge.helper;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader(URL[] urls, ClassLoader parent) {
		super(urls, parent);
	}

	/**
	 * Instantiate the object with the specified name.
	 */
	public synchronized Object instantiate(String name) throws Exception{
		// Reuses a class this loader already defined. Otherwise findClass searches only this
		// loader's URLs without asking the parent, and newInstance calls the no-argument
		// constructor.
		Class clazz = findLoadedClass(name);
		if(clazz == null) clazz = findClass(name);
		return clazz.newInstance();
	}
	
	public void releaseResources() {
		
	}

}

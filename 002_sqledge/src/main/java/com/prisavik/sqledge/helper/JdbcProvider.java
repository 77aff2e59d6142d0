/*
 * Holds a JDBC driver's settings (a kind code, driver name, load mode and list of jar paths) and
 * lazily builds a PluginClassLoader over those jars, with SqlEdgePlugin's plugin class loader as
 * parent. The name, mode and path setters set a dirty flag, which callers read and clear through
 * isDirty and setDirty. Replacing the jar paths drops the cached loader, so the next
 * getClassLoader call builds a new one from the new list. release drops the loader explicitly. The
 * path setters, getClassLoader and release all hold the object's lock.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.SqlEdgePlugin;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class JdbcProvider {

	public static final int KIND_0 = 0;
	public static final int KIND_1 = 1;
	public static final int KIND_2 = 2;
	public static final int KIND_3 = 3;
	public static final int KIND_4 = 4;
	public static final int KIND_5 = 5;
	public static final int KIND_6 = 6;
	public static final int KIND_7 = 7;
	public static final int KIND_8 = 8;
	public static final int KIND_9 = 9;
	public static final int KIND_10 = 10;
	public static final int KIND_1000 = 1000;

	private int kind;
	private String driverName;
	private int loadMode;
	/**
	 * Jar file path strings. The field is assigned once in the constructor and only cleared and
	 * refilled afterwards, so it is never null.
	 */
	private List jarPaths;

	private boolean dirty;

	/**
	 * Built on the first getClassLoader call and reused until releaseClassLoader sets it back to
	 * null.
	 */
	private PluginClassLoader classLoader;

	public JdbcProvider(int kind, String driverName, int loadMode,
			List jarPaths) {
		this.kind = kind;
		this.driverName = driverName;
		this.loadMode = loadMode;
		// Copies the caller's list, so later changes to the argument do not affect this provider.
		this.jarPaths = new ArrayList();
		if (jarPaths != null) {
			this.jarPaths.addAll(jarPaths);
		}
		classLoader = null;
		dirty = false;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
		dirty = true;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setLoadMode(int loadMode) {
		this.loadMode = loadMode;
		dirty = true;
	}

	public int getLoadMode() {
		return loadMode;
	}

	/**
	 * True only for load modes 0 and 3; the static overload applies the same test to a mode passed
	 * in.
	 */
	public boolean usesSharedLoader() {
		if (loadMode == 0 || loadMode == 3) {
			return true;
		}
		return false;
	}

	public static boolean usesSharedLoader(int mode) {
		if (mode == 0 || mode == 3) {
			return true;
		}
		return false;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public synchronized void setJarPaths(List paths) {
		jarPaths.clear();
		if (paths != null) {
			jarPaths.addAll(paths);
		}
		releaseClassLoader();
		dirty = true;
	}

	public synchronized void setJarPaths(String[] paths) {
		jarPaths.clear();
		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				jarPaths.add(paths[i]);
			}
		}
		releaseClassLoader();
		dirty = true;
	}

	/**
	 * Returns the provider's own list, not a copy: edits made through it neither set dirty nor
	 * drop the cached loader.
	 */
	public List getJarPaths() {
		return jarPaths;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Returns the cached loader if there is one. Otherwise every path must name an existing file,
	 * and the first missing one throws before anything is cached. With two paths, the URL array
	 * has two entries in list order.
	 */
	public synchronized PluginClassLoader getClassLoader() throws Exception {
		PluginClassLoader loader;
		if (classLoader != null) {
			loader = classLoader;
		} else {
			if (jarPaths == null || jarPaths.isEmpty() == true) {
				throw new Exception("No driver file is defined for JDBC Provider '" + driverName + "'.");
			}

			URL[] urls = new URL[jarPaths.size()];
			for (int i = 0; i < jarPaths.size(); ++i) {
				File file = new File((String) jarPaths.get(i));
				if (file.exists() == false) {
					throw new Exception("Unable to find driver file '" + jarPaths.get(i) + "'.");
				}

				urls[i] = file.toURL();
			}

			ClassLoader parent = SqlEdgePlugin.getPluginClassLoader();
			loader = new PluginClassLoader(urls, parent);
			classLoader = loader;
		}

		return loader;
	}

	/**
	 * Reads the mode at release time, not at build time. Not synchronized: setJarPaths and
	 * release() hold the lock.
	 */
	private void releaseClassLoader() {
		if (classLoader != null) {
			// loaders of mode 3 are reset before being dropped
			if (loadMode == 3) {
				classLoader.reset();
			}
			classLoader = null;
		}
	}

	public synchronized void release() {
		releaseClassLoader();
	}
}

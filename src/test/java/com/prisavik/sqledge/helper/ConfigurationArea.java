package com.prisavik.sqledge.helper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.osgi.framework.BundleContext;

/**
 * The configuration area for tests of the files the program keeps there (conninfo.txt,
 * jdbcprod.txt, ...). FileStore finds that folder through ConfigurationScope, which asks the OSGi
 * framework for its configuration location. So the framework is started in this JVM once, with
 * its configuration area in a new temporary folder, and the preferences bundle's activator is
 * started in it, as the running program's platform does.
 */
public final class ConfigurationArea {

	private static File dir;

	public static synchronized File get() throws Exception {
		if (dir == null) {
			File d = File.createTempFile("sqledge-config", "");
			d.delete();
			d.mkdirs();
			Map props = new HashMap();
			props.put("osgi.configuration.area", d.toURI().toURL().toExternalForm());
			props.put("osgi.instance.area", "@none");
			props.put("osgi.noShutdown", "true");
			EclipseStarter.setInitialProperties(props);
			BundleContext context = EclipseStarter.startup(new String[0], null);
			new org.eclipse.core.internal.preferences.Activator().start(context);
			dir = d;
		}
		return dir;
	}
}

// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;

/**
 * Debug trace of caught and thrown exceptions, printed only while the plug-in is debugging and
 * the given debug option is "true".
 */
public class Trace {

	public static void catching(Plugin plugin, String option, Class clazz, String methodName, Throwable throwable) {
		trace(plugin, option, "CATCHING", clazz, methodName, throwable);
	}

	public static void throwing(Plugin plugin, String option, Class clazz, String methodName, Throwable throwable) {
		trace(plugin, option, "THROWING", clazz, methodName, throwable);
	}

	private static void trace(Plugin plugin, String option, String kind, Class clazz, String methodName, Throwable throwable) {
		if (plugin.isDebugging() && "true".equalsIgnoreCase(Platform.getDebugOption(option))) {
			System.out.println("*** " + kind + " *** " + clazz.getName() + "." + methodName + ": " + throwable);
			throwable.printStackTrace(System.out);
		}
	}
}

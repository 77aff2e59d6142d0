// Stand-in for the GMF runtime type of this name (not served by any registry): only what SQL Edge calls.
package org.eclipse.gmf.runtime.common.core.util;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;

/**
 * Writes error entries to the given plug-in's log.
 */
public class Log {

	public static void error(Plugin plugin, int code, String message) {
		error(plugin, code, message, null);
	}

	public static void error(Plugin plugin, int code, String message, Throwable throwable) {
		// A plug-in not started by OSGi has no bundle; its class name then serves as the id.
		String id = plugin.getBundle() != null ? plugin.getBundle().getSymbolicName() : plugin.getClass().getName();
		plugin.getLog().log(new Status(IStatus.ERROR, id, code, message == null ? "" : message, throwable));
	}
}

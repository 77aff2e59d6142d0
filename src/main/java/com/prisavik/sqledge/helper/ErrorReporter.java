package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;

/**
 * The one error popup utility: message boxes over a shell (the active one when none is
 * given), the plugin log, and the short form of a message for the status line.
 */
public class ErrorReporter
{
	public static void showError(Shell shell, String message)
	{
		MessageDialog.openError(shell, "Error", message);
	}

	public static void showError(String message)
	{
		showError(Display.getDefault().getActiveShell(), message);
	}

	public static void showMessage(Shell shell, String message)
	{
		MessageDialog.openInformation(shell, "Information", message);
	}

	public static void showMessage(String message)
	{
		showMessage(Display.getDefault().getActiveShell(), message);
	}

	public static void showWarning(Shell shell, String message)
	{
		MessageDialog.openWarning(shell, "Warning", message);
	}

	public static void showWarning(String message)
	{
		showWarning(Display.getDefault().getActiveShell(), message);
	}

	/**
	 * Writes to the plugin log, or to standard error when the platform is not running.
	 */
	public static void logError(String message)
	{
		Bundle bundle = Platform.isRunning() ? Platform.getBundle("com.prisavik.sqledge") : null;
		if (bundle == null)
			System.err.println(message);
		else
			Platform.getLog(bundle).log(new Status(IStatus.ERROR, "com.prisavik.sqledge", 0, String.valueOf(message), null));
	}

	/**
	 * The first line of the message, trimmed; "" for null.
	 */
	public static String formatError(String message)
	{
		if (message == null)
			return "";
		int eol = message.indexOf('\n');
		return (eol < 0 ? message : message.substring(0, eol)).trim();
	}
}

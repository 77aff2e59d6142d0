/*
 * Starts the application: creates the display, runs the workbench with the app's advisor until it
 * ends, and turns the workbench's return code into the platform exit code.
 */
package com.prisavik.sqledge;

import com.prisavik.sqledge.helper.AppWorkbenchAdvisor;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * entry point.
 */
public class SqlEdgeApp implements IPlatformRunnable {
  @Override
public Object run(Object args) throws Exception {
    Display display = PlatformUI.createDisplay();
    try {
      int returnCode = PlatformUI.createAndRunWorkbench(display,
          new AppWorkbenchAdvisor());
      if (returnCode == PlatformUI.RETURN_RESTART) {
        return IPlatformRunnable.EXIT_RESTART;
      }
      return IPlatformRunnable.EXIT_OK;
    } finally {
      // Runs even when the workbench throws, so the display is always released.
      display.dispose();
    }
  }
}

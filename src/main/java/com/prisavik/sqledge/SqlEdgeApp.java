package com.prisavik.sqledge;

import com.prisavik.sqledge.helper.SqlEdgeWorkbenchAdvisor;

import org.eclipse.core.runtime.IPlatformRunnable;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * This class controls all aspects of the application's execution
 */
public class SqlEdgeApp implements IPlatformRunnable {

  /* (non-Javadoc)
   * @see org.eclipse.core.runtime.IPlatformRunnable#run(java.lang.Object)
   */
  public Object run(Object args) throws Exception {
	  int returnCode;
	  // The display is created here and owned by this method until the finally block below.
	  Display display = PlatformUI.createDisplay();
	  try {
		  returnCode = PlatformUI.createAndRunWorkbench(display, new SqlEdgeWorkbenchAdvisor());
		  //if the workbench asks for a restart, return that code to the platform
		  if (returnCode == PlatformUI.RETURN_RESTART)
			  return IPlatformRunnable.EXIT_RESTART;
		  
		  // Any other workbench return code is reported to the platform as a normal exit.
		  return IPlatformRunnable.EXIT_OK;
	  } finally {
		  // Runs even when the workbench throws, so the display never outlives the run.
		  display.dispose();
	  }
  }

}

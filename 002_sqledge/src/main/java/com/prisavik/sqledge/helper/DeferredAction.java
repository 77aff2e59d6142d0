/*
 * Wraps another action behind a connection attempt through the ConnectionManager2 singleton. If
 * connect throws, the wrapped action is queued to run later on the UI thread through a
 * WorkbenchJob. If connect succeeds, nothing else runs.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.progress.WorkbenchJob;

public class DeferredAction extends Action
{
	public IAction action = null;

	public DeferredAction(IAction action)
	{
		setId(Messages.ACTION_ID);
		this.action = action;
	}

	public void run()
	{
		// With no wrapped action, run returns at once and makes no connection attempt.
		if (action == null)
			return;
		boolean connected = true;
		
		// try to connect
		ConnectionManager2 con = ConnectionManager2.getInstance();
		try 
		{
			con.connect();
		}
		catch (Exception e)
		{
			connected = false;
		}
		
		// run the wrapped action in the UI thread when connecting failed
		if (!connected)
		{
			WorkbenchJob progress = new WorkbenchJob("hihi")
			{
	            public IStatus runInUIThread(IProgressMonitor monitor)
	            {
	    			try
					{
						action.run();
					}
	    			catch (Exception ignore)
					{
						// if can't start, just skip it
					}
					// The job reports severity 0 (OK) even when the wrapped action threw, since
					// that exception is swallowed above.
					return new Status(0, "com.prisavik.sqledge", 0, "setup", null);
	            }
			};
			progress.schedule();
		}
	}
}

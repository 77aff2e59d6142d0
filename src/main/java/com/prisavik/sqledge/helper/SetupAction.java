package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Runs the wrapped setup action when verification fails.
 */
public class SetupAction extends Action {

	/**
	 * Creates the action.
	 * 
	 * @param act the action to run.
	 */
	public SetupAction(IAction act) {
		setId(Strings.ACTION_ID);

		wrappedAction = act;
	}

	/**
	 * Verifies the application and schedules the wrapped action in the UI
	 * thread if verification failed.
	 * 
	 * @see org.eclipse.jface.action.Action#run()
	 */
	@Override
	public void run() {
		// With no wrapped action, verify() is not even called.
		if (wrappedAction == null) {
			return;
		}

		LicenseManager ctx = LicenseManager.getInstance();

		boolean alreadyVerified = true;

		try {
			// Any exception from verify() counts as unverified. Only then is the wrapped action
			// run.
			ctx.verify();
		} catch (Exception e) {
			alreadyVerified = false;
		}

		if (!alreadyVerified) {
			// The wrapped action runs later on the UI thread, not inside this run() call.
			WorkbenchJob setupJob = new WorkbenchJob("hihi") {

				@Override
				public IStatus runInUIThread(IProgressMonitor monitor) {
					try {
						wrappedAction.run();
					} catch (Exception e) {
						// ignored
					}

					// The job reports OK even when the wrapped action threw.
					return new Status(IStatus.OK, "com.prisavik.sqledge",
						IStatus.OK, "setup", null);
				}
			};

			setupJob.schedule();
		}
	}

	/** The action to run. */
	public IAction wrappedAction;
}

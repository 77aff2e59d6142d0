package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Opens the setup wizard for the connection model.
 */
public class ConnectionInfoAction extends Action
{
	private IWorkbenchWindow window; // Parent window.

	/**
	 * Constructor for ConnectionInfoAction.
	 * @param window The parent window.
	 */
	public ConnectionInfoAction(IWorkbenchWindow window)
	{
		super();
		setText(Messages.INFO_LABEL);
		// The id is set here so other code can find this action by id.
		setId("linfo");
		this.window = window;
	}

	/**
	 * Run the action.
	 */
	public void run()
	{
		try
		{
			// A failed load does not stop the wizard; it opens on the model as it stands.
			ConnectionModel model = ConnectionModel.getInstance();

			try
			{
				model.load();
			} catch (Exception e)
			{
			}

			SetupWizard wizard = new SetupWizard(model);
			wizard.configureWindow();
			new LargeWizardDialog(window.getShell(), wizard).open();
		}
		catch (Exception e)
		{
			// Errors from building or opening the wizard are shown to the user.
			ErrorDialogs.showError(window.getShell(), e.getMessage());
		}
	}
}

/*
 * Menu action that starts a new diagram in the current model view, first offering to save unsaved
 * changes.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class NewDiagramAction extends Action
{
	public static final String NEW_DIAGRAM_ID = "newdiagram";

	private IWorkbenchWindow window;	

	public NewDiagramAction(IWorkbenchWindow window)
	{
		setText("&New Diagram");
		setId(NEW_DIAGRAM_ID);
		setToolTipText("New Diagram");
		this.window = window;
	}

	public void run()
	{
		try
		{
			ModelView v = ModelViewHolder.getInstance().getCurrentView();
			if (v != null)
			{
				if (v.isDirty())
				{
					// ask the user
					String msg = new StringBuffer("'").append(v.getFileName()).append("' has been modified. Save Changes?").toString();
					String[] labels = new String[]{IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
					MessageDialog messageDialog = new MessageDialog(window.getShell(), "Save Diagram", null, msg, MessageDialog.QUESTION, labels, 0);
					// Button indexes follow the labels array: 0 is Yes, 1 is No and 2 is Cancel,
					// while -1 means the dialog was closed without a choice. No skips saving and
					// goes straight on to the new diagram.
					int status = messageDialog.open();
					// cancel
					if (status == 2 || status == -1)
						return;

					// yes
					if (status == 0)
						v.saveFile();
				}

				// create a new diagram		
				v.newDiagram();
			}
		}
		catch (Exception ex)
		{
			// Errors from saving or from creating the diagram are shown to the user instead of
			// propagating.
			ErrorReporter.showMessage(window.getShell(), ex.getLocalizedMessage());
		}
	}
}

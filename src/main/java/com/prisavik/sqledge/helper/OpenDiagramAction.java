/*
 * Workbench action that opens an .erd diagram file into the current model view. If that view has
 * unsaved changes it first asks Yes, No or Cancel: Yes saves, No drops the changes, and Cancel or
 * closing the box stops. It then shows a file chooser and opens the chosen file, adding the erd
 * extension when none was typed and refusing any other extension with a warning.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.modelview.ModelView;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IWorkbenchWindow;

public class OpenDiagramAction extends Action
{
	public static final String ACTION_ID = "openDiagram";
	private IWorkbenchWindow window;

	public OpenDiagramAction(IWorkbenchWindow window)
	{
		super();
		setId(ACTION_ID);
		setText("Open Diagram...");
		setToolTipText("Open Diagram");
		setImageDescriptor(ImageRegistry.OPEN_FILE_ICON);
		this.window = window;
	}
	
	public void run()
	{
		// With no current view the action does nothing.
		ModelView canvas = ModelViewHolder.getInstance().getCurrentView();
		if (canvas == null) return;
		
		if (canvas.isDirty()) {
			String prompt = (new StringBuffer("'").append(canvas.getFileName()).append("' has been modified. Save Changes?")).toString();
			String[] buttons = new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL};
			MessageDialog dialog = new MessageDialog(window.getShell(), "Save Diagram", null, prompt, MessageDialog.QUESTION, buttons, 0);
			int ret = dialog.open();
			
			// Buttons are numbered 0 Yes, 1 No, 2 Cancel; any other return value also means stop.
			if (ret != 0 && ret != 1) return; // cancel or dialog closed
			if (ret == 0) {
				canvas.saveFile();
			}
		}
			
		String filepath = promptForFile();
		if (filepath == null) return;
		
		canvas.openFile(new File(filepath));
	}

	private String promptForFile()
	{
		// Display.getCurrent() is null off the UI thread, so this expects to run on it.
		FileDialog fd = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN);
		fd.setText("Open Diagram");
		fd.setFilterExtensions(new String[] {"*.erd"});
		fd.setFilterNames(new String[] {"SqlEdge Internal Format (*.erd)"});
		String selected = fd.open();
		if (selected == null) return null;
		
		IPath path = new Path(selected);
		String extension = path.getFileExtension();
		// For example 'model' becomes 'model.erd', while 'model.txt' is refused.
		if (extension == null) return path.addFileExtension("erd").toOSString();

		if (extension.equalsIgnoreCase("erd")) {
			return selected;
		}
		MessageDialog.openWarning(Display.getCurrent().getActiveShell(), fd.getText(), "File extension must be 'erd'.");
		return null;
	}	
}

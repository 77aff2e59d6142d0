/*
 * Action that lets the user pick a .sql file and loads it into an SQL editor in place, after
 * giving that editor the chance to save.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenSqlFileAction extends Action
{
	/**
	 * Must be set through setEditor before run, which uses it both for saving and for opening the
	 * file.
	 */
	public SQLEditor editor;

	public void setEditor(SQLEditor pEditor)
	{
		this.editor = pEditor;
	}
	
	public void run()
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();	
		// With confirmation on, false means the user cancelled the save, so nothing more happens.
		boolean ok = page.saveEditor(this.editor, true);
		if (! ok)
			return;

		String filename = promptForSqlFile();
		if (filename == null)
			return;	
			
		SqlScriptInput input = new SqlScriptInput(new File(filename));
		this.editor.openInPlace(input);
	}

	/**
	 * Returns a path ending in .sql, or null. A name with no extension gets one added, so 'report'
	 * becomes 'report.sql'. A different extension shows a warning and returns null, as does
	 * cancelling the dialog. The extension check ignores case.
	 */
	private String promptForSqlFile()
	{
		Shell shell = Display.getCurrent().getActiveShell();
		FileDialog dlg = new FileDialog(shell, SWT.OPEN);
		dlg.setText("Open File");
		dlg.setFilterExtensions(new String[]{"*.sql"});
		String result = dlg.open();
		if (result != null)
		{ 
			IPath path = new Path(result);
			String fileExtension = path.getFileExtension();
			if (fileExtension == null)
				return path.addFileExtension("sql").toOSString();
			else if (fileExtension.equalsIgnoreCase("sql"))
				return result;
			else
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dlg.getText(), "File extension must be 'sql'.");	
		}
		return null;
	}
}

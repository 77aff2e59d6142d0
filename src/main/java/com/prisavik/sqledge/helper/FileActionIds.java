/*
 * Defines the menu action that opens a new untitled SQL script in the editor with id
 * com.prisavik.sqledge.dataview.editor.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * The "new SQL file" action: opens an untitled SQL script in a new SQL editor.
 */
public class FileActionIds extends Action
{
	public static String STANDARD_FILE_ACTION_ID = "newsqlfile";

	public FileActionIds()
	{
		// The & makes N the menu mnemonic, and the icon comes from the image registry.
		super("&New SQL File", ImageRegistry.SQL_FILE_ICON);
		setId(STANDARD_FILE_ACTION_ID);
		setToolTipText("New SQL File");
	}

	public void run()
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		try
		{
			window.getActivePage().openEditor(SqlScriptInput.createUntitled(), "com.prisavik.sqledge.dataview.editor");
		}
		catch (PartInitException e)
		{
			// A failed open is shown in a dialog on the window's shell instead of being thrown.
			ErrorReporter.showError(window.getShell(), e.getLocalizedMessage());
		}
	}
}

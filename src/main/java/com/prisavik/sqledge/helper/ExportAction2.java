/*
 * Exports the relation tree view to an XML file. run stops when the view has no content, asks for
 * a path and confirms before overwriting an existing file. It then has the view write the file and
 * shows any returned text or thrown exception message as an error.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.relationtree.RelationTreeView;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;

public class ExportAction2 extends Action {

	private RelationTreeView treeView;

	public ExportAction2(RelationTreeView treeView) {
		setText("&Export...");
		setId("export");
		setToolTipText("Export Data");
		this.treeView = treeView;
	}
	
	public void run() {
		if (!treeView.hasContent())
			return;
		String path = chooseExportPath();
		if (path == null) return;
		File f = new File(path);
		// Declining the overwrite question ends the action with nothing written.
		if (f.exists()) {
			if (!MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
					"Confirm", "The file already exists. Do you want to override it?"))
				return;
		}
		exportToFile(f);
	}

	private void exportToFile(File outFile) {
		try {
			// A non-empty returned string is reported as an error, while an empty one means there
			// is nothing to report.
			String s = treeView.saveToXMLFile(outFile);
			if (!SqlStrings.isEmpty(s))
				ErrorReporter.showError(s);
		} catch (Exception e) {
			ErrorReporter.showError(e.getLocalizedMessage());
		}
	}

	private String chooseExportPath() {
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.SAVE);
		dialog.setText("Export File");
		dialog.setFilterExtensions(new String[] { "*.xml" });
		dialog.setFilterNames(new String[] { "XML file" });
		String s = dialog.open();
		if (s != null) {
			IPath path = new Path(s);
			String ext = path.getFileExtension();
			// With no extension, xml is appended, so report becomes report.xml; an xml extension
			// in any case is kept; any other extension shows a warning and falls through to null.
			if (ext == null)
				return path.addFileExtension("xml").toOSString();
			else if (ext.equalsIgnoreCase("xml"))
				return s;
			else {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(),
						dialog.getText(),
						"File extension must be 'xml'.");
			}
		}
		return null;
	}
}

/*
 * Shows one log entry's text in a resizable dialog with an SQL source viewer, titling its framed
 * group with the entry's label. createDialogArea builds the layout, creates the viewer, then
 * configures it and loads the text into the viewer. Syntax highlighting is added only when the
 * entry's code resolves to a loaded connection, using that connection's object names. okPressed
 * writes the edited document text back to the entry, but the button bar gets only a Cancel button.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

public class ColumnContentDialog extends Dialog {
	private LogEntry source;

	public SourceViewer viewer;
	public Document document;
	
	public ColumnContentDialog(Shell parentShell, LogEntry source) {
		super(parentShell);
		// Adds SWT.RESIZE to the default shell style so the user can enlarge the viewer.
		setShellStyle(getShellStyle() | SWT.RESIZE);
		
		this.source = source;
	}
	
	public Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		area.setLayout(layout);

		Group group = new Group(area, SWT.NONE);
		GridLayout layout2 = new GridLayout();
		layout2.marginWidth = 6;
		layout2.marginHeight = 6;
		layout2.numColumns = 1;
		layout2.horizontalSpacing = 4;
		group.setLayout(layout2);
		
		// Assumes source is non-null; the constructor does not check it.
		group.setText(source.getLabel());
		GridData gd = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(gd);

		viewer = new SourceViewer(group, null, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		gd = new GridData(GridData.FILL_BOTH);
		// The text widget, not the viewer, is the child the grid layout sizes, so FILL_BOTH lets
		// the editor grow with the dialog.
		viewer.getTextWidget().setLayoutData(gd);
		configureViewer(viewer);
		
		// Must run after the viewer exists, since it hands the new document to it; document stays
		// null until then.
		loadDocument();
		
		return area;
	}

	private void configureViewer(SourceViewer viewer) {
		try {
			// A negative code skips the database lookup, leaving the viewer without SQL
			// highlighting.
			if (source.getCode() >= 0) {
				DatabaseConnection dbConnection = ConnectionRegistry.getLoadedInstance().getConnectionById(source.getCode());
				if (dbConnection != null) {
					ObjectSelection objsel = dbConnection.getDatabaseInfo();
					SqlScanner scanner = new SqlScanner(objsel.getAllNames(),objsel.getObjects(),objsel.getExtras());		
					viewer.configure(new SqlSourceViewerConfiguration(scanner));
				}
			}
		} catch (Exception ex) {
			//ignore, if any problem loading db model
		}

		// Runs outside the try, so the text font is set even when configuration fails or is
		// skipped.
		applyFont(viewer);	
	}
	
	private void applyFont(ISourceViewer viewer) {
		Font f = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(f);
	}
	
	public void createButtonsForButtonBar(Composite parent) {
		// Only Cancel is created, so the dialog closes without writing back unless okPressed is
		// called some other way.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);		
	}
	
	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Column Content");
	}
	
	public Point getInitialSize() {
		Point ps = super.getInitialSize();
		// Fixed at 560 by 480, discarding the size computed by the superclass.
		ps.x = 560;
		ps.y = 480;
		return ps;
	}

	public void okPressed() {
		try {
			// If writing back throws, the error is shown and the early return keeps the dialog
			// open.
			source.setText(document.get());				
		} catch (Exception ex) {
			ErrorReporter.showError(getShell(), ex.getMessage());
			return;
		}
		super.okPressed();
	}

	private void loadDocument() {
		document = new SqlDocument(source.getText());
		viewer.setDocument(document);
	}
}

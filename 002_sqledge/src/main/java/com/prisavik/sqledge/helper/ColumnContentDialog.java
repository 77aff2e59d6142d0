/*
 * Shows the message text of an OperationStatus in a resizable JFace dialog, inside a SourceViewer
 * grouped under the status name. createDialogArea builds the group and viewer, calls
 * configureViewer and then setDocumentContent. When the status code is zero or more it is used as
 * a connection id, and that connection's key, all and extra column lists feed an SqlScanner for
 * SQL highlighting. okPressed writes the document text back into the status message.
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

	/**
	 * Supplies the group title and the displayed text, and through its code the connection used
	 * for highlighting.
	 */
	private OperationStatus column;
	/**
	 * Both viewer and document stay null until createDialogArea runs.
	 */
	public SourceViewer viewer;
	public Document document;

	public ColumnContentDialog(Shell parentShell, OperationStatus column) {
		super(parentShell);
		//Allow resize
        setShellStyle(super.getShellStyle() | SWT.RESIZE);
        
		this.column = column;
	}

	public Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;

		container.setLayout(layout);

		//top container goes here
		Group group = new Group(container, SWT.NONE);
		layout = new GridLayout();
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.numColumns = 1;
		layout.horizontalSpacing = 4;

		//create controls
		group.setLayout(layout);
		group.setText(this.column.getStatusName());
		group.setLayoutData(new GridData(GridData.FILL_BOTH));

		//content viewer
		viewer = new SourceViewer (group, null, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		viewer.getTextWidget().setLayoutData(new GridData(GridData.FILL_BOTH));

		// Configured before the document is attached, so the SQL scanner is in place when the text
		// is set.
		configureViewer(viewer);

		setDocumentContent();
		
		return container;
	}


	/**
	 * A negative code or an unknown connection leaves the viewer unconfigured. Any exception
	 * during lookup or configuration is swallowed, so the dialog still opens with plain text.
	 */
	private void configureViewer(SourceViewer viewer) {
		try {
            if (this.column.getCode() >= 0) {
            	ConnectionInfo conn  =
            		ConnectionRegistry.getInstance().findConnectionById(
            				this.column.getCode());

            	if(conn != null) {
            		KeyColumnSet kcSet = conn.getKeyColumnSet();
            		SqlScanner sqlScanner =
            			new SqlScanner(kcSet.getKeyColumns(),
            					kcSet.getAllColumns(), kcSet.getExtraColumns());
            		
            		 viewer.configure(new SqlViewerConfiguration(sqlScanner));
            	}
            }
        } 
		catch (Exception e) {
			//Ignore
		}
        
		// Runs whatever happened above, so the text font is applied even without highlighting.
		applyTextFont(viewer);
	}

	private void applyTextFont(ISourceViewer viewer) {
		Font textFont = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(textFont);
	}



	public void createButtonsForButtonBar(Composite parent) {

		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}



	public void configureShell(Shell shell) {

		super.configureShell(shell);
		shell.setText("Column Content");
		
	}
	
	/**
     * Returns the initial size of the dialog.
     */

    public Point getInitialSize() {     	

    	Point ip = super.getInitialSize();    	

    	// The size computed by the superclass is discarded; the dialog always opens at 560 by 480.
    	ip.x = 560;
    	ip.y = 480;

        return ip;
    }

    /**
     * If writing the message fails, the error is shown and the early return skips super.okPressed,
     * which keeps the dialog open.
     */
    public void okPressed() {

    	try {
			column.setMessage(document.get());
		} catch (Exception ex) {
			ErrorDialogs.showError(getShell(), ex.getMessage());
			return;
		}

		super.okPressed();
	}
    

	private void setDocumentContent() {
		document = new SqlDocument(column.getMessage());
		viewer.setDocument(document);
	}
	

}

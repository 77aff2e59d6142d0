package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog to display bad sql.
 *
 */
public class SqlErrorDialog extends IconAndMessageDialog {
	// Dialog resources
	private String title;
	private String sql;
	private DatabaseConnection theme;
	
	// SQL controls
	public SourceViewer sourceViewer;
	public Document document;
	
	/**
	 * Dialog to display a SQL script.
	 * 
	 * @param parent shell
	 * @param title title of window
	 * @param message of dialog
	 * @param sql SQL query to display
	 * @param theme database theme
	 */
	public SqlErrorDialog(Shell parent, String title, String message, String sql, DatabaseConnection theme) {
		super(parent);

		// Saved resources
		this.title = title;
		// This is the field inherited from IconAndMessageDialog that createMessageArea reads, so
		// it must be set before the dialog area is built.
		this.message = message;
		this.sql = sql;
		this.theme = theme;
		
		// Settings
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	/*
	 * @see Window#configureShell(Shell)
	 */
	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}
	
	/*
	 * Create the OK button
	 */
	public void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
	
	/*
	 * @see Dialog#createDialogArea(Composite)
	 */
	public Control createDialogArea(Composite parent) {
		// Create the message on top
		createMessageArea(parent);
		
		// Create a composite below
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		layout.numColumns = 2;
		composite.setLayout(layout);
		GridData data = new GridData(GridData.FILL_BOTH);
		// Spans two columns so the SQL area takes the full width below the icon and message.
		data.horizontalSpan = 2;
		composite.setLayoutData(data);
		composite.setFont(parent.getFont());
		
		// Create the text viewer
		sourceViewer = new SourceViewer(composite, null, SWT.MULTI|SWT.BORDER|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION);
		StyledText text = sourceViewer.getTextWidget();
		data = new GridData(GridData.FILL_BOTH);
		// Gives the viewer a starting height of 100 pixels. FILL_BOTH and the resizable shell let
		// it grow from there.
		data.heightHint = 100;
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		
		// Configure the viewer
		configureViewer(sourceViewer);
		document = new SqlDocument(sql);
		sourceViewer.setDocument(document);

		return composite;
	}

	/**
	 * Configure the source viewer for SQL.
	 * @param viewer to configure
	 */
	private void configureViewer(SourceViewer viewer) {
		// With no theme, the viewer gets neither SQL configuration nor the text font.
		if (theme == null)
			return;
		// Any failure while reading database info leaves the viewer unconfigured, but it still
		// gets the text font below.
		try {
			ObjectSelection objects = theme.getDatabaseInfo();
			SqlScanner scanner = new SqlScanner(objects.getAllNames(), objects.getObjects(), objects.getExtras());
			SqlSourceViewerConfiguration config = new SqlSourceViewerConfiguration(scanner);
			viewer.configure(config);
		} catch (Exception e) {
		}
		applyViewerFont(viewer);
	}
	
	/**
	 * Set viewer font to the JFace text font.
	 * @param viewer to apply to
	 */
	private void applyViewerFont(ISourceViewer viewer) {
		Font textFont = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(textFont);
	}

	/**
	 * Create the dialog area, adding an empty label if it has no children.
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogAndButtonArea(org.eclipse.swt.widgets.Composite)
	 */
	public void createDialogAndButtonArea(Composite parent) {
		super.createDialogAndButtonArea(parent);
		if (dialogArea instanceof Composite) {
			Composite c = (Composite)dialogArea;
			// Adds a label so that an empty dialog area still has a child.
			if (c.getChildren().length == 0)
				new Label(c, SWT.NONE);
		}
	}

	/*
	 * @see IconAndMessageDialog#getImage
	 */
	public Image getImage() {
		// This dialog always shows the error icon, whatever the message.
		return getErrorImage();
	}
	
	/**
	 * Open up a dialog.
	 * @param shell parent shell
	 * @param title title of window
	 * @param message of dialog
	 * @param sql SQL query to display
	 * @param theme database theme
	 * @return dialog return code
	 */
	static public int showDialog(Shell shell, String title, String message, String sql, DatabaseConnection theme) {
		SqlErrorDialog dlg = new SqlErrorDialog(shell, title, message, sql, theme);
		// Dialog blocks on open, so this returns after the dialog closes, for example with OK_ID
		// when OK is pressed.
		return dlg.open();
	}
}

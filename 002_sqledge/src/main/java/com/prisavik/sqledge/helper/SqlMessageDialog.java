/*
 * A resizable dialog with an error icon that shows a message and, below it, a SQL text in a source
 * viewer. The viewer gets highlighting from the key, regular and extra columns of the connection's
 * KeyColumnSet when connection info is given. The only button is OK, and show builds the dialog,
 * opens it and returns its result code.
 */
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

public class SqlMessageDialog extends IconAndMessageDialog {
	private String title;
	private String sql;
	private ConnectionInfo tableDefinition;
	public SourceViewer sourceViewer;
	public Document document;

	public SqlMessageDialog(Shell parentShell, String dialogTitle,
			String message, String sqlParam, ConnectionInfo conTable) {
		super(parentShell);
		this.title = dialogTitle;
		// message is the inherited field that createMessageArea reads, so it must be set before
		// the dialog area is built.
		this.message = message;
		this.sql = sqlParam;
		this.tableDefinition = conTable;
		int shellStyle = this.getShellStyle();
		// RESIZE is added to the inherited style in the constructor because the style takes effect
		// only when the shell is created.
		shellStyle |= SWT.RESIZE;
		this.setShellStyle(shellStyle);
	}

	@Override
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	/**
	 * Creates only the OK button.
	 * 
	 * @see org.eclipse.jface.dialogs.IconAndMessageDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	public void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
	}

	/**
	 * Creates and returns the contents of the upper part of this dialog (above
	 * the button bar): the message and a source viewer showing the SQL.
	 * 
	 * @param parent
	 *            the parent composite to contain the dialog area
	 * @return the dialog area control
	 */
	@Override
	public Control createDialogArea(Composite parent) {
		// The message area goes into the parent first, so it sits above the viewer composite.
		createMessageArea(parent);
		// create the top level composite for the dialog area
		Composite composite = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN);
		layout.marginWidth = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_MARGIN);
		layout.verticalSpacing = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_SPACING);
		layout.horizontalSpacing = convertHorizontalDLUsToPixels(IDialogConstants.HORIZONTAL_SPACING);
		// With two columns and a span of 2 on both the composite and the text widget, the viewer
		// takes a whole row.
		layout.numColumns = 2;
		composite.setLayout(layout);

		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 2;
		composite.setLayoutData(gd);
		composite.setFont(parent.getFont());

		sourceViewer = new SourceViewer(composite, null, SWT.MULTI
				| SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		StyledText textWidget = sourceViewer.getTextWidget();
		gd = new GridData(GridData.FILL_BOTH);
		// 100 pixels sets the starting height, and FILL_BOTH lets the viewer grow when the dialog
		// is resized.
		gd.heightHint = 100;
		gd.horizontalSpan = 2;
		textWidget.setLayoutData(gd);

		this.configureViewer(sourceViewer);

		// The document is attached after configureViewer, so it goes to a viewer that is already
		// configured when connection info exists.
		document = new SqlDocument(sql);
		sourceViewer.setDocument(document);

		return composite;
	}

	private void configureViewer(SourceViewer sourceViewer) {
		// Without connection info the method returns before setTextFont, so the viewer has neither
		// highlighting nor the text font.
		if (tableDefinition == null)
			return;

		// Any exception while reading the columns or configuring leaves the viewer without
		// highlighting, but the text font is still set.
		try {
			KeyColumnSet ct = tableDefinition.getKeyColumnSet();
			SqlScanner sc = new SqlScanner(ct.getKeyColumns(), ct
					.getAllColumns(), ct.getExtraColumns());
			sourceViewer.configure(new SqlViewerConfiguration(sc));
		} catch (Exception e) {
			// the viewer stays without SQL highlighting
		}
		
		setTextFont(sourceViewer);
	}

	private void setTextFont(ISourceViewer viewer) {
		Font textFont = JFaceResources.getTextFont();
		viewer.getTextWidget().setFont(textFont);
	}

	/**
	 * Adds a placeholder label when the dialog area has no children.
	 */
	@Override
	public void createDialogAndButtonArea(Composite parent) {
		super.createDialogAndButtonArea(parent);
		if (dialogArea instanceof Composite) {
			Composite composite = (Composite) dialogArea;
			// The child count decides whether the placeholder label is added, so the area never
			// has zero controls.
			int businessChildCount = composite.getChildren().length;
			if (businessChildCount == 0) {
				// placeholder in the layout
				new Label(composite, SWT.NONE);
			}
		}
	}

	public Image getImage() {
		// The error icon is shown whatever the message says.
		return getErrorImage();
	}
	
	public static int show(final Shell shell, final String title, final String text, String sql, ConnectionInfo conTable) {
		final SqlMessageDialog dialog = new SqlMessageDialog(shell, title, text, sql, conTable);
		// The result is the window return code, which is OK_ID when the dialog is closed with the
		// OK button.
		int result = dialog.open();
		return result;
	}
}

package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits a column's content as free text and writes it back to the column only when OK succeeds.
 */
public class EditColumnDialog extends Dialog {
	private IndexedName column;
	private Text contentText;

	public EditColumnDialog(Shell parent, IndexedName column) {
		super(parent);
		int style = super.getShellStyle();
		// RESIZE is added to the default style. The FILL_BOTH layout data below lets the group and
		// text grow with the shell.
		setShellStyle(style | SWT.RESIZE);
		this.column = column;
	}

	/**
	 * Creates an SWT control hierarchy with the specified control as its
	 * parent.
	 */
	public Control createDialogArea(Composite parent) {
		Composite c = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		gridLayout.horizontalSpacing = 6;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		c.setLayout(gridLayout);

		Group group = new Group(c, SWT.NONE);
		GridLayout groupLayout = new GridLayout();
		groupLayout.marginWidth = 6;
		groupLayout.marginHeight = 6;
		groupLayout.numColumns = 1;
		groupLayout.horizontalSpacing = 4;
		group.setLayout(groupLayout);
		// SWT rejects a null text, so the column name must be non-null.
		group.setText(column.getName());
		GridData groupData = new GridData(GridData.FILL_BOTH);
		group.setLayoutData(groupData);

		contentText = new Text(group, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		contentText.setLayoutData(gridData);
		// Must run after contentText is created, since it writes into that control.
		loadContent();
		return c;
	}

	/**
	 * Adds buttons to this dialog's button bar.
	 */
	public void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
				true);
		createButton(parent, IDialogConstants.CANCEL_ID,
				IDialogConstants.CANCEL_LABEL, false);
	}

	/**
	 * Configures the dialog before it opens.
	 */
	public void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Edit Column Content");
	}

	/**
	 * Returns the initial size to use for the shell.
	 */
	public Point getInitialSize() {
		Point p = super.getInitialSize();
		// A fixed 560 x 480 replaces the computed size. The user can still resize because of
		// SWT.RESIZE.
		p.x = 560;
		p.y = 480;
		return p;
	}

	/**
	 * Notifies that the ok button of this dialog has been pressed.
	 */
	public void okPressed() {
		// If setName throws, the error is shown and the dialog stays open with the edit intact.
		// Only success reaches super.okPressed, which closes the dialog.
		try {
			this.column.setName(contentText.getText());
		} catch (Exception e) {
			ErrorReporter.showError(getShell(), e.getMessage());
			return;
		}
		super.okPressed();
	}

	private void loadContent() {
		// Text.setText rejects null, so getName must not return null.
		this.contentText.setText(this.column.getName());
	}

}

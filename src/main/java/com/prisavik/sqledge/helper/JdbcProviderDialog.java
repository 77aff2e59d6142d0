/*
 * Modal dialog for creating or editing a JDBC driver definition: a provider name, a database
 * driver type picked from DatabaseType, and a list of driver library files. createDialogArea
 * builds the widgets, fills the type combo, and, when editing, loads the provider's current name
 * and files. The Browse and Delete buttons edit the file list. okPressed validates the input,
 * copies the name and files into the provider object passed in, and only then closes the dialog.
 * The provider is updated in place and is not copied.
 */
package com.prisavik.sqledge.helper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

public class JdbcProviderDialog extends Dialog {

	private JdbcDriverDefinition provider;
	private boolean isNew;
	/**
	 * Names that are already taken. The new name is checked against them for an exact match, and
	 * null turns the check off.
	 */
	private List existingNames;

	private org.eclipse.swt.widgets.List driverFiles;
	private Text nameText;
	private Combo driverTypeCombo;
	private Button deleteButton;

	public JdbcProviderDialog(IWorkbenchWindow window, JdbcDriverDefinition provider, List existingNames,
			boolean isNew) {
		super(window.getShell());
		this.provider = provider;
		this.isNew = isNew;
		this.existingNames = existingNames;
	}

	public Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.horizontalSpacing = 6;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		// The grid has four equal columns. Each input spans three of them and an empty label fills
		// the fourth, so the next caption always starts a new row.
		layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
		composite.setLayout(layout);

		Label label1 = new Label(composite, SWT.NONE);
		GridData gd1 = new GridData(GridData.GRAB_HORIZONTAL);
		gd1.horizontalSpan = 4;
		label1.setLayoutData(gd1);
		label1.setText("JDBC provider name:");

		nameText = new Text(composite, SWT.BORDER);
		GridData gdtxt = new GridData(GridData.FILL_HORIZONTAL);
		gdtxt.horizontalSpan = 3;
		nameText.setLayoutData(gdtxt);

		Label label2 = new Label(composite, SWT.RIGHT);
		label2.setText("");
		GridData gd3 = new GridData();
		gd3.horizontalAlignment = SWT.BEGINNING;
		gd3.grabExcessHorizontalSpace = false;
		label2.setLayoutData(gd3);

		Label label3 = new Label(composite, SWT.NONE);
		GridData gd11 = new GridData(GridData.GRAB_HORIZONTAL);
		gd11.horizontalSpan = 4;
		label3.setLayoutData(gd11);
		label3.setText("Database driver type:");

		driverTypeCombo = new Combo(composite, SWT.READ_ONLY);
		GridData gd12 = new GridData(GridData.FILL_HORIZONTAL);
		gd12.horizontalSpan = 3;
		driverTypeCombo.setLayoutData(gd12);
		// The combo must exist before it is filled, which is why it is populated right after it is
		// created.
		populateDriverTypes();

		Label label4 = new Label(composite, SWT.RIGHT);
		label4.setText("");
		GridData gd13 = new GridData();
		gd13.horizontalAlignment = SWT.BEGINNING;
		gd13.grabExcessHorizontalSpace = false;
		label4.setLayoutData(gd13);

		Label label5 = new Label(composite, SWT.NONE);
		GridData gd21 = new GridData(GridData.GRAB_HORIZONTAL);
		gd21.horizontalSpan = 4;
		label5.setLayoutData(gd21);
		label5.setText("Driver files:");

		driverFiles = new org.eclipse.swt.widgets.List(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		driverFiles.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				enableDeleteButton();
			}
		});
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
		gd2.horizontalSpan = 3;
		driverFiles.setLayoutData(gd2);

		// The nested one-column composite places Browse above Delete in the fourth column, beside
		// the file list.
		Composite composite1 = new Composite(composite, SWT.NONE);
		composite1.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_END));
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 1;
		layout1.marginHeight = 0;
		layout1.verticalSpacing = 6;
		composite1.setLayout(layout1);

		Button button1 = new Button(composite1, SWT.NONE);
		GridData gd4 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd4.widthHint = 75;
		button1.setLayoutData(gd4);
		button1.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				browseDriverFiles();
			}
		});
		button1.setText("Browse...");

		deleteButton = new Button(composite1, SWT.NONE);
		GridData gd5 = new GridData(GridData.HORIZONTAL_ALIGN_END);
		gd5.widthHint = 75;
		deleteButton.setLayoutData(gd5);
		deleteButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent e) {
				removeDriverFile();
			}
		});
		deleteButton.setText("Delete");
		// Delete stays disabled until a file is selected. enableDeleteButton can only turn it on;
		// removeDriverFile turns it off again when the list becomes empty.
		deleteButton.setEnabled(false);

		// Runs last because it writes into nameText and driverFiles, which must already exist.
		loadProviderValues();

		return composite;
	}

	private void populateDriverTypes() {
		try {
			driverTypeCombo.removeAll();
			List list = DatabaseType.getAll();
			Iterator it = list.iterator();
			while (it.hasNext()) {
				DatabaseType dbtype = (DatabaseType) it.next();
				driverTypeCombo.add(dbtype.getName());
			}
			// The provider's unload policy selects the matching entry. Any exception while filling
			// the combo is swallowed, and if no entry ends up selected, okPressed stops at the
			// database type check.
			int index = DatabaseType.indexOfType(provider.getUnloadPolicy());
			driverTypeCombo.select(index);
		} catch (Exception ex) {

		}
	}

	public void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public void configureShell(Shell newShell) {
		super.configureShell(newShell);
		if (isNew)
			newShell.setText("New JDBC Provider");
		else
			newShell.setText("Edit JDBC Provider");
	}

	public Point getInitialSize() {
		Point point = super.getInitialSize();
		// The initial size is fixed at 400 by 300 pixels, whatever size the content computes.
		point.x = 400;
		point.y = 300;
		return point;
	}

	public void okPressed() {
		try {
			String name = nameText.getText();
			// Checks run in order: name, type, duplicate name, then at least one file. The first
			// failure shows a message and keeps the dialog open.
			if (SqlStrings.isEmpty(name)) {
				ErrorReporter.showError(getShell(), "Please enter the JDBC provider name.");
				nameText.setFocus();
				return;
			}
			int index = driverTypeCombo.getSelectionIndex();
			if (index < 0) {
				ErrorReporter.showError(getShell(), "Please select a database type.");
				driverTypeCombo.setFocus();
				return;
			}
			// This relies on the combo entries being in the same order as DatabaseType.getAll, as
			// populateDriverTypes added them, so the index maps back through typeAt.
			int unloadPolicy = DatabaseType.typeAt(index);
			provider.setUnloadPolicy(unloadPolicy);
			if (existingNames != null && existingNames.contains(name)) {
				ErrorReporter.showError(getShell(), "The JDBC provider name already exists. Please enter a different name.");
				return;
			}
			if (driverFiles.getItemCount() < 1) {
				ErrorReporter.showError(getShell(), "Please enter driver libary files.");
				return;
			}
			// The name and files are stored only once every check has passed. An exception
			// anywhere shows its message and leaves the dialog open.
			provider.setProviderName(name);
			provider.setDriverFileArray(driverFiles.getItems());
		} catch (Exception ex) {
			ErrorReporter.showError(getShell(), ex.getMessage());
			return;
		}
		// Reached only on success; the superclass then closes the dialog with the OK return code.
		super.okPressed();
	}

	private void enableDeleteButton() {
		if (driverFiles.getSelectionIndex() > -1) deleteButton.setEnabled(true);
	}

	private void browseDriverFiles() {
		FileDialog dialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.OPEN | SWT.MULTI);
		dialog.setText("Open File");
		dialog.setFilterExtensions(new String[] { "*.jar", "*.zip" });
		dialog.open();
		String[] fileNames = dialog.getFileNames();
		String filePath = dialog.getFilterPath();
		// The names come back without a directory, so each one is joined to the chosen folder. For
		// example, folder /lib and a.jar give /lib/a.jar on a system that uses / as the separator.
		// If no names come back, nothing is added.
		if (fileNames != null && fileNames.length > 0) {
			List fileNameList = new ArrayList(fileNames.length);
			for (int i = 0; i < fileNames.length; i++) {
				fileNameList.add(new StringBuffer(String.valueOf(filePath)).append(File.separator).append(fileNames[i])
						.toString());
			}
			addDriverFiles(fileNameList);
		}
	}

	private void removeDriverFile() {
		int selectedIndex = driverFiles.getSelectionIndex();
		if (selectedIndex > -1) {
			driverFiles.remove(selectedIndex);
			if (driverFiles.getItemCount() > 0) {
				// The selection moves to the item that took the removed one's place, or to the new
				// last item. With three files, removing index 2 selects index 1, and removing
				// index 0 selects the new index 0.
				driverFiles.setSelection(selectedIndex >= driverFiles.getItemCount() ? driverFiles.getItemCount() - 1
						: selectedIndex);
			} else {
				deleteButton.setEnabled(false);
			}
		}
	}

	private void loadProviderValues() {
		if (!isNew) {
			nameText.setText(provider.getProviderName());
			List driverFileList = provider.getDriverFiles();
			if (driverFileList != null) {
				// The provider's list is passed on directly, so entries that are already shown are
				// removed from that list itself.
				addDriverFiles(driverFileList);
			}
		}
	}

	private void addDriverFiles(List driverFileList) {
		if (driverFileList == null || driverFileList.size() < 1) return;
		// skip files that are already listed
		String[] filue_list_item = driverFiles.getItems();
		for (int i = 0; i < filue_list_item.length; i++) {
			// Removal works on exact string equality and changes the caller's list, so each path
			// appears in the widget at most once.
			driverFileList.remove(filue_list_item[i]);
		}
		for (int i = 0; i < driverFileList.size(); i++) {
			driverFiles.add((String) driverFileList.get(i));
		}
	}

}

package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * This class implements the page for entering database name.
 */
public class DatabaseNamePage extends WizardPage implements PageCallbacks {
	private ConnectionInfo descriptor;				//The database descriptor
	private List existingNames;							//Lists of existing database names
	private Text nameText;	//Text widget for entering database name

	/**
	 * Constructor.
	 * @param descriptor The database descriptor
	 * @param existingNames List of existing database names
	 */
	public DatabaseNamePage(ConnectionInfo descriptor, List existingNames) {
		super("EnterDatabaseName");
		
		setTitle("Enter database descriptive name");
		setDescription("Please enter a name for the database. The name is used in the Database Explorer to identify the database and its connection information.");
		
		this.descriptor = descriptor;
		this.existingNames = existingNames;
	}

	/**
	 * Creates the controls.
	 * @param parent The parent composite
	 */
	@Override
	public void createControl(Composite parent) {
		Composite editor = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.verticalSpacing = 6;
		gridLayout.numColumns = 2;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		gridLayout.horizontalSpacing = 6;
		editor.setLayout(gridLayout);
		setControl(editor);

		new Label(editor, SWT.NONE).setText("Name:");
		
		nameText = new Text(editor, SWT.BORDER);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		nameText.setLayoutData(gridData);
		
		setPageComplete(true);
		
		// Loads the stored name as soon as the widgets exist.
		onPageEntered(true);
	}

	/**
	 * Load the database name.
	 */
	private void loadName() {
		try {
			// Exceptions are swallowed, for example when the name is null, which leaves the field
			// empty.
			nameText.setText(descriptor.getName());
		}
		catch (Exception ex) {
		}
	}

	/**
	 * Callback method that is called when this page is exit.
	 * @param forward True if it's the next page; false if it's the previous page
	 * @return True if the page may be left
	 */
	public boolean onPageLeaving(boolean forward) {
		if (!forward) {
			// Going back saves the text without validation and marks the page incomplete.
			// onPageEntered marks it complete again.
			descriptor.setName(nameText.getText());
			setPageComplete(false);
			return true;
		}
		
		String s = nameText.getText();
		if (SqlUtil.isEmpty(s)) {
			ErrorDialogs.showErrorDialog(getShell(), "Please enter the database descriptive name.");
			nameText.setFocus();
			return false;
		}
		
		if (existingNames != null) {
			// The check is an exact, case-sensitive equals, so "Sales" passes when "sales" exists.
			if (existingNames.contains(s)) {
				ErrorDialogs.showErrorDialog(getShell(), "The database name already exists. Please enter a different name.");
				nameText.setFocus();
				return false;
			}
		}
		
		try {
			// Any error thrown while setting the name is shown and keeps the user on this page.
			descriptor.setName(nameText.getText());
		}
		catch (Throwable ex) {
			ErrorDialogs.showErrorDialog(getShell(), ex.getMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * Callback method that is called when this page is entered.
	 * @param forward True if it's the next page; false if it's the previous page
	 * @return True if the page change may proceed
	 */
	public boolean onPageEntered(boolean forward) {
		// Only a forward entry reloads the name from the descriptor.
		if (forward) {
			loadName();
			nameText.setFocus();
			setPageComplete(true);
		}
		
		return true;
	}
}

/*
 * Gathers driver class name, connection URL, user name and password in text fields and stores them
 * in the shared DatabaseConnection. canAdvance fills the fields from those settings on forward
 * entry. canGoBack writes them back and, going forward, validates the input and runs a connection
 * test under a busy cursor. The test result comes back through the settings' lenient flag and
 * current-schema value, which the method reads after the runnable finishes; getPreviousPage
 * chooses the earlier page from the stored provider.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * Page for entering the connection information
 */
public class ConnectionInfoPage extends WizardPage implements ValidatingWizardPage2 {
	
	/**
	 * Collects driver class, URL, user and password into the shared DatabaseConnection, and tests the
	 * connection before the page can be left going forward.
	 */
	private ConnectionWizard wizard;
	private DatabaseConnection settings;
	private Text driverField;
	private Text urlField;
	private Text userField;
	private Text passwordField;
	
	/**
	 * Creates a new wizard page.
	 */
	public ConnectionInfoPage(ConnectionWizard wizard, DatabaseConnection settings) {
		super("EnterUserName");
		setTitle("Enter connection information");
		setDescription("Please enter the database connection information.");
		this.settings = settings;
		this.wizard = wizard;
	}
	
	/**
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {
		GridLayout layout;
		GridData data;
		
		Composite composite = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);
			
		// Create the driver class name group
		Label label = new Label(composite, SWT.NONE);
		label.setText("Driver class name:");
		driverField = new Text(composite, SWT.BORDER);
		data = new GridData(GridData.FILL_HORIZONTAL);
		driverField.setLayoutData(data);

		// Create the URL group
		label = new Label(composite, SWT.NONE);
		label.setText("Connection URL:");
		urlField = new Text(composite, SWT.BORDER);
		urlField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Create the user name group
		label = new Label(composite, SWT.NONE);
		label.setText("User name:");
		userField = new Text(composite, SWT.BORDER);
		userField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Create the password group
		label = new Label(composite, SWT.NONE);
		label.setText("Password:");
		passwordField = new Text(composite, SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// Completion is set on forward entry in canAdvance, not at creation.
		setPageComplete(false);
	}
	
	/**
	 * Populates the page fields from the settings.
	 */
	private void populateFields() {
		try {

			driverField.setText(settings.getDriverClassName());
			urlField.setText(settings.getUrl());
			userField.setText(settings.getUserName());
			passwordField.setText(settings.getPassword());
		}
		catch (Exception e) {
		}
	}
		
	/**
	 * Leaves the page and stores the info in the wizard settings
	 */
	public boolean canGoBack(boolean forward) {
		
		// Going back saves the text as typed, without validation, so a later forward entry shows
		// it again through populateFields.
		if (!forward) {
			settings.setDriverClassName(driverField.getText());
			settings.setUrl(urlField.getText());
			settings.setUserName(userField.getText());
			settings.setPassword(passwordField.getText());
			setPageComplete(false);
			return true;
		}
		
		// Checks run in field order and stop at the first failure, focusing that field; user name
		// and password may be left empty.
		if (SqlUtil.isEmpty(driverField.getText())) {
			ErrorReporter.showError(getShell(), "Please enter the Driver Class Name.");
			driverField.setFocus();
			return false;
		}
		
		if (!SqlUtil.isValidIdentifierPath(driverField.getText())) {
			ErrorReporter.showError(getShell(), "Please enter a valid driver class name.");
			driverField.setFocus();
			return false;
		}
		
		if (SqlUtil.isEmpty(urlField.getText())) {
			ErrorReporter.showError(getShell(), "Please enter the Connection URL.");
			urlField.setFocus();
			return false;
		}

		try {
			settings.setDriverClassName(driverField.getText());
			settings.setUrl(urlField.getText());
			settings.setUserName(userField.getText());
			settings.setPassword(passwordField.getText());
			// Lenient is set true before the test so a run that finishes without error leaves it
			// true, and the schema value is cleared so it can hold a failure message.
			settings.setLenient(true);
			settings.setCurrentSchema(""); //$NON-NLS-1$
			IProgressService service = PlatformUI.getWorkbench().getProgressService();
			service.busyCursorWhile(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) {
					try {
						// Any Throwable from the test is caught here and turned into lenient false
						// with the message in the schema value; it never reaches the outer catch.
						settings.testConnection();
						settings.setLenient(true);
						monitor.done();
					} catch (Throwable e) {
						monitor.done();
						settings.setLenient(false);
						settings.setCurrentSchema(e.getMessage());
					}//end try-catch
				}//end run
			});//end busyCursorWhile
		} catch (Throwable exc) {
			ErrorReporter.showError(getShell(), exc.getMessage());
			return false;
		}
		
		// After a failed test the message stored in the schema value is shown, and the same flag
		// decides whether the page may be left.
		if (!settings.isLenient()) {
			ErrorReporter.showError(getShell(), settings.getCurrentSchema());
		}
		
		return settings.isLenient();
	}
	
	/**
	 * Enters the page.
	 */
	public boolean canAdvance(boolean forward) {
		
		// Only forward entry refills the fields; returning here keeps what is shown.
		if (forward) {
			populateFields();
			this.driverField.setFocus();
			setPageComplete(true);
		}
		return true;
	}
	
	public IWizardPage getPreviousPage() {
		try {
			JdbcDriverDefinition provider = JdbcProviderRegistry.getInstance().findProviderById(settings.getProviderId());
			// Unload policies below 1000 return to the server page; other values, or a failed
			// lookup, go to the details page.
			if (provider.getUnloadPolicy()<1000) {
				return wizard.serverPage;
			}
		} catch (Exception e) {
		}
		return wizard.detailsPage;
	}
}

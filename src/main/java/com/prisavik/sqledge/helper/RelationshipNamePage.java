/*
 * A wizard page that collects a user name and an email address and registers them through the
 * wizard model when the wizard finishes. canAdvance prefills the name and chooses the description
 * by trial status; canGoBack trims and checks both fields, then calls register, and any error
 * blocks finishing.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class RelationshipNamePage extends WizardPage implements ValidatingWizardPage2 {
	private LicenseManager wizardModel;
	public Text nameText;
	public Text aliasText;
	
	public RelationshipNamePage(LicenseManager wizardModel) {
		super("lpg3");
		setTitle(WizardMessages.REGISTRATION_TITLE);
		setDescription(WizardMessages.TRIAL_REGISTRATION_DESCRIPTION);
		this.wizardModel = wizardModel;
	}

	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.verticalSpacing = 6;
	    layout.marginWidth = 6;
	    layout.marginHeight = 6;
	    layout.horizontalSpacing = 6;
	    // Two columns: each row holds a label and its text field.
	    layout.numColumns = 2;
	    container.setLayout(layout);
	    setControl(container);
	    
	    Label label = new Label(container, SWT.NONE);
	    label.setText(WizardMessages.USER_NAME_LABEL);
	    
	    nameText = new Text(container, SWT.BORDER);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    nameText.setLayoutData(data);
	    
	    label = new Label(container, SWT.NONE);
	    label.setText(WizardMessages.EMAIL_LABEL);
	    
	    aliasText = new Text(container, SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    aliasText.setLayoutData(data);
	    	    
	    setPageComplete(true);
	}
	
	public boolean canAdvance(boolean isFirst) {
		if (isFirst) {
			nameText.setText(wizardModel.getUserName());
			// The description switches between the trial and the full registration text.
			if (wizardModel.isTrial())
	    		setDescription(WizardMessages.TRIAL_REGISTRATION_DESCRIPTION);
			else
	    		setDescription(WizardMessages.REGISTRATION_DESCRIPTION);
		}
		return true;
	}
	
	public boolean canGoBack(boolean isFinishing) {
		if (isFinishing) {
			try {
				String userName = nameText.getText();
				// Trimming first makes an all-blank entry count as empty.
				if (userName != null)
					userName = userName.trim();
				if (SqlStrings.isEmpty(userName)) {
			        ErrorReporter.showError(getShell(), WizardMessages.USER_NAME_REQUIRED);
			        nameText.setFocus();
			        return false;
				}
				String email = aliasText.getText();
				if (email != null)
					email = email.trim();
				if (SqlStrings.isEmpty(email)) {
					ErrorReporter.showError(getShell(), WizardMessages.EMAIL_REQUIRED);
			        aliasText.setFocus();
			        return false;
				}
				// register returns null on success; any other string is shown as the error and
				// finishing is refused.
				String errMsg = wizardModel.register(userName, email);
				if (errMsg == null)
					return true;
				ErrorReporter.showError(getShell(), errMsg);
				return false;
			} catch (Exception ex) {
		        ErrorReporter.showError(getShell(), ex.getMessage());
		        return false;
			}
		}
		return true;
	}
}

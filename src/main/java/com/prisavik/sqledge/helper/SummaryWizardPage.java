/*
 * A read-only wizard page summarizing what the wizard model reports: product name, version,
 * license type, and either an expiry date or a copy count. canAdvance fills the fields and marks
 * the page complete when isFirst is true. canGoBack saves the credentials when finishing and
 * refuses on failure; otherwise it marks the page incomplete again.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SummaryWizardPage extends WizardPage implements ValidatingWizardPage2 {
	private LicenseManager wizardModel;
	public Text schemaText;
	public Text nameText;
	public Text typeText;
	/**
	 * Holds the expiry date for a trial and the copy count otherwise.
	 */
	public Text sizeText;
	/**
	 * A field rather than a local so canAdvance can relabel it for the license type.
	 */
	public Label valueLabel;
	
	public SummaryWizardPage(LicenseManager wizardModel) {
		super("lpg4");
		setTitle(WizardMessages.SUMMARY_TITLE);
		setDescription(WizardMessages.SUMMARY_DESCRIPTION);
		this.wizardModel = wizardModel;
	}

	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.verticalSpacing = 6;
	    layout.marginWidth = 6;
	    layout.marginHeight = 6;
	    layout.horizontalSpacing = 6;
	    layout.numColumns = 2;
	    container.setLayout(layout);
	    setControl(container);
	    
	    Label label = new Label(container, SWT.NONE);
	    label.setText(WizardMessages.PRODUCT_NAME_LABEL);
	    
	    schemaText = new Text(container, SWT.BORDER);
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    schemaText.setLayoutData(data);
	    schemaText.setEditable(false);
	    
	    label = new Label(container, SWT.NONE);
	    label.setText(WizardMessages.VERSION_LABEL);
	    
	    nameText = new Text(container, SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    nameText.setLayoutData(data);
	    nameText.setEditable(false);

	    label = new Label(container, SWT.NONE);
	    label.setText(WizardMessages.LICENSE_TYPE_LABEL);
	    
	    typeText = new Text(container, SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    typeText.setLayoutData(data);
	    typeText.setEditable(false);

	    valueLabel = new Label(container, SWT.NONE);
	    valueLabel.setText(WizardMessages.EXPIRY_DATE_LABEL);
	    
	    sizeText = new Text(container, SWT.BORDER);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    sizeText.setLayoutData(data);	    
	    sizeText.setEditable(false);
	    
	    // Starts incomplete; only canAdvance marks it complete.
	    setPageComplete(false);
	}
	
	public boolean canAdvance(boolean isFirst) {
		if (isFirst) {
			schemaText.setText(wizardModel.getProductName());
			nameText.setText(wizardModel.getVersion());
			// A trial shows its expiry date; a full license shows the copy count as a decimal
			// string.
			if (wizardModel.isTrial()) {
				typeText.setText(WizardMessages.TRIAL_LICENSE_TYPE);
			    valueLabel.setText(WizardMessages.EXPIRY_DATE_LABEL);
				sizeText.setText(wizardModel.getExpiryDate());
			} else {
				typeText.setText(WizardMessages.FULL_LICENSE_TYPE);
			    valueLabel.setText(WizardMessages.COPIES_LABEL);
				sizeText.setText(Integer.toString(wizardModel.getCopies()));
			}
			setPageComplete(true);
		}
		return true;
	}
	
	public boolean canGoBack(boolean isFinishing) {
		if (isFinishing) {
			try {
				// A failed save shows the exception message and returns false, so the wizard
				// doesn't finish.
				wizardModel.saveCredentials();
			} catch (Exception ex) {
		        ErrorReporter.showError(getShell(), ex.getMessage());
		        return false;
			}
		} else {
			// Leaving without finishing resets completeness, so the page is complete again only
			// after canAdvance fills it.
			setPageComplete(false);		    
		}
		return true;
	}

}

/*
 * A wizard page showing read-only text fetched from the wizard model, with two radio options below
 * it. createControl builds the widgets; canAdvance fills the text each time it is called with
 * isFirst true; canGoBack, when finishing, shows a warning and returns false unless the first
 * option is selected. Each button's listener clears the other button.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OptionsWizardPage extends WizardPage implements ValidatingWizardPage2 {
	private LicenseManager wizardModel;
	public Text sqlText;
	public Button firstOptionButton;
	public Button secondOptionButton;

	public OptionsWizardPage(LicenseManager wizardModel) {
		super("lpg2");
		setTitle(WizardMessages.OPTIONS_TITLE);
		setDescription(WizardMessages.OPTIONS_DESCRIPTION);
		this.wizardModel = wizardModel;
	}

	public void createControl(Composite parent) {
	    Composite container = new Composite(parent, SWT.NONE);
	    GridLayout layout = new GridLayout();
	    layout.numColumns = 1;
	    layout.makeColumnsEqualWidth = true;
	    layout.verticalSpacing = 6;
	    layout.marginWidth = 6;
	    layout.marginHeight = 6;
	    layout.horizontalSpacing = 10;
	    container.setLayout(layout);
	    setControl(container);
	    
	    // Read-only, wrapping text area with scroll bars and a 150-pixel height hint.
	    sqlText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.H_SCROLL);
	    sqlText.setEditable(false);
	    sqlText.setBackground(ColorManager.getInstance().getColor(ColorManager.WHITE));
	    GridData data = new GridData(GridData.FILL_HORIZONTAL);
	    data.heightHint = 150;
	    sqlText.setLayoutData(data);
	    
	    firstOptionButton = new Button(container, SWT.RADIO);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    firstOptionButton.setLayoutData(data);
	    firstOptionButton.setText(WizardMessages.FIRST_OPTION_TEXT);
	    firstOptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Selecting one radio clears the other, so at most one is on.
				if (firstOptionButton.getSelection())
					secondOptionButton.setSelection(false);
			}		    
	    });
	    
	    secondOptionButton = new Button(container, SWT.RADIO);
	    data = new GridData(GridData.FILL_HORIZONTAL);
	    secondOptionButton.setLayoutData(data);
	    secondOptionButton.setText(WizardMessages.SECOND_OPTION_TEXT);
	    secondOptionButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (secondOptionButton.getSelection())
				    firstOptionButton.setSelection(false);
			}		    
	    });

	    // Complete from the start; the option check happens only when finishing.
	    setPageComplete(true);	    
	}
	
	public boolean canAdvance(boolean isFirst) {
		if (isFirst) {
			// The text comes from the wizard model each time this runs with isFirst true.
			sqlText.setText(wizardModel.fetchRemoteText());
			setPageComplete(true);
		}
		return true;
	}
	
	public boolean canGoBack(boolean isFinishing) {
        // Finishing without the first option selected shows a warning and returns false; when not
        // finishing, true is always returned.
        if (isFinishing && ! firstOptionButton.getSelection()) {
        	MessageDialog.openWarning(getShell(), "Warning", WizardMessages.OPTIONS_DESCRIPTION);
            return false;
        }
        return true;
	}
}

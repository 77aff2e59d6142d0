/*
 * Lets the user choose between two modes in a read-only combo and stores the choice in the shared
 * LicenseManager. createControl lays out a two-column panel with a label and the combo, then calls
 * canAdvance(true), which fills the combo through populateModes. canGoBack(true) writes the
 * selected index back as the license type.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wizard page with a combo to choose the mode.
 */
public class ModeWizardPage extends WizardPage implements
		ValidatingWizardPage2 {
	
	// Child widgets
	public Combo modeCombo;
	/**
	 * Read to preselect the combo entry and written with the chosen license type.
	 */
	private LicenseManager settings;
	
	/**
	 * Create this wizard page.
	 */
	public ModeWizardPage(LicenseManager settings) {
		super("lpg1"); //$NON-NLS-1$
		setTitle(Strings.q);
		setDescription(Strings.C);
		this.settings = settings;
	}

	/* (non-Javadoc)
	 * Method declared on IDialogPage.
	 */
	public void createControl(Composite parent) {
		// Panel to hold all other components
		Composite panel = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		panel.setLayout(layout);
		setControl(panel);
		
		new Label(panel, SWT.NONE).setText(Strings.z);
		modeCombo = new Combo(panel, SWT.READ_ONLY);
		modeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		setPageComplete(true);
		// The combo exists by now, so it can be filled here.
		canAdvance(true);
	}
	
	private void populateModes() {
		try {
			// Clearing first keeps repeated forward calls from adding the two entries again.
			modeCombo.removeAll();
			modeCombo.add(Strings.E);
			modeCombo.add(Strings.n);
			// Trial selects entry 0 and anything else selects entry 1, matching the index mapping
			// in canGoBack.
			if (settings.isTrial())
				modeCombo.select(0);
			else
				modeCombo.select(1);
		} catch (Exception e) {
		}
	}
	
	// ValidatingWizardPage2 methods
	public boolean canGoBack(boolean forward) {
		if (forward) {
			int index = modeCombo.getSelectionIndex();
			// Index 0 maps to type 0; any other index maps to type 1, including -1 when nothing is
			// selected.
			settings.setLicenseType(index == 0 ? 0 : 1);
		}
		return true;
	}

	public boolean canAdvance(boolean forward) {
		if (forward)
			populateModes();
		return true;
	}

}

/*
 * A four-page wizard built on the shared LicenseManager. Finishing defers to the summary page,
 * which addPages creates last and keeps in selectionPage.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;

public class SetupWizard extends Wizard {
	public SummaryWizardPage selectionPage;

	public SetupWizard(LicenseManager context) {
	}

	public boolean performFinish() {
		// Relies on addPages having run, since only it assigns selectionPage.
		return selectionPage.canGoBack(true);
	}

	public void initWindow() {

		setWindowTitle(Strings.WIZARD_TITLE);
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);

	}

	public void addPages() {
		
		LicenseManager context = LicenseManager.getInstance();
		addPage(new ModeWizardPage(context));
		addPage(new OptionsWizardPage(context));
		addPage(new RelationshipNamePage(context));
		selectionPage = new SummaryWizardPage(context);
		addPage(selectionPage);
	}
}

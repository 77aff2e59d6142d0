package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard whose four pages share ConnectionModel.getCurrent(). The constructor argument is not
 * used.
 */
public class SetupWizard extends Wizard {

	public SetupWizard(ConnectionModel model) {

	}
	
	public SummaryWizardPage resultPage;

	// This method is called when 'Finish' button is pressed in the wizard.
	public boolean performFinish() {
		// Relies on addPages having set resultPage. Finish succeeds only if the summary page's
		// action does.
		return resultPage.performAction(true);
	}

	public void configureWindow() {
		setWindowTitle(Messages.SETUP_WIZARD_TITLE);
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_BANNER);
	}

	// Adding the page to the wizard.
	public void addPages() {
		ConnectionModel model = ConnectionModel.getCurrent();
		addPage(new ModeSelectionPage(model));
		addPage(new OptionsPage(model));
		addPage(new DetailsPage(model));

		resultPage = new SummaryWizardPage(model);
		addPage(resultPage);
	}
}

package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;

/**
 * Base for wizard pages with no-op enter and leave hooks that always allow the move.
 */
public abstract class BaseWizardPage extends WizardPage implements WizardStep {  
	/**
	 * Constructor
	 *
	 * @param pageName
	 */
	public BaseWizardPage(String pageName) {
		super(pageName);
	}

	/**
	 * Called when the wizard enters this page. This default
	 * implementation does nothing. Subclass can override.
	 * @param isNext indicates whether the page is entered going forward
	 * @return boolean always true
	 */
	public boolean onPageEntered(boolean isNext) {
		return true;
	}
	
	/**
	 * Called before the wizard leaves this page or finishes, for last 
	 * chance of validation and updating states. This default
	 * implementation does nothing and allows the page to leave.
	 * Subclass can override.
	 * @param forFinish indicates whether this is called on Finish
	 * @return boolean whether to allow continue. If not allowed to continue
	 *         an error message should have been displayed to explain why.
	 */	
	public boolean onPageLeaving(boolean forFinish) {
		return true;
	}
}

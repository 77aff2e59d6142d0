package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;

/**
 * A wizard page which validates input after the initial setup.
 */
public abstract class ValidatingWizardPage extends WizardPage implements
        ValidatingWizardPage2 {

    public ValidatingWizardPage(final String pageName) {
        super(pageName);
    }

    /**
     * By default navigation is allowed both ways whatever reset is; subclasses override these to
     * validate.
     */
    public boolean canAdvance(final boolean reset) {
        return true;
    }

    public boolean canGoBack(final boolean reset) {
        return true;
    }
}

package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * The validating wizard that provides feed back on navigation.
 *
 */
public interface ValidatingWizardPage2 extends IWizardPage {
    /**
     * @param val a value(already validated) provided by this page.
     * @return boolean true if next can advance.
     */
    public boolean canAdvance(boolean val);    
    /**
     * @param val a value(already validated) provided by this page.
     * @return boolean true if prev can go back.
     */    
    public boolean canGoBack(boolean val);
}

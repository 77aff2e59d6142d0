/*
 * Builds a four-page wizard in which every page receives the same ViewSqlBuilder, so choices made
 * on one page are seen by the next. addPages creates and adds the pages in the order name, source
 * objects, columns, execution script, and the last page decides whether finishing succeeds. The
 * window title and default image are set only when configureWindow is called.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * 
 * A wizard used for creating a view.
 * 
 */
public class CreateViewWizard extends Wizard {
    private ViewSqlBuilder viewDefinition;
    
    public ViewNameWizardPage namePage;
    public ViewObjectsWizardPage sourcePage;
    public SelectColumnsPage optionsPage;
    public ExecuteScriptPage summaryPage;


    public CreateViewWizard(IWorkbenchWindow theWindow, ViewSqlBuilder viewDefinition){
        this.viewDefinition = viewDefinition;
    }

    /**
     * @see IWizard.performFinish
     */
    public boolean performFinish() {
        // Needs addPages to have run first, since summaryPage is null until then.
        return summaryPage.canGoBack(true);
    }



    /**
     * Sets the window title and the default page image.
     */
    public void configureWindow(){
        setWindowTitle("Create View"); 
        super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);
    }
    
    public void addPages() {
        namePage = new ViewNameWizardPage(this, viewDefinition);
        addPage(namePage);

        sourcePage = new ViewObjectsWizardPage(this, viewDefinition);
        addPage(sourcePage);

        optionsPage = new SelectColumnsPage(this, viewDefinition);
        addPage(optionsPage);

        summaryPage = new ExecuteScriptPage(this, viewDefinition);
        addPage(summaryPage);

        setNeedsProgressMonitor(true);
    }
    
}

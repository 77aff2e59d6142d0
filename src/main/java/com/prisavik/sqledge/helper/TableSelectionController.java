/*
 * Wizard for adding tables to a diagram: a database selection page followed by a table selection
 * page, both given the same connection registry and loader context.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard dialog for selecting tables to add to diagram
 */

public class TableSelectionController extends Wizard {
    private ConnectionRegistry model;
    private TreeNodeLoader context;
    
    public SelectDatabasePage firstPage;
    public TableSelectionPage secondPage;
    
    public TableSelectionController(ConnectionRegistry model, 
    		TreeNodeLoader context) {
        this.model = model;
        this.context = context;
    }
    
    public boolean performFinish() {
    	// Runs the second page's first-visit commit step, then marks the context loaded; finishing
    	// returns true whatever that step returns.
    	secondPage.canGoBack(true);
    	context.markLoaded();
        return true;
    }
	
    public void configureWizard() {
        setWindowTitle("Add Tables");
        super.setDefaultPageImageDescriptor(ImageRegistry.NEW_QUERY_ICON);
    }
    
    public void addPages() {
        // Pages are created here, so secondPage is set only once addPages has run.
        firstPage = new SelectDatabasePage(model, context);
        addPage(firstPage);
        
        secondPage = new TableSelectionPage(model, context);
        addPage(secondPage);
    }
}

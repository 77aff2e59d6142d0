package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**A Table creation wizard is a list of pages, to 
 * facilitate the various components that go into
 * building a SQL-based table.
 */

public class CreateTableWizard extends Wizard {
    
    private TableDesigner database;
    public TableNamePage tablePage;
	public ColumnEntryPage columnsPage;
	public ConstraintsPage constraintsPage;
	public ForeignKeyWizardPage finishPage;
    
    public CreateTableWizard(IWorkbenchWindow window, TableDesigner database) {
        this.database = database;
    }

    /**
     * finishPage is set in addPages, which the wizard dialog calls before finishing. Its
     * validation decides whether the wizard closes.
     */
    public boolean performFinish() {
        return finishPage.validateAndProceed(true);
    }
    
    public void setupAppearance() {
        setWindowTitle("Create Table");
        super.setDefaultPageImageDescriptor(ImageRegistry.CREATE_TABLE_WIZARD);
    }
    
    /**
     * Pages are shown in the order added: name, columns, constraints, then foreign keys.
     */
    public void addPages() {
        // Add the create table page
        tablePage = new TableNamePage(this, database);
        addPage(tablePage);
        columnsPage = new ColumnEntryPage(this, database);
        addPage(columnsPage);
        constraintsPage = new ConstraintsPage(this, database);
        addPage(constraintsPage);
        finishPage = new ForeignKeyWizardPage(this, database);
        addPage(finishPage);
        setNeedsProgressMonitor(true);
    }
    
}

/*
 * Runs four pages that share one TableSchema: table name, columns, indexes and foreign keys.
 * Finishing delegates to the foreign key page's canGoBack(true), so the wizard closes only when
 * that page accepts. The public page fields stay null until addPages runs, which performFinish
 * depends on.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class CreateTableWizard extends Wizard
{
    private TableSchema connection;
    public CreateTableWizard(IWorkbenchWindow window, TableSchema connection)
    {
        this.connection = connection;
    }

    public boolean performFinish()
    {
        return foreignKeyPage.canGoBack(true);
    }
    
    public void configureWindow()
    {
        setWindowTitle("Create Table");
        super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);
    }
    
    public void addPages()
    {
        namePage = new TableNamePage(this, connection);
        addPage(namePage);
        
        columnPage = new ColumnEditPage(this, connection);
        addPage(columnPage);
        
        indexPage = new IndexEditPage(this, connection);
        addPage(indexPage);
        
        foreignKeyPage = new ForeignKeyPage(this, connection);
        addPage(foreignKeyPage);
        
        setNeedsProgressMonitor(true);
    }

    public TableNamePage namePage;
    public ColumnEditPage columnPage;
    public IndexEditPage indexPage;
    public ForeignKeyPage foreignKeyPage;
}

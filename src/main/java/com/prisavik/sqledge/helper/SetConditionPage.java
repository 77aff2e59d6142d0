/*
 * Wizard page for the condition part of a query. A read-only box shows the SELECT statement built
 * by the shared SelectQuery, and an editable box below takes the condition. Each forward entry
 * rebuilds the statement and resets the condition to "where ", and the page never blocks
 * navigation in either direction.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

public class SetConditionPage extends WizardPage implements ValidatingWizardPage2 
{
    /**
     * Read every time the page is entered going forward, so changes made to it since the last
     * visit appear in the statement box.
     */
    private SelectQuery queryBuilder;
    
    public SetConditionPage(ColumnWizardContext context, SelectQuery queryBuilder, IWorkbenchWindow window)
    {
        super("SetCondition");
        setTitle("Enter query condition");
        setDescription("Please specify the query condition.");
        this.queryBuilder = queryBuilder;
    }
    
    public void createControl(Composite parent)
    {
        Composite panel = new Composite(parent, SWT.NONE); 
        GridLayout gridLayout3 = new GridLayout();
        gridLayout3.numColumns = 1;
        gridLayout3.makeColumnsEqualWidth = true;
        gridLayout3.verticalSpacing = 6;
        gridLayout3.marginWidth = 6;
        gridLayout3.marginHeight = 6;
        gridLayout3.horizontalSpacing = 10;
        
        panel.setLayout(gridLayout3);
        setControl(panel);
        conditionText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        conditionText.setEditable(false);
        // Both boxes fill the single column's width and get a height hint of 100 pixels.
        GridData gd_nlsSettingsPage5 = new GridData(GridData.FILL_HORIZONTAL); 
        gd_nlsSettingsPage5.heightHint = 100;
        conditionText.setLayoutData(gd_nlsSettingsPage5);
        whereText = new Text(panel, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
        GridData gd_nlsSettingsPage2 = new GridData(GridData.FILL_HORIZONTAL); 
        gd_nlsSettingsPage2.heightHint = 100;
        whereText.setLayoutData(gd_nlsSettingsPage2);
        setPageComplete(true);
    }

    public boolean canAdvance(boolean moveForward)
    {
    	if(!moveForward)
    		return true;
    	
    	conditionText.setText(queryBuilder.buildSelectStatement());
    	// Replaces any condition typed during an earlier visit.
    	whereText.setText("where ");
	    setPageComplete(true);
        return true;
    }
    
    public boolean canGoBack(boolean moveBack)
    {
        return true;
    }
    
    public Text conditionText;
    public Text whereText;    
}

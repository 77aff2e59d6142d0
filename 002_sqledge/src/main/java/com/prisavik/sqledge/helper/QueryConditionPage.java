package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class implements the page for entering query condition.
 */
public class QueryConditionPage extends WizardPage implements PageCallbacks {
	private QueryConditionSource source;	//Query condition source object
	public Text conditionText;	//Text widget to display the selected conditions
	public Text whereText;		//Text widget to enter the query condition

	/**
	 * Constructor.
	 * @param wizard The wizard that hosts this page
	 * @param source The query condition source object
	 * @param window The workbench window where this page resides
	 */
	public QueryConditionPage(QueryConditionWizard wizard, QueryConditionSource source, IWorkbenchWindow window) {
		// "SetCondition" is the name the wizard uses for this page.
		super("SetCondition");
		
		setTitle("Enter query condition");
		setDescription("Please specify the query condition.");
		
		this.source = source;
	}

	/**
	 * Creates the controls of this page.
	 * @param parent The parent composite
	 */
	@Override
	public void createControl(Composite parent) {
		Composite editor = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;
		gridLayout.verticalSpacing = 6;
		gridLayout.marginWidth = 6;
		gridLayout.marginHeight = 6;
		gridLayout.horizontalSpacing = 10;
		editor.setLayout(gridLayout);
		setControl(editor);

		conditionText = new Text(editor, SWT.WRAP|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		// Read-only display of the source's conditions; the user types the clause into whereText.
		conditionText.setEditable(false);
		
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 100;
		conditionText.setLayoutData(gridData);
		
		whereText = new Text(editor, SWT.WRAP|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|SWT.BORDER);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 100;
		whereText.setLayoutData(gridData);

		// The page starts complete, and nothing here validates the clause.
		setPageComplete(true);
	}

	/**
	 * Callback method that is called when this page is entered.
	 * @param forward True if it's the next page; false if it's the previous page
	 * @return True if the page change may proceed
	 */
	public boolean onPageEntered(boolean forward) {
		// Going back leaves both text fields as they are.
		if (!forward) {
			return true;
		}
		
		// Entering forward replaces anything typed earlier and resets the clause to "where ".
		conditionText.setText(source.getSelectedConditions());
		whereText.setText("where ");
		setPageComplete(true);
		
		return true;
	}
	
	/**
	 * Callback method that is called when this page is exit.
	 * @param forward True if it's the next page; false if it's the previous page
	 * @return True if the page may be left
	 */
	public boolean onPageLeaving(boolean forward) {
		// Leaving is always allowed, and nothing is copied back to the source here.
		return true;
	}
}

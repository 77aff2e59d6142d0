/*
 * Wizard step that shows a read-only summary of a ConnectionModel and executes it when the user
 * moves forward. createControl builds a two-column grid of labels and non-editable text fields.
 * initPage fills those fields from the model on forward entry and marks the page complete.
 * performAction calls model.execute on forward and reports any exception in an error dialog,
 * keeping the wizard on this page. createControl must run before initPage, because initPage writes
 * to the fields it creates.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A Summary window which will execute the wizard-result.
 */
public class SummaryWizardPage extends WizardPage implements WizardStep
{
  private ConnectionModel model;
  public Text nameText;
  public Text valueText;
  public Text typeText;
  public Text countText;
  /**
   * Kept in a field, unlike the other labels, because initPage changes its text depending on the
   * model.
   */
  public Label typeLabel;
  
  /**
   * Create a new SummaryWizardPage
   * 
   * @param model 
   */
  public SummaryWizardPage( ConnectionModel model )
  {
    super( "lpg4" );
    setTitle( Messages.TITLE );
    setDescription( Messages.DESCRIPTION );
    this.model = model;
  }

  /**
   * Create controls for the page
   * 
   */
  public void createControl(Composite parent)
  {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();

    layout.verticalSpacing = 6;
    layout.marginWidth = 6;
    layout.marginHeight = 6;
    layout.horizontalSpacing = 6;
    // Two columns, so each label sits beside the text field created after it.
    layout.numColumns = 2;
    container.setLayout(layout);

    setControl(container);

    (new Label(container, SWT.NONE)).setText(Messages.NAME_LABEL);
    nameText = new Text(container, SWT.BORDER);
    nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    nameText.setEditable(false);

    (new Label(container, SWT.NONE)).setText(Messages.VALUE_LABEL);
    valueText = new Text(container, SWT.BORDER);
    valueText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    valueText.setEditable(false);

    (new Label(container, SWT.NONE)).setText(Messages.TYPE_LABEL);
    typeText = new Text(container, SWT.BORDER);
    typeText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    typeText.setEditable(false);

    typeLabel = new Label(container, SWT.NONE);
    typeLabel.setText(Messages.COUNT_LABEL);
    countText = new Text(container, SWT.BORDER);
    countText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    countText.setEditable(false);

    // Stays incomplete until initPage has filled the fields on forward entry.
    setPageComplete(false);
  }

  public boolean initPage(boolean forward)
  {
    if ( forward )
    {
      nameText.setText(model.getName());
      valueText.setText(model.getValue());

      // When hasCount is true, the specific type and the model's value summary are shown.
      // Otherwise the generic type and the count as a number are shown; for example, a count of 12
      // is displayed as "12".
      if ( model.hasCount() )
      {
        typeText.setText(Messages.TYPE_SPECIFIC);
        typeLabel.setText(Messages.COUNT_LABEL);
        countText.setText(model.getValueSummary());
      }
      else
      {
        typeText.setText(Messages.TYPE_GENERIC);
        typeLabel.setText(Messages.COUNT_TEXT);
        countText.setText(Integer.toString(model.getCount()));
      }
      setPageComplete(true);
    }
    return true;
  }

  public boolean performAction(boolean forward) 
  {
    if ( forward )
    {
      try
      {
        model.execute();
        // Returning true lets the wizard proceed; the false below keeps it on this page after the
        // error is shown.
        return true;
      }
      catch ( Exception ex )
      {
        ErrorDialogs.showError( getShell(), ex.getMessage() );
        return false;
      }
    }
    else
    {
    	// Going back clears completion, so the page stays incomplete until initPage refills it on
    	// the next forward entry.
    	this.setPageComplete(false);
    }
    return true;
  }
}

/*
 * Wizard page where the user types the alias or synonym name, with read-only fields showing the
 * model's database and, when present, schema name. Titles and labels adapt to whether the model
 * supports aliases. canGoBack(true) checks the name and stores it in the model as the target name,
 * and canAdvance(false) copies that target name back into the field.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SynonymNamePage extends WizardPage implements ValidatingWizardPage2
{
	private SynonymInfo model;
	private Text nameText;
	private Text schemaText;
	private Text databaseText;

	public SynonymNamePage(AliasWizard wizard, SynonymInfo pModel)
	{
		super("EnterSynonymName");
		if (pModel.isAliasSupported())
		{
			setTitle("Enter alias name");
			setDescription("Please enter the alias name.");
		}
		else
		{
			setTitle("Enter synonym name");
			setDescription("Please enter the synonym name.");
		}

		model = pModel;
	}

	public void createControl(Composite c)
	{
		Composite comp = new Composite(c, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;		
		layout.horizontalSpacing = 6;
		comp.setLayout(layout);		
		setControl(comp);

		// database name
		Label lName = new Label(comp, SWT.NONE);
		lName.setText("Database name:");		
		databaseText = new Text(comp, SWT.BORDER);
		databaseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// getSchemaName fills the database field and, below, getName fills the schema field;
		// neither field is editable.
		databaseText.setText(model.getSchemaName());
		databaseText.setEditable(false);

		// schema name
		if (model.hasName())
		{
			Label lSchema = new Label(comp, SWT.NONE);
			lSchema.setText("Schema name:");
			schemaText = new Text(comp, SWT.BORDER);
			schemaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			schemaText.setText(model.getName());
			schemaText.setEditable(false);
		}

		// local name
		Label lObject = new Label(comp, SWT.NONE);
		if (model.isAliasSupported())
			lObject.setText("Alias name:");
		else
			lObject.setText("Synonym name:");
		nameText = new Text(comp, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText("");

		// we are ready
		setPageComplete(true);
		// Called with true, canAdvance only moves focus into the name field and leaves its empty
		// text alone.
		canAdvance(true);
	}

	/**
	 * The name is trimmed before the check, so blank input is rejected with a message naming alias
	 * or synonym, and focus returns to the field. Without pConfirm nothing is validated.
	 */
	public boolean canGoBack(boolean pConfirm)
	{
		if (pConfirm)
		{
			String target = nameText.getText();
			if (target != null)
				target = target.trim();

			if (SqlStrings.isEmpty(target))
			{
				String msg = "Please enter the synonym name.";
				if (model.isAliasSupported())
					msg = "Please enter the alias name.";

				ErrorReporter.showMessage(getShell(), msg);
				nameText.setFocus();
				return false;
			}
			else
				model.setTargetName(target);
		}
		return true;
	}

	/**
	 * Focus always goes to the name field. When pCommitBack is false, the field is refilled from
	 * the model's target name, replacing whatever was typed.
	 */
	public boolean canAdvance(boolean pCommitBack)
	{
		nameText.setFocus();
		if (! pCommitBack)
		{
			String value = model.getTargetName();
			nameText.setText(value);
		}
		return true;
	}	
}

/*
 * Wizard step that asks for a new table's name. The database name, and the schema name when the
 * TableDesigner has one, are shown read-only above an editable name field. validateAndSave(true)
 * trims the typed name, rejects it if blank and otherwise stores it in the designer.
 * prepareName(false) reloads the field from the designer.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableNamePage extends WizardPage implements WizardStep
{
	private TableDesigner context;

	private Text databaseText;
	private Text schemaText;
	private Text tableNameText;
	
	public TableNamePage(CreateTableWizard wizard, TableDesigner context)
	{
		super("EnterTableName");
		setTitle("Enter table name");
		setDescription("Please enter the table name.");
		this.context = context;
	}

	/**
	 * @see IDialogPage#createControl(Composite)
	 */
	public void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout1 = new GridLayout();
		gridLayout1.verticalSpacing = 6;
		gridLayout1.numColumns = 2;
		gridLayout1.marginWidth = 6;
		gridLayout1.marginHeight = 6;
		gridLayout1.horizontalSpacing = 6;
		composite.setLayout(gridLayout1);
		setControl(composite);

		Label label1 = new Label(composite, SWT.NONE);
		label1.setText("Database name:");
		databaseText = new Text(composite, SWT.BORDER);
		databaseText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Display only; the user cannot change the database here.
		databaseText.setText(this.context.getDatabaseName());
		databaseText.setEditable(false);

		// The schema row is added only when the designer reports a name, so without one the grid
		// has just two rows.
		if (this.context.hasName())
		{
			Label label2 = new Label(composite, SWT.NONE);
			label2.setText("Schema name:");
			schemaText = new Text(composite, SWT.BORDER);
			schemaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			schemaText.setText(this.context.getName());
			schemaText.setEditable(false);
		}

		Label label3 = new Label(composite, SWT.NONE);
		label3.setText("Table name:");
		tableNameText = new Text(composite, SWT.BORDER);
		tableNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		tableNameText.setText("");

		// The page counts as complete at once; a blank name is caught only when
		// validateAndSave(true) runs.
		setPageComplete(true);
		prepareName(true);
	}

	/**
	 * With test false, nothing is checked or saved and true is returned.
	 */
	public boolean validateAndSave(boolean test)
	{
		if (test)
		{
			String name = this.tableNameText.getText();
			// Trimming makes an all-space entry count as blank.
			if (name != null)
				name = name.trim();

			if (SqlUtil.isEmpty(name))
			{
				ErrorDialogs.showError(getShell(), "Please enter the table name.");
				this.tableNameText.setFocus();
				return false;
			}
			this.context.setTableName(name);
		}
		return true;
	}

	public boolean prepareName(boolean test)
	{
		// With test false, the field is overwritten with the designer's current table name.
		tableNameText.setFocus();
		if (!test)
			tableNameText.setText(this.context.getTableName());

		return true;
	}
}

/*
 * Wizard step that asks for a view's name and stores it in the ViewDefinition. The database name,
 * and the schema name when the definition has one, are shown read-only. validateAndSave(true)
 * trims the entry and refuses a blank one before writing it to the definition. prepareName(false)
 * copies the definition's current name back into the field.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ViewNamePage extends WizardPage implements WizardStep
{
	private ViewDefinition viewInfo;

	private Text databaseText;
	private Text schemaText;
	private Text viewNameText;

	public ViewNamePage(ViewEditContext context, ViewDefinition viewInfo)
	{
		super("EnterViewName");
		setTitle("Enter view name");
		setDescription("Please enter the view name.");
		this.viewInfo = viewInfo;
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
		// Read-only; this field only displays the definition's database.
		databaseText.setText(viewInfo.getDatabaseName());
		databaseText.setEditable(false);

		// Without a schema the grid holds only the database and view rows.
		if (viewInfo.hasSchema())
		{
			Label label2 = new Label(composite, SWT.NONE);
			label2.setText("Schema name:");
			schemaText = new Text(composite, SWT.BORDER);
			schemaText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			schemaText.setText(viewInfo.getSchemaName());
			schemaText.setEditable(false);
		}

		Label label3 = new Label(composite, SWT.NONE);
		label3.setText("View name:");
		viewNameText = new Text(composite, SWT.BORDER);
		viewNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		viewNameText.setText("");

		// The page is marked complete immediately, so an empty name is caught only by
		// validateAndSave(true).
		setPageComplete(true);
		prepareName(true);
	}

	/**
	 * When test is false, the method neither validates nor saves and simply returns true.
	 */
	public boolean validateAndSave(boolean test)
	{
		if (test)
		{
			String name = this.viewNameText.getText();
			// Whitespace-only input becomes empty after trimming and is rejected.
			if (name != null)
				name = name.trim();

			if (SqlUtil.isEmpty(name))
			{
				ErrorDialogs.showError(getShell(), "Please enter the view name.");
				this.viewNameText.setFocus();
				// Returning false leaves the focus in the name field for correction.
				return false;
			}
			viewInfo.setViewName(name);
		}
		return true;
	}

	public boolean prepareName(boolean test)
	{
		viewNameText.setFocus();
		// Reload path: replaces whatever is typed with the view name held by the definition.
		if (!test)
			viewNameText.setText(viewInfo.getViewName());

		return true;
	}
}

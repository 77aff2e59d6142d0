package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page asking for the name of a new table.
 */
public class TableNamePage extends WizardPage implements ValidatingWizardPage2 {

	/**
	 * Creates the page.
	 * 
	 * @param wizard the owning wizard.
	 * @param target the table being defined.
	 */
	public TableNamePage(CreateTableWizard wizard, TableSchema target) {
		// The page name is the key the wizard uses for this page. The title and description are
		// what the user sees.
		super("EnterTableName");

		setTitle("Enter table name");
		setDescription("Please enter the table name.");

		this.target = target;
	}

	/**
	 * Creates the page controls.
	 * 
	 * @param parent the parent composite.
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);

		GridLayout layout = new GridLayout();

		layout.verticalSpacing = 6;
		// Two columns put each label beside its field, so every field gets its own row.
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;

		composite.setLayout(layout);

		setControl(composite);

		// Database name
		Label databaseNameLabel = new Label(composite, SWT.NULL);

		databaseNameLabel.setText("Database name:");

		databaseNameText = new Text(composite, SWT.BORDER);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		databaseNameText.setLayoutData(gridData);
		// SWT Text rejects a null string, so the target must supply a non-null database name.
		databaseNameText.setText(target.getDatabaseName());
		databaseNameText.setEditable(false);

		// The schema row shows getTableName() and exists only when hasTableName() is true.
		// Otherwise schemaNameText stays null.
		if (target.hasTableName()) {
			// Schema name
			Label schemaNameLabel = new Label(composite, SWT.NULL);

			schemaNameLabel.setText("Schema name:");

			schemaNameText = new Text(composite, SWT.BORDER);

			gridData = new GridData(GridData.FILL_HORIZONTAL);
			schemaNameText.setLayoutData(gridData);
			schemaNameText.setText(target.getTableName());
			schemaNameText.setEditable(false);
		}

		// Table name
		Label tableNameLabel = new Label(composite, SWT.NONE);

		tableNameLabel.setText("Table name:");

		tableNameText = new Text(composite, SWT.BORDER);

		gridData = new GridData(GridData.FILL_HORIZONTAL);
		tableNameText.setLayoutData(gridData);
		tableNameText.setText("");

		// The page counts as complete right away. An empty name is caught only later, by
		// canGoBack(true).
		setPageComplete(true);

		// Passing true only focuses the field, so it starts empty.
		canAdvance(true);
	}

	/**
	 * Focuses the table name field and, unless told otherwise, fills it
	 * from the model.
	 * 
	 * @param pickFromModel false to load the table name from the model.
	 * @return always true.
	 * @see ValidatingWizardPage2#canAdvance(boolean)
	 */
	@Override
	public boolean canAdvance(boolean pickFromModel) {
		tableNameText.setFocus();

		// Only false loads the model name, and it replaces anything the user typed.
		if (!pickFromModel) {
			tableNameText.setText(target.getModelName());
		}

		return true;
	}

	/**
	 * Validates the entered table name and stores it in the model.
	 * 
	 * @param validate true to validate the input.
	 * @return false if the table name is empty.
	 * @see ValidatingWizardPage2#canGoBack(boolean)
	 */
	@Override
	public boolean canGoBack(boolean validate) {
		// Without validation the model is left alone and the page always lets the wizard move on.
		if (validate) {
			String tableName = tableNameText.getText();

			if (tableName != null) {
				// Trimming first makes a blank entry such as "   " count as empty, so it is
				// rejected.
				tableName = tableName.trim();
			}

			if (SqlStrings.isEmpty(tableName)) {
				ErrorReporter.showError(getShell(),
					"Please enter the table name.");

				tableNameText.setFocus();
				return false;
			}

			// The trimmed name reaches the model only after it passes the empty check.
			target.setModelName(tableName);
		}

		return true;
	}

	/** The table being defined. */
	private TableSchema target;

	/** Schema name field. */
	private Text schemaNameText;

	/** Database name field. */
	private Text databaseNameText;

	/** Table name field. */
	private Text tableNameText;
}

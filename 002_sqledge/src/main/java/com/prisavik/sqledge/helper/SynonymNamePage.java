/*
 * Wizard page that shows the database name and an optional schema name read-only, and collects a
 * synonym or alias name into the SynonymModel. Every label and message is worded according to
 * model.isAlias(). The name field starts empty. On forward exit it is trimmed, rejected with an
 * error if empty, and otherwise stored in the model; on backward entry it is refilled from the
 * model.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SynonymNamePage extends WizardPage implements WizardStep{
	private SynonymModel model;
	private Text databaseNameText;
	private Text schemaNameText;
	private Text synonymNameText;

	/**
	 * Constructor.
	 */
	public SynonymNamePage(WizardContext ctx, SynonymModel model){
		super("EnterSynonymName");
		// Title and description are chosen once here, so the model's alias flag must already be
		// set when the page is constructed.
		if (model.isAlias()){
			setTitle("Enter alias name");
			setDescription("Please enter the alias name.");
		}
		else{
			setTitle("Enter synonym name");
			setDescription("Please enter the synonym name.");
		}

		this.model = model;
	}

	public void createControl(Composite parent){
		Composite container = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;

		container.setLayout(layout);

		setControl(container);

		Label db_label = new Label(container, SWT.NONE);
		db_label.setText("Database name:");
		this.databaseNameText = new Text(container, SWT.BORDER);
		this.databaseNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.databaseNameText.setText(this.model.getDatabaseName());
		this.databaseNameText.setEditable(false);

		// The schema row is built only when the model has a schema name; otherwise schemaNameText
		// stays null.
		if (this.model.hasSchemaName()){
			Label scheme_label = new Label(container, SWT.NONE);
			scheme_label.setText("Schema name:");
			this.schemaNameText = new Text(container, SWT.BORDER);
			this.schemaNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			this.schemaNameText.setText(this.model.getSchemaName());
			this.schemaNameText.setEditable(false);
		}

		Label syn_label = new Label(container, SWT.NONE);
		if (this.model.isAlias()){
			syn_label.setText("Alias name:");
		}
		else{
			syn_label.setText("Synonym name:");
		}

		this.synonymNameText = new Text(container, SWT.BORDER);
		this.synonymNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		this.synonymNameText.setText("");

		setPageComplete( true );
		// Called directly so the name field gets focus as soon as the page is built.
		onPageEntered( true );
	}



	public boolean leavePage(boolean flipForward){
		if (flipForward){
			String name = this.synonymNameText.getText();
			// Trimmed before the empty check, so a name made only of spaces is rejected, and " S1
			// " is stored as "S1".
			if (name != null) name = name.trim();
			if (SqlUtil.isEmpty(name)){
				String msg = "Please enter the synonym name.";
				if (this.model.isAlias()){
					msg = "Please enter the alias name.";
				}
				ErrorDialogs.showError(this.getShell(), msg);
				this.synonymNameText.setFocus();
				return false;
			}
			this.model.setSynonymName(name);
		}
		return true;
	}


	/**
	 * on page entered
	 */
	public boolean onPageEntered(boolean flipForward){
		this.synonymNameText.setFocus();
		if (!flipForward){
			// Going back restores the last accepted name; going forward keeps whatever is already
			// in the field.
			this.synonymNameText.setText(this.model.getSynonymName());
		}
		return true;
	}




}

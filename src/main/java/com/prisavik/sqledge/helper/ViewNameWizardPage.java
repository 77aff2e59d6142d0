/*
 * Collects the name of a new view for the shared view builder. The builder's owner name and, when
 * it has a schema, its schema name are shown read-only, and only the view name can be typed.
 * Calling canGoBack with true checks the trimmed name and stores it in the builder. Calling
 * canAdvance with false copies the builder's current name back into the field.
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
 * Wizard Page for creating and modifying views
 */
public class ViewNameWizardPage extends WizardPage implements ValidatingWizardPage2 {
        
    private ViewSqlBuilder sqlBuilder;
    private Text databaseNameText;
    private Text schemaNameText;
    private Text viewNameText;

    /**
     * Constructor.
     */
    public ViewNameWizardPage(CreateViewWizard wizard, ViewSqlBuilder sqlBuilder) {
        super("EnterViewName");
        setTitle("Enter view name"); 
        setDescription("Please enter the view name.");
        this.sqlBuilder = sqlBuilder;
    }
    
    

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.verticalSpacing = 6;
        // Two columns: each row is a label followed by a field that fills the rest of the width.
        layout.numColumns = 2;
        layout.marginWidth = 6;
        layout.marginHeight = 6;
        layout.horizontalSpacing = 6;
        composite.setLayout(layout);
        setControl(composite);
        
        // database name
        Label label = new Label(composite, SWT.NONE);
        label.setText("Database name:");
        databaseNameText = new Text(composite, SWT.BORDER);
        databaseNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        databaseNameText.setText(sqlBuilder.getOwnerName());
        databaseNameText.setEditable(false);
        // schema name
        if (sqlBuilder.hasSchema()) {
            Label label2 = new Label(composite, SWT.NONE);
            label2.setText("Schema name:");
            schemaNameText = new Text(composite, SWT.BORDER);
            schemaNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            schemaNameText.setText(sqlBuilder.getSchemaOrEmpty());
            schemaNameText.setEditable(false);
        } 

        // view name
        Label nameLabel = new Label(composite, SWT.NONE);
        nameLabel.setText("View name:");
        viewNameText = new Text(composite, SWT.BORDER);
        viewNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        viewNameText.setText("");
        
        setPageComplete(true);
        // Called with true, canAdvance only moves focus to the view name field, and the field
        // stays empty.
        canAdvance(true);
    }

    /**
     * @see ValidatingWizardPage2#canGoBack(boolean)
     */
    public boolean canGoBack(boolean close) {
        // With false no check is made and nothing is stored in the builder.
        if (!close) {
            return true;
        }
        String name = viewNameText.getText();
        if (name != null) {
            name = name.trim();
        }
        // A name of only spaces trims to empty and is rejected like an empty one; the page stays
        // put and focus returns to the field.
        if (SqlStrings.isEmpty(name)) {
            ErrorReporter.showError(getShell(), "Please enter the view name.");
            viewNameText.setFocus(); 
            return false;
        }
        sqlBuilder.setName(name);
        
        return true;
    }

    public boolean canAdvance(boolean close) {
        viewNameText.setFocus();       
        if (!close) {
            // Refills the field from the builder, so a name stored earlier is shown again.
            viewNameText.setText(sqlBuilder.getName());
        }
        return true;        
    }
}

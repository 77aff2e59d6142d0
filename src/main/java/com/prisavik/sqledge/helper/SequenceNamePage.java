/*
 * Wizard page that collects the sequence name. It shows a read-only database field, a read-only
 * schema field only when the model has a name, and an editable sequence field. canGoBack(true)
 * checks the trimmed entry and stores it in the model with setSchemaName. canAdvance(false) writes
 * getSchemaName back into the field, so a stored value reappears when the page is shown again.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SequenceNamePage extends WizardPage
                              implements ValidatingWizardPage2 {

    /**
     * Shared with the wizard: this page writes the entered name into it and reads it back.
     */
    private SequenceDefinition model;

    private Text databaseField;
    private Text schemaField;
    private Text sequenceField;

    public SequenceNamePage(SequenceWizard wizard,
                            SequenceDefinition model) {
        super("EnterSequenceName");
        setTitle("Enter sequence name");
        setDescription("Please enter the sequence name.");
        this.model = model;
    }

    public void createControl(Composite parent) {
        Composite entryArea = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout();
        gl.verticalSpacing = 6;
        gl.numColumns = 2;
        gl.marginWidth = 6;
        gl.marginHeight = 6;
        gl.horizontalSpacing = 6;
        entryArea.setLayout(gl);
        setControl(entryArea);
        Label l1 = new Label(entryArea, SWT.NONE);
        l1.setText("Database name:");
        databaseField = new Text(entryArea, SWT.BORDER); 
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        databaseField.setLayoutData(gd);
        databaseField.setText(model.getOwnerName());
        databaseField.setEditable(false);
        // Without a name the schema row is never built and schemaField stays null; no other method
        // reads it.
        if (model.hasName()) {
            Label l2 = new Label(entryArea, SWT.NONE);
            l2.setText("Schema name:");
            schemaField = new Text(entryArea, SWT.BORDER); 
            gd = new GridData(GridData.FILL_HORIZONTAL);
            schemaField.setLayoutData(gd);
            schemaField.setText(model.getName());
            schemaField.setEditable(false);
        }
        Label l3 = new Label(entryArea, SWT.NONE);
        l3.setText("Sequence name:");
        sequenceField = new Text(entryArea, SWT.BORDER); 
        gd = new GridData(GridData.FILL_HORIZONTAL);
        sequenceField.setLayoutData(gd);
        sequenceField.setText("");
        // The page starts complete; real validation happens in canGoBack. canAdvance(true) only
        // focuses the field and leaves the empty text alone.
        setPageComplete(true);
        canAdvance(true);
    }

    /**
     * When fromControl is false the entry is not checked and the method returns true.
     */
    public boolean canGoBack(boolean fromControl) {
        if (fromControl) {
            String name = sequenceField.getText();
            // Trimming first means an all-blank entry such as "   " counts as empty and is
            // rejected.
            if (name != null) {
                name = name.trim();
            }
            if (SqlStrings.isEmpty(name)) {
                ErrorReporter.showError(getShell(),
                        "Please enter the sequence name.");
                sequenceField.setFocus();
                return false;
            }
            // The name is stored only after it passes the empty check, so a rejected entry leaves
            // the model unchanged.
            model.setSchemaName(name);
        }
        return true;
    }

    public boolean canAdvance(boolean fromControl) {
        sequenceField.setFocus();
        // Only a call with false copies the model value into the field; a call with true keeps
        // what the user typed.
        if (!fromControl) {
            sequenceField.setText(model.getSchemaName());
        }
        return true;
    }

}

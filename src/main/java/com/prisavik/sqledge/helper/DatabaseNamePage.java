/*
 * Wizard page that collects a descriptive name for a database connection, checks that it is
 * neither empty nor already in the supplied list of names, and writes it into the shared
 * DatabaseConnection. Navigation drives it through the ValidatingWizardPage2 hooks.
 * canAdvance(true) fills the field from the connection when the page is entered. canGoBack stores
 * the text when leaving, and validates it only when moveAway is true.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatabaseNamePage extends WizardPage implements ValidatingWizardPage2 {
    // Data and UI members..
    private DatabaseConnection databaseInfo;
    /**
     * Names already in use; null skips the duplicate check in canGoBack.
     */
    private List existingNames;

    private Text nameField;

    public DatabaseNamePage(DatabaseConnection databaseInfo, List existingNames) {
        super("EnterDatabaseName");
        setTitle("Enter database descriptive name");
        setDescription("Please enter a name for the database. The name is used in the" + " Database Explorer to identify the database and its connection information.");

        this.databaseInfo = databaseInfo;
        this.existingNames = existingNames;
    }

    public void createControl(Composite parent) {
        Composite pageControl = new Composite(parent, SWT.NONE);

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 6;
        gridLayout.numColumns = 2;
        gridLayout.marginWidth = 6;
        gridLayout.marginHeight = 6;
        gridLayout.horizontalSpacing = 6;

        pageControl.setLayout(gridLayout);
        setControl(pageControl);

        // The name..
        Label label = new Label(pageControl, SWT.NONE);
        label.setText("Name:");
        nameField = new Text(pageControl, SWT.BORDER);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        nameField.setLayoutData(gridData);

        setPageComplete(true);
        // createControl also runs the entry hook, so the field is filled and focused as soon as
        // the widgets exist.
        this.canAdvance(true);
    }

    private void loadName() {
        try {
            // SWT's Text.setText rejects null, so a connection without a name throws here and the
            // field stays empty.
            nameField.setText(this.databaseInfo.getConnectionName());
        } catch (Exception e) {
            // Ignore exception when loading the database name..
        }
    }

    public boolean canGoBack(boolean moveAway) {
        // Without moveAway the text is stored unvalidated, so an unfinished name survives going
        // back, and the page is marked incomplete.
        if (!moveAway) {
            // reset the page state and allow furthur navigation..
            this.databaseInfo.setConnectionName(nameField.getText());
            setPageComplete(false);
            return true;
        }

        // Validate the name..
        String name = nameField.getText();

        if (SqlStrings.isEmpty(name)) {
            ErrorReporter.showError(this.getShell(), "Please enter the database descriptive name.");

            this.nameField.setFocus();
            return false;
        }

        if (this.existingNames != null) {
            // contains compares with String equals, so a name that differs only in case or in
            // surrounding spaces is not treated as a duplicate.
            if (this.existingNames.contains(name)) {
                ErrorReporter.showError(this.getShell(), "The database name already exists. Please enter a different name.");

                this.nameField.setFocus();
                return false;
            }
        }

        try {
            // Any Throwable from the setter is shown by its message, and the user stays on the
            // page.
            this.databaseInfo.setConnectionName(nameField.getText());
        } catch (Throwable exc) {
            ErrorReporter.showError(this.getShell(), exc.getMessage());
            return false;
        }

        return true;
    }

    public boolean canAdvance(boolean moveIn) {
        if (moveIn) {
            this.loadName();
            nameField.setFocus();
            setPageComplete(true);
        }

        return true;
    }
}

/*
 * Wizard page for the server host, port and database name of a connection, with a layout that
 * follows the unload policy of the JDBC provider chosen for it. On entry, canAdvance loads the
 * values from the shared DatabaseConnection and relabels or hides fields according to that policy.
 * When leaving forward, canGoBack trims the inputs and checks them against the same policy, then
 * stores them and asks the connection to rebuild its derived settings. Going back stores the raw
 * text without checks.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DatabaseServerPage extends WizardPage implements ValidatingWizardPage2 {
    private DatabaseConnection databaseInfo;

    private Text hostField;
    private Text portField;
    private Text databaseField;

    /**
     * The labels are kept as fields so loadServerInfo can retitle and hide them to match the
     * provider.
     */
    private Label hostLabel;
    private Label portLabel;
    private Label databaseLabel;

    public DatabaseServerPage(DatabaseConnection databaseInfo) {
        super("EnterServer");
        setTitle("Enter database server information");
        setDescription("Please enter the database server information.");

        this.databaseInfo = databaseInfo;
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

        // server host name / port number..
        hostLabel = new Label(pageControl, SWT.NONE);
        // Initial text only; loadServerInfo replaces it on each entry.
        hostLabel.setText("Oracle host string:");

        hostField = new Text(pageControl, SWT.BORDER);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        hostField.setLayoutData(gridData);

        portLabel = new Label(pageControl, SWT.NONE);
        portLabel.setText("Server port:");

        portField = new Text(pageControl, SWT.BORDER);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        portField.setLayoutData(gridData);

        // The Database name..
        databaseLabel = new Label(pageControl, SWT.NONE);
        databaseLabel.setText("Database name:");

        databaseField = new Text(pageControl, SWT.BORDER);
        gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        databaseField.setLayoutData(gridData);

        setPageComplete(true);
    }

    private void loadServerInfo() {
        try {
            hostField.setText(databaseInfo.getServerHost());

            // The provider is looked up from the connection's provider id each time, so a change
            // made on the provider page is picked up on re-entry.
            JdbcDriverDefinition provider = JdbcProviderRegistry.getInstance().findProviderById(databaseInfo.getProviderId());
            int policy = provider.getUnloadPolicy();

            boolean showServer = true;

            // Policy 3 uses only the host field, so port and database are cleared and hidden. Any
            // other policy shows all three fields, and labels the last one for an SID when the
            // policy is 0.
            if (policy == 3) {
                hostLabel.setText("Oracle host string:");
                portField.setText("");
                databaseField.setText("");
                showServer = false;
            } else {
                hostLabel.setText("Server name:");
                portField.setText(databaseInfo.getServerPort());
                databaseField.setText(databaseInfo.getDatabaseName());

                if (policy == 0) {
                    databaseLabel.setText("Oracle SID:");
                } else {
                    databaseLabel.setText("Database name:");
                }
            }
            // Visibility is set after the texts. An exception earlier, such as from the provider
            // lookup, skips this step and is swallowed below, which leaves the previous layout in
            // place.
            portLabel.setVisible(showServer);
            portField.setVisible(showServer);
            databaseLabel.setVisible(showServer);
            databaseField.setVisible(showServer);

        } catch (Exception e) {
            // Ignore any return problems with server info..
        }
    }

    public boolean canGoBack(boolean moveAway) {
        if (moveAway) {
            try {
                JdbcDriverDefinition provider = JdbcProviderRegistry.getInstance().findProviderById(databaseInfo.getProviderId());
                // Same policy test as loadServerInfo: with policy 3 only the host is required.
                boolean oracleHost = provider.getUnloadPolicy() == 3;

                // Test for server name errors..
                String serverName = hostField.getText();

                // Fields are trimmed before the empty check, so whitespace alone counts as empty
                // and the stored values carry no outer spaces.
                if (serverName != null)
                    serverName = serverName.trim();

                if (SqlStrings.isEmpty(serverName)) {
                    String errorMessage = (oracleHost) ? "Please enter the Oracle host string." : "Please enter the server name.";
                    ErrorReporter.showError(this.getShell(), errorMessage);

                    hostField.setFocus();
                    return false;
                }

                String serverPort = portField.getText();

                if (serverPort != null)
                    serverPort = serverPort.trim();

                if (!oracleHost && SqlStrings.isEmpty(serverPort)) {
                    ErrorReporter.showError(this.getShell(), "Please enter the server port.");
                    portField.setFocus();
                    return false;
                }

                String databaseName = databaseField.getText();

                if (databaseName != null)
                    databaseName = databaseName.trim();

                if (!oracleHost && SqlStrings.isEmpty(databaseName)) {
                    String errorMessage = "Please enter the database name.";

                    // The SID wording here depends on usesDefaultPolicy, not on the policy value
                    // that loadServerInfo uses for the label.
                    if (provider.usesDefaultPolicy())
                        errorMessage = "Please enter the Oracle SID.";

                    ErrorReporter.showError(this.getShell(), errorMessage);
                    databaseField.setFocus();
                    return false;
                }

                // Values are written only after all three checks pass, and rebuildDerivedSettings
                // runs last, once host, port and name are all set.
                databaseInfo.setServerHost(serverName);
                databaseInfo.setServerPort(serverPort);
                databaseInfo.setDatabaseName(databaseName);
                databaseInfo.rebuildDerivedSettings();
            } catch (Exception e) {
                // An exception from the lookup or the setters keeps the user on the page with its
                // message shown.
                ErrorReporter.showError(this.getShell(), e.getMessage());
                return false;
            }
        } else {
            // Going back stores the untrimmed text with no validation, so the entries come back on
            // the next visit.
            databaseInfo.setServerHost(hostField.getText());
            databaseInfo.setServerPort(portField.getText());
            databaseInfo.setDatabaseName(databaseField.getText());
        }

        return true;
    }

    public boolean canAdvance(boolean moveIn) {
        if (moveIn) {
            this.loadServerInfo();
            hostField.setFocus();
        }

        return true;
    }
}

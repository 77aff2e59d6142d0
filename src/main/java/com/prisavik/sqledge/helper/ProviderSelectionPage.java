/*
 * Wizard page that lets the user pick a JDBC provider from the registry for the shared
 * DatabaseConnection, and routes the wizard by that provider's unload policy. canAdvance(true)
 * refills the read-only combo and preselects the stored provider. canGoBack(true) writes the
 * chosen provider's driver type back as the provider id, and resets the port to that policy's
 * default when the provider changed or the driver is dirty. getNextPage sends policies below 1000
 * to the server page and everything else to the summary page.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProviderSelectionPage extends WizardPage implements ValidatingWizardPage2 {
    /**
     * Used by getNextPage to reach the wizard's server and summary pages.
     */
    public ConnectionWizard wizard;

    // Data and UI members..
    private DatabaseConnection databaseInfo;

    // User interface..
    public Combo providerCombo;

    public ProviderSelectionPage(ConnectionWizard wizard, DatabaseConnection databaseInfo) {
        super("SelectProvider");
        setTitle("Select JDBC provider");
        setDescription("Please choose the JDBC provider used to connect to the database.");

        this.wizard = wizard;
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

        // JDBC provider..
        (new Label(pageControl, SWT.NONE)).setText("JDBC provider:");

        this.providerCombo = new Combo(pageControl, SWT.READ_ONLY);
        GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
        providerCombo.setLayoutData(gridData);

        setPageComplete(true);
    }

    private void loadProviders() {
        try {
            // Load the items..
            providerCombo.removeAll();
            List providers = JdbcProviderRegistry.getInstance().getProviders();

            if (providers != null) {
                int selectedProvider = this.databaseInfo.getProviderId();
                int selection = -1;

                for (int i = 0; i < providers.size(); i++) {
                    JdbcDriverDefinition provider = (JdbcDriverDefinition) providers.get(i);
                    this.providerCombo.add(provider.getProviderName());

                    // The stored provider id is matched against each driver type. The combo index
                    // equals the registry list index, so a match at i = 2 selects the third item.
                    // Without a match the first item is chosen.
                    if (selectedProvider == provider.getDriverType())
                        selection = i;
                }

                if (selection > -1)
                    providerCombo.select(selection);
                else if (providers.size() > 0)
                    providerCombo.select(0);
            }
        } catch (Exception e) {
            // ignore exception for now..
        }
    }

    public boolean canGoBack(boolean moveIn) {
        if (moveIn) {
            // Validate entry..
            int selection = providerCombo.getSelectionIndex();

            if (selection < 0) {
                ErrorReporter.showError(this.getShell(), "Please select a JDBC Provider.");

                this.providerCombo.setFocus();
                return false;
            }

            try {
                // Set the provider..
                String providerName = this.providerCombo.getItem(selection);
                JdbcDriverDefinition provider = JdbcProviderRegistry.getInstance().findProviderByName(providerName);

                // Compared before the id is overwritten, because checking afterwards would always
                // see no change.
                boolean providerChanged = (this.databaseInfo.getProviderId() != provider.getDriverType());
                this.databaseInfo.setProviderId(provider.getDriverType());

                if (providerChanged || this.databaseInfo.isDriverDirty()) {
                    int policy = provider.getUnloadPolicy();
                    // A new provider or a dirty driver replaces any entered port with the default
                    // for the provider's policy.
                    this.databaseInfo.setServerPort(DatabaseType.defaultPortOf(policy));
                }
            } catch (Exception e) {
                ErrorReporter.showError(this.getShell(), e.getLocalizedMessage());
                return false;
            }
        }

        return true;
    }

    public boolean canAdvance(boolean moveIn) {
        if (moveIn) {
            this.loadProviders();
        }

        return true;
    }

    public IWizardPage getNextPage() {
        try {
            // Set the provider..
            int selection = providerCombo.getSelectionIndex();
            String providerName = this.providerCombo.getItem(selection);
            JdbcDriverDefinition provider = JdbcProviderRegistry.getInstance().findProviderByName(providerName);

            int policy = provider.getUnloadPolicy();
            if (policy < 1000) {
                return this.wizard.serverPage;
            }
        } catch (Exception e) {
        }

        return this.wizard.summaryPage;
    }
}

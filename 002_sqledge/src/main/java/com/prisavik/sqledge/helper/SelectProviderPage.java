/*
 * Shows a read-only list of JDBC providers, preselects the one whose kind matches the provider id
 * stored in the shared ConnectionInfo, and on forward exit writes the chosen provider's kind back
 * into those settings. The wizard calls enterPage and leavePage around navigation. getNextPage
 * reads the current combo selection again and picks the next page from that provider's load mode.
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

public class SelectProviderPage extends WizardPage implements WizardStep {

	/**
	 * Holds the serverPage and summaryPage targets that getNextPage returns.
	 */
	public ConnectionWizard wizard;
	private ConnectionInfo settings;
	public Combo providerCombo;
	
	public SelectProviderPage(ConnectionWizard wizard, ConnectionInfo settings) {
		super("SelectProvider");
		setTitle("Select JDBC provider");
		setDescription("Please choose the JDBC provider used to connect to the database.");
		this.wizard = wizard;
		this.settings = settings;
	}
	
	/**
	 * Creates the page controls.
	 */
	public void createControl(Composite parent) {
		GridLayout layout;
		
		Composite composite = new Composite(parent, SWT.NONE);
		layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;
		layout.horizontalSpacing = 6;
		composite.setLayout(layout);
		setControl(composite);
			
		// Create the provider selection group
		Label label = new Label(composite, SWT.NONE);
		label.setText("JDBC provider:");
		providerCombo = new Combo(composite, SWT.READ_ONLY);
		providerCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		// The page starts complete so Next is enabled at once; leavePage checks the selection
		// instead.
		setPageComplete(true);
	}
	
	private void populateProviders() {
		try {
			providerCombo.removeAll();
			
			List providerList = JdbcProviders.getInstance().getProviders();
			if (providerList!=null) {
				int selectedId = settings.getProviderId();
				int selectedIndex = -1;
				// If several providers share the stored kind, the last one wins, because
				// selectedIndex is overwritten on each match.
				for (int i=0;i<providerList.size();i++) {
					JdbcProvider provider = (JdbcProvider)providerList.get(i);
					providerCombo.add(provider.getDriverName());
					if (selectedId==provider.getKind()) {
						selectedIndex = i;
					}
				}
				// With no match the first provider is preselected, so a selection exists whenever
				// the list is non-empty.
				if (selectedIndex>-1) {
					providerCombo.select(selectedIndex);
				} else if (providerList.size()>0) {
					providerCombo.select(0);
				}
			}
		}
		catch (Exception e) {
		}
	}
	
	/**
	 * Leaves the page.
	 */
	public boolean leavePage(boolean forward) {
		
		if (!forward) return true;
		
		int index = providerCombo.getSelectionIndex();
		if (index<0) {
			ErrorDialogs.showError(getShell(), "Please select a JDBC Provider.");
			providerCombo.setFocus();
			return false;
		} else {
			try {
				String providerName = providerCombo.getItem(index);
				
				JdbcProvider provider = JdbcProviders.getInstance().findProviderByName(providerName);
				
				// The comparison runs before the update, which is what detects a switch; e.g. a
				// stored id of 3 and a chosen kind of 5 give changed true.
				boolean changed = (settings.getProviderId()!=provider.getKind());
				settings.setProviderId(provider.getKind());
				
				//If changed, or if the settings requested it
				if ((changed)||(settings.needsDriverRefresh())) {
					// The port is reset to the default for the provider's load mode, so switching
					// provider replaces any port stored for the previous one.
					int dbType = provider.getLoadMode();
					settings.setPort(DatabaseType.getDefaultPortFor(dbType));
				}				
			}
			catch (Exception e) {
				// Any failure in the lookup or the update shows its message and keeps the user on
				// this page.
				ErrorDialogs.showError(getShell(), e.getLocalizedMessage());
				return false;
			}
		}		
		
		return true;
	}	
	
	/**
	 * Enters the page.
	 */
	public boolean enterPage(boolean forward) {

		if (!forward) return true;		
				
		// Only forward entry reloads the list; coming back keeps the combo as the user left it.
		populateProviders();
		return true;
	}
	
	public IWizardPage getNextPage() {
		try {
			// With no selection the index is -1, getItem throws, and the catch sends the wizard to
			// the summary page.
			int index = providerCombo.getSelectionIndex();			
			String providerName = providerCombo.getItem(index);			
			JdbcProvider provider = JdbcProviders.getInstance().findProviderByName(providerName);						

			// Load modes below 1000 go through the server page; all others skip straight to the
			// summary.
			if (provider.getLoadMode()<1000) {
				return wizard.serverPage;
			} else {
				return wizard.summaryPage;
			}
		} catch (Exception e) {
		}
		return wizard.summaryPage;
	}
}

package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Wizard for creating or editing a ConnectionInfo across four pages.
 */
public class ConnectionWizard extends Wizard{
	private ConnectionInfo profile;
	private List objects;

	public DatabaseNamePage connectionPage;
	public SelectProviderPage detailsPage;
	public ServerPage serverPage;
	public ConnectionInfoPage summaryPage;

	
	/**
	 * ConnectionWizard
	 */
	public ConnectionWizard(IWorkbenchWindow win, ConnectionInfo ps, List objects){
		profile = ps;
		this.objects = objects;
	}

	/**
	 * Peform finish.
	 */
	public boolean performFinish(){
		// Finish depends on the summary page's forward check; returning false keeps the wizard
		// open.
		return this.summaryPage.leavePage(true);
	}


	public void updateWindowTitle(){
		if (this.profile.isNewProfile()){
			this.setWindowTitle("New Connection Information");
		}
		else{
			this.setWindowTitle("Edit Connection Information");
		}
		// The title depends on whether the profile is new.
		super.setDefaultPageImageDescriptor(ImageRegistry.connectionWizardBanner);
	} 


	/**
	 * Add pages.
	 */
	public void addPages(){
		// Pages are shown in the order they are added here. summaryPage must exist before
		// performFinish is called.
		this.connectionPage = new DatabaseNamePage(this.profile, this.objects);
		this.addPage(this.connectionPage);
		this.detailsPage = new SelectProviderPage(this, this.profile);
		this.addPage(this.detailsPage);
		
		this.serverPage = new ServerPage(this.profile);
		this.addPage(this.serverPage);
		this.summaryPage = new ConnectionInfoPage(this, this.profile);
		this.addPage(this.summaryPage);
		this.setNeedsProgressMonitor(true);
	}
	
}

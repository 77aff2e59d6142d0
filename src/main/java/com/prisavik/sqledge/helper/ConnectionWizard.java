/*
 * Four-page JFace wizard over a DatabaseConnection. addPages builds the pages in order, passing
 * the profile to each page and the object list to the first, and the summary page decides whether
 * finishing succeeds.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Wizard for creating or editing a DatabaseConnection across four pages.
 */
public class ConnectionWizard extends Wizard{
	private DatabaseConnection profile;
	private List objects;

	public DatabaseNamePage connectionPage;
	public ProviderSelectionPage detailsPage;
	public DatabaseServerPage serverPage;
	public ConnectionInfoPage summaryPage;

	
	/**
	 * ConnectionWizard
	 */
	public ConnectionWizard(IWorkbenchWindow win, DatabaseConnection ps, List objects){
		profile = ps;
		this.objects = objects;
	}

	/**
	 * Peform finish.
	 */
	public boolean performFinish(){
		// The finish result is whatever the summary page's canGoBack(true) returns; summaryPage is
		// only set in addPages, so addPages must have run first.
		return this.summaryPage.canGoBack(true);
	}


	public void updateWindowTitle(){
		// The title reads New when the profile's driver is dirty and Edit otherwise; the page
		// image is set the same way in both cases.
		if (this.profile.isDriverDirty()){
			this.setWindowTitle("New Connection Information");
		}
		else{
			this.setWindowTitle("Edit Connection Information");
		}
		super.setDefaultPageImageDescriptor(ImageRegistry.NEW_CONNECT_ICON);
	} 


	/**
	 * Add pages.
	 */
	public void addPages(){
		this.connectionPage = new DatabaseNamePage(this.profile, this.objects);
		this.addPage(this.connectionPage);
		this.detailsPage = new ProviderSelectionPage(this, this.profile);
		this.addPage(this.detailsPage);
		
		this.serverPage = new DatabaseServerPage(this.profile);
		this.addPage(this.serverPage);
		this.summaryPage = new ConnectionInfoPage(this, this.profile);
		this.addPage(this.summaryPage);
		this.setNeedsProgressMonitor(true);
	}
	
}

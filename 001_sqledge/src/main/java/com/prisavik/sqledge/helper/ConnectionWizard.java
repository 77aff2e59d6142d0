/*
 * Builds a four-page JFace wizard around one DatabaseConnection. addPages creates the connection,
 * details, options and summary pages in that order and gives each the same connection object; the
 * details and summary pages also receive the wizard itself. Finishing is delegated to the summary
 * page, so addPages must have filled the page fields before performFinish runs.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Presents and gathers connection parameters.
 */
public class ConnectionWizard extends Wizard {

	public ConnectionPage connectionPage;
	public DetailsPage detailsPage;
	public OptionsPage optionsPage;
	public SummaryPage summaryPage;

	private DatabaseConnection connectionInfo;
	private List existingConnections;

	public ConnectionWizard(IWorkbenchWindow workbenchWindow, DatabaseConnection connectionInfo, List existingConnections) {
		this.connectionInfo = connectionInfo;
		this.existingConnections = existingConnections;
	}

	public boolean performFinish() {
		return summaryPage.canGoBack(true);
	}

	/**
	 * The title reads New when the connection reports a dirty driver, and Edit otherwise.
	 */
	public void updateWindowTitle() {
		if (connectionInfo.isDriverDirty())
			setWindowTitle("New Connection Information");
		else
			setWindowTitle("Edit Connection Information");
		super.setDefaultPageImageDescriptor(ImageRegistry.NEW_CONNECT_ICON);
	}

	public void addPages() {
		connectionPage = new ConnectionPage(connectionInfo, existingConnections);
		addPage(connectionPage);

		detailsPage = new DetailsPage(this, connectionInfo);
		addPage(detailsPage);

		optionsPage = new OptionsPage(connectionInfo);
		addPage(optionsPage);

		summaryPage = new SummaryPage(this, connectionInfo);
		addPage(summaryPage);

		setNeedsProgressMonitor(true);
	}

}

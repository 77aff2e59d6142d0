/*
 * Two-page wizard for creating a sequence: a name page followed by a properties page, both given
 * the same SequenceDefinition.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class SequenceWizard extends Wizard
{
	private SequenceDefinition connection;

	public SequenceWizard(IWorkbenchWindow window, SequenceDefinition connection) {
		this.connection = connection;
	}
	
	public SequenceNamePage sourcePage;
	public SequencePropertiesPage targetPage;

	public boolean performFinish() {
		// Finishing depends on targetPage, which exists only after addPages has run.
		return targetPage.canGoBack(true);
	}
	
	/**
	 * Not called by the constructor, so the title and image appear only if a caller invokes it.
	 */
	public void configureWindow() {
		super.setWindowTitle("Create Sequence");
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);
	}
	
	public void addPages() {
		sourcePage = new SequenceNamePage(this, connection);
		super.addPage(sourcePage);
		
		targetPage = new SequencePropertiesPage(this, connection);
		super.addPage(targetPage);
		
		super.setNeedsProgressMonitor(true);
	}
}

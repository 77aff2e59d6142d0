/*
 * Wizard that creates a synonym or alias from one shared SynonymInfo model: addPages adds a naming
 * page and then an object-selection page, updateWindowTitle picks the title from the model's
 * server info, and finishing defers to the selection page.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class AliasWizard extends Wizard {

	public AliasWizard(IWorkbenchWindow workbenchWindow, SynonymInfo aliasInfo) {
		model = aliasInfo;
	}

	public boolean performFinish() {
		// Works only after addPages has set synonymPage; the finish result is whatever that page's
		// canGoBack(true) returns.
		return synonymPage.canGoBack(true);
	}

	public void updateWindowTitle() {
		boolean isMySQL = false;
		try {
			isMySQL = model.getDatabase().getServerInfo().isDb2();
		} catch (Exception e1) {
			// falls back to the synonym title
		}
		if (isMySQL)
			setWindowTitle("Create Alias");
		else
			setWindowTitle("Create Synonym");
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_ICON);
	}

	public void addPages() {
		aliasPage = new SynonymNamePage(this, model);
		addPage(aliasPage);
		synonymPage = new SelectObjectPage(this, model);
		addPage(synonymPage);
		setNeedsProgressMonitor(true);
	}

	private SynonymInfo model;
	public SynonymNamePage aliasPage;
	public SelectObjectPage synonymPage;
}

/*
 * Builds a three-page JFace wizard for creating or editing a foreign-key relationship. Each page
 * gets the same connection manager and relationship object, and finishing hands the save to the
 * options page.
 */
package com.prisavik.sqledge.helper;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class TableRelationshipWizard extends Wizard
{
	private ForeignKey relationship;
	private ConnectionManager context;
	private List tableList;
	public RelationshipPage relationshipPage;
	public ColumnPage columnPage;
	public OptionsPage optionsPage;
	private Map pageData;
	
	public TableRelationshipWizard(IWorkbenchWindow window, ConnectionManager context, ForeignKey relationship, List tableList, Map pageData)
	{
		this.relationship = relationship;
		this.context = context;
		this.tableList = tableList;
		this.pageData = pageData;
	}
	
	public boolean performFinish()
	{
		// optionsPage is only assigned in addPages, so finishing relies on the framework calling
		// addPages first; the wizard closes or stays open according to the save's result.
		return optionsPage.saveRelationship(true);
	}
	
	public void updateWindowTitle()
	{
		// The title depends only on the relationship's cascade-update flag.
		if (relationship.isCascadeUpdate())
			setWindowTitle("New Table Relationship");
		else 
			setWindowTitle("Edit Table Relationship");
		super.setDefaultPageImageDescriptor(ImageRegistry.WIZARD_BANNER);
	}
	
	public void addPages()
	{
		// The first two pages share the caller's pageData map, while only the options page
		// receives the table list.
		relationshipPage = new RelationshipPage(this, context, relationship, pageData);
		addPage(relationshipPage);
		columnPage = new ColumnPage(this, context, relationship, pageData); 
		addPage(columnPage);
		optionsPage = new OptionsPage(this, context, relationship, tableList);
		addPage(optionsPage);
		this.setNeedsProgressMonitor(true);
	}
}

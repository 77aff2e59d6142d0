/*
 * Two-page wizard that builds a query condition for a QueryConditionSource: a column selection
 * page, then a page with the SQL text. addPages must run before performFinish, because
 * performFinish reads both page fields. On finish, the SQL text is trimmed and checked, the column
 * page saves its columns if it is the current page, and the condition is passed to the target.
 * configureTitle sets the window title and banner and is meant to be called separately.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchWindow;

public class QueryConditionWizard extends Wizard
{
	private IWorkbenchWindow window;
	private QueryConditionSource queryTarget;
	
	public ColumnSelectionPage2 whereClausePage;
	public QueryConditionPage sqlTextPage;
	
	public QueryConditionWizard(
		  IWorkbenchWindow _window
		, QueryConditionSource _queryTarget
	)
	{
		this.window = _window;
		this.queryTarget = _queryTarget;
	}
	
	/**
	 * Returns false, which keeps the wizard open, when validation fails or any step throws, after
	 * showing the error.
	 */
	public boolean performFinish()
	{
		try
		{
			String queryCondition = sqlTextPage.whereText.getText();
			// Text that SqlUtil.isEmpty reports as empty skips the trim and the WHERE check and is
			// passed on as it is.
			if (!SqlUtil.isEmpty(queryCondition)) {
				queryCondition = queryCondition.trim();
			}
			
			// The check ignores case. For example, "  where id = 1 " is trimmed to "where id = 1"
			// and accepted, while "id = 1" is rejected.
			if (    !SqlUtil.isEmpty(queryCondition)
			     && !queryCondition.toUpperCase().startsWith("WHERE")
			   )
			{
				ErrorDialogs.showError(window.getShell(), "The query condition must start with 'where'");
				return false;
			}
			
			// Columns are saved only when finishing from the column page; the current page is
			// matched by page name.
			if (    this.getContainer().getCurrentPage()
			        	.getName().equals(whereClausePage.getName())
			   )
			{
				whereClausePage.saveColumns(true);
			}
			queryTarget.setQueryCondition(queryCondition);
		}
		catch (Exception ex)
		{
			ErrorDialogs.showError(window.getShell(), ex.getLocalizedMessage());
			return false;
		}
		
		return true;
	}
	
	/**
	 * The order of the addPage calls sets the page order, with column selection first.
	 */
	public void addPages() {
		whereClausePage = new ColumnSelectionPage2(
			  this
			, this.queryTarget
			, this.window
		);
		this.addPage(whereClausePage);
		
		sqlTextPage = new QueryConditionPage(
			  this
			, this.queryTarget
			, this.window
		);
		this.addPage(sqlTextPage);
	}
	
	public void configureTitle()
	{
		this.setWindowTitle("Create Selection Query");
		this.setDefaultPageImageDescriptor(PluginImages.QUERY_WIZARD_BANNER);
	}
}

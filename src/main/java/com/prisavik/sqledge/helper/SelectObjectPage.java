/*
 * Wizard page where the user picks the database object, and optionally its schema, that an alias
 * or synonym will point to; choices are read from and written to the shared SynonymInfo model.
 * canAdvance(true) fills the combos, loading schemas first when shown so the owner is set before
 * objects are listed, and each combo selection writes back to the model. canGoBack(true) validates
 * the choices, then runs the create statement against the database.
 */
package com.prisavik.sqledge.helper;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SelectObjectPage extends WizardPage implements ValidatingWizardPage2
{
	private SynonymInfo model;
	/**
	 * Null when the model has no name, because the schema row is only built in that case.
	 */
	public Combo schemaCombo;
	public Combo objectCombo;

	public SelectObjectPage(AliasWizard wizard, SynonymInfo pModel)
	{
		super("EnterReferenceTable");
		setTitle("Select database object");

		if (pModel.isAliasSupported())
			setDescription("Please select the database object for which the alias is created.");
		else
			setDescription("Please select the database object for which the synonym is created.");
		model = pModel;
	}

	/**
	 * Falls back to the object combo when no schema row exists.
	 */
	public void focusInput()
	{
		if (schemaCombo != null)
			schemaCombo.setFocus();
		else
			objectCombo.setFocus();
	}

	public void createControl(Composite c)
	{
		Composite comp = new Composite(c, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.verticalSpacing = 6;
		layout.numColumns = 2;
		layout.marginWidth = 6;
		layout.marginHeight = 6;		
		layout.horizontalSpacing = 6;
		comp.setLayout(layout);		
		setControl(comp);

		// schema name
		if (model.hasName())
		{
			Label lName = new Label(comp, SWT.NONE);
			lName.setText("Schema name:");		
			schemaCombo = new Combo(comp, SWT.READ_ONLY);
			schemaCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
			// Picking a schema reloads the object list for that owner, which also stores the first
			// object as the base name.
			schemaCombo.addSelectionListener(new SelectionAdapter() 
			{
				public void widgetSelected(SelectionEvent e)
				{
					int index = schemaCombo.getSelectionIndex();
					if (index > -1)
					{
						String schema = schemaCombo.getItem(index);
						model.setOwner(schema);
						loadObjects();
					}
				}
			});
		}

		Label lName = new Label(comp, SWT.NONE);
		lName.setText("Database object name:");		
		objectCombo = new Combo(comp, SWT.READ_ONLY);
		objectCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		objectCombo.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				int index = objectCombo.getSelectionIndex();
				if (index > -1)
				{
					String obj = objectCombo.getItem(index);
					model.setBaseName(obj);
				}
			}
		});
	}

	/**
	 * Fills the schema combo from listObjects and stores the first entry as owner; an empty list
	 * leaves the owner unchanged. Failures are reported to the user, not thrown.
	 */
	private void loadSchemas()
	{
		try
		{
			Iterator iterator;
			List objects = model.listObjects();

			schemaCombo.removeAll();
			iterator = objects.iterator();
			while (iterator.hasNext())
			{
				String tok = (String)iterator.next();
				schemaCombo.add(tok);
			}

			if (objects.size() > 0)
			{
				schemaCombo.select(0);
				model.setOwner(schemaCombo.getItem(0));	
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.showError(ex.getLocalizedMessage());
		}		
	}


	/**
	 * Same pattern for objects, taken from listAllObjects, storing the first entry as base name.
	 */
	private void loadObjects()
	{
		try
		{
			Iterator iterator;
			List objects = model.listAllObjects();
			objectCombo.removeAll();	
			iterator = objects.iterator();
			while (iterator.hasNext())
			{
				String tok = (String)iterator.next();
				objectCombo.add(tok);
			}

			if (objects.size() > 0)
			{
				objectCombo.select(0);
				model.setBaseName(objectCombo.getItem(0));	
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.showError(ex.getLocalizedMessage());
		}
	}

	/**
	 * Runs the model's create statement on a fresh session, then checks whether the object named
	 * by getName and getTargetName now exists and passes that result to setAlias. The session is
	 * closed in every case. An error raised after the statement was built is shown together with
	 * that statement; an earlier one gets a plain message. Returns true only when nothing threw.
	 */
	private boolean createObject()
	{
		DatabaseSession session = null;
		String error = null;
		String stmt = null;
		try
		{			
			stmt = model.getCreateStatement();
			DatabaseConnection mc = model.getDatabase();
			session = mc.openConnection();
			session.executeStatement(stmt);
			boolean lastCreated = mc.tableExists(model.getName(), model.getTargetName(), session);
			model.setAlias(lastCreated);
		}
		catch (Exception ex)
		{
			error = ex.getLocalizedMessage();
		}		
		finally
		{
			if (session != null)
			{
				try
				{
					session.close();
				}
				catch (Exception e)
				{
					// ignore
				}				
			}
		}		

		// show error
		if (error != null)
		{
			if  (stmt != null)
				SqlErrorDialog.showDialog(getControl().getShell(), "Error", error, stmt, model.getDatabase());
			else 
				ErrorReporter.showError(error);
			return false;
		}
		else
		{
			// created
			model.setIncludeSystem(true);
			return true;
		}
	}

	/**
	 * With pConfirm, the schema (when shown) and the object must both be chosen before
	 * createObject runs. Without it, the page is only marked incomplete and true is returned.
	 */
	public boolean canGoBack(boolean pConfirm)
	{
		if (pConfirm)
		{
			if (model.hasName() &&  SqlStrings.isEmpty(model.getOwner()))
			{
				ErrorReporter.showMessage(getShell(), "Please select a database schema.");
				return false;				
			}
			else if (SqlStrings.isEmpty(model.getBaseName()))
			{			
				ErrorReporter.showMessage(getShell(), "Please select a database object.");
				return false;
			}
			else
				return createObject();
		}
		else
		{
			setPageComplete(false);		
			return true;
		}
	}

	/**
	 * With pCommitNext the page is marked complete and both lists are reloaded from the database;
	 * otherwise nothing changes. Always returns true.
	 */
	public boolean canAdvance(boolean pCommitNext)
	{
		if (pCommitNext)
		{
			setPageComplete(true);
			if (model.hasName())
				loadSchemas();
			loadObjects();
		}
		return true;
	}	
}

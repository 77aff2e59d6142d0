/*
 * Wizard page where the user picks a database connection and then the master table of a
 * TableRelation, writing each choice straight into that relation. The database combo drives the
 * table combo: choosing a connection stores its id as the relation's tableId and refills the table
 * list. refresh fills databases before tables, because fillDatabases may change tableId, which
 * fillTables then reads. An optional tableFilter, keyed by Integer connection id with Lists of
 * ObjectIdentifier as values, limits both combos. canGoBack validates the two selections and
 * copies them back into the relation.
 */
package com.prisavik.sqledge.helper;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MasterTablePage extends WizardPage implements ValidatingWizardPage2
{
	public RelationshipWizard context;
	
    /**
     * tableFilter may be null, in which case every connection and all of its objects are offered.
     */
    public MasterTablePage(RelationshipWizard context, 
    		ConnectionRegistry schema, 
    		TableRelation relation,
    		Map tableFilter)
    {
        super("SelectMasterTable");
        setTitle("Select master table");
        setDescription("Please choose the master table for the table relationship.");
        
        this.context = context;
        this.schema = schema;
        this.relation = relation;
        this.tableFilter = tableFilter;
    }

	public void createControl(Composite parent)
    {
    	Composite panel = new Composite( parent, SWT.NULL );
    	GridLayout layout = new GridLayout();
    	layout.verticalSpacing = 6;
    	layout.numColumns = 2;
    	layout.marginWidth = 6;
    	layout.marginHeight = 6;
    	layout.horizontalSpacing = 6;
    	panel.setLayout( layout );
    	setControl( panel );
    	
    	
		    	// ----- Master table & schema selection -----
    	Label label = new Label( panel, SWT.NULL );
    	label.setText( "Master table database:" );
    	databaseCombo = new Combo( panel, SWT.READ_ONLY );
    	databaseCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
    	databaseCombo.addSelectionListener(
    			new SelectionAdapter() {
    				// Index -1 means nothing is selected. A name the registry does not resolve
    				// leaves both the relation and the table list unchanged.
    				public void widgetSelected(SelectionEvent e) {
    					int sel = databaseCombo.getSelectionIndex();
    					if( sel > -1 ) {
	    					String key = databaseCombo.getItem(sel);
	    					DatabaseConnection connection = getSchema(MasterTablePage.this).getConnectionByName(key);
	    					if (connection != null) {
	    						getRelation(MasterTablePage.this).setTableId(connection.getConnectionId());
	    						refreshTables(MasterTablePage.this);
	    					}
    					}
    				}
    			});
    	
		label = new Label( panel, SWT.NULL );
		label.setText( "Master table:" );
		tableCombo = new Combo( panel, SWT.READ_ONLY );
		tableCombo.setLayoutData( new GridData( GridData.FILL_HORIZONTAL ) );
		tableCombo.addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						int sel = tableCombo.getSelectionIndex();
						if(sel > -1 ) {
							String table = tableCombo.getItem(sel);
							// The combo holds qualified "schema.table" names, which
							// setQualifiedMasterTable splits back into schema and table.
							getRelation(MasterTablePage.this).setQualifiedMasterTable(table);
						}
					}
				});
		
       	// A hidden relation is shown but cannot be changed, and fillTables then lists only its
       	// current table.
       	if( relation.isHidden() ) {
    		databaseCombo.setEnabled(false);
    		tableCombo.setEnabled(false);
    	}

       	// canAdvance(true) runs refresh, which fills both combos from the relation now that the
       	// widgets exist.
       	setPageComplete(true);
       	canAdvance(true);
    }
    
    /**
     * Lists the connections that pass the filter and selects the relation's current one. Example:
     * with connections id 3 and id 7 and tableId 7, the second entry is selected. With no match, a
     * resolved, non-deferred relation gets an "undefined" entry inserted at the top and keeps its
     * tableId. Otherwise the first entry is selected and its id becomes the relation's tableId.
     */
    private void fillDatabases()
    {
    	databaseCombo.removeAll();
    
    	List connections = schema.getConnections();
    	if (connections == null)
    		return;
    	
    	// ===== Step 1: Select master table database =====
    	int tableId = relation.getTableId();
    	int initialIndex = -1;
    	boolean first = true;
    	int firstTableId = 0;
    	
    	for( int i=0; i < connections.size(); i++ ) 
    	{
    		DatabaseConnection connection = (DatabaseConnection)connections.get(i);
    		
    		// Filter keys are boxed connection ids, so the int id is wrapped before the lookup.
    		if (tableFilter != null && !tableFilter.containsKey(new Integer(connection.getConnectionId())))
    			continue;
    		
    		databaseCombo.add(connection.getConnectionName());
    		
    		// The index is read after the add, so it counts only entries that passed the filter.
    		if( tableId == connection.getConnectionId() )
    			initialIndex = databaseCombo.getItemCount() - 1;
    		
    		if (first)
    		{
    			firstTableId = connection.getConnectionId();
    			first = false;
    		}
    	}
    	
    	if( initialIndex > -1 ) 
    	{
    		databaseCombo.select( initialIndex );
    	} 
    	else if( !relation.isDeferred() && relation.isResolved() ) 
    	{
    		databaseCombo.add("undefined", 0);
    		databaseCombo.select( 0 );
    	}
    	else 
    	{
    		if (connections.size() > 0)
    		{
    			databaseCombo.select( 0 );
    			relation.setTableId(firstTableId);
    		}
    	}
    }
    
    /**
     * Lists the tables for the relation's current tableId and selects the one that matches its
     * qualified master table, ignoring case. Items are added in list order, so the loop index
     * equals the combo index. Without a match the first item is selected and written to the
     * relation. Any exception is shown in an error dialog instead of being thrown.
     */
    private void fillTables()
    {
    	try
    	{
	    	tableCombo.removeAll();
	    	
    		int tableId = relation.getTableId();
    		String table = relation.getQualifiedMasterTable();
    		int initialIndex = -1;
	
	    	// A hidden relation gets a single entry, its own table, and neither the filter nor the
	    	// connection is consulted.
	    	if( relation.isHidden() )
	    	{
	    		tableCombo.add(table);
	    		initialIndex = 0;
	    	}
	    	else if (tableFilter != null)
	    	{
	    		// A connection id that is missing from the filter yields null and leaves the combo
	    		// empty.
	    		List objects = (List)tableFilter.get(new Integer(tableId));
	       	
	    		if (objects != null)
	    		{
	    			for( int i=0; i < objects.size(); i++ ) 
	    			{
	    				ObjectIdentifier oi = (ObjectIdentifier)objects.get(i);
	    				String qtable = oi.getQualifiedName();
	    				tableCombo.add(qtable);
	    				
	    				if (qtable.compareToIgnoreCase(table)==0)
	    					initialIndex = i;
	    			}
	    		}
	    	}
	    	else
	    	{
		       	DatabaseConnection connection = schema.getConnectionById(tableId);
		       	
		       	if (connection != null)
		       	{
		       		List objects = connection.listAllObjects();
		       		int cc = (objects == null ? 0 : objects.size());

		       		if (cc > 0)
		       		{
		       			for( int i=0; i < cc; i++ ) 
		       			{
			       			DbObject dbObj = (DbObject)objects.get(i);
			       			String qtable = dbObj.getQualifiedName();
		    				tableCombo.add(qtable);

		    				if (qtable.compareToIgnoreCase(table)==0)
		    					initialIndex = i;
		    			}
		    		}
		    	}
	    	}
	       	
	       	if (initialIndex > -1)
	       	{
	       		tableCombo.select(initialIndex);
	       	}
	       	else if (tableCombo.getItemCount() > 0)
	       	{
	       		tableCombo.select(0);
	       		relation.setQualifiedMasterTable(tableCombo.getItem(0));
	       	}
    	}
    	catch (Exception e)
    	{
    		ErrorReporter.showError(getShell(), e.getLocalizedMessage());
    	}
    }

    private void refresh()
    {
    	fillDatabases();
    	fillTables();
    }
  
    /**
     * With validate set on an editable relation, both selections are required and copied into the
     * relation. On failure the empty combo gets focus and false is returned. A database name the
     * registry does not resolve stores tableId -1.
     */
    public boolean canGoBack(boolean validate) 
    {
    	if( validate && !relation.isReadOnly() ) 
    	{
    		// Make sure database and table are specified
	    	int i; 
	    	
	    	i = databaseCombo.getSelectionIndex();
	    	if( i < 0 ) {
	    		ErrorReporter.showError( getShell(), "Please select a master table database." );
	    		databaseCombo.setFocus();
	            return false;
	        }
	    	String connectionName = databaseCombo.getItem(i);
	    	DatabaseConnection connection = schema.getConnectionByName(connectionName);
	    	int tableId = (connection == null) ? -1 : connection.getConnectionId();
	    	relation.setTableId(tableId);
	
	    	i = tableCombo.getSelectionIndex();
	    	if( i < 0 ) 
	    	{
	    		ErrorReporter.showError( getShell(), "Please select a master table." );
	    		tableCombo.setFocus();
	            return false;
	        }
	    	relation.setQualifiedMasterTable(tableCombo.getItem( i ) );
    	}
    	
        return true;
    }

    /**
     * Always returns true. When validate is set, it first rebuilds both combos from the relation.
     */
    public boolean canAdvance(boolean validate) 
    {
    	if( validate )
    		refresh();

    	return true;
    }
    
    public Combo databaseCombo;
    public Combo tableCombo;

    private ConnectionRegistry schema;
    
    // The current table relation being edited
    private TableRelation relation;
    
    private Map tableFilter;
    
    /**
     * These static accessors give the anonymous selection listeners in createControl access to the
     * page's private state.
     */
    public static ConnectionRegistry getSchema(MasterTablePage ctx) {
    	return ctx.schema;
    }
    
    public static TableRelation getRelation(MasterTablePage ctx) {
    	return ctx.relation;
    }
    
    public static void refreshTables(MasterTablePage ctx) {
    	ctx.fillTables();
    }
    
}

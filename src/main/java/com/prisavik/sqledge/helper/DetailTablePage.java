/*
 * Wizard page for choosing the database connection and table on the detail side of a relationship.
 * The database combo writes the chosen connection id into the relationship's key id and reloads
 * the table combo. The table combo writes the chosen qualified name back as the foreign table.
 * When detailTables is given, it maps connection ids to lists of allowed tables and limits both
 * combos to them; when null, all connections and all objects of the chosen one are offered.
 * canAdvance loads both combos on the first visit, and canGoBack checks and commits the choice.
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

/**
 * The wizard page for selecting the detail table relationships.
 */
public class DetailTablePage extends WizardPage implements ValidatingWizardPage2 {
    public RelationshipWizard model;
    private ConnectionRegistry schema;
    private TableRelation relationship;
    /**
     * Keys are Integer connection ids and values are lists of ObjectIdentifier; null means no
     * filtering.
     */
    private Map detailTables;
    
    public Combo databaseCombo, tableCombo;
    
    /**
     * Constructor
     */
    public DetailTablePage(RelationshipWizard model, ConnectionRegistry schema, 
    		TableRelation relationship, Map detailTables) {
    	super("SelectDetailTable");
        setTitle("Select detail table");
        setDescription("Please choose the detail table for the table relationship.");
        this.model = model;
        this.schema = schema;
        this.relationship = relationship;
        this.detailTables = detailTables;
    }
    
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout grid = new GridLayout();  
        grid.verticalSpacing = 6;
        grid.numColumns = 2;
        grid.marginWidth = 6;
        grid.marginHeight = 6;
        grid.horizontalSpacing = 6;
        composite.setLayout(grid);
        setControl(composite);
        
        Label label = new Label(composite, SWT.NONE);
        label.setText("Detail table database:");
    	databaseCombo = new Combo(composite, SWT.READ_ONLY);
    	GridData data = new GridData(GridData.FILL_HORIZONTAL);
    	databaseCombo.setLayoutData(data);
    	databaseCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			int index = databaseCombo.getSelectionIndex();
    			boolean selected = (index > -1) ? true : false;
    			if (selected) {
    				String dbName = databaseCombo.getItem(index);
    				DatabaseConnection connection = schema.getConnectionByName(dbName);
    				if (connection != null) {
    					relationship.setKeyId(connection.getConnectionId());
    					loadTables();
    				}
    			}
    		}	
    	});
    	
    	label = new Label(composite, SWT.NONE);
        label.setText("Detail table:");
        tableCombo = new Combo(composite, SWT.READ_ONLY);
    	data = new GridData(GridData.FILL_HORIZONTAL);
    	tableCombo.setLayoutData(data);
    	tableCombo.addSelectionListener(new SelectionAdapter() {
    		public void widgetSelected(SelectionEvent e) {
    			int index = tableCombo.getSelectionIndex();
    			boolean selected = (index > -1) ? true : false;
    			if (selected) {
    				String qname = tableCombo.getItem(index);
    				relationship.setQualifiedForeignTable(qname);
    			}
    		}	
    	});
    	
        // A hidden relationship's detail table cannot be changed here, and loadTables then lists
        // only its current table.
        if (relationship.isHidden()) {
            databaseCombo.setEnabled(false);
            tableCombo.setEnabled(false);
        }
        
        // Unlike the column mapping page, this page counts as complete from the start.
        setPageComplete(true);
    }
    
    private void loadDatabases() {
    	databaseCombo.removeAll();

    	List connections = schema.getConnections();
    	if (connections == null)
    		return;
    	
    	// selected1 is an index into the combo, not into connections, because filtered connections
    	// are never added and k counts only added entries.
    	int fkDb = relationship.getKeyId();
        int selected1 = -1, k = 0;
        boolean first = true;
        int firstId = 0;
    	for (int i = 0; i < connections.size(); i++) {
    		DatabaseConnection cc = 
    			(DatabaseConnection) connections.get(i);
    		if ((detailTables != null) && 
    			!detailTables.containsKey(
    					new Integer(cc.getConnectionId())))
    			continue;

    		databaseCombo.add(cc.getConnectionName());
            // index within the combo, which skips filtered connections
            if (fkDb == cc.getConnectionId())
                selected1 = k;
            k++;
            
            // firstId remembers the first connection actually listed, for use when the current key
            // id is not among them.
            if (first)
            	firstId = cc.getConnectionId();
            first = false;
    	}
        if (selected1 > -1)
        	databaseCombo.select(selected1);
        else {
            // If the key id matches no listed connection, a resolved, non-deferred relationship
            // gets an "undefined" entry at the top and keeps its key id; otherwise the first entry
            // is selected and its id becomes the key id.
            if (!relationship.isDeferred() && 
            		relationship.isResolved()) {
            	databaseCombo.add("undefined", 0);
            	databaseCombo.select(0);
            }
            else {
                if (connections.size() > 0) {
                	databaseCombo.select(0);
                	relationship.setKeyId(firstId);
                }
            }
        }
    }
    
    private void loadTables() {
        try {
	        tableCombo.removeAll();
	        int fkDb = relationship.getKeyId();
        	String refTable = relationship.getQualifiedForeignTable();
            int selected = -1;
            
            // A hidden relationship lists only its current qualified table name, preselected.
            if (relationship.isHidden()) {
            	tableCombo.add(refTable);
            	selected = 0;
            }
            else {
                if (detailTables != null) {
                	List tabList = (List) detailTables.get(
                			new Integer(fkDb));
                	if (tabList != null) {
                	for (int i = 0; i < tabList.size(); i++) {
            			ObjectIdentifier oi = 
            				(ObjectIdentifier) tabList.get(i);
                		String qname = oi.getQualifiedName();
                    	tableCombo.add(qname);
                    	// Names match case-insensitively, e.g. SALES.ORDERS selects an entry
                    	// sales.orders; the loop index equals the combo index because the combo
                    	// was cleared and filled in list order.
                    	if (qname.compareToIgnoreCase(refTable) == 0)
                    		selected = i;
                	}
                	}
                }
                else {
	                // Without a filter map, all objects of the detail connection are listed in
	                // order, a null list counting as empty, with the same case-insensitive match.
	                DatabaseConnection connection = 
	                	schema.getConnectionById(fkDb);
	                if (connection != null) {
	                	List objects = connection.listAllObjects();
	                    int tableCount = (objects == null) ? 
	                    		0 : objects.size();
	                    
	                    if (tableCount > 0) {
	                        for (int i = 0; i < tableCount; i++) {
	                            DbObject dbTable = (DbObject) objects.get(i);
	                            String qname = dbTable.getQualifiedName();
	                            tableCombo.add(qname);
	                            if (qname.compareToIgnoreCase(refTable) == 0)
	                            	selected = i;
	                        }
	                    }
	                }
                }
            }
            
            // With no match the first table is selected and also written to the relationship, so
            // the relationship names a listed table whenever any exists.
            if (selected > -1)
            	tableCombo.select(selected);
            else if (tableCombo.getItemCount() > 0) {
            	tableCombo.select(0);
            	relationship.setQualifiedForeignTable(tableCombo.getItem(0));
            }
    	}
    	catch (Exception ee) {
    		ErrorReporter.showError(getShell(), ee.getLocalizedMessage());
    	}
    }
    
    private void refreshAll() {
    	loadDatabases();
    	loadTables();
    }
    
    /**
     * Checks run only on the first visit and only for editable relationships. The selected
     * database name is looked up again and its id stored, or -1 if no connection has that name;
     * then the selected table is stored as the foreign table.
     */
    public boolean canGoBack(boolean firstVisit) {
    	if (firstVisit) {
            if (!relationship.isReadOnly()) {
            	int k = databaseCombo.getSelectionIndex();
            	if (k < 0) {
            		ErrorReporter.showError(getShell(), "Please select a detail table database.");
            		databaseCombo.setFocus();
            		return false;
            	}
            	
            	String dbName = databaseCombo.getItem(k);
            	DatabaseConnection connection = schema.getConnectionByName(dbName);
            	relationship.setKeyId(connection == null ? -1 : 
            			connection.getConnectionId());
            	
            	k = tableCombo.getSelectionIndex();
            	if (k < 0) {
            		ErrorReporter.showError(getShell(), "Please select a detail table.");
            		tableCombo.setFocus();
            		return false;
            	}
            	
            	relationship.setQualifiedForeignTable(tableCombo.getItem(k));
            }
    	}
        
        return true;
    }

    /**
     * Both combos load once, on the first visit, databases first, because loadTables reads the key
     * id that loadDatabases may set.
     */
    public boolean canAdvance(boolean firstVisit) {        
        if (firstVisit)
            refreshAll();
        
        return true;
    }
}

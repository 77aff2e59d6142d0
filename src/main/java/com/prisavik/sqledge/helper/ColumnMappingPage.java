/*
 * Wizard page where the user pairs master table columns with detail table columns to define a
 * relationship. Column names load into two read-only combos from the database objects the
 * relationship names. Add appends a pair to a two-column table and Remove deletes the selected
 * row. The masterNames and detailNames sets mirror the table in lower case and must change with
 * every row, since they keep each column in at most one pair. canAdvance fills the page on its
 * first visit, and canGoBack validates the rows and writes them back to the relationship as
 * ColumnMapping objects.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * The wizard page for selecting column mappings.
 */
public class ColumnMappingPage extends WizardPage implements ValidatingWizardPage2 {
    public RelationshipWizard model;
    private ConnectionRegistry schema;
    private TableRelation relationship;
    private List otherRelationships;
    
    public Combo masterColumns, detailColumns;
    public Table mappingTable;
    public Button addButton, removeButton;
    
    /**
     * Lower-cased names of columns already paired, one set per side; they make duplicate checks
     * case-insensitive, so ID and id count as the same column.
     */
    private HashSet masterNames, detailNames;
    
    /**
     * Constructor
     */
    public ColumnMappingPage(RelationshipWizard model, ConnectionRegistry schema, 
    		TableRelation relationship, List otherRelationships) {
    	super("SelectColumns");
        setTitle("Select columns");
        setDescription("Please choose the relationship columns.");
        this.model = model;
        this.schema = schema;
        this.relationship = relationship;
        this.otherRelationships = otherRelationships;
        
        this.masterNames = new HashSet();
        this.detailNames = new HashSet();
    }
    
    /**
     * Lays out a three-column grid: two labels, then the master combo, detail combo and a spacer,
     * then the mapping table spanning two cells beside a narrow column with the Add and Remove
     * buttons.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NULL);
        GridLayout grid = new GridLayout();  
        grid.verticalSpacing = 6;
        grid.numColumns = 3;
        grid.marginWidth = 6;
        grid.marginHeight = 6;
        grid.horizontalSpacing = 6;
        composite.setLayout(grid);
        setControl(composite);
        
        // Master table columns
        
        Label label = new Label(composite, SWT.NONE);
        GridData data = new GridData();
        data.horizontalSpan = 1;
        label.setLayoutData(data);
        label.setText("Master table column:");
        
        // Related table columns
        
        label = new Label(composite, SWT.NONE);
        data = new GridData();
        data.horizontalSpan = 2;
        label.setLayoutData(data);        
        label.setText("Detail table column:");    
        
        masterColumns = new Combo(composite, SWT.READ_ONLY);
     	data = new GridData(GridData.FILL_HORIZONTAL);
       	data.horizontalSpan = 1;
        masterColumns.setLayoutData(data);
        
        detailColumns = new Combo(composite, SWT.READ_ONLY);
     	data = new GridData(GridData.FILL_HORIZONTAL);
       	data.horizontalSpan = 1;
       	detailColumns.setLayoutData(data);

    	label = new Label(composite, SWT.NONE);  // spacer
        data = new GridData();
        data.horizontalSpan = 1;
    	label.setLayoutData(data);
        label.setText("");

    	mappingTable = new Table(composite, SWT.SINGLE | SWT.BORDER | 
        		SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);    	
     	data = new GridData(GridData.FILL_BOTH);
     	data.verticalAlignment = SWT.TOP;
     	data.horizontalSpan = 2;
     	data.widthHint = 180;
     	data.heightHint = 160;    	
     	mappingTable.setLayoutData(data);
     	
     	// Headers are hidden, so the column titles set below are not displayed.
     	mappingTable.setHeaderVisible(false);
     	mappingTable.setLinesVisible(true);
     	mappingTable.addSelectionListener(new SelectionAdapter() {
     		public void widgetSelected(SelectionEvent e) {
     	        // For a read-only relationship, selecting a row never enables Remove, which stays
     	        // disabled from the end of createControl.
     	        if (relationship.isReadOnly())
     	        	return;
     	        
     			int index = mappingTable.getSelectionIndex();
     			boolean selected = (index > -1) ? true : false;
     			removeButton.setEnabled(selected);
     		}
     	});
     	
        TableColumn column = new TableColumn(mappingTable, SWT.NONE);
        column.setWidth(185);
        column.setText("Master table columns");
        
        column = new TableColumn(mappingTable, SWT.NONE);
        column.setWidth(175);
        column.setText("Detail table columns");
    	
     	composite = new Composite(composite, SWT.NULL);
     	data = new GridData(GridData.FILL_VERTICAL);
     	data.horizontalSpan = 1;
	    data.verticalAlignment = SWT.TOP;
     	composite.setLayoutData(data);
        grid = new GridLayout();  
        grid.verticalSpacing = 6;
        grid.marginWidth = 0;
        grid.marginHeight = 0;
        grid.horizontalSpacing = 0;
        composite.setLayout(grid);

        addButton = new Button(composite, SWT.NULL);
        data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 60;
        addButton.setLayoutData(data);
        addButton.setText("Add");
        addButton.addSelectionListener(new SelectionAdapter() {
     		public void widgetSelected(SelectionEvent e) {
     			addMapping();
     		}
     	});
     	
        removeButton = new Button(composite, SWT.NULL);
        data = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        data.widthHint = 60;
        removeButton.setLayoutData(data);
        removeButton.setText("Remove");
        removeButton.addSelectionListener(new SelectionAdapter() {
     		public void widgetSelected(SelectionEvent e) {
     			removeMapping();
     		}
     	});
     			
        // Read-only relationships get no editing controls, and refreshAll also skips loading their
        // combos.
        if (relationship.isReadOnly()) {
        	masterColumns.setEnabled(false);
        	detailColumns.setEnabled(false);
            addButton.setEnabled(false);
            removeButton.setEnabled(false);
        }
        
        // The page starts incomplete; canAdvance marks it complete when it is first shown.
        setPageComplete(false);
    }
    
    /**
     * Populate the column list combo boxes
     */
    private void populateCombo(int connectionId, String schema, String table, Combo combo) {
        try {
        	// The combo is cleared first, so a missing connection or table leaves it empty rather
        	// than holding names from an earlier table.
        	combo.removeAll();
        	
        	DatabaseConnection connection = 
            	this.schema.getConnectionById(connectionId);
            if (connection == null)
            	return;

            DbObject dbObject = 
                connection.getObject(schema, table);
            if (dbObject == null)
            	return;
            
            List columns = dbObject.getItems();
            for (Iterator itr = columns.iterator(); itr.hasNext(); ) {
            	ColumnDefinition column = (ColumnDefinition) itr.next();
            	combo.add(column.getName());
            }
            // Preselecting the first column lets Add work without the user touching the combo.
            if (columns.size() > 0)
            	combo.select(0);
    	}
    	catch (Exception ee) {
    		// A failure is shown in a dialog and leaves the combo with whatever names were added
    		// before it.
    		ErrorReporter.showError(getShell(), ee.getLocalizedMessage());
    	}
    }
    
    /**
     * Load the column mapping table
     */
    private void refreshMappingTable() {
    	// Rebuilds the rows and both name sets from the relationship's stored mappings so the sets
    	// match the rows exactly; a null mapping list leaves everything empty.
    	mappingTable.removeAll();
    	masterNames.clear();
    	detailNames.clear();
    	
        List maps = relationship.getColumns();
        if (maps == null)
        	return;
        
        for (Iterator itr = maps.iterator(); itr.hasNext(); ) {
        	ColumnMapping map = (ColumnMapping) itr.next();
            TableItem item = new TableItem(mappingTable, SWT.NULL);
            item.setText(0, map.getColumn());
            item.setText(1, map.getRefColumn());    
            masterNames.add(map.getColumn().toLowerCase());
            detailNames.add(map.getRefColumn().toLowerCase());
    	}
    }
	
    private void refreshAll() {
        if (!relationship.isReadOnly()) {
            // Master columns come from the table id with the master schema and table, detail
            // columns from the key id with the foreign schema and table.
            populateCombo(relationship.getTableId(), 
            		relationship.getMasterSchema(), relationship.getMasterTable(), masterColumns);
            populateCombo(relationship.getKeyId(), 
            		relationship.getForeignSchema(), relationship.getForeignTable(), detailColumns);
        }
        
        refreshMappingTable();
    }
    
    public boolean canGoBack(boolean firstVisit) {
    	int acount = mappingTable.getItemCount();
    	
    	// On the first visit at least one pair is required; later visits accept an empty table.
    	if (firstVisit) {
        	if (acount < 1) {
                ErrorReporter.showError(getShell(), 
                    "Please select linked master and detail table columns, " +
                    "and add them to the related column list.");
            	return false;
        	}
    	}

    	// Each row becomes a ColumnMapping whose last argument is its row position, so table order
    	// is the stored order; the blank string arguments are left empty.
    	ArrayList mappings = new ArrayList(acount);
    	for (int i = 0; i < acount; i++) {
    		TableItem item = mappingTable.getItem(i);
    		String mCol = item.getText(0);
    		String dCol = item.getText(1);
    		mappings.add(new ColumnMapping("", "", 
    				relationship.getMasterTable(), mCol, relationship.getForeignTable(), dCol, "", "", i));
    	}
    	
    	// The mappings are stored before the duplicate check below, so a rejected check still
    	// leaves the new columns on the relationship.
    	relationship.setColumns(mappings);
    	
    	// On later visits the rows are saved and the page is only marked incomplete.
    	if (firstVisit) {
            if (otherRelationships != null) {
            	for (Iterator itr = otherRelationships.iterator(); itr.hasNext(); ) {
            		TableRelation relation = (TableRelation) itr.next();
                	// A relationship in the other list that equals this one, or links the same
                	// tables in the opposite direction, is rejected; the schema flag passed
                	// follows whether this relationship has a master schema.
                	if (relation.isSameAs(relationship, true, relationship.hasMasterSchema()) 
                		|| relation.isReverseOf(relationship, true, relationship.hasMasterSchema())) {
                		ErrorReporter.showError(getShell(), "The relationship between the master and detail tables already exists. Please define another one.");
                		return false;
                	}
                }
            }
            
            // A relationship that passes the first-visit checks is set nullable.
            relationship.setNullable(true);
    	}
    	else
    		setPageComplete(false);
    	
        return true;
    }

    public boolean canAdvance(boolean firstVisit) {
    	if (firstVisit) {
            // Completion and loading happen only on the first visit, so returning to the page
            // keeps the user's rows as they are.
            setPageComplete(true);
            refreshAll();
    	} 
        
        return true;
    }
   
    private void addMapping() {
    	// Both combos need a selection; otherwise Add does nothing and shows no message.
    	int k = masterColumns.getSelectionIndex();
    	if (k < 0)
    		return;
    	
    	String mCol = masterColumns.getItem(k);
    	k = detailColumns.getSelectionIndex();
    	if (k < 0)
    		return;
    	
    	String dCol = detailColumns.getItem(k);
    	// A pair is rejected if either column is already paired, compared in lower case, and the
    	// message names the side that clashed.
    	if (masterNames.contains(mCol.toLowerCase())) {
            ErrorReporter.showError(getShell(), "The master table column is already linked to another detail table column. Please choose a different master table column.");
            return;
    	}
    	if (detailNames.contains(dCol.toLowerCase())) {
            ErrorReporter.showError(getShell(), "The detail table column is already linked to another master table column. Please choose a different detail table column.");
            return;
    	}
    		
        TableItem item = new TableItem(mappingTable, SWT.NULL);
        item.setText(0, mCol);
        item.setText(1, dCol);
        // The sets are updated with the new row so later Add checks see it.
        masterNames.add(mCol.toLowerCase());
        detailNames.add(dCol.toLowerCase());
    }

    private void removeMapping() {
        int idx = mappingTable.getSelectionIndex();
        if (idx < 0)
            return;

        TableItem item = mappingTable.getItem(idx);
        String mCol = item.getText(0);
        String dCol = item.getText(1);
        // Names leave the sets before the row is removed, keeping sets and table in step.
        masterNames.remove(mCol.toLowerCase());
        detailNames.remove(dCol.toLowerCase());
        
        mappingTable.remove(idx);
        // Selection moves to the row that took the removed one's place, or else to the new last
        // row; e.g. removing index 2 of rows 0 to 2 leaves two rows and selects index 1. An empty
        // table disables Remove, since nothing can be selected.
        if (mappingTable.getItemCount() > idx)
        	mappingTable.select(idx);
        else if (mappingTable.getItemCount() > 0)
        	mappingTable.select(mappingTable.getItemCount() - 1);
        else
        	removeButton.setEnabled(false);
    }    
}

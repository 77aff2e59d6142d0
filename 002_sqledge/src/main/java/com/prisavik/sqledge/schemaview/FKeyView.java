/*
 * Lists the foreign keys of one database table, one ForeignKey per row with four text cells whose
 * text comes from getNamePart with the current table's schema name. createPartControl builds the
 * table, viewer, providers, context menu and headers but sets no input, so the table stays empty
 * until displayTableInfo installs a TableInfo. That call also clears the cached QueryResult, which
 * getQueryResult rebuilds from the same getNamePart calls the label provider makes.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.ForeignKey;
import com.prisavik.sqledge.helper.ScrollingTableViewer;
import com.prisavik.sqledge.helper.TableInfo;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.DiagramListener;
import com.prisavik.sqledge.helper.AbstractDataView;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.QueryResultListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Workbench view that shows the foreign keys of the selected table.
 */

public class FKeyView extends AbstractDataView implements DiagramListener, QueryResultListener
{
    private Table table;
 
    private ScrollingTableViewer viewer;
    private ViewContentProvider contentProvider = new ViewContentProvider();
 
    /*
     * The content provider class is responsible for
     * providing objects to the view. It can wrap
     * existing objects in adapters or simply return
     * objects as-is. These objects may be sensitive
     * to the current input of the view, or ignore
     * it and always show the same content 
     * (like Task List, for example).
     */
    
    class ViewContentProvider implements IStructuredContentProvider 
    {
    	/**
    	 * Typed zero-length array so toArray returns a ForeignKey[]; an empty key list gets this
    	 * same shared array back.
    	 */
    	private ForeignKey [] keyRows = new ForeignKey [0];
    	
    	public ViewContentProvider() {}
        /**
         * No tooltip handling here: the input is used only by getElements.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        }
        public void dispose() {}
        public Object[] getElements(Object parent) {
        	
        	if (parent instanceof TableInfo) {
	            
	            List foreignKeys = ((TableInfo) parent).getForeignKeys();
	            // A null key list, like any non-TableInfo input, yields no rows.
	            if (foreignKeys != null)
	                return foreignKeys.toArray(keyRows);
        	}
        	
            return new Object[0];
        }
    }
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
        public String getColumnText(Object obj, int index)
        {
            if(null == obj)
                return "";
            
            if(obj instanceof ForeignKey) {

            	ForeignKey keyInfo = (ForeignKey) obj;
                // Reads the outer view's m_tableInfo, which displayTableInfo sets before reloading
                // rows; its schema name, or null before any table is shown, goes to getNamePart
                // with the cell's column index 0 to 3.
                return keyInfo.getNamePart(index, m_tableInfo==null?null:m_tableInfo.getSchemaName());
            }
                        	
            return getText(obj);
        }
        public Image getColumnImage(Object obj, int index) {
        	
            return getImage(obj);
        }
        public Image getImage(Object obj) {
            return null;
        }
    }

    private void createTable(Composite parent)

	{
		int style = SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION;
        // Create the table
        table = new Table(parent, style);
        table.setLinesVisible(true);
    }

    /**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {

        createTable(parent);

        viewer = new ScrollingTableViewer(table);
        getSite().setSelectionProvider(viewer);
        // Providers are set before any input arrives; here input comes only from displayTableInfo.
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new ViewLabelProvider());

        hookContextMenu();
        // Must follow viewer creation: initializeCellEditors takes the table from the viewer.
        customizeTableWithColumns();
	}
	
	private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("OptionMenuIndexView");
        menuMgr.add(new DetailCopyAction(this));
        menuMgr.add(new Separator("additions"));
 
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering with the site lets other contributions fill the "additions" group.
        getSite().registerContextMenu(menuMgr, viewer);
	}
	
    /**
     * ColumnWeightData weights matched to columnNames by position, each column at least 80 pixels
     * wide. They sum to 110, so Name and both column lists take about 30/110 of the width each and
     * Primary Table 20/110.
     */
    private static int [] columnsizes = new int [] { 30, 20, 30, 30 };
	private static String [] columnNames = new String [] {
		"Name", "Primary Table", "Primary Columns", "Foreign Key Columns" };

	private void customizeTableWithColumns()

	{
		int length = columnNames.length;
		
        table.setLinesVisible(true);
        table.setHeaderVisible (true);
        
        TableLayout tlayout = new TableLayout();
        table.setLayout(tlayout);
        
        for (int loop=0; loop<length; loop++) {
        	
        	TableColumn column = new TableColumn(table, SWT.NONE);
        	tlayout.addColumnData(new ColumnWeightData(columnsizes[loop], 80, true));
        	column.setText(columnNames[loop]);
        	column.setAlignment(SWT.LEFT);
        	column.setResizable(true);
        }
        
        initializeCellEditors(length);
	}

	/**
	 * This creates the column properties, cell editors and
	 * the cell modifier.  All of these are required
	 * for direct cell editing of the table.
	 */
	private void initializeCellEditors(int length) {
	  
	  //Get the table
	  Table table = viewer.getTable();
	  table.setEnabled(true);      

	  //Create the cell editors
	  CellEditor[] editors = new CellEditor[length];
		    
	  for (int loop=0; loop<length; loop++) {
	    //Every column: free text.
	  	editors[loop] = new TextCellEditor(table);
	 	viewer.addTraverseNavigation(editors[loop]);
	  }
	 
	  //Set the editors, cell modifier, and column properties
	  viewer.initColumnProperties(length);
	  viewer.setCellEditors(editors);
	  viewer.setCellModifier(new ICellModifier () {
	    public boolean canModify(Object element, String property) {
	    	return true;
	    }
	    	    
	    public Object getValue(Object element, String property) {
		        // The property string is parsed as the column index, so initColumnProperties must
		        // use decimal indexes; the schema argument matches the label provider's, so the
		        // editor starts with the displayed text.
		        return ((ForeignKey)element).getNamePart(Integer.parseInt(property),
		        			m_tableInfo==null?null:m_tableInfo.getSchemaName());
	    }
	    	    
	    // The edited value is dropped and the ForeignKey stays unchanged.
	    public void modify(Object element, String property, Object value) {
	    }
	  });  
	}	
 
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
        viewer.getControl().setFocus();
	}

	private TableInfo m_tableInfo = null;
    private QueryResult m_qresult = null;
    
    /**
     * Stores the table for the label provider and getQueryResult, clears the cached result, then
     * reloads the rows; the part name is left as it is. A null tableInfo empties the table.
     */
    public void displayTableInfo(TableInfo tableInfo)
    {
       	m_tableInfo = tableInfo;
       	m_qresult = null;
        viewer.setInput(m_tableInfo);
    }

	public QueryResult getQueryResult()
	{
		// Built lazily once per displayed table and reused until displayTableInfo clears it. With
		// no table, setRows is never called; with a null key list the rows list is set but stays
		// empty.
		if (m_qresult == null) {

			m_qresult = new QueryResult("");
	        m_qresult.setColumnNames(columnNames);
	        
	        int loop=0, length = columnNames.length;
	        
	        if (m_tableInfo != null) {
        		List rows = new ArrayList();
	            m_qresult.setRows(rows);
	            
	            List columnRows = m_tableInfo.getForeignKeys();
        		
	            if (columnRows != null) {
	            
		            for (int row=0; row < columnRows.size(); row++) {
		            	
		            	ForeignKey info = (ForeignKey) columnRows.get(row);
		            	List rowData = new ArrayList(length);
		            	for (loop=0; loop<length; loop++)
		            		rowData.add(info.getNamePart(loop, m_tableInfo.getSchemaName()));
		            		
		        		// Rows are numbered from 0 in key-list order, each with four getNamePart
		        		// results for the table's schema.
		        		rows.add(new ResultRow(row, rowData));
		            }
	            }
	        }
	    }
		
		return m_qresult;
	}

	/**
	 * Empty bodies: these calls change nothing in this view.
	 */
	public void deleteRecord() {}
	public void insertRecord() {}
	public void queryResultChanged() {}
}

/*
 * Shows the columns of one database table as rows of six text cells, one per ColumnInfo3.
 * createPartControl builds the table, viewer, providers, context menu and headers in that order,
 * then sets the workbench site as a placeholder input that only shows a hint. displayTableInfo
 * installs a TableInfo and clears the cached QueryResult, which getQueryResult rebuilds from the
 * same valueAt calls the label provider uses.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.ScrollingTableViewer;
import com.prisavik.sqledge.helper.TableInfo;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.DiagramListener;
import com.prisavik.sqledge.helper.AbstractDataView;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.ColumnInfo3;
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
import org.eclipse.ui.IWorkbenchPartSite;

/**
 * Workbench view that shows the column information of the selected table.
 */

public class ColumnView extends AbstractDataView implements DiagramListener, QueryResultListener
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
    	 * Typed zero-length array so toArray returns a ColumnInfo3[]; for an empty column list
    	 * toArray returns this same shared array, otherwise a new one.
    	 */
    	private ColumnInfo3 [] columnRows = new ColumnInfo3 [0];
    	
    	public ViewContentProvider() {}
        public void inputChanged(Viewer v, Object oldInput, Object newInput) 
        {
        	// A TableInfo clears the tooltip and the site input shows the hint; any other input,
        	// including null, leaves the tooltip as it was.
        	if (newInput instanceof TableInfo)
        		table.setToolTipText(null);
        	else if (newInput instanceof IWorkbenchPartSite)
        		table.setToolTipText("Please click a table in the Database Explorer to display its schema information.");
        }
        public void dispose() {}
        public Object[] getElements(Object parent) {

        	if (parent instanceof TableInfo)
        		return ((TableInfo) parent).getColumns().toArray(columnRows);
        	
        	return new Object[0];
        }
    }
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider 
    {
        public String getColumnText(Object obj, int index) {
            if(null == obj) return "";
            
            // The cell's column index goes straight to valueAt, so header column i (Name = 0
            // through Default = 5) shows valueAt(i).
            if(obj instanceof ColumnInfo3)
            	return ((ColumnInfo3) obj).valueAt(index);
                        	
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
        
        // Providers are set before any setInput, since setting input asks the content provider for
        // elements.
        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new ViewLabelProvider());

        hookContextMenu();
        // Must follow the viewer's creation: initializeCellEditors reads the table back from the
        // viewer.
        customizeTableWithColumns();

        // Placeholder input: inputChanged turns the site into the hint tooltip and getElements
        // turns it into zero rows.
        viewer.setInput(getSite());
	}
	
	private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("OptionMenuColumnView");
        menuMgr.add(new DetailCopyAction(this));
        menuMgr.add(new Separator("additions"));
 
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering with the site lets other contributions fill the "additions" group.
        getSite().registerContextMenu(menuMgr, viewer);
	}
	
    /**
     * Weights for ColumnWeightData, matched to columnNames by position, with each column at least
     * 80 pixels wide. The weights for the six columns sum to 70, so Name takes about 20/70 of the
     * width and each other column 10/70.
     */
    private static int [] columnsizes = new int [] {
    	20, 10, 10, 10, 10, 10, 10 };
	private static String [] columnNames = new String [] {
		"Name", "Type", "Size", "Decimal Digits", "Nullable", "Default" };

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
	        // Column properties are parsed as integers, so initColumnProperties must name each
	        // column by its decimal index; "3" reads valueAt(3), the Decimal Digits cell.
	        return ((ColumnInfo3)element).valueAt(Integer.parseInt(property));
	    }
	    	    
	    // The edited value is dropped, so the ColumnInfo3 keeps its original text.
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
     * Clears the cached QueryResult so the next getQueryResult reflects the new table; setInput
     * then reloads the rows and clears the tooltip. A table named CUSTOMER gives the title
     * "[CUSTOMER] Columns"; a null tableInfo fails at getTableName.
     */
    public void displayTableInfo(TableInfo tableInfo)
    {
       	m_tableInfo = tableInfo;
       	m_qresult = null;
        viewer.setInput(m_tableInfo);
        setPartName("[" + m_tableInfo.getTableName() + "] Columns");
    }

	public QueryResult getQueryResult()
	{
		// Built lazily once per displayed table and reused until displayTableInfo clears it. With
		// no table the result has column names but setRows is never called.
		if (m_qresult == null) {

			m_qresult = new QueryResult("");
	        m_qresult.setColumnNames(columnNames);
	        
	        int loop=0, length = columnNames.length;
	        
	        if (m_tableInfo != null) {
        		List rows = new ArrayList();
	            m_qresult.setRows(rows);
	            
	            List columnRows = m_tableInfo.getColumns();
        		
	            for (int row=0; row < columnRows.size(); row++) {
	            	
	            	ColumnInfo3 info = (ColumnInfo3) columnRows.get(row);
	            	List rowData = new ArrayList(length);
	            	for (loop=0; loop<length; loop++)
	            		rowData.add(info.valueAt(loop));
	            		
	        		// Rows are numbered from 0 in column-list order, each holding valueAt(0)
	        		// through valueAt(5).
	        		rows.add(new ResultRow(row, rowData));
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

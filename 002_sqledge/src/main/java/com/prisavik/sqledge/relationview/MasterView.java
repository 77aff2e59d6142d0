/*
 * Drives a master–detail display. displayRelationship runs one statement for a table on a new
 * connection and shows the rows. Each time a different row is selected, displayDetailData queries
 * every related table found through foreign keys and the relationship registry, and pushes one
 * result per relation into a detail view, opening or hiding detail views to match the count.
 * Connections are kept in the inherited keyColumns list, which detail views also receive.
 * releaseResouce releases master and detail results and closes those connections, both before a
 * new master query and on dispose. m_currentDisplayRow stops details from being reloaded for the
 * row already shown.
 */
package com.prisavik.sqledge.relationview;

import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.DetailExportAction;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.ExportableView;
import com.prisavik.sqledge.helper.ForeignKey;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.RelationshipRegistry;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.ResultSetEditor;
import com.prisavik.sqledge.helper.ScrollingTableViewer;
import com.prisavik.sqledge.helper.StatementRunner;
import com.prisavik.sqledge.helper.TableInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Master view.
 * 
 */
public class MasterView extends ResultSetEditor implements ExportableView
{
	class ViewContentProvider implements IStructuredContentProvider
    {
		public ViewContentProvider() {}
		
		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
			// A QueryResult input is drawn and clears the hint tooltip; the workbench site, set as
			// input at the end of createPartControl, stands for the empty state and shows a usage
			// hint instead.
			if( newInput instanceof QueryResult )
			{
				QueryResult result = (QueryResult)newInput;
				if ( !result.isReleased() ) {
					displayResult(result);
					tableViewer.getTable().layout();
				}
				table.setToolTipText(null);
			}
            else if( newInput instanceof IWorkbenchPartSite )
            {
                table.setToolTipText("Please select a table from the Database Explorer, and create a query from the options menu.");
            }
		}

		public void dispose() { }
		
		public Object[] getElements(Object parent) {
			// Only a QueryResult supplies rows; the site input and anything else give an empty
			// table.
			if ( parent instanceof QueryResult )
				return  ((QueryResult)parent).getRowArray();
			else
				return new Object[0];
		}
	}
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public ViewLabelProvider() {}
		
		public String getColumnText(Object obj, int index) {
			// Null cells show as an empty string, and objects that are not rows fall back to
			// LabelProvider's text.
			if ( obj == null )
				return "";
			else if ( obj instanceof ResultRow )
				return ((ResultRow)obj).getColumnText(index);
			else
				return getText(obj);
		}
		
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}
		
		public Image getImage(Object obj) {
			return null;
		}
	}

	private ViewContentProvider contentProvider = new ViewContentProvider();
	
	/**
	 * The constructor.
	 */
	public MasterView() 
    {
		super();
	}

	private void createTable(Composite parent)
	{
        table = new Table(parent, 66317);
        table.setLinesVisible(true);
    }
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
    {
        createTable(parent);
        
        tableViewer = new ScrollingTableViewer(table);
        getSite().setSelectionProvider(tableViewer);
        tableViewer.setContentProvider(contentProvider);
        tableViewer.setLabelProvider(new ViewLabelProvider());

        tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                // Only non-empty selections reach the detail logic, so clearing the selection
                // leaves the detail views as they are.
                if( selection.isEmpty() == false ) 
                {
                    masterViewSelectionChanged(selection);
                }
            }
        });
    
        hookContextMenu();

        // Setting the site as input makes the content provider show the hint tooltip until a query
        // result replaces it.
        tableViewer.setInput(getSite());
	}

	private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("QResultOptionMenu1");
        menuMgr.add(new DetailCopyAction(this));
        menuMgr.add(new Separator());
        menuMgr.add(new InsertRecordAction(this));
        menuMgr.add(new Separator());
        menuMgr.add(new DetailExportAction(this));
        // This group, with registerContextMenu below, lets the workbench add contributed actions
        // to the menu.
        menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, tableViewer);
    }

    private void masterViewSelectionChanged(ISelection selection)
    {
		if ( selection instanceof IStructuredSelection)
        {
			IStructuredSelection stSelection = (IStructuredSelection)selection;
			Object obj = stSelection.getFirstElement();

			if (obj instanceof ResultRow) 
			{
				try
                {
					// One is subtracted from the row number before it is passed to
					// displayDetailData as an index. Failures are shown in a dialog rather than
					// thrown out of the selection event.
					displayDetailData(((ResultRow)obj).getRowNumber() -1);
				} 
                catch(Exception ex) 
                {
					ErrorDialogs.showError(tableViewer.getControl().getShell(), ex.getLocalizedMessage());
				}
			}
		}
    }
    
	/**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}
	
	private void releaseDetailQueryResult()
	{
		// Null entries, which are added when a row has no related data, are skipped; the list
		// itself stays until the next load replaces it.
		if ( m_details != null  && !m_details.isEmpty() )
        {
			for(Iterator it=m_details.iterator(); it.hasNext();) {
				QueryResult result = (QueryResult)it.next();
				if ( result != null )
					result.release();
			}
		}
	}
	
	private void releaseResouce()
	{
		releaseDetailQueryResult();
		if ( queryResult != null )
		    queryResult.release();
		
		// keyColumns holds the DatabaseConnection objects opened for this view. Each one is closed
		// and the list is emptied, and detail views holding the same list object see it emptied
		// too.
		if ( !keyColumns.isEmpty() )
        {
			for(Iterator it=keyColumns.iterator(); it.hasNext();)
            {
				DatabaseConnection dbConnection = (DatabaseConnection)it.next();
				dbConnection.close();
			}
			keyColumns.clear();
		}
	}

	@Override
	public void dispose() {
		// Results and connections are released before the superclass dispose runs.
		releaseResouce();
		super.dispose();
	}
	
	private ConnectionRegistry m_providerMgr;
	private ConnectionInfo     m_connProvider;
	/**
	 * Detail results for the row currently shown, in the order getDetailTableData builds them; it
	 * holds a single null when the row has no related data.
	 */
	private List  m_details = null;
	
	public void displayRelationship(TableInfo table, ConnectionInfo connProvider, String statement)
	{
		DatabaseConnection dbConnection = null;

		try
        {
			m_providerMgr = ConnectionRegistry.getInstance();	
						
			// The connection is obtained before releaseResouce runs, so if getConnection throws,
			// the previous query and connections stay in place.
			dbConnection = connProvider.getConnection();

			releaseResouce();
			
			m_connProvider = connProvider;
			keyColumns.add(dbConnection);
	
			tableInfo = table;
			
			StatementRunner runner = new StatementRunner();
            queryResult = new QueryResult(statement);
			// A NullProgressMonitor is passed, so no progress is reported while the statement
			// runs.
			runner.execute(new NullProgressMonitor(), dbConnection, queryResult, true, false);
			queryResult.setTableInfo(tableInfo);
			
			tableViewer.setModel(queryResult);
			setPartName(table.getDisplayName());
			// Reset so that displayDetailData(0) below is not skipped when index 0 was also shown
			// for the previous table.
			m_currentDisplayRow = -1;
            
            if ( queryResult.getRowCount() > 0 )
            {
			    // Selecting the first row fires the selection listener, which may already load its
			    // details; in that case the explicit call below returns at once through the
			    // m_currentDisplayRow guard.
			    tableViewer.setSelection(new StructuredSelection(queryResult.getRows().get(0)), true);
                setFocus();
            }
			displayDetailData(0);
			
		} catch (Exception ex) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Index of the master row whose details are displayed, or -1 when none; displayDetailData does
	 * nothing when asked for this same index again.
	 */
	private int m_currentDisplayRow = -1;
	private void displayDetailData(int currentRowIdx) throws Exception
	{
		if ( currentRowIdx == m_currentDisplayRow ) return;
		
		m_currentDisplayRow = currentRowIdx;
		
		// The previous row's detail results are released before new ones replace them.
		releaseDetailQueryResult();
		m_details = getDetailTableData(currentRowIdx);
		// A single null entry still drives one detail view, which DetailView turns into its empty
		// placeholder with a fixed title.
		if ( m_details.size() == 0 ) {
			m_details.add(null);
		}
		
		int m_detailTableCount = 0;
		
		//bring up detail result views
		int newDetailCount = m_details.size();

		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		// Counts the detail views already on the page, including any hidden or not yet created, to
		// know whether more must be opened.
		int oldDetailCount = 0;
		IViewReference[] refs = page.getViewReferences();
		for ( int n = 0; n < refs.length; n++ ) {
			if ( refs[n].getId().equals("com.prisavik.sqledge.relationview.detailview"))
				oldDetailCount++;
		}
						
		//bring up detail result views whose sencondy-id is lighter than the DetailCount, hide the vews who exceed the detailCount
		if ( oldDetailCount < newDetailCount ) {
			// Secondary ids 1 up to newDetailCount-1 are requested, and any already open are
			// reused. For example, with 3 results and 1 existing view, views "1" and "2" are
			// created without being activated, and the references are then read again so they are
			// included.
			for ( int i = 1; i < newDetailCount; i++ ) {
				// We have already show one detail view as default, so start from 1.
				page.showView("com.prisavik.sqledge.relationview.detailview", Integer.toString(i), IWorkbenchPage.VIEW_CREATE);
			}
			refs = page.getViewReferences();
		}
		
        int queryResultIndex = 0;
		for ( int n = 0; n < refs.length; n++ )
        {
			if ( refs[n].getId().equals("com.prisavik.sqledge.relationview.detailview"))
            { 
				IViewPart vpart = refs[n].getView(true);
				if ( vpart instanceof  DetailResultView )
                {
					// Results go out in the order the page returns references, not by secondary
					// id, and views past the result count are hidden. For example, 1 result and 3
					// open views gives the first view result 0 and hides the other two.
					if( ++m_detailTableCount > newDetailCount ) 
						 page.hideView(vpart);
                     else 
                     {
                         QueryResult qresult = (QueryResult)m_details.get(queryResultIndex++);
                         ((DetailResultView)vpart).displayQueryResult(keyColumns, qresult);                   
                     }
				}
			}
		}
	}
	
	/**
	 * Builds a result for one related table: the connection comes from the registry for the given
	 * type and the keyColumns list, and table metadata comes from that type's provider. A null
	 * statement skips execution but still returns a result with name and metadata. Any failure is
	 * shown in a dialog and yields null, which callers drop, because everything runs inside the
	 * catch.
	 */
	private QueryResult getQueryResult(int connType, String schema, String sourceTable, String statement) throws SQLException
	{
		QueryResult qresult = null;
		try {
			DatabaseConnection dbConnection = m_providerMgr.getConnection(connType, keyColumns);
			StatementRunner runner = new StatementRunner();
			
			qresult = new QueryResult(statement);
			qresult.setTableName(sourceTable);
			TableInfo table = m_providerMgr.getProvider(connType).getTableInfo(schema, sourceTable);
	
			if ( statement != null )
				runner.execute(new NullProgressMonitor(), dbConnection, qresult, true, false);
			qresult.setTableInfo(table);	
			
		} catch (Exception ex) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), ex.getLocalizedMessage());
			return null;
		}
		return qresult;
	}
	
	private List getDetailTableData(int currentRowIdx) {

		// The key lists come from the table metadata, and the two registry lists come from lookups
		// by connection type, catalog (null when the table has none) and table name.
		List detailFKs = tableInfo.getDetailForeignKeys();
		List masterFKs = tableInfo.getMasterForeignKeys();
		
		int nOutFKs = detailFKs   == null ? 0 : detailFKs.size();
		int nInFKs  = masterFKs == null ? 0 : masterFKs.size();
		try {
			RelationshipRegistry logicRelReg = RelationshipRegistry.getInstance();
			String catalog = null;
			if ( tableInfo.hasCatalog() )
				catalog = tableInfo.getCatalog();
			List outReferedFKs = logicRelReg.findOutgoingRelations(m_connProvider.getConnectionType(),catalog, tableInfo.getTableName(), detailFKs); 
			List inReferedFKs = logicRelReg.findIncomingRelations(m_connProvider.getConnectionType(), catalog,tableInfo.getTableName(), masterFKs);
			
			// With no relation of any kind an empty list is returned, which displayDetailData pads
			// with a null.
			if ( nOutFKs == 0 && nInFKs == 0 && outReferedFKs.isEmpty() && inReferedFKs.isEmpty() )
				return new ArrayList(1);
		
			// Results are appended in this fixed order: masterFKs, inReferedFKs, detailFKs, then
			// outReferedFKs. A relation whose query fails adds nothing, so later results move up
			// and fewer detail views are used.
			List results = new ArrayList(nOutFKs + nInFKs + outReferedFKs.size() + inReferedFKs.size());
			QueryResult qresult = null;
			ForeignKey    foreignKey = null;

			String statement = null;
			if ( nInFKs > 0 ) {
				for(Iterator it=masterFKs.iterator(); it.hasNext();) {
					foreignKey = (ForeignKey)it.next();
					// For these keys the related table is the target side, and the statement is
					// built from the current master row with buildStatement's flag set to false.
					statement = foreignKey.buildStatement(queryResult, currentRowIdx, false, tableInfo.getColumns());
					qresult = getQueryResult(m_connProvider.getConnectionType(), foreignKey.getTargetSchema(), foreignKey.getTargetTable(), statement);
					if ( qresult != null )
						results.add(qresult);
				}
			}
			
			if ( !inReferedFKs.isEmpty() ) {
				for(Iterator it=inReferedFKs.iterator(); it.hasNext();) {
					foreignKey = (ForeignKey)it.next();
					statement = foreignKey.buildStatement(queryResult, currentRowIdx, false, tableInfo.getColumns());
					// Registry relations carry their own target connection type, which is used
					// here instead of this view's connection type.
					qresult = getQueryResult(foreignKey.getTargetConnectionType(),foreignKey.getTargetSchema(),foreignKey.getTargetTable(), statement);
					if ( qresult != null)
						results.add(qresult);
				}
			}
			
				if ( nOutFKs > 0 ) {
					for(Iterator it=detailFKs.iterator(); it.hasNext();) {
						foreignKey = (ForeignKey)it.next();
						// For these keys the related table is the source side, and buildStatement
						// gets true.
						statement = foreignKey.buildStatement(queryResult, currentRowIdx, true, tableInfo.getColumns());
						qresult = getQueryResult(m_connProvider.getConnectionType(), foreignKey.getSourceSchema(), foreignKey.getSourceTable(), statement);
						if ( qresult != null )
							results.add(qresult);
					}
				}
			
				if ( !outReferedFKs.isEmpty() ) {
						for(Iterator it=outReferedFKs.iterator(); it.hasNext();)
                        {
							foreignKey = (ForeignKey)it.next();
							statement = foreignKey.buildStatement(queryResult, currentRowIdx, true, tableInfo.getColumns());
							qresult = getQueryResult(m_connProvider.getConnectionType(), foreignKey.getSourceSchema(), foreignKey.getSourceTable(), statement);
							if ( qresult != null )
								results.add(qresult);
						}
				}
			
			return results;
					
		} catch (Exception ex) {
			// Failures outside getQueryResult, such as in the registry lookups, show a dialog and
			// end up as one empty detail view through the same padding.
			ErrorDialogs.showError(tableViewer.getControl().getShell(), ex.getLocalizedMessage());
			return new ArrayList(1);
		}
	}


	@Override
	public void resetCurrentDisplayedRow() { m_currentDisplayRow = -1;}

	@Override
	public void postInsertRecord() throws Exception
    {
		// Loads details for the last row index; with 5 rows that is index 4. If that index is
		// already shown, nothing happens unless resetCurrentDisplayedRow ran first.
		displayDetailData(queryResult.getRowCount()-1);
	}


    public void queryResultChanged() {
        // Rebinds the current result to the viewer so changes made to it are shown again.
        tableViewer.setModel(queryResult);
    }

}

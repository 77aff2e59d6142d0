/*
 * Shows one detail table of a master–detail display. A master view passes in a query result and
 * its connection list through displayQueryResult. That method stores both, sets the tab title and
 * hands the result to the table viewer. The content provider draws each unreleased QueryResult
 * input through the inherited displayResult and lists its rows, and the label provider turns each
 * ResultRow into column text. createPartControl must run before the other methods because it
 * builds the table and viewer they use, and dispose releases whichever result is held at the end.
 */
package com.prisavik.sqledge.relationview;

import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.DetailExportAction;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.ResultSetEditor;
import com.prisavik.sqledge.helper.ScrollingTableViewer;

import java.util.List;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IWorkbenchActionConstants;

public class DetailView extends ResultSetEditor implements DetailResultView
{ 
	class ViewContentProvider implements IStructuredContentProvider 
	{
		public ViewContentProvider() {}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) 
		{
			if( newInput instanceof QueryResult )
			{
				QueryResult result = (QueryResult)newInput;
				// A result that is already released is not passed to displayResult.
				if ( !result.isReleased() ) {
					displayResult(result);
					tableViewer.getTable().layout();
				}
			}
		}

		public void dispose() {
		}
		
		/**
		 * Any input other than a QueryResult yields no rows, so the table shows empty.
		 */
		public Object[] getElements(Object parent) {
			if ( parent instanceof QueryResult )
				return  ((QueryResult)parent).getRowArray();
			else
				return new Object[0];
		}
	}
	
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public ViewLabelProvider() {}
		
		/**
		 * Null cells show as an empty string, and any object that is not a ResultRow falls back to
		 * LabelProvider's text, which is its toString.
		 */
		public String getColumnText(Object obj, int index) {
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
	public DetailView() {
		super();
	}

	private void createTable(Composite parent)
   {
        // SINGLE together with FULL_SELECTION lets the user select exactly one whole row at a
        // time.
        table = new Table(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.SINGLE);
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
        // Registering the viewer as selection provider lets other workbench parts see which row is
        // selected here.
        getSite().setSelectionProvider(tableViewer);
        tableViewer.setContentProvider(contentProvider);
        tableViewer.setLabelProvider(new ViewLabelProvider());

        hookContextMenu();
	}

    private void hookContextMenu() {
        MenuManager menuMgr = new MenuManager("QResultOptionMenu2");
        menuMgr.add(new DetailCopyAction(this));
        menuMgr.add(new Separator());
        menuMgr.add(new InsertRecordAction(this));
        menuMgr.add(new Separator());
        menuMgr.add(new DetailExportAction(this));
        // This group, together with registerContextMenu below, gives the workbench a place to add
        // contributed actions to this menu.
        menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));

        Menu menu = menuMgr.createContextMenu(tableViewer.getControl());
        tableViewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuMgr, tableViewer);
    }

    /**
	 * Passing the focus request to the viewer's control.
	 */
	@Override
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}
	
	/**
	 * Placeholder shown when no detail result is given, so the viewer always gets a non-null
	 * model; it is built once per view and reused.
	 */
	private QueryResult      m_emptyQueryResult = new QueryResult("");

	public void displayQueryResult(List connections, QueryResult queryResult)
	{
		// The list is stored as passed, not copied, so this view and the master view that passed
		// it refer to the same list object.
		this.keyColumns = connections;

		this.queryResult = (queryResult==null) ? m_emptyQueryResult : queryResult;

        if ( queryResult != null )
        {
		    // The title prefers the table metadata's display name and falls back to the result's
		    // table name when no TableInfo is attached.
		    setPartName(this.queryResult.getTableInfo()!=null ? this.queryResult.getTableInfo().getDisplayName() : queryResult.getTableName());
		    this.tableInfo = this.queryResult.getTableInfo();
        } 
        else {
            setPartName("Detail Table Data");
            this.tableInfo = null;
        }

		tableViewer.setModel(this.queryResult);
	}
    public void queryResultChanged() {
        tableViewer.setModel(queryResult);
    }

    public void beforeHideView() {
    }
    @Override
    public void dispose() {
        // Releases whatever result the view holds at close, which may be the shared placeholder.
        if ( queryResult != null )
            queryResult.release();        
    }
}

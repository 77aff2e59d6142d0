/*
 * Shows the rows of a query result in an editable table and decides once per result whether those
 * rows may be edited. displayQueryResult stores the key columns and the result, gives the result
 * to the viewer as its model, and names the view after the SQL; the content provider's
 * inputChanged then refreshes the table through displayResult. isResultSetEditable computes
 * editability lazily by parsing the SQL for a schema and table and looking the table up on the
 * result's connection, and caches the answer until a new result or queryResultChanged resets
 * checkEditable. insertRecord and checkEditable show an error dialog and stop when the answer is
 * false.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.DetailCopyAction;
import com.prisavik.sqledge.helper.DetailExportAction;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.QueryResultListener;
import com.prisavik.sqledge.helper.ResultRow;
import com.prisavik.sqledge.helper.ResultSetEditor;
import com.prisavik.sqledge.helper.ScrollingTableViewer;
import com.prisavik.sqledge.helper.SqlFormatter;
import com.prisavik.sqledge.helper.SqlUtil;
import com.prisavik.sqledge.helper.TableInfo;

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

public class QueryResultView extends ResultSetEditor implements DetailResultView, QueryResultListener {
	
	private ViewContentProvider contentProvider = new ViewContentProvider();  //Gets content of the table

    /**
	 * Provides dynamic content to the table.
	 */
    class ViewContentProvider implements IStructuredContentProvider {
		public ViewContentProvider() {
		}
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
			if (newInput instanceof QueryResult) {
				QueryResult queryResult = (QueryResult)newInput;
				displayResult(queryResult);  //refresh the table (field info from query meta data)
				tableViewer.getTable().layout();
			}
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			if (parent instanceof QueryResult) {
				return ((QueryResult) parent).getRows();
			} else {
				return new Object[0];
			}
		}
	}

    /**
	 * Provides labels for the table.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public ViewLabelProvider() {
		}

		public String getColumnText(Object obj, int index) {
			if (obj == null) return "";
			if (obj instanceof ResultRow) {
				ResultRow data = (ResultRow) obj;
				// Every column index reads straight from the row; unlike the message view, there
				// is no special status column.
				return data.getString(index);
			} else {
				return getText(obj);
			}
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		public Image getImage(Object obj) {
			return null;
		}
		
	}

	private void createTable(Composite parent) {
		table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
		table.setLinesVisible(true);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		createTable(parent);
		tableViewer = new ScrollingTableViewer(table);
		getSite().setSelectionProvider(tableViewer);

	    tableViewer.setContentProvider(contentProvider);
		tableViewer.setLabelProvider(new ViewLabelProvider());
	
	    hookContextMenu();
	}

	/**
	 * Create the menuManager (popups)
	 */
	private void hookContextMenu() {
		MenuManager menuManager = new MenuManager("QResultOptionMenu");
		menuManager.add(new DetailCopyAction(this));
		menuManager.add(new Separator());
		menuManager.add(new InsertRecordAction(this));
		menuManager.add(new Separator());
		menuManager.add(new DetailExportAction(this));
		// The named "additions" separator marks where contributions registered for this menu can
		// be inserted.
		menuManager.add(new Separator("additions"));
		Menu menu = menuManager.createContextMenu(tableViewer.getControl());
		tableViewer.getControl().setMenu(menu);
		getSite().registerContextMenu(menuManager, tableViewer);
	}
	
	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		tableViewer.getControl().setFocus();
	}
	
	private QueryResult m_emptyQueryResult = new QueryResult("");
	
	public void displayQueryResult(List keyColumns, QueryResult result) {
		this.keyColumns = keyColumns;
		// A null result becomes an empty one, so queryResult is non-null for the editability check
		// and for dispose.
		queryResult = result==null?m_emptyQueryResult:result;
		tableViewer.setModel(queryResult);
		// Forces isResultSetEditable to recompute for the new result.
		checkEditable = true;
		
		if (result != null && result.hasResultSet()) {
        	StringBuffer buf = new StringBuffer();
        	buf.append("Query Result [");
        	String sql = result.getSql();
        	// Titles longer than 30 characters are cut to the first 29 plus "...", so a
        	// 40-character statement shows 29 characters and the ellipsis, while the full SQL
        	// stays in the tooltip.
        	if (sql.length() > 30) {
        		buf.append(sql.substring(0, 29)).append("...");
        	} else {
        		buf.append(sql);
        	}
        	buf.append("]");
        	setPartName(buf.toString());
        	this.setTitleToolTip(sql);
		}
		else {
			setPartName("Query Result");
		}
	}
	
	//close the query result; release its resources unless the view was hidden by the application
	public void dispose() {
		// Skips only a view that never displayed a result; after beforeHideView the result is
		// closed but its resources are kept.
		if (queryResult != null) {
			queryResult.close();
			if (!hideViewByProgram)
				queryResult.releaseResources(true);
		}
	}

	public void queryResultChanged() {
		tableViewer.setModel(queryResult);
		// Same reset as in displayQueryResult: the editability answer is recomputed on next use.
		checkEditable = true;
	}
	
	public void insertRecord() {
		if (!isResultSetEditable()) {
			ErrorDialogs.showError(tableViewer.getControl().getShell(), "The result set is not editable.");
			return;
		}
		super.insertRecord();
	}
	
	public boolean checkEditable(boolean edited, String msg) {
		if (!isResultSetEditable()) {
			// The caller's message is appended to this explanation in the dialog.
			ErrorDialogs.showError(tableViewer.getControl().getShell(), "The result set columns are either from different tables or computed from SQL functions. " + msg);
			return false;
		}
		return super.checkEditable(edited, msg);
	}
	
	private boolean checkEditable = true;
	private boolean editable = false;
	private boolean isResultSetEditable() {
		if (!checkEditable) //no need to recompute, assumes structure of result set does not change after query returns
		    return editable;
		
		// State is reset before any exit, so each early return or caught exception leaves editable
		// false, and the cached answer holds until checkEditable is set true again.
		tableInfo = null;
		checkEditable = false;
		editable = false;
		if (!queryResult.isUpdatable())
			return false;
		
		try {
			ConnectionRegistry registry = ConnectionRegistry.getInstance();
			int cid = queryResult.getConnectionId();
			ConnectionInfo cinfo = registry.findConnectionById(cid);
			
			boolean isProvider = registry.readProviderFlag(cid, keyColumns);
			
			//retrieve the table if possible
			SqlFormatter formatter = SqlFormatter.getInstance();
			String[] schemaTable = formatter.analyzeQuery(queryResult.getSql(), cinfo, isProvider);
			// A null array ends the check as not editable; otherwise index 0 is read as the schema
			// and index 1 as the table.
			if (schemaTable==null) return false;
			
			String table = schemaTable[1];
			if (table!=null) {
				queryResult.setTableName(table);
				if (cid>-1) { //table info is only looked up for a valid connection id
					TableInfo tbInfo = null;
					try {
						// With schema support, an empty schema part looks the table up by name
						// only; without schema support the schema is passed as null.
						if (cinfo.supportsSchema()) {
							if (SqlUtil.isEmpty(schemaTable[0]))
								tbInfo = cinfo.findTable(table);
							else 
								tbInfo = cinfo.findTable(schemaTable[0], table);
						}
						else
							tbInfo = cinfo.findTable(null, table);
						// editable becomes true only after findTable and setTableInfo return
						// without throwing; a failure there leaves the table name set but the
						// result not editable.
						queryResult.setTableInfo(tbInfo);
						tableInfo = queryResult.getTableInfo();
						editable = true;   //we reach here if everything goes well
					} catch (Exception ex) {
					}
					
				}
			}
			
		} catch (Exception ex) {
			
		}
		return editable;
	}
	
	private boolean hideViewByProgram = false;
	//this should be called whenever a view may be hidden by application, as oppose to user
	public void beforeHideView() {
		// Never cleared once set, so every later dispose of this view skips releaseResources.
		hideViewByProgram = true;
	}
}

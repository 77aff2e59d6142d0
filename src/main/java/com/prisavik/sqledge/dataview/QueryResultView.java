/*
 * Shows the rows of a query result in an editable table, built on the shared record table editor
 * base. displayQueryResult stores the parameters and result and pushes the result to the viewer.
 * The viewer's content provider then calls displayResult, and the view is titled from the SQL.
 * Insert and edit checks go through isResultSetEditable. It works out once per new result whether
 * the SQL maps to a table the connection can resolve, and caches that answer until the result
 * changes. On dispose the result is closed. It is also marked modified, unless beforeHideView
 * reported that the program hid the view.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.helper.AbstractRecordTableEditor;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.DeleteRecordAction;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.ExportAction;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.LazyLoadingTableViewer;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.QueryResultHandler;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.SqlStrings;
import com.prisavik.sqledge.helper.SqlTextProcessor;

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

/**
 * 表格控件显示查询结果 
 */
public class QueryResultView extends AbstractRecordTableEditor implements
    ResultViewListener, QueryResultHandler {
  private ViewContentProvider contentProvider = new ViewContentProvider();

  /**
   * Cached answer of isResultSetEditable; it is valid only while checkEditable is false.
   */
  private boolean editable = false; 

  /**
   * Set whenever a new or changed result is shown, forcing the next editability check to
   * recompute.
   */
  private boolean checkEditable = true;

  /**
   * Set by beforeHideView so that dispose can tell a program hide from a user close.
   */
  private boolean hideViewByProgram = false;
  
  /**
   * The content provider class is responsible for providing objects to the view.
   * It can wrap existing objects in adapters or simply return objects as-is.
   * These objects may be sensitive to the current input of the view, or ignore it
   * and always show the same content (like Task List, for example).
   */
  class ViewContentProvider implements IStructuredContentProvider {
    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
      // Each new DbContext input is rendered through displayResult, and the table is laid out
      // again; other inputs are ignored here.
      if (newInput instanceof DbContext) {
        DbContext qresult = (DbContext) newInput;
        displayResult(qresult);
        viewer.getTable().layout();
      }
    }

    public void dispose() {
      // Do nothing.
    }

    public Object[] getElements(Object parent) {
      if (parent instanceof DbContext) {
        return ((DbContext) parent).getRowArray();
      }
      return new Object[0];
    }
  }

  class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
    public String getColumnText(Object obj, int index) {
      if (obj == null) {
        return ""; //$NON-NLS-1$
      } else if (obj instanceof ChangeRecord) {
        // Every column shows the row's formatted value; the view supplies no images.
        return ((ChangeRecord) obj).getFormattedValue(index);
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

  /**
   * Inits viewer and other aspects.
   */
  private void createTable(Composite parent) {
    table = new Table(parent, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL
        | SWT.FULL_SELECTION);
    table.setLinesVisible(true);
  }

  /**
   * This is a callback that will allow us to create the viewer and initialize
   * it.
   */
  public void createPartControl(Composite parent) {
    createTable(parent);
    viewer = new LazyLoadingTableViewer(table);
    getSite().setSelectionProvider(viewer);
    viewer.setContentProvider(contentProvider);
    viewer.setLabelProvider(new ViewLabelProvider());
    hookContextMenu();
  }

  /**
   * Builds the context menus.
   */
  private void hookContextMenu() {
    // Menu order is export, insert, delete, then an additions group. Registering the menu with the
    // site lets other contributions be added to that group.
    MenuManager menuMgr = new MenuManager("QResultOptionMenu"); //$NON-NLS-1$
    menuMgr.add(new ExportAction(this));
    menuMgr.add(new Separator());
    menuMgr.add(new InsertRecordAction(this));
    menuMgr.add(new Separator());
    menuMgr.add(new DeleteRecordAction(this));
    menuMgr.add(new Separator(IWorkbenchActionConstants.MB_ADDITIONS));
    Menu menu = menuMgr.createContextMenu(viewer.getControl());
    viewer.getControl().setMenu(menu);
    getSite().registerContextMenu(menuMgr, viewer);
  }

  /**
   * Passing the focus request to the viewer's control.
   */
  public void setFocus() {
    viewer.getControl().setFocus();
  }

  private DbContext m_emptyQueryResult = new DbContext(""); //$NON-NLS-1$

  public void displayQueryResult(final List parameters, DbContext result) {
    this.parameters = parameters;
    // The title logic below still tests the original argument, so a null result gets the plain
    // title.
    queryResult = (result == null) ? m_emptyQueryResult : result;
    viewer.setSource(queryResult);
    checkEditable = true;
    // Only read-only results put their SQL in the title; all others show the plain name.
    if (result != null && result.isReadOnly()) {
      StringBuffer sb = new StringBuffer();
      sb.append("Query Result ["); //$NON-NLS-1$
      String sql = result.getSql();
      // SQL longer than 30 characters is cut to its first 29 plus an ellipsis. A 40-character
      // statement gives "Query Result [" + 29 characters + "...]". The full SQL goes into the
      // tooltip.
      if (sql.length() > 30) {
        sb.append(sql.substring(0, 29)).append("..."); //$NON-NLS-1$
      } else {
        sb.append(sql);
      }
      sb.append("]"); //$NON-NLS-1$
      this.setPartName(sb.toString());
      this.setTitleToolTip(sql);
    } else {
      setPartName("Query Result"); //$NON-NLS-1$
    }
  }

  public void dispose() {
    if (queryResult != null) {
      // The result is closed whether the view was hidden or closed by the user.
      queryResult.close();
      if (!hideViewByProgram) {
        // closed by the user rather than hidden by the program
        queryResult.setModified(true);
      }
    }
    super.dispose();
  }

  public void queryResultChanged() {
    viewer.setSource(queryResult);
    checkEditable = true;
  }

  public void insertRecord() {
    // Shows an error and stops when no editable table was resolved; otherwise the base class
    // inserts the row.
    if (!isResultSetEditable()) {
      ErrorReporter.showError(viewer.getControl().getShell(),
          "The result set is not editable.");
      return;
    }
    super.insertRecord();
  }

  public boolean checkEditable(boolean isReload, String warningMsg) {
    // On failure the message ends with the caller's warning text; on success the base class runs
    // its own checks.
    if (!isResultSetEditable()) {
      ErrorReporter.showError(viewer.getControl().getShell(),
          "The result set columns are either from different tables or computed from SQL functions. "
              + warningMsg);
      return false;
    } else {
      return super.checkEditable(isReload, warningMsg);
    }
  }

  private boolean isResultSetEditable() {
    // Recomputes only after a new or changed result; later calls return the cached flag.
    if (checkEditable) {
      // Reset first, so any early return or exception leaves tableInfo null and editable false.
      tableInfo = null;
      checkEditable = false;
      editable = false;
      // Only query results can become editable.
      if (queryResult.isQuery()) {
        try {
          ConnectionRegistry cm = ConnectionRegistry.getLoadedInstance();
          // The result's row index supplies the connection index, which is used both for the
          // lookup and for the read-only session check.
          int connectionIndex = queryResult.getRowIndex();
          DatabaseConnection conn = cm.getConnectionById(connectionIndex);
          boolean isReadOnly = cm.isSessionReadOnly(connectionIndex, parameters);
          String[] result = SqlTextProcessor.getInstance().extractTableInfo(
              queryResult.getSql(), conn, isReadOnly);
          // A null result means no table could be derived. Otherwise element 0 is the schema and
          // element 1 is the table name.
          if (result == null) {
            return false;
          }
          String schemaName = result[0];
          String tableName = result[1];
          if (tableName != null) {
            queryResult.setTableName(tableName);
            // With a negative index the table name is still recorded, but no table object is
            // looked up, so the result stays not editable.
            if (connectionIndex > -1) {
              try {
                DbObject table = null;
                // Connections with schemas look up by schema when one is given, and by name alone
                // otherwise. Connections without schemas pass a null schema.
                if (conn.supportsSchemas()) {
                  if (SqlStrings.isEmpty(schemaName)) {
                    table = conn.findObjectByName(tableName);
                  } else {
                    table = conn.getObject(schemaName, tableName);
                  }
                } else {
                  table = conn.getObject(null, tableName);
                }
                queryResult.setTable(table);
                tableInfo = queryResult.getTable();
                // Set only when the table lookup and setTable return without throwing.
                editable = true;
              } catch (Exception e) {
                // ignore.
              }
            }
          }
        } catch (Exception e) {
          // ignore
        }
      }
    }
    return editable;
  }

  public void beforeHideView() {
    // the view is being hidden by the program, not closed by the user
    hideViewByProgram = true;
  }
}

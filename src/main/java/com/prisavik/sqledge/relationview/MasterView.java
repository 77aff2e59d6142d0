/*
 * Shows the rows of one table's query in a lazily loaded table and, for the selected row, runs one
 * query per related table and hands each result to a detail view. displayRelationship runs the
 * master query, releases the earlier results and sessions, keeps the new session in the inherited
 * parameters list and selects row 0. Each later selection calls displayDetailData, which builds
 * the related queries through getDetailTableData and spreads the results over detail view
 * instances, opening or hiding instances so their count matches. m_currentDisplayRow stops the
 * same row from being queried twice, and dispose closes every result and session.
 */
package com.prisavik.sqledge.relationview;

import com.prisavik.sqledge.helper.AbstractRecordTableEditor;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.ChangeRecord;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.DeleteRecordAction;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.ExportAction;
import com.prisavik.sqledge.helper.InsertRecordAction;
import com.prisavik.sqledge.helper.LazyLoadingTableViewer;
import com.prisavik.sqledge.helper.QueryExecutor;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.RelationshipDisplayer;
import com.prisavik.sqledge.helper.DbSchemaCache;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.TableRelation;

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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;

/**
 * Implements RelationshipDisplayer so other parts can push a table, its connection and SQL text
 * into this view through displayRelationship.
 */
public class MasterView extends AbstractRecordTableEditor implements RelationshipDisplayer {
    
    private ViewContentProvider contentProvider = new ViewContentProvider();

    /**
     * Fetched again on each displayRelationship call; getQueryResult uses it to find a session and
     * table metadata for a connection id.
     */
    private ConnectionRegistry m_providerMgr;
    /**
     * Connection of the master table now shown; its id is used for key-based relations in
     * getDetailTableData.
     */
    private DatabaseConnection m_connProvider;

    /**
     * One entry per detail view to fill, either a DbContext or null; every entry is closed by
     * releaseDetailQueryResult before the list is replaced.
     */
    private List m_details = null;
    
    /**
     * Index of the master row whose details are shown; -1 means none, so the next
     * displayDetailData call always runs.
     */
    private int m_currentDisplayRow = -1;
    
    private void createTable(Composite parent) {
        table = new Table(parent, 66317);
        table.setLinesVisible(true);
    }
    
    /**
     * The table and viewer must exist before the providers and menu are attached; setInput with
     * the site makes the content provider show the hint tooltip.
     */
    public void createPartControl(Composite parent) {
        createTable(parent);

        viewer = new LazyLoadingTableViewer(table);
        getSite().setSelectionProvider(viewer);

        viewer.setContentProvider(contentProvider);
        viewer.setLabelProvider(new ViewLabelProvider());
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                ISelection selection = event.getSelection();
                // Empty selections are ignored, so clearing the selection leaves the current
                // details on screen.
                if (!selection.isEmpty()) {
                    masterViewSelectionChanged(selection);
                }
            }
        });
        hookContextMenu();
        viewer.setInput(getSite());
    }

    private void hookContextMenu() {
        MenuManager menuManager = new MenuManager("QResultOptionMenu1");
        menuManager.add(new ExportAction(this));
        menuManager.add(new Separator());
        menuManager.add(new InsertRecordAction(this));
        menuManager.add(new Separator());
        menuManager.add(new DeleteRecordAction(this));
        // The "additions" separator marks where contributions registered through
        // registerContextMenu are placed.
        menuManager.add(new Separator("additions"));
        Menu menu = menuManager.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        getSite().registerContextMenu(menuManager, viewer);
    }

    private void masterViewSelectionChanged(ISelection selection) {
        if (selection instanceof IStructuredSelection) {
            Object selected = ((IStructuredSelection)selection).getFirstElement();
            if (selected instanceof ChangeRecord) {
                try {
                    // Record indexes are taken as one-based while displayDetailData wants a row
                    // position, so a record with index 3 loads details for row 2.
                    displayDetailData(((ChangeRecord) selected).getIndex() - 1);
                }
                catch (Exception ex) {
                    String dlgMsg = ex.getLocalizedMessage();
                    ErrorReporter.showError(viewer.getControl().getShell(), dlgMsg);
                }
            }
        }
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }
    
    /**
     * Closes each detail result but keeps the list itself; null placeholder entries are skipped.
     */
    private void releaseDetailQueryResult() {
        if (m_details != null && !m_details.isEmpty()) {
            for (Iterator iter = m_details.iterator(); iter.hasNext();) {
                DbContext rst = (DbContext)iter.next();
                if (rst != null)
                    rst.close();
            }
        }
    }
    
    /**
     * Closes the detail results, the master result and every session in parameters, then clears
     * the list so no session is closed twice.
     */
    private void releaseResouce() {
        releaseDetailQueryResult();
        if (queryResult != null)
            queryResult.close();
        if (!parameters.isEmpty()) {
            for (Iterator iter = parameters.iterator(); iter.hasNext();) {
                DatabaseSession session = (DatabaseSession) iter.next();
                session.close();
            }
            parameters.clear();
        }
    }


    public void dispose() {
        releaseResouce();
        super.dispose();
    }

    
    /**
     * Runs the text passed as whereClause on a new session; if the query fails, only that session
     * is closed and the current display is left as it was.
     */
    public void displayRelationship(DbObject object, DatabaseConnection connProvider, String whereClause) {
        DatabaseSession session = null;

        try {
            m_providerMgr = ConnectionRegistry.getLoadedInstance();
            session = connProvider.openConnection();
            
            QueryExecutor qryExec = new QueryExecutor();
            DbContext newResult = new DbContext(whereClause);
            try {
                qryExec.runStatement(new NullProgressMonitor(), session, newResult, true, false);
            }
            catch (Exception ex) {
                session.close();
                throw ex;
            }
            
            // The previous results and sessions are released only after the new query has
            // succeeded.
            releaseResouce();
            
            m_connProvider = connProvider;
            // The session stays in parameters so detail queries can reuse it and releaseResouce
            // closes it later.
            parameters.add(session);
            tableInfo = object;
            
            queryResult = newResult;
            queryResult.setTable(tableInfo);
            
            viewer.setSource(queryResult);
            setPartName(object.getQualifiedName());
            
            // Reset so the displayDetailData call below is not skipped as a repeat of the old row,
            // which also covers a result with no rows.
            m_currentDisplayRow = -1;
            if (queryResult.getRowCount() > 0) {
                viewer.setSelection(new StructuredSelection(queryResult.getRows().get(0)), true);
                setFocus();
            }
            displayDetailData(0);
        }
        catch (Exception ex) {
            String dlgMsg = ex.getLocalizedMessage();
            ErrorReporter.showError(viewer.getControl().getShell(), dlgMsg);
        }
    }

    /**
     * Returns at once for the row already shown; otherwise it replaces the detail results and
     * matches the open detail views to them. Example: with three results and one open view, views
     * with secondary ids "1" and "2" are created and the three views each get one result in order;
     * with two results and four views, the third and fourth are hidden.
     */
    private void displayDetailData(int selectedIndex) throws Exception {
        if (selectedIndex == m_currentDisplayRow) {
            return;
        }
        m_currentDisplayRow = selectedIndex;
        
        releaseDetailQueryResult();
        m_details = getDetailTableData(selectedIndex);
        // A null placeholder keeps at least one detail view in use, so it is updated even when
        // there is nothing to show.
        if (m_details.size() == 0) {
            m_details.add(null);
        }
            
        int detailNeed = 0;
        int detailAvail = 0;
        detailNeed = m_details.size();
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IViewReference[] refs = page.getViewReferences();
        for (int i = 0; i < refs.length; i++) {
            IViewReference r = refs[i];
            if (r.getId().equals("com.prisavik.sqledge.relationview.detailview")) {
                detailAvail++;
            }   
        }
        // Only secondary ids from 1 to detailNeed - 1 are requested, and the view references are
        // read again so the loop below sees the new instances.
        if (detailAvail < detailNeed) {
            for (int i = 1; i < detailNeed; i++) {
                page.showView("com.prisavik.sqledge.relationview.detailview", Integer.toString(i), IWorkbenchPage.VIEW_CREATE);
            }
            refs = page.getViewReferences();
        }
                    
        int j = 0;
        int found = 0;
        for (int i = 0; i < refs.length; i++) {
            IViewReference r = refs[i];
            if (r.getId().equals("com.prisavik.sqledge.relationview.detailview")) {
                IViewPart part = r.getView(true);
                if (part instanceof ResultViewListener) {
                    // Views past the number of results are hidden; the rest get results in the
                    // order the references are listed.
                    if (++found > detailNeed) {
                        page.hideView(part);
                    } else {
                        DbContext qr = (DbContext)m_details.get(j);
                        ((ResultViewListener)part).displayQueryResult(parameters, qr);
                        j++;
                    }
                }   
            }
        }
    }

    /**
     * Gets a session for connId from the registry, which is passed the parameters list, and runs
     * the clause only when it is non-null; the table metadata is attached either way. On failure
     * it shows the error and returns null, which callers skip.
     */
    private DbContext getQueryResult(int connId, String schema, String tableName, String clause) throws SQLException {
        try {
            DatabaseSession session = m_providerMgr.getOrCreateSession(connId, parameters);
            QueryExecutor qryExec = new QueryExecutor();
            DbContext queryResult = new DbContext(clause);
            queryResult.setTableName(tableName);
            DbObject rstInfo = m_providerMgr.getConnectionById(connId).getObject(schema, tableName);
            if (clause != null)
                qryExec.runStatement(new NullProgressMonitor(), session, queryResult, true, false);
            queryResult.setTable(rstInfo);
            return queryResult;
        }
        catch (Exception ex) {
            String dlgMsg = ex.getLocalizedMessage();
            ErrorReporter.showError(viewer.getControl().getShell(), dlgMsg);
        }
        return null;
    }

    /**
     * Collects results from four sources in order: outgoing key relations, stored master
     * relations, incoming key relations, then stored detail relations. Outgoing and master
     * relations build SQL with false and query the foreign table; incoming and detail relations
     * use true and query the master table. Key relations use the current connection id, while
     * stored ones take the id from the relation.
     */
    private List getDetailTableData(int index) {
        
        List rellist = tableInfo.getIncoming();
        List masterlist = tableInfo.getOutgoing();
        
        // A null relation list counts as zero relations.
        int relcount = rellist == null? 0: rellist.size();
        int mastercount = masterlist == null? 0: masterlist.size();
        
        try {
            
            DbSchemaCache store = DbSchemaCache.getInstance();
            // The schema name is passed only when the table has one; otherwise the cache lookups
            // get null.
            String schemaName = null;
            if (tableInfo.hasSchema())
                schemaName = tableInfo.getSchemaName();
            List details = store.findByDetail(m_connProvider.getConnectionId(), schemaName, tableInfo.getName(), rellist);
            List masters = store.findByMaster(m_connProvider.getConnectionId(), schemaName, tableInfo.getName(), masterlist);
            // With no relations of any kind, an empty list is returned, which displayDetailData
            // pads with one null entry.
            if (relcount == 0 && mastercount == 0 && details.isEmpty()&& masters.isEmpty()) {
                return new ArrayList(1);
            }

            /* 
             * get results from outgoing and incoming of key.
             * get results from outgoing and incoming of relation store.
             */
            List qryList = new ArrayList(relcount + mastercount + details.size() + masters.size());
            
            if (mastercount > 0) {
                for (int i = 0; i < mastercount; i++) {
                    TableRelation rel = (TableRelation) masterlist.get(i);
                    String qryString = rel.buildSelectSql(queryResult, index, false, tableInfo.getDatabaseInfo());
                    DbContext result = getQueryResult(m_connProvider.getConnectionId(), 
                                                        rel.getForeignSchema(), 
                                                        rel.getForeignTable(),
                                                        qryString);
                    if (result != null)
                        qryList.add(result);
                }
            }
            for (int i = 0; i < masters.size(); i++) {
                TableRelation rel = (TableRelation) masters.get(i);
                String qryString = rel.buildSelectSql(queryResult, index, false, tableInfo.getDatabaseInfo());
                DbContext result = getQueryResult(rel.getKeyId(), 
                                                    rel.getForeignSchema(), 
                                                    rel.getForeignTable(),
                                                    qryString);
                if (result != null)
                    qryList.add(result);
            }
            
            if (relcount > 0) {
                for (int i = 0; i < relcount; i++) {
                    TableRelation rel = (TableRelation) rellist.get(i);
                    String qryString = rel.buildSelectSql(queryResult, index, true, tableInfo.getDatabaseInfo());
                    DbContext result = getQueryResult(m_connProvider.getConnectionId(), 
                                                        rel.getMasterSchema(), 
                                                        rel.getMasterTable(),
                                                        qryString);
                    if (result != null)
                        qryList.add(result);
                }
            }            
            for (int i = 0; i < details.size(); i++) {
                TableRelation rel = (TableRelation) details.get(i);
                String qryString = rel.buildSelectSql(queryResult, index, true, tableInfo.getDatabaseInfo());
                DbContext result = getQueryResult(rel.getTableId(), 
                                                    rel.getMasterSchema(), 
                                                    rel.getMasterTable(),
                                                    qryString);
                if (result != null)
                    qryList.add(result);
            }            
        
            return qryList;
        }
        catch (Exception ex) {
            String dlgMsg = ex.getLocalizedMessage();
            ErrorReporter.showError(viewer.getControl().getShell(), dlgMsg);
        }
        // Reached only after an error has been shown; the empty list leads to a single null detail
        // entry.
        return new ArrayList(1);
    }
    
    /**
     * Lets callers force the details of the current row to load again on the next
     * displayDetailData call.
     */
    public void resetCurrentDisplayedRow() {
        m_currentDisplayRow = -1;
    }

    /**
     * Shows details for the last row, where the new record is taken to be; with 5 rows this loads
     * row 4.
     */
    public void postInsertRecord() throws Exception {
        displayDetailData(queryResult.getRowCount() - 1);
    }

    /**
     * Rebinds the viewer to the current result after its contents change.
     */
    public void queryResultChanged() {
        viewer.setSource(queryResult);
    }

    /**
     * Rows of type ChangeRecord show their formatted value for each column; null shows as empty
     * text and no image is ever returned.
     */
    class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
        public String getColumnText(Object obj, int index) {
            if (obj == null)
                return "";
            if (obj instanceof ChangeRecord)
                return ((ChangeRecord)obj).getFormattedValue(index);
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
     * Supplies the rows of the current query result to the viewer.
     */
    class ViewContentProvider implements IStructuredContentProvider {
        /**
         * A non-editable DbContext is rendered and the table laid out again; any DbContext clears
         * the tooltip, while the part site as input shows the usage hint.
         */
        public void inputChanged(Viewer v, Object oldInput, Object newInput) {
            if (newInput instanceof DbContext) {
                DbContext result = (DbContext) newInput;
                if (!result.isEditable()) {
                    displayResult(result);
                    viewer.getTable().layout();                    
                }
                table.setToolTipText(null);
            } else if (newInput instanceof IWorkbenchPartSite) {
                table.setToolTipText("Please select a table from the Database Explorer, and create a query from the options menu.");
            }
        }
        public void dispose() {
        }
        /**
         * Only a DbContext yields rows; any other input, such as the site, gives no elements.
         */
        public Object[] getElements(Object parent) {
            if (parent instanceof DbContext) {
                DbContext result = (DbContext) parent;
                return result.getRowArray();
            }
            return new Object[0];
        }
    }

}

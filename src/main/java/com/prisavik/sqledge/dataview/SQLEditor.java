/*
 * Edits SQL scripts and runs them against a database session held by the editor input. A run takes
 * the current selection or the whole document, splits it into statements and hands them to a
 * reusable background job. The job executes them when the data perspective is active and produces
 * execution plans in any other perspective. When the job finishes, done() posts a UI-thread job
 * that moves the pending statement list into the current one. That step also shifts compile-error
 * positions into document coordinates, annotates them and sets the status line. It then either
 * switches perspective or pushes the results into the result, message or plan views. The running
 * flag, the pending and current statement lists and the status pair are editor state shared by
 * these steps.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.SqlEdgePlugin;
import com.prisavik.sqledge.helper.EncodingAwareDocumentProvider;
import com.prisavik.sqledge.helper.SqlScanner;
import com.prisavik.sqledge.helper.SqlTextProcessor;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.ObjectSelection;
import com.prisavik.sqledge.helper.SqlSourceViewerConfiguration;
import com.prisavik.sqledge.helper.SqlScriptInput;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.SqlExecuteJob;
import com.prisavik.sqledge.helper.CompileError;
import com.prisavik.sqledge.helper.OpenConnectionAction;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.SQLEditorMessages2;
import com.prisavik.sqledge.helper.SqlStatement;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.ResultSetListener;
import com.prisavik.sqledge.helper.ExecutionPlan;
import com.prisavik.sqledge.helper.ResultViewListener;
import com.prisavik.sqledge.helper.DbContext;
import com.prisavik.sqledge.helper.PlanListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.TextOperationAction;

/**
 * Text editor for SQL scripts that listens to its own execution job's lifecycle and to change
 * events from the result contexts it registers with.
 */
public class SQLEditor extends AbstractDecoratedTextEditor implements IJobChangeListener, ResultSetListener
{
    /**
     * Built in init from the scanner, then updated with database names and the session whenever a
     * connection is attached.
     */
    private SqlSourceViewerConfiguration m_viewConfig;
    /**
     * One job per editor, created in the constructor and rescheduled for every run; its
     * execute-statements flag also tells done() which kind of run finished.
     */
    private SqlExecuteJob m_job;
    /**
     * Shared by every editor instance; each construction increments it, and it is used only to
     * number job names.
     */
    private static int maxId = 0;
    /**
     * Read and written through the synchronized accessors; while true, executeSelectedSQL refuses
     * a new submission.
     */
    private boolean m_jobRunning = false;
    /**
     * Set first in dispose so the UI job posted by done() drops results that arrive after the
     * editor is gone.
     */
    private boolean m_disposed = false;
    /**
     * Statements of the last finished query run, whose results are on display; replaced from
     * m_newStatements only when a job completes.
     */
    private List m_statements = null;
    /**
     * Message summary derived from m_statements, rebuilt on job completion and again whenever a
     * result set reports a change.
     */
    private DbContext m_resMessages = null;
    /**
     * Statements of the last finished plan run; displayExecutionPlan reads the plan from these.
     */
    private List m_planStatements = null;
    /**
     * Statements submitted to the job but not yet finished; null when no query run is pending.
     */
    private List m_newStatements = null;
    private List m_newPlanStatements = null;
    /**
     * Reset to -1 at each submission. If a cancel arrives while it is still negative,
     * processJobDone only reports the cancel and keeps the previous results.
     */
    private int m_currentStatementIndex = -1;
    /**
     * Document offset where the executed text began: the selection start, or 0 when the whole
     * document ran. adjustCompilationErrorLocation adds it to statement offsets.
     */
    private int m_selectedStart = 0;
    /**
     * Tab width captured from the text widget in getCurrentSelection and used to expand tabs when
     * error columns are computed; 0 until the first capture.
     */
    private int m_tabWidth = 0;

    /**
     * Status text and its error flag are stored together by setStatus and pushed to the status
     * line by the display methods.
     */
    private String m_message;
    private boolean m_error;

    /**
     * Standard workbench error annotation type, so compile errors render with the error marker in
     * the ruler.
     */
    private static final String ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";

    /**
     * Each editor gets its own job named from the shared counter, so the third editor created is
     * given "SQL Job 3". Registering as a job change listener is what makes done() fire after each
     * run.
     */
    public SQLEditor() {
        super();

        setRangeIndicator(new DefaultRangeIndicator());

        ++maxId;

        m_job = new SqlExecuteJob(new StringBuffer("SQL Job ").append(maxId).toString(), this);
        m_job.addJobChangeListener(this);
    }

    public void initializeEditor() {
        super.initializeEditor();
    }

    private void setDisposed() {
        m_disposed = true;
    }

    private boolean isDisposed() {
        return m_disposed;
    }
	    
    /**
     * Closes and detaches the current results first, then empties the list; the list object itself
     * stays assigned.
     */
    private void releaseResouce() {
        disconnectCurrentResultsets();

        if (m_statements != null) {
            m_statements.clear();
        }
    }

    /**
     * The disposed flag is set before anything else so a pending UI job ignores late results. The
     * listener is removed before cancel, so that cancel produces no done() callback here. The
     * input must be a SqlScriptInput, because the cast fails otherwise.
     */
    public void dispose() {
        setDisposed();

        m_job.removeJobChangeListener(this);
        m_job.cancel();

        releaseResouce();

        SqlScriptInput sqlInput = (SqlScriptInput) getEditorInput();
        if (sqlInput != null) {
            sqlInput.dispose();
        }

        super.dispose();
    }

    /**
     * Only SqlScriptInput inputs are accepted; any other input fails the cast. The scanner, viewer
     * configuration and encoding-aware document provider are set before super.init so the editor
     * uses them when it attaches the input.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        SqlScriptInput scriptInput = (SqlScriptInput) input;

        SqlScanner scanner = createScanner(scriptInput);

        m_viewConfig = new SqlSourceViewerConfiguration(scanner);

        setupViewerConfigConnectInfo(scriptInput);
        setSourceViewerConfiguration(m_viewConfig);

        setDocumentProvider(new EncodingAwareDocumentProvider());

        super.init(site, input);
    }

    /**
     * The argument is replaced by the input's display name whenever an input is present, which is
     * why callers pass "" just to refresh the title.
     */
    public void setPartName(String partName) {
        SqlScriptInput sqlInput = (SqlScriptInput) getEditorInput();
        if (sqlInput != null) {
            partName = sqlInput.getDisplayName();
        }

        super.setPartName(partName);
    }

	public boolean isSaveAsAllowed() {
		return true;
	}

    /**
     * Writes the old document's content to the new file. It then hands the input's items and
     * session over to the new input and detaches them from the old one. A cancelled save is not
     * reported. The finally block notifies the provider for whichever input is current at that
     * point.
     */
    public void performSaveAs(IProgressMonitor progressMonitor) {
		IDocumentProvider provider= getDocumentProvider();
		if (provider == null)
			return;

		try {
            SqlScriptInput newInput = createNewInput();
            if (newInput != null) {
                SqlScriptInput oldInput = (SqlScriptInput) getEditorInput();

                // The document is fetched for the old input and saved under the new one, with
                // overwrite set to true; the file dialog has already confirmed any overwrite.
                provider.saveDocument(progressMonitor, newInput, getDocumentProvider().getDocument(oldInput), true);
                editorSaved();

                // Items and session move to the new input, and the old input is emptied so the two
                // inputs never hold the same items and session.
                newInput.attach(oldInput.getItems(), oldInput.getSession());
                oldInput.attach(null, null);

                setInput(newInput);

                firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);
            }
		} catch (CoreException x) {
			IStatus status= x.getStatus();
			// A missing status is treated like a failure; only an explicit cancel is passed over
			// silently.
			if (status == null || status.getSeverity() != IStatus.CANCEL) {
                this.handleExceptionOnSave(x, progressMonitor);
            }
		} finally {
			provider.changed(getEditorInput());
		}
	}

	/**
	 * Returns null when the dialog is cancelled, the extension is not sql, or the user declines to
	 * overwrite; performSaveAs then skips the save. The extension check ignores case, so
	 * "report.SQL" passes while "report.txt" and "report" are rejected with an error dialog.
	 */
	private SqlScriptInput createNewInput() {
		FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
		dialog.setText("Save As");
        dialog.setFileName((((SqlScriptInput) getEditorInput()).getName()));
        dialog.setFilterExtensions(new String[] { "*.sql" });

        String path = dialog.open();
        if (path == null) {
			return null;
        }

        String ext = new Path(path).getFileExtension();
        if (ext == null || !ext.equalsIgnoreCase("sql")) {
            ErrorReporter.showError(getSite().getShell(), "The file extension must be 'sql'.");

            return null;
        }

        // Check if the file exists and if so ask if it should be overwritten
        File file = new File(path);
        if (file.exists()) {
            String msg = "The file already exists. Do you want to override it?";
            boolean res = MessageDialog.openQuestion(getSite().getShell(), "Confirm", msg);
            if (!res) {
                return null;
            }
        }

        return new SqlScriptInput(file);
	}

    /**
     * Performs the same handover of items and session as save-as but writes nothing;
     * setPartName("") then retitles the editor from the new input.
     */
    public void openInPlace(SqlScriptInput newInput) {
        SqlScriptInput oldInput = (SqlScriptInput) getEditorInput();

        newInput.attach(oldInput.getItems(), oldInput.getSession());
        oldInput.attach(null, null);

        setInput(newInput);

        firePropertyChange(IWorkbenchPartConstants.PROP_INPUT);

        setPartName("");
    }
    
    /**
     * Besides returning the text to run, this records the tab width and the start offset that the
     * later error mapping depends on. Selecting 20 characters at offset 100 returns those 20
     * characters and sets m_selectedStart to 100. With no selection it returns the whole document
     * with start 0, and it returns "" if the document rejects the range.
     */
    public String getCurrentSelection() {
        ISourceViewer viewer = this.getSourceViewer();
        StyledText text = viewer.getTextWidget();
        if (text != null) {
            m_tabWidth = text.getTabs();
        }
        
        Point sel = viewer.getSelectedRange();
        IDocument doc = this.getDocumentProvider().getDocument(getEditorInput());
        try {
            // The y value of the selected range is its length, so zero means only a caret.
            if (sel.y > 0) {
                m_selectedStart = sel.x;
                return doc.get(sel.x, sel.y);
            }
            
            m_selectedStart = 0;
            return doc.get(0, doc.getLength());
        } catch (BadLocationException e) { /* ignore */
        }
    
        return "";
    }
    
    /**
     * Converts each statement's error positions from statement-relative values into document lines
     * and display columns, and rewrites trace line references in query output. The values are
     * shifted in place, so each statement list must pass through here only once. A
     * BadLocationException skips the remaining work for that statement only.
     */
    private void adjustCompilationErrorLocation(List statements) {
        if (statements == null || statements.isEmpty()) return;
        
        IDocument doc = this.getDocumentProvider().getDocument(getEditorInput());
        Iterator iter = statements.iterator();
        while (iter.hasNext()) {
            SqlStatement sqlSt = (SqlStatement) iter.next();
            // Despite its name this is a character offset: the statement's value plus the
            // selection start, later turned into a document line by getLineOfOffset.
            int line = m_selectedStart + sqlSt.getLine();
            if (sqlSt.isSchemaChange() && sqlSt.getLevel() > 0) {
                line = m_selectedStart + sqlSt.getLevel();
            }
            
            try {
                // relLine is the statement's zero-based document line, and relIndex is its column
                // within that line. For example, a statement starting 6 characters into the fifth
                // line gives relLine 4 and relIndex 6.
                int relLine = doc.getLineOfOffset(line);
                int start = doc.getLineOffset(relLine);
                int relIndex = line - start;
    
                int err_len = 0;
                List errors = sqlSt.getErrors();
                if (errors != null && !errors.isEmpty()) {
                    Iterator it2 = errors.iterator();
                    while (it2.hasNext()) {
                        CompileError err = (CompileError) it2.next();
                        int errIndex = err.getIndex();
                        int errLen = err.getLength();

                        if (errIndex < 1 && errLen < 1) {
                            errIndex = relLine + 1;
                            errLen = 1;
                        } else {
                            errLen = (errIndex == 1) ? errLen + relIndex : errLen;
                            errIndex += relLine;
                        }
                        
                        err.setIndex(errIndex);
                        err.setLength(errLen);

                        // count the display column, expanding tabs to the tab width
                        err_len = 0;
                        // The error line is one-based, so it is reduced by one to get the line's
                        // start. The width set here is the absolute offset just past the error
                        // column, which populateAnnotatioModel uses for the marker position.
                        start = doc.getLineOffset(err.getIndex() - 1);
                        err.setWidth(start + errLen);
                        
                        for (int i = start; i < start + errLen; i ++) {
                            if ('\t' == doc.getChar(i)) {
                                // A tab advances to the next multiple of the tab width. With width
                                // 4, the characters tab, a, b count as 4, 5 and 6. With width 0 a
                                // tab adds nothing.
                                err_len += m_tabWidth - (m_tabWidth == 0 ? 0 : (err_len % m_tabWidth));
                            } else {
                                ++ err_len;
                            }
                        }

                        // The stored length now holds the tab-expanded display column shown in the
                        // annotation text, not a character count.
                        err.setLength(err_len);
                    }
                }

                // Only query statements have their location text rewritten; for others the error
                // positions are all that changes.
                if (!sqlSt.isQuery()) continue;

                String errMsg = sqlSt.getLocationText();
                if (errMsg != null) {
                    String ORA = "ORA-06512";
                    StringBuffer newMsg = new StringBuffer(errMsg.length() + 10);

                    int count = 0;
                    int from = 0;
                    int index = errMsg.indexOf(ORA);
                    while (count < 100 && index >= 0) {
                        int str_index = errMsg.indexOf("at line ", index);
                        if (str_index < 0) {
                            break;
                        }
                        // The number ends at the next space, or at the end of the text when no
                        // space follows.
                        int section_end = errMsg.indexOf(" ", str_index + 8);
                        if (section_end < 0) {
                            section_end = errMsg.length();
                        }

                        newMsg.append(errMsg.substring(from, str_index + 8));
                        if (str_index > 0 && section_end > 0) {
                            String num = errMsg.substring(str_index + 8, section_end);
                            if (num != null) {
                                num = num.trim();
                            }

                            int n = 0;
                            try {
                                // A number that does not parse counts as 0, so the output then
                                // shows relLine alone.
                                n = Integer.valueOf(num).intValue();
                            } catch (Exception ex) { /* ignore */
                            }

                            newMsg.append(n + relLine);
                        }

                        from = section_end;
                        index = errMsg.indexOf(ORA, from);
                        ++ count;
                    }

                    // The text after the last rewritten number is copied unchanged. When no marker
                    // occurs at all, from stays 0 and the whole message is copied.
                    if (from < errMsg.length()) {
                        newMsg.append(errMsg.substring(from, errMsg.length()));
                    }

                    sqlSt.setOutput(newMsg.toString());
                }
            } catch (BadLocationException e) { /* ignore */
            }
        }
    }

    /**
     * Reloads keyword, object and extra names plus session details from the input's database
     * information; any failure is ignored and the old configuration stays. The title is refreshed
     * in every case.
     */
    public void refreshSyntaxHighlighting() {
        SqlScriptInput sqlInput = (SqlScriptInput) getEditorInput();

        DatabaseConnection session = sqlInput.getSession();
        if (session != null) {
            try {
                ObjectSelection db = session.getDatabaseInfo();
                m_viewConfig.configure(db.getAllNames(), db.getObjects(), db.getExtras());
                m_viewConfig.configure(session, db.getDatabase());
            } catch (Exception e) { /* ignore */
            }
        }

        setPartName("");
    }

    /**
     * Sets only the session and database on the configuration; the names were already given to the
     * scanner in createScanner.
     */
    public void setupViewerConfigConnectInfo(SqlScriptInput sqlInput) {
        DatabaseConnection session = sqlInput.getSession();
        if (session != null) {
            try {
                ObjectSelection db = session.getDatabaseInfo();
                m_viewConfig.configure(session, db.getDatabase());
            } catch (Exception e) { /* ignore */
            }
        }
    }

    /**
     * Uses three sources in order. It takes names from the session's database information, or the
     * registry's filter defaults when no session exists, or an empty scanner of nulls if either
     * path throws.
     */
    private SqlScanner createScanner(SqlScriptInput sqlInput) {
        try {
            DatabaseConnection sb = sqlInput.getSession();
            if (sb != null) {
                ObjectSelection db = sb.getDatabaseInfo();
                return new SqlScanner(db.getAllNames(), db.getObjects(), db.getExtras());
            }

            ArrayList keywords = new ArrayList();
            ArrayList objects = new ArrayList();
            ConnectionRegistry.getLoadedInstance().addFilterDefaults(keywords, objects);

            return new SqlScanner(keywords, objects, null);
        } catch (Exception e) { /* ignore */
        }

        return new SqlScanner(null, null, null);
    }

    public synchronized void setCurrentStatement(int c) {
        m_currentStatementIndex = c;
    }

    public synchronized List getQueryResults() {
        return m_statements;
    }

    public synchronized List getPlanResults() {
        return m_planStatements;
    }

    public synchronized DbContext getResultMessage() {
        return m_resMessages;
    }

    /**
     * Swaps the title image between the running and the SQL file icon. It is set before
     * scheduling, and the done() UI job clears it in a finally block.
     */
    public synchronized void setJobRunning(boolean running) {
        m_jobRunning = running;

        if (m_jobRunning) {
            this.setTitleImage(SqlEdgePlugin.getDefault().getRunningImage());
        } else {
            this.setTitleImage(SqlEdgePlugin.getDefault().getSQLFileImage());
        }
    }

    public synchronized boolean isJobRunning() {
        return m_jobRunning;
    }

    /**
     * Passes the input's connection id and items to the registry. It does nothing when there is no
     * input or no session.
     */
    private void releaseUnusedConnection() {
        SqlScriptInput sqlInput = (SqlScriptInput) getEditorInput();
        if (sqlInput != null && sqlInput.getSession() != null) {
            ConnectionRegistry.removeDuplicateSessions(sqlInput.getSession().getConnectionId(), sqlInput.getItems());
        }
    }
    
    /**
     * Closes every current result and clears its listener, so closed results no longer report into
     * this editor, then releases the connection. Plan statements are not touched.
     */
    private void disconnectCurrentResultsets() {
        if (m_statements == null) return;

        Iterator iter = m_statements.iterator();
        while (iter.hasNext()) {
            SqlStatement st = (SqlStatement) iter.next();
            DbContext result = st.getResult();
            if (result != null) {
                result.close();
                result.setListener((ResultSetListener) null);
            }
        }

        releaseUnusedConnection();
    }

    /**
     * Registers this editor for resultSetChanged on each result of the newly promoted statements.
     */
    private void setResultsetEventListener() {
        if (m_statements == null) return;

        Iterator iter = m_statements.iterator();
        while (iter.hasNext()) {
            SqlStatement st = (SqlStatement) iter.next();
            DbContext result = st.getResult();
            if (result != null) {
                result.setListener(this);
            }
        }
    }

    public String getCurrentPerspectiveId() {
        return this.getSite().getPage().getPerspective().getId();
    }

    /**
     * Short-circuits a run when splitting produced exactly one statement that already carries
     * errors, so no job is scheduled. A true return means the caller must stop. In the data
     * perspective the failing statement replaces the current results and its errors are annotated.
     * In any other perspective it becomes the plan list and only the stored status is shown.
     */
    private boolean processPartitionError(List statements) {
        if (statements == null || statements.size() != 1) return false;

        SqlStatement sqlSt = (SqlStatement) statements.get(0);
        List errors = sqlSt.getErrors();
        if (errors == null || errors.isEmpty()) return false;

        // Error positions are mapped here, and the true return keeps processJobDone from mapping
        // this list a second time.
        adjustCompilationErrorLocation(statements);

        DbContext messages = SqlStatement.toQueryResult(statements);

        String errMsg = sqlSt.getOutput();
        ErrorReporter.showError(this.getSite().getShell(), errMsg);
        setStatus(true, new StringBuffer("Failed. ").append(ErrorReporter.formatError(errMsg)).toString());

        String perspectId = getCurrentPerspectiveId();
        if ("com.prisavik.sqledge.dataview.perspective".equals(perspectId)) {
            disconnectCurrentResultsets();

            m_newStatements = null;
            m_statements = statements;
            m_currentStatementIndex = -1;
            m_resMessages = messages;
        
            displayQueryResult(m_statements, m_resMessages);

            updateAnnotation(errors);
        } else {
            m_newPlanStatements = null;
            m_planStatements = statements; 
            m_currentStatementIndex = -1;
        
            displayStatusMessage();
        }
            
        return true;
    }
    
    /**
     * Rejects overlapping runs, obtains a session (which may prompt for a connection) and splits
     * the selection into statements using the session's settings. It returns without action when
     * no statement has SQL or the pre-check handled an error. The active perspective then picks
     * the mode: the data perspective executes, any other produces plans. Results come back through
     * done().
     */
    public void executeSelectedSQL() {
        if (isJobRunning()) {
            ErrorReporter.showError(this.getSite().getShell(), 
                "Another SQL statement is currently running. Please either cancel the execution or wait for it to finish before submitting a new request.");
            return;
        }
    
        DatabaseSession session = getSQLConnectionWithReconnect();
        if (session == null) {
            return;
        }

        String sql = getCurrentSelection();
        List curStatements = SqlTextProcessor.getInstance().getStatements(sql, session.getSettings());
        if (!SqlStatement.anyHasSql(curStatements)) {
            return;
        }

        if (processPartitionError(curStatements)) {
            return;
        }
            
        String perspectId = getCurrentPerspectiveId();
        if ("com.prisavik.sqledge.dataview.perspective".equals(perspectId)) {
            // Old results are closed before the new run so they stop reporting changes while the
            // pending list is filled.
            disconnectCurrentResultsets();

            m_newStatements = curStatements;
            m_currentStatementIndex = -1;

            List scripts = ((SqlScriptInput) getEditorInput()).getItems();

            // Marked running before scheduling, so a second call arriving before the job starts is
            // already rejected.
            setJobRunning(true);
            m_job.setConnection(session.getPool().getConnectionId(), scripts);
            m_job.setStatements(curStatements);
            m_job.setExecuteStatements(true);
            m_job.schedule();
        } else {
            m_newPlanStatements = curStatements;
            m_currentStatementIndex = -1;

            List scripts = ((SqlScriptInput) getEditorInput()).getItems();

            setJobRunning(true);
            m_job.setConnection(session.getPool().getConnectionId(), scripts);
            m_job.setStatements(curStatements);
            m_job.setExecuteStatements(false);
            m_job.schedule();
        }
    }

    /**
     * Only requests cancellation; the running flag is cleared later by the UI job posted from
     * done().
     */
    public void cancelRunningJob() {
        if (isJobRunning()) {
            m_job.cancel();
        }
    }

    /**
     * Only done() reacts to the job; this and the following lifecycle callbacks are required by
     * the interface and do nothing.
     */
    public void aboutToRun(IJobChangeEvent event) {
    }

    public void awake(IJobChangeEvent event) {
    }

    public void running(IJobChangeEvent event) {
    }

    public void scheduled(IJobChangeEvent event) {
    }

    public void sleeping(IJobChangeEvent event) {
    }

    /**
     * Runs on the UI thread from done(). An early cancel only reports "Cancelled." and leaves the
     * pending lists unpromoted. Otherwise the pending list of the matching kind becomes current,
     * the status and error annotations are set, and the view shows the results. Without an active
     * workbench window or page the results are stored but neither shown nor reported.
     */
    private void processJobDone(int jobStatus, String errMsg, boolean isQuery) { 
        if (jobStatus == IStatus.CANCEL && m_currentStatementIndex < 0) {
            updateExcecutionStatus(false, "Cancelled.");
            return;
        }

        List compilationErrors = null;
        if (isQuery) {
            // Promotion order matters. Listeners are attached first, then positions are mapped,
            // and only then is the message summary built from the adjusted statements.
            m_statements = m_newStatements;
            m_newStatements = null;

            setResultsetEventListener();

            adjustCompilationErrorLocation(m_statements);

            m_resMessages = SqlStatement.toQueryResult(m_statements);

            // These two values mark that the real message lives in a statement; the first
            // statement with errors or with location text supplies it. Any other message is shown
            // as it came.
            if ("compile_error".equals(errMsg)) {
                if (m_statements != null && !m_statements.isEmpty()) {
                    SqlStatement sqlSt = getCompilationErrorStatement(m_statements);
                    if (sqlSt != null) {
                        errMsg = sqlSt.getOutput();
                        compilationErrors = sqlSt.getErrors();
                    }
                }
            } else if ("error_with_line_number".equals(errMsg)) {
                if (m_statements != null && !m_statements.isEmpty()) {
                    errMsg = getErrorWithLineNumber(m_statements);
                }
            }

            // With no compile error this receives null, which clears the previous annotations.
            updateAnnotation(compilationErrors);
        } else {
            m_planStatements = m_newPlanStatements;
            m_newPlanStatements = null;
        }

        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb == null) {
            return;
        }

        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        if (win == null) {
            return;
        }
        
        IWorkbenchPage page = win.getActivePage();
        if (page == null) {
            return;
        }

        // The code is the job's result code, or CANCEL when the job was cancelled, compared with
        // OK. The error dialog appears for both run kinds, but the status is stored only for query
        // runs. When every connection of the input is gone, they are closed and the title is
        // refreshed.
        if (jobStatus != IStatus.OK) {
            ErrorReporter.showError(win.getShell(), errMsg);
            if (isQuery) {
                setStatus(true, new StringBuffer("Failed. ").append(ErrorReporter.formatError(errMsg)).toString());
            }

            SqlScriptInput input = (SqlScriptInput) getEditorInput();
            if (input != null && input.isAllDisconnected()) {
                input.closeAll();
                setPartName("");
            }
        } else {
            if (isQuery) {
                setStatus(false, SqlStatement.lastMessage(m_statements));
            }
        }

        String curPerspectId = getCurrentPerspectiveId();
        String newPerspectId = "com.prisavik.sqledge.dataview.perspective";
        boolean switchPerspect = false;
        // A query run needs the data perspective and a plan run needs the plan perspective. On a
        // switch the manager is notified, the perspective is shown and this editor is activated,
        // and no display call is made here.
        if (isQuery && !"com.prisavik.sqledge.dataview.perspective".equals(curPerspectId)) {
            switchPerspect = true;
            newPerspectId = "com.prisavik.sqledge.dataview.perspective";
        }

        if (!isQuery && !"com.prisavik.sqledge.planview.perspective".equals(curPerspectId)) {
            switchPerspect = true;
            newPerspectId = "com.prisavik.sqledge.planview.perspective";
        }

        if (switchPerspect) {
            try {
                PerspectiveActionManager.getInstance().onPerspectiveChanged(newPerspectId, curPerspectId);

                IWorkbenchPage newPage = wb.showPerspective(newPerspectId, win);
                newPage.activate(this);
            } catch (Exception e) { /* ignore */
            }

            return;
        }

        // When this editor is already active its stored results are pushed to the views; otherwise
        // it is only activated.
        boolean isEditorActive = page.getActiveEditor() == this;
        if (isEditorActive) {
            if (isQuery) {
                displayQueryResult(getQueryResults(), getResultMessage());
            } else {
                displayExecutionPlan(getPlanResults());
            }
        } else {
            page.activate(this);
        }
    }

    /**
     * Returns the first statement with a non-empty error list, or null when none has errors.
     */
    private SqlStatement getCompilationErrorStatement(List statements) {
        if (statements == null) return null;

        Iterator iter = statements.iterator();
        while (iter.hasNext()) {
            SqlStatement sqlSt = (SqlStatement) iter.next();
            List errors = sqlSt.getErrors();
            if (errors != null && !errors.isEmpty()) {
                return sqlSt;
            }
        }

        return null;
    }

    /**
     * Returns the output of the first statement with location text, which for queries was already
     * rewritten by adjustCompilationErrorLocation; "" when none has any.
     */
    private String getErrorWithLineNumber(List statements) {
        if (statements == null) return "";

        Iterator iter = statements.iterator();
        while (iter.hasNext()) {
            SqlStatement sqlSt = (SqlStatement) iter.next();
            String location = sqlSt.getLocationText();
            if (location != null && location.length() > 0) {
                return sqlSt.getOutput();
            }
        }

        return "";
    }

    /**
     * Writes the message to the status line as an error, or clears the error and shows it as a
     * normal message, and stores the same pair with setStatus.
     */
    private void updateExcecutionStatus(boolean err, String message) {
        IStatusLineManager status = this.getEditorSite().getActionBars().getStatusLineManager();
        if (err) {
            status.setErrorMessage(message);
        } else {
            status.setErrorMessage("");
            status.setMessage(message);
        }

        setStatus(err, message);
    }

    /**
     * Job change events can arrive off the UI thread, so the handling is posted as a WorkbenchJob.
     * The run mode is read from the job at that point, and the running flag is reset in a finally
     * even if processing throws. After dispose nothing is done, including the flag reset.
     */
    public void done(IJobChangeEvent event) {
        final IStatus result = event.getResult();
        WorkbenchJob job = new WorkbenchJob("display query result")
        { //$NON-NLS-1$
            // Captures the outer editor so the anonymous job can reach its private members.
            public final SQLEditor editor = SQLEditor.this;

            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (editor.isDisposed()) {
                    // finish
                } else {
                    boolean isQuery = editor.m_job.isExecuteStatements();

                    try {
                        editor.processJobDone(result.getSeverity() == IStatus.CANCEL ? IStatus.CANCEL : result.getCode(), result.getMessage(), isQuery);
                    } finally {
                        editor.setJobRunning(false);
                    }
                }

                return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "display query result", null);
            }
        };
        job.schedule();
    }

    /**
     * Pushes the stored status pair to this editor's status line, clearing any earlier error text
     * when the status is not an error.
     */
    public void displayStatusMessage() {
        IStatusLineManager status = this.getEditorSite().getActionBars().getStatusLineManager();

        if (this.hasError()) {
            status.setErrorMessage(this.getStatusMessage());
        } else {
            status.setErrorMessage("");
            status.setMessage(this.getStatusMessage());
        }
    }
      
    /**
     * Static and driven by the active page: the active SQL editor supplies the status line,
     * scripts and connection id, whichever editor produced the results. Results that are queries
     * and not modified get their own result view, and statements with SQL are counted to choose
     * the message view form. Missing views are created, surplus ones hidden, and every view is
     * then filled in page order.
     */
    public static void displayQueryResult(List queryResults, DbContext queryMessage) {
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb == null) {
            return;
        }

        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        if (win == null) {
            return;
        }

        IWorkbenchPage page = win.getActivePage();
        if (page == null) {
            return;
        }

        if (!page.isEditorAreaVisible()) {
            return;
        }

        List scripts = null;

        IEditorPart editor = page.getActiveEditor();
        if (editor != null && editor instanceof SQLEditor) {
            SQLEditor sqlEditor = (SQLEditor) editor;

            IStatusLineManager status = editor.getEditorSite().getActionBars().getStatusLineManager();

            if (sqlEditor.hasError()) {
                status.setErrorMessage(sqlEditor.getStatusMessage());
            } else {
                status.setErrorMessage("");
                status.setMessage(sqlEditor.getStatusMessage());
            }

            SqlScriptInput input = (SqlScriptInput) sqlEditor.getEditorInput();
            scripts = input.getItems();

            // Gives the message context the connection id of the active editor's session through
            // setRowIndex.
            if (queryMessage != null) {
                DatabaseConnection session = input.getSession();
                if (session != null) {
                    queryMessage.setRowIndex(session.getConnectionId());
                }
            }
        }

        List queries = null;
        int statementCount = 0;

        if (queryResults != null) {
            queries = new ArrayList();
            Iterator iter = queryResults.iterator();
            while (iter.hasNext()) {
                SqlStatement st = (SqlStatement) iter.next();

                DbContext result = st.getResult();
                if (result != null && result.isQuery() && !result.isModified()) {
                    queries.add(st);
                }

                if (st.hasSql()) {
                    ++statementCount;
                }
            }
        }

        int queryResultCount = queries == null ? 0 : queries.size();
        // When more than one query result is shown, every one is set read-only.
        if (queryResultCount > 1) {
            for (int i = 0; i < queries.size(); i ++) {
                SqlStatement st = (SqlStatement) queries.get(i);

                DbContext result = st.getResult();
                if (result != null) {
                    result.setReadOnly(true);;
                }
            }
        }

        IViewReference messageView = null;
        IViewReference messageTextView = null;
        IViewReference[] views = page.getViewReferences();

        int viewCount = 0;
        for (int i = 0; i < views.length; i ++) {
            String id = views[i].getId();
            if (id.equals("com.prisavik.sqledge.dataview.queryresultview")) {
                ++ viewCount;
            } else if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
                messageView = views[i];
            } else if (id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                messageTextView = views[i];
            }
        }

        boolean refreshViews = false;
        // Too few result views for the results: one message view is hidden, views with secondary
        // ids "1" up to count minus one are created, and the message view is reshown. For 3
        // results this creates secondary ids 1 and 2 beside the primary view.
        if (viewCount < queryResultCount) {
            try {
                for (int i = 0; i < views.length; i ++) {
                    String id = views[i].getId();
                    if (id.equals("com.prisavik.sqledge.dataview.querymessageview") ||
                        id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                        // remove the message view
                        page.hideView(views[i]);
                        break;
                    }
                }
            } catch(Exception e) { /* ignore */ }

            // add result views 
            for (int i = 1; i < queryResultCount; i ++) {
                try {
                    page.showView("com.prisavik.sqledge.dataview.queryresultview",
                        Integer.toString(i), IWorkbenchPage.VIEW_CREATE);
                } catch(Exception e) { /* ignore */ }
            }

            refreshViews = true;

            try {
                // query result is on the top
                if (statementCount < 2) {
                    page.showView("com.prisavik.sqledge.dataview.querymessagetextview");
                } else {
                    page.showView("com.prisavik.sqledge.dataview.querymessageview");
                }

                page.showView("com.prisavik.sqledge.dataview.queryresultview");
            } catch(Exception e) { /* ignore */ }
        } else {
            // Enough result views already exist, so only the message view form is swapped when it
            // no longer matches the statement count; the result view is then brought back to the
            // front.
            boolean refresh = false;
            try {
                if (statementCount < 2) {
                    if (messageView != null) {
                        page.hideView(messageView);
                        page.showView("com.prisavik.sqledge.dataview.querymessagetextview");

                        refresh = true;
                    }
                } else {
                    if (messageTextView != null) {
                        page.hideView(messageTextView);
                        page.showView("com.prisavik.sqledge.dataview.querymessageview");

                        refresh = true;
                    }
                }
            } catch(Exception e) { /* ignore */ }

            if (refresh) {
                refreshViews = true;

                try {
                    page.showView("com.prisavik.sqledge.dataview.queryresultview");
                } catch(Exception e) { /* ignore */ }
            }
        }

        if (refreshViews) {
            // Views were created or hidden above, so the references are fetched again before
            // distribution.
            views = page.getViewReferences();
        }

        int resultIndex = 0;
        int j = 0;

        for (int i = 0; i < views.length; i ++) {
            String id = views[i].getId();
            if (id.equals("com.prisavik.sqledge.dataview.queryresultview")) {
                IViewPart view = (IViewPart) views[i].getView(true);
                if (view instanceof ResultViewListener) {
                    ResultViewListener validView = (ResultViewListener) view;

                    // j counts result views in page order. With no results the first view is given
                    // null and the rest are hidden. Otherwise views beyond the result count are
                    // hidden after beforeHideView, and the others receive the results in list
                    // order.
                    ++ j;

                    if (queryResultCount == 0) {
                        if (j > 1) {
                            // remove the n + 1 result view if the current sql returns no result
                            validView.beforeHideView();

                            page.hideView(view);
                        } else {
                            // The 1st result view will display null result if
                            // the current sql returns no result
                            validView.displayQueryResult(scripts, null);

                            ++ resultIndex;
                        }
                    } else {
                        if (j > queryResultCount) {
                            // remove result view when its index >= result count
                            validView.beforeHideView();

                            page.hideView(view);
                        } else {
                            DbContext result = ((SqlStatement) queries.get(resultIndex)).getResult();
                            validView.displayQueryResult(scripts, result);

                            ++ resultIndex;
                        }
                    }
                }
            } else if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
                IViewPart view = (IViewPart) views[i].getView(true);
                if (view instanceof ResultViewListener) {
                    ResultViewListener validView = (ResultViewListener) view;
                    validView.displayQueryResult(scripts, queryMessage);
                }
            } else if (id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                IViewPart view = (IViewPart) views[i].getView(true);
                if (view instanceof ResultViewListener) {
                    ResultViewListener validView = (ResultViewListener) view;
                    validView.displayQueryResult(scripts, queryMessage);
                }
            }
        }
	}
	
    /**
     * The plan comes from the last statement that has SQL, or is null when none has any. It goes
     * to the first plan view that accepts it, and then the loop stops.
     */
    public static void displayExecutionPlan(List results) {
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb == null) {
            return;
        }

        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        if (win == null) {
            return;
        }

        IWorkbenchPage page = win.getActivePage();
        if (page == null) {
            return;
        }

        if (!page.isEditorAreaVisible()) {
            return;
        }

        ExecutionPlan plan = null;

        if (results != null) {
            Iterator iter = results.iterator();
            while (iter.hasNext()) {
                SqlStatement st = (SqlStatement) iter.next();
                if (st.hasSql()) {
                    plan = st.getContext();
                }
            }
        }

        IViewReference[] views = page.getViewReferences();
        for (int i = 0; i < views.length; i ++) {
            String id = views[i].getId();
            if (id.equals("com.prisavik.sqledge.planview.executionplanview")) {
                IViewPart view = (IViewPart) views[i].getView(true);
                if (view instanceof PlanListener) {
                    PlanListener validView = (PlanListener) view;
                    validView.displayPlan(plan);

                    return;
                }
            }
        }
    }

    public boolean hasError() {
        return m_error;
    }

    public String getStatusMessage() {
        return m_message;
    }

    /**
     * Only stores the pair; displayStatusMessage, displayQueryResult and updateExcecutionStatus
     * put it on the status line.
     */
    public void setStatus(boolean error, String message) {
        m_message = message;
        m_error = error;
    }

    /**
     * Inserts the SQL between newlines at the selection start without replacing the selection; for
     * "SELECT 1" at offset 10, "\nSELECT 1\n" is inserted there. Failures are ignored, and focus
     * returns to the editor.
     */
    public void insertQuery(String sql) {
        Point sel = this.getSourceViewer().getSelectedRange();
        IDocument document = this.getSourceViewer().getDocument();
        try {
            StringBuffer buf = new StringBuffer(sql.length());
            buf.append("\n").append(sql).append("\n");

            document.replace(sel.x, 0, buf.toString());
        } catch (Exception e) { /* ignore */
        }

        this.setFocus();
    }

    /**
     * With no session on the input, the user is asked to choose a connection. The input's
     * connections are closed, the new session is set, and highlighting is reloaded. The registry
     * then supplies a session keyed by connection id and the input's items. Any exception is shown
     * to the user and yields null, which makes executeSelectedSQL abort.
     */
    private DatabaseSession getSQLConnectionWithReconnect() {
         SqlScriptInput sqlInput = (SqlScriptInput) getEditorInput();
         DatabaseConnection connection = sqlInput.getSession();

         try {
            if (connection == null) {
                IWorkbench wb = PlatformUI.getWorkbench();
                IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
                if (win == null) {
                    return null;
                }

                connection = OpenConnectionAction.chooseConnection(win);
                if (connection == null) {
                    return null;
                }

                sqlInput.closeAll();
                sqlInput.setSession(connection);
                this.refreshSyntaxHighlighting();
            }

            return ConnectionRegistry.getLoadedInstance().getOrCreateSession(
                connection.getConnectionId(), sqlInput.getItems());
         } catch (Exception e) {
             ErrorReporter.showError(e.getLocalizedMessage());
         }

         return null;
    }

    /**
     * Refreshes only the non-text message view with m_resMessages, and only when this editor is
     * the active one with the editor area visible.
     */
    public void displayQueryMessage() {
        IWorkbench wb = PlatformUI.getWorkbench();
        if (wb == null) {
            return;
        }

        IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
        if (win == null) {
            return;
        }

        IWorkbenchPage page = win.getActivePage();
        if (page == null) {
            return;
        }

        if (!page.isEditorAreaVisible()) {
            return;
        }

        IEditorPart editor = page.getActiveEditor();
        if (editor != this) {
            return;
        }

        SqlScriptInput input = (SqlScriptInput) getEditorInput();
        List scripts = input.getItems();

        IViewReference[] views = page.getViewReferences();
        for (int i = 0; i < views.length; i ++) {
            String id = views[i].getId();
            if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
               IViewPart view = (IViewPart) views[i].getView(true);
                if (view instanceof ResultViewListener) {
                    ResultViewListener validView = (ResultViewListener) view;

                    validView.displayQueryResult(scripts, m_resMessages);
                }
            }
        }
    }
    
    /**
     * Handles only action code 2. The status reports the fetched row count, the message summary is
     * rebuilt from the current statements, the message view is refreshed and the connection is
     * released.
     */
    public void resultSetChanged(int action, DbContext result) {
        if (action == 2) {
            updateExcecutionStatus(false, new StringBuffer("Succeed. ").append(result.getRows().size()).append(" rows fetched.").toString());

            m_resMessages = SqlStatement.toQueryResult(m_statements);
            
            displayQueryMessage();
            
            releaseUnusedConnection();
        }
    }

    /**
     * Registers the format text operation under the id "ContentFormat", with its labels read from
     * the bundle keys prefixed "ContentFormat."; the context menu adds it between two separators.
     */
    public void createActions() {
        super.createActions();
        ResourceBundle bundle = SQLEditorMessages2.getResourceBundle();
        Action action = new TextOperationAction(
            bundle, "ContentFormat.", this, ISourceViewer.FORMAT); //$NON-NLS-1$
        setAction("ContentFormat", action); //$NON-NLS-1$
    }

    public void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);
        menu.add(new Separator());
        addAction(menu, "ContentFormat"); //$NON-NLS-1$
        menu.add(new Separator());
    }
    
    /**
     * Refreshes the status fields after focus moves here, so they reflect this editor.
     */
    public void setFocus() {;
        super.setFocus();
        updateStatusFields();
    }

    /**
     * Builds one error annotation per compile error with the text "line N" followed by the label,
     * adding ", column C" only for visible errors. The marker covers the single character just
     * before the stored width. A width of 209 marks offset 208, which is the error column's
     * character.
     */
    private void populateAnnotatioModel(List errors, IAnnotationModel model) {
        if (errors == null || errors.isEmpty()) return;

        Iterator iter = errors.iterator();
        while (iter.hasNext()) {
            CompileError err = (CompileError) iter.next();

            StringBuffer msg = new StringBuffer();
            msg.append("line ").append(err.getIndex());
            if (err.isVisible()) {
                msg.append(", column ").append(err.getLength());
            }
            msg.append(": ").append(err.getLabel());

            Annotation annotation = new Annotation(ANNOTATION_TYPE, false, msg.toString());
            Position position = new Position(err.getWidth() - 1, 1);
            model.addAnnotation(annotation, position);
        }
    }

    /**
     * Clears all existing annotations before adding the new ones, so passing null or an empty list
     * just removes them. Nothing happens when there is no viewer or the model is not an
     * AnnotationModel.
     */
    private void updateAnnotation(List errors) {
        IDocumentProvider provider = getDocumentProvider();
        IAnnotationModel model = provider.getAnnotationModel(getEditorInput());

        ISourceViewer viewer = getSourceViewer();
        if (viewer != null && model != null && model instanceof AnnotationModel) {
            ((AnnotationModel)model).removeAllAnnotations();
            populateAnnotatioModel(errors, model);

            viewer.showAnnotations(true);
        }
    }
}

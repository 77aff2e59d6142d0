/*
 * A SQL text editor that runs the selected text, or the whole document when nothing is selected,
 * on a background SqlExecutionJob and routes the outcome to result, message and execution-plan
 * views. executeSelectedSQL gets a pooled connection, prompting for one when the input has none.
 * It then splits the text into statements and stages them in m_newStatements or
 * m_newPlanStatements, depending on the active perspective, before scheduling the job. When the
 * job ends, done hops to the UI thread, where processJobDone promotes the staged list, maps error
 * positions into document coordinates, updates annotations and status, and either switches
 * perspective or fills the views. Open result sets report back through resultSetChanged, and
 * m_jobRunning blocks a second run until the first is finished.
 */
package com.prisavik.sqledge.dataview;

import com.prisavik.sqledge.SqlEdgePlugin;
import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ConnectionManager;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DetailResultView;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.ExecutionPlan;
import com.prisavik.sqledge.helper.ExecutionPlanView;
import com.prisavik.sqledge.helper.KeyColumnSet;
import com.prisavik.sqledge.helper.OpenConnectionAction;
import com.prisavik.sqledge.helper.ParseError;
import com.prisavik.sqledge.helper.PerspectiveActionManager;
import com.prisavik.sqledge.helper.QueryResult;
import com.prisavik.sqledge.helper.ResultSetListener;
import com.prisavik.sqledge.helper.SqlDocumentProvider;
import com.prisavik.sqledge.helper.SqlEditorInput;
import com.prisavik.sqledge.helper.SqlEditorMessages;
import com.prisavik.sqledge.helper.SqlExecutionJob;
import com.prisavik.sqledge.helper.SqlFormatter;
import com.prisavik.sqledge.helper.SqlScanner;
import com.prisavik.sqledge.helper.SqlUtil;
import com.prisavik.sqledge.helper.SqlViewerConfiguration;
import com.prisavik.sqledge.helper.StatementResult;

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
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.WorkbenchJob;
import org.eclipse.ui.texteditor.AbstractDecoratedTextEditor;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.TextOperationAction;

public class SQLEditor extends AbstractDecoratedTextEditor implements IJobChangeListener, ResultSetListener {

    /**
     * Built in init before the superclass is initialized; refreshSyntaxHighlighting and
     * setupViewerConfigConnectInfo later push connection words and dialect into it.
     */
    private SqlViewerConfiguration m_viewConfig;

    /**
     * One job per editor, created in the constructor and reused for every run; the editor listens
     * to it so done can process each outcome.
     */
    private SqlExecutionJob m_job;
    /**
     * Static counter shared by all editors; each constructor call bumps it so every job gets a
     * distinct name.
     */
    private static int maxId = 0;
    /**
     * Read and written only through the synchronized accessors; it is set before scheduling and
     * cleared in the UI job posted by done.
     */
    private boolean m_jobRunning = false;
    /**
     * Checked by the UI job posted from done so a run that finishes after the editor closed is not
     * processed.
     */
    private boolean m_disposed = false;
    /**
     * Statements whose results are currently shown; their result sets have this editor as listener
     * until disconnectCurrentResultsets closes them.
     */
    private List m_statements = null;
    /**
     * Message result built from m_statements by StatementResult.buildResultSet; rebuilt when a run
     * finishes and when a result set reports a fetch.
     */
    private QueryResult m_resMessages = null;
    private List m_planStatements = null;
    /**
     * Staged statements for the run in progress; processJobDone moves them into m_statements only
     * after the job ends, so the previous results stay readable meanwhile.
     */
    private List m_newStatements = null;
    /**
     * Plan-mode counterpart of m_newStatements, promoted into m_planStatements when the job ends.
     */
    private List m_newPlanStatements = null;
    /**
     * Set through setCurrentStatement; -1 means no statement has been reached, and a cancel in
     * that state is reported as "Cancelled." without promoting the staged list.
     */
    private int m_currentStatementIndex = -1;
    /**
     * Document offset where the executed text starts, recorded by getCurrentSelection; statement
     * positions are relative to it, so it is added back when mapping errors into the document.
     */
    private int m_selectedStart = 0;
    /**
     * Tab width captured from the text widget in getCurrentSelection, used to turn character
     * columns into visual columns.
     */
    private int m_tabWidth = 0;
    /**
     * Status text and error flag recorded by setStatus and later pushed to the status line by
     * displayStatusMessage or displayQueryResult.
     */
    private String m_message;
    private boolean m_error;

    /**
     * Annotation type given to every parse-error marker added by populateAnnotatioModel.
     */
    private static final String ANNOTATION_TYPE = "org.eclipse.ui.workbench.texteditor.error";

    public SQLEditor() {
        super();
        // Each new editor increments the shared counter before naming its job, so names read "SQL
        // Job 1", "SQL Job 2" and so on.
        setRangeIndicator(new DefaultRangeIndicator());

        maxId++;
        m_job = new SqlExecutionJob("SQL Job " + maxId, this);
        m_job.addJobChangeListener(this);
    }

    @Override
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
     * Closes the current result sets (which also releases extra pooled connections) and empties
     * the current statement list.
     */
    private void releaseResouce() {
        disconnectCurrentResultsets();

        if (m_statements != null) {
            m_statements.clear();
        }
    }

    public void dispose() {
        // Marked disposed first so a pending UI job from done skips processing; the listener is
        // removed before cancelling so the cancelled run's done callback no longer reaches this
        // editor.
        setDisposed();
        m_job.removeJobChangeListener(this);
        m_job.cancel();
        releaseResouce();

        // Lets the input give up what it holds before the superclass tears the editor down.
        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        if (input != null) {
            input.release();
        }
        super.dispose();
    }

    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // The viewer configuration and document provider must be installed before super.init,
        // because the superclass reads them while initializing; the scanner gets its word lists
        // from the input's connection when there is one.
        SqlEditorInput input = (SqlEditorInput) editorInput;
        SqlScanner scanner = createScanner(input);
        m_viewConfig = new SqlViewerConfiguration(scanner);
        setupViewerConfigConnectInfo(input);
        setSourceViewerConfiguration(m_viewConfig);
        setDocumentProvider(new SqlDocumentProvider());
        super.init(site, editorInput);
    }

    /**
     * The given title is ignored whenever an input exists; callers pass "" just to refresh the tab
     * from the input's display name.
     */
    public void setPartName(String title) {
        SqlEditorInput input = (SqlEditorInput) getEditorInput();
        if (input != null) {
            title = input.getDisplayName();
        }
        super.setPartName(title);
    }

    public boolean isSaveAsAllowed() {
        return true;
    }

    /**
     * Saves the document under a file chosen by the user and switches the editor to it. The old
     * input's parameters and connection info move to the new input and are then cleared on the old
     * one. A CoreException whose status is CANCEL is dropped silently; any other goes to the
     * standard save error handling.
     */
    public void performSaveAs(IProgressMonitor progressMonitor) {
        IDocumentProvider provider = getDocumentProvider();
        if (provider == null) {
            return;
        }

        try {
            SqlEditorInput newInput = createNewInput();
            if (newInput == null) {
                return;
            }

            SqlEditorInput input = (SqlEditorInput)getEditorInput();
            newInput.setState(input.getParameters(), input.getConnectionInfo());

            // The document is read through the old input but written to the new one; the final
            // argument asks the provider to overwrite an existing file, which createNewInput has
            // already confirmed.
            provider.saveDocument(progressMonitor, newInput, getDocumentProvider().getDocument(input), true);
            input.setState(null, null); // release it for next input
            editorSaved();
            setInput(newInput);
            firePropertyChange(PROP_INPUT);

        } catch (CoreException cex) {
            IStatus status = cex.getStatus();
            if (status == null || status.getSeverity() != IStatus.CANCEL) {
                handleExceptionOnSave(cex, progressMonitor);
            }
            return;

        } finally {
            // inform the document manager - the document content and flag change
            provider.changed(getEditorInput());
        }
    }

    /**
     * Asks for a target file and returns null when the dialog is cancelled or the user declines to
     * overwrite an existing file. The filter defaults to *.sql but uses the current file's own
     * extension when it has one, e.g. "*.txt" for a file named query.txt.
     */
    private SqlEditorInput createNewInput() {
        FileDialog dialog = new FileDialog(getSite().getShell(), SWT.SAVE);
        dialog.setText("Save As"); //$NON-NLS-1$
        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        dialog.setFileName(input.getName());
        String ext = "*.sql";
        if (input.exists()) {
            File file = input.getFile();
            if (file != null) {
                Path path = new Path(file.getAbsolutePath());
                String extension = path.getFileExtension();
                if (!SqlUtil.isEmpty(extension)) {
                     ext = "*." + extension;
                }
            }
        }
        dialog.setFilterExtensions(new String[] {ext}); //$NON-NLS-1$

        String selectedFile = dialog.open();
        if (selectedFile == null) {
            return null;
        }

        File file = new File(selectedFile);
        if (file.exists()) {
            if (!MessageDialog.openQuestion(getSite().getShell(), "Confirm", "The file already exists. Do you want to override it?")) {
                return null;
            }
        }

        return new SqlEditorInput(file);
    }

    /**
     * Swaps the editor to another input in place, carrying over parameters and connection info so
     * the open connection keeps working, then refreshes the tab title.
     */
    public void openInPlace(SqlEditorInput newInput) {
        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        newInput.setState(input.getParameters(), input.getConnectionInfo());
        input.setState(null, null); // release it for next input

        setInput(newInput);
        firePropertyChange(PROP_INPUT);
        setPartName("");
    }
    
    /**
     * Returns the selected text, or the whole document when the selection is empty, and returns ""
     * if the range is invalid. As side effects it records m_selectedStart and m_tabWidth, which
     * adjustCompilationErrorLocation relies on afterwards. A selection at x=120 with length 40
     * yields m_selectedStart 120 and those 40 characters; an empty selection yields 0 and the full
     * text.
     */
    public String getCurrentSelection() {
        ISourceViewer viewer = getSourceViewer();
        StyledText textWidget = viewer.getTextWidget();
        if (textWidget != null) {
            m_tabWidth = textWidget.getTabs();
        }
        Point selection = viewer.getSelectedRange();

        IDocumentProvider provider = getDocumentProvider();
        IDocument document = provider.getDocument(getEditorInput());
        try {
            if (selection.y > 0) {
                m_selectedStart = selection.x;
                return document.get(selection.x, selection.y);
            } else {
                m_selectedStart = 0;
                return document.get(0, document.getLength());
            }
        } catch (BadLocationException ex) {
            return "";
        }
    }

    /**
     * Maps each statement's error positions from selection-relative to document coordinates, using
     * m_selectedStart from the preceding getCurrentSelection call. Locations that fall outside the
     * document cause that statement to be skipped silently.
     */
    private void adjustCompilationErrorLocation(List statements) {
        if (statements == null || statements.isEmpty()) {
            return;
        }

        IDocumentProvider provider = getDocumentProvider();
        IDocument document = provider.getDocument(getEditorInput());

        Iterator<StatementResult> it = statements.iterator();
        while (it.hasNext()) {
            StatementResult r = it.next();
            // The statement position, or for failures with a positive row count that count, is
            // added to m_selectedStart and treated as a document offset; lineIndex is the
            // zero-based line holding it and movement its distance from that line's start.
            int lineNumber = m_selectedStart + r.getLine();
            if (r.isFailureKind() && r.getRowCount() > 0) {
                lineNumber = m_selectedStart + r.getRowCount();
            }
            try {
                int lineIndex = document.getLineOfOffset(lineNumber);
                int offset = document.getLineOffset(lineIndex);
                int movement = lineNumber - offset;

                List list = r.getErrorLines();
                if (list != null && !list.isEmpty()) {
                    Iterator<ParseError> itl = list.iterator();
                    while (itl.hasNext()) {
                        ParseError p = itl.next();
                        int sline = p.getLine();
                        int col = p.getColumn();
                        if (sline < 1 && col < 1) {
                            p.setLine(lineIndex+1);
                            p.setColumn(1);
                        } else {
                            p.setLine(lineIndex + sline);
                            p.setColumn(sline == 1 ? movement + col : col);
                        }

                        // convert the column to a visual column, expanding tabs
                        int adjustedColumn = 0;
                        // Error lines are 1-based, hence the -1 to get the line start. The offset
                        // keeps the raw character column, and the loop then expands tabs to the
                        // next multiple of m_tabWidth. With width 4, "\tab" and column 3 gives 4,
                        // 5, 6, so the visual column is 6; a zero width makes tabs count nothing.
                        int start = document.getLineOffset(p.getLine() - 1);
                        p.setOffset(start + p.getColumn());
                        for (int pos = start; pos < start + p.getColumn(); pos++) {
                            char ch = document.getChar(pos);
                            if ('\t' == ch) {
                                adjustedColumn += (m_tabWidth - (m_tabWidth == 0 ? 0 : (adjustedColumn % m_tabWidth)));
                            } else {
                                adjustedColumn++;
                            }
                        }
                        p.setColumn(adjustedColumn);
                    }
                }

                if (r.isStatusOnly()) {
                    String detail = r.getDetail();
                    if (detail != null) {
                        // shift the "at line" numbers of ORA-06512 entries by the statement's start line
                        StringBuffer buf = new StringBuffer(detail.length() + 10);
                        String keyword = "ORA-06512";
                        int last = 0;
                        int begining = detail.indexOf(keyword);
                        int count = 0;
                        while (count < 100 && begining >= 0) {
                             int t = detail.indexOf("at line ", begining);
                             if (t < 0) {
                                 break;
                             }
                             int end = detail.indexOf(" ", t + 8);
                             if (end < 0) {
                                 end = detail.length();
                             }
                             buf.append(detail.substring(last, t + 8));
                             if (t > 0 && end > 0) {
                                 String val = detail.substring(t + 8, end);
                                 if (val != null) {
                                     val = val.trim();
                                 }
                                 int value = 0;
                                 try {
                                     value = Integer.valueOf(val);
                                 } catch (Exception ex) {}
                                 buf.append(lineIndex + value);
                             }
                             last = end;
                             begining = detail.indexOf(keyword, last);
                             count++;
                        }
                        if (last < detail.length()) {
                            buf.append(detail.substring(last, detail.length()));
                        }
                        r.setMessage(buf.toString());
                    }
                }
            } catch (BadLocationException ex) {}
        }
    }

    /**
     * Reloads key, column and extra words plus the connection and dialect into the viewer
     * configuration from the input's connection, then refreshes the title; failures are swallowed
     * so highlighting just stays as it was.
     */
    public void refreshSyntaxHighlighting() {
        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        ConnectionInfo info = input.getConnectionInfo();
        if (info != null) {
            try {
                KeyColumnSet set = info.getKeyColumnSet();
                m_viewConfig.updateWords(set.getKeyColumns(), set.getAllColumns(), set.getExtraColumns());
                m_viewConfig.setConnection(info, set.getDialect());
            } catch (Exception ex) {}
        }
        setPartName("");
    }
    
    /**
     * Sets only the connection and dialect; the word lists come through the scanner built in
     * createScanner, which runs just before this during init.
     */
    public void setupViewerConfigConnectInfo(SqlEditorInput input) {
        ConnectionInfo info = input.getConnectionInfo();
        if (info != null) {
            try {
                KeyColumnSet set = info.getKeyColumnSet();
                m_viewConfig.setConnection(info, set.getDialect());
            } catch (Exception ex) {}
        }        
    }

    /**
     * Builds the highlighting scanner from the connection's column set when one is attached;
     * without a connection it uses the default filters that ConnectionManager fills into empty key
     * and column lists. Any exception falls back to a scanner with no word lists.
     */
    private SqlScanner createScanner(SqlEditorInput input) {
        try {
            ConnectionInfo info = input.getConnectionInfo();
            if (info != null) {
                KeyColumnSet set = info.getKeyColumnSet();
                return new SqlScanner(set.getKeyColumns(), set.getAllColumns(), set.getExtraColumns());
            } else {
                List keys = new ArrayList();
                List cols = new ArrayList();
                ConnectionManager.getInstance().addDefaultFilters(keys, cols);
                return new SqlScanner(keys, cols, null);
            }
        } catch (Exception ex) {}

        return new SqlScanner(null, null, null);
    }

    /**
     * All synchronized accessors share the editor's monitor, so the running flag, statement index
     * and result lists are read consistently between the job's thread and the UI thread.
     */
    public synchronized void setCurrentStatement(int index) {
        m_currentStatementIndex = index;
    }

    public synchronized List getQueryResults() {
        return m_statements;
    }

    public synchronized List getPlanResults() {
        return m_planStatements;
    }

    public synchronized QueryResult getResultMessage() {
        return m_resMessages;
    }

    /**
     * Besides the flag, swaps the tab icon between the running image and the plain SQL file image.
     */
    public synchronized void setJobRunning(boolean flag) {
        m_jobRunning = flag;
        if (m_jobRunning) {
            setTitleImage(SqlEdgePlugin.getDefault().getRunningImage());
        } else {
            setTitleImage(SqlEdgePlugin.getDefault().getSQLFileImage());
        }
    }

    public synchronized boolean isJobRunning() {
        return m_jobRunning;
    }

    /**
     * Returns extra pooled connections for this input's connection id and parameters; nothing
     * happens when no connection is attached.
     */
    private void releaseUnusedConnection() {
        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        if (input != null && input.getConnectionInfo() != null) {
            ConnectionManager.releaseExtraConnections(input.getConnectionInfo().getId(), input.getParameters());
        }
    }

    /**
     * Closes every current result set and detaches this editor as listener so closed sets no
     * longer call resultSetChanged, then releases extra connections.
     */
    private void disconnectCurrentResultsets() {
        if (m_statements == null) {
            return;
        }

        Iterator<StatementResult> it = m_statements.iterator();
        while (it.hasNext()) {
            StatementResult r = it.next();
            QueryResult result = r.getResultSet();
            if (result != null) {
                result.close();
                result.setListener((ResultSetListener)null);
            }
        }
        
        releaseUnusedConnection();
    }

    /**
     * Registers this editor on each result set of the newly promoted statements so fetch events
     * reach resultSetChanged.
     */
    private void setResultsetEventListener() {
        if (m_statements == null) {
            return;
        }

        Iterator<StatementResult> it = m_statements.iterator();
        while (it.hasNext()) {
            StatementResult r = it.next();
            QueryResult result = r.getResultSet();
            if (result != null) {
                result.setListener(this);
            }
        }
    }

    /**
     * Decides the run mode: in the data-view perspective statements are executed, in any other
     * perspective an execution plan is requested.
     */
    public String getCurrentPerspectiveId() {
        return getSite().getPage().getPerspective().getId();
    }

    /**
     * Reports a parse error found during splitting without starting the job, but only when the
     * split produced exactly one statement and that statement carries error lines; it then returns
     * true. In the data-view perspective it replaces the current results, after closing the old
     * ones, and shows them with annotations; elsewhere it stores the statement as the plan result
     * and shows only the status.
     */
    private boolean processPartitionError(List statements) {
        if (statements != null && statements.size() == 1) {
            StatementResult r = (StatementResult)statements.get(0);
            List list = r.getErrorLines();
            if (list != null && !list.isEmpty()) {
                adjustCompilationErrorLocation(statements);

                QueryResult res = StatementResult.buildResultSet(statements);
                String message = r.getMessage();
                ErrorDialogs.showError(getSite().getShell(), message);
                // The status is recorded before the results are displayed, so displayQueryResult
                // picks up this "Failed." message for the status line.
                setStatus(true, "Failed. " + ErrorDialogs.formatMessage(message));

                if ("com.prisavik.sqledge.dataview.perspective".equals(getCurrentPerspectiveId())) {
                    disconnectCurrentResultsets();
                    m_statements = statements;
                    m_newStatements = null;
                    m_currentStatementIndex = -1;
                    m_resMessages = res;

                    displayQueryResult(m_statements, m_resMessages);
                    updateAnnotation(list);
                } else {
                    m_planStatements = statements;
                    m_newPlanStatements = null;
                    m_currentStatementIndex = -1;

                    displayStatusMessage();
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Runs the selection or the whole document. It refuses while a job is active, stops if no
     * connection can be obtained, and stops if no split statement has output. The statements are
     * staged and the job is configured for execution or plan mode, depending on the perspective,
     * before scheduling. The running flag is set before scheduling so the reset in done always
     * follows it.
     */
    public void executeSelectedSQL() {
        if (isJobRunning()) {
            ErrorDialogs.showError(getSite().getShell(), "Another SQL statement is currently running. Please either cancel the execution or wait for it to finish before submitting a new request.");
            return;
        }

        DatabaseConnection con = getSQLConnectionWithReconnect();
        if (con == null) {
            return;
        }

        String selectedCommands = getCurrentSelection();
        List statements = SqlFormatter.getInstance().splitStatements(selectedCommands, con.getDatabaseType());
        if (!StatementResult.anyHasOutput(statements)) {
            return;
        }

        if (processPartitionError(statements)) {
            return;
        }

        if ("com.prisavik.sqledge.dataview.perspective".equals(getCurrentPerspectiveId())) {
            // Execute mode closes the current result sets up front, but m_statements still points
            // at them until processJobDone replaces it.
            disconnectCurrentResultsets();
            m_newStatements = statements;
            m_currentStatementIndex = -1;
            List params = ((SqlEditorInput)getEditorInput()).getParameters();

            setJobRunning(true);
            m_job.setConnection(con.getConnectionInfo().getId(), params);
            m_job.setStatements(statements);
            m_job.setExecuteStatements(true);
            m_job.schedule();
        } else {
            m_newPlanStatements = statements;
            m_currentStatementIndex = -1;
            List params = ((SqlEditorInput)getEditorInput()).getParameters();

            setJobRunning(true);
            m_job.setConnection(con.getConnectionInfo().getId(), params);
            m_job.setStatements(statements);
            m_job.setExecuteStatements(false);
            m_job.schedule();
        }
    }

    /**
     * Cancels only when a run is in progress; the resulting done callback then reports the cancel.
     */
    public void cancelRunningJob() {
        if (isJobRunning()) {
            m_job.cancel();
        }
    }

    /**
     * Only done is acted on; the other job lifecycle callbacks are required by the listener
     * interface and do nothing.
     */
    public void aboutToRun(IJobChangeEvent arg0) {}
    public void awake(IJobChangeEvent arg0) {}
    public void running(IJobChangeEvent arg0) {}
    public void scheduled(IJobChangeEvent arg0) {}
    public void sleeping(IJobChangeEvent arg0) {}

    /**
     * Handles a finished run on the UI thread. ignoreResult is the job's execute flag, so true
     * means statements were executed and false means a plan was requested. A cancel before any
     * statement was reached only reports "Cancelled." and leaves the staged lists unpromoted.
     */
    private void processJobDone(int code, String message, boolean ignoreResult) {
        if (code == IStatus.CANCEL && m_currentStatementIndex < 0) {
            updateExcecutionStatus(false, "Cancelled.");
            return;
        }

        // Execute mode promotes the staged statements, attaches listeners, remaps errors and
        // rebuilds the message result. The codes "compile_error" and "error_with_line_number"
        // arriving as the message are replaced by the real statement message, and annotations are
        // always refreshed, which clears them when errorList stays null.
        if (ignoreResult) {
            m_statements = m_newStatements;
            m_newStatements = null;
            setResultsetEventListener();

            adjustCompilationErrorLocation(m_statements);
            m_resMessages = StatementResult.buildResultSet(m_statements);

            List errorList = null;
            if ("compile_error".equals(message)) {
                if (m_statements != null && !m_statements.isEmpty()) {
                    StatementResult r = getCompilationErrorStatement(m_statements);
                    if (r != null) {
                        message = r.getMessage();
                        errorList = r.getErrorLines();
                    }
                }
            } else if ("error_with_line_number".equals(message)) {
                if (m_statements != null && !m_statements.isEmpty()) {
                    message = getErrorWithLineNumber(m_statements);
                }
            }

            updateAnnotation(errorList);
        } else {
            // Plan mode only promotes the staged plan statements; no annotations or status are
            // touched here.
            m_planStatements = m_newPlanStatements;
            m_newPlanStatements = null;
        }

        IWorkbench bench = PlatformUI.getWorkbench();
        if (bench == null) {
            return;
        }

        IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        // On failure the error is shown, the status is recorded in execute mode, and a connection
        // still marked pending on the input is cleared so the next run prompts for one again.
        if (code != IStatus.OK) {
            ErrorDialogs.showError(window.getShell(), message);

            if (ignoreResult) {
                setStatus(true, "Failed. " + ErrorDialogs.formatMessage(message));
            }

            SqlEditorInput input = (SqlEditorInput)getEditorInput();
            if (input != null && input.isConnectionPending()) {
                input.clearConnection();
                setPartName("");
            }
        } else {
            if (ignoreResult) {
                setStatus(false, StatementResult.lastSummary(m_statements));
            }
        }

        String currentId = getCurrentPerspectiveId();
        String changeId = "com.prisavik.sqledge.dataview.perspective";
        boolean changePerspective = false;

        // Execute mode needs the data-view perspective and plan mode the plan-view perspective.
        // When the wrong one is active the perspective is switched and this editor activated, and
        // the method returns without calling the display methods itself.
        if (ignoreResult && !"com.prisavik.sqledge.dataview.perspective".equals(currentId)) {
            changePerspective = true;
            changeId = "com.prisavik.sqledge.dataview.perspective";
        }
        if (!ignoreResult && !"com.prisavik.sqledge.planview.perspective".equals(currentId)) {
            changePerspective = true;
            changeId = "com.prisavik.sqledge.planview.perspective";
        }

        if (changePerspective) {
            try {
                PerspectiveActionManager.getInstance().onPerspectiveChanged(changeId, currentId);
                IWorkbenchPage pd = bench.showPerspective(changeId, window);
                pd.activate(this);
            } catch (Exception ex) {}
            return;
        }

        // In the right perspective, results are shown directly only if this is the active editor;
        // otherwise the editor is just activated.
        boolean isActivePart = page.getActiveEditor() == this;
        if (isActivePart) {
            if (ignoreResult) {
                displayQueryResult(getQueryResults(), getResultMessage());
            } else {
                displayExecutionPlan(getPlanResults());
            }
        } else {
            page.activate(this);
        }
    }

    /**
     * Returns the first statement with a non-empty list of error lines, or null when there is none
     * or the list is null.
     */
    private StatementResult getCompilationErrorStatement(List statements) {
        if (statements == null) {
            return null;
        }

        Iterator<StatementResult> it = statements.iterator();
        while (it.hasNext()) {
            StatementResult r = it.next();
            List list = r.getErrorLines();
            if (list != null && !list.isEmpty()) {
                return r;
            }
        }

        return null;
    }

    /**
     * Returns the message of the first statement whose detail text is non-empty, or "" when none
     * has one.
     */
    private String getErrorWithLineNumber(List statements) {
        if (statements == null) {
            return "";
        }

        Iterator<StatementResult> it = statements.iterator();
        while (it.hasNext()) {
            StatementResult r = it.next();
            String detail = r.getDetail();
            if (detail != null && detail.length() > 0) {
                return r.getMessage();
            }
        }

        return "";
    }

    /**
     * Writes the status line at once and also records it through setStatus, so later display calls
     * show the same text; a normal message first clears any earlier error text.
     */
    private void updateExcecutionStatus(boolean error, String message) {
        IStatusLineManager mgr = getEditorSite().getActionBars().getStatusLineManager(); 
        
        if (error) {
            mgr.setErrorMessage(message);
        } else {
            mgr.setErrorMessage("");
            mgr.setMessage(message);
        }

        setStatus(error, message);
    }

    /**
     * Called on the job's thread, so all widget work is moved into a WorkbenchJob on the UI
     * thread. The finally block resets the running flag even if processing throws, but nothing
     * runs once the editor is disposed.
     */
    public void done(final IJobChangeEvent event) {
        final IStatus result = event.getResult();
        WorkbenchJob job = new WorkbenchJob("display query result") {
            public IStatus runInUIThread(IProgressMonitor monitor) {
                if (!isDisposed()) {
                    // The mode is read from the job when the UI job runs; it is not carried in the
                    // event.
                    boolean ignoreResult = m_job.isExecuteStatements();
                    try {
                        processJobDone(result.getCode(), result.getMessage(), ignoreResult);
                    } finally {
                        setJobRunning(false);
                    }
                }
                return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "display query result", null);
            }
        };
        job.schedule();
    }

    /**
     * Pushes the recorded status to the status line, as an error message when the error flag is
     * set.
     */
    public void displayStatusMessage() {
        IStatusLineManager mgr = this.getEditorSite().getActionBars().getStatusLineManager();

        if (hasError()) {
            mgr.setErrorMessage(getStatusMessage());
        } else {
            mgr.setErrorMessage("");
            mgr.setMessage(getStatusMessage());
        }
    }

    /**
     * Static so it can be driven from outside; it always acts on the active page and takes the
     * status and parameters from the active editor, if that is a SQLEditor, not necessarily the
     * editor that produced the statements. Only statements whose result set is available and still
     * open get a result view, and statements with output are counted as messages.
     */
    public static void displayQueryResult(List statements, QueryResult msgResult) {
        IWorkbench bench = PlatformUI.getWorkbench();
        if (bench == null) {
            return;
        }

        IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        boolean visible = page.isEditorAreaVisible();
        if (!visible) {
            return;
        }

        List params = null;
        IEditorPart part = page.getActiveEditor();
        if (part != null && part instanceof SQLEditor) {
            SQLEditor editor = (SQLEditor)part;
            IStatusLineManager mgr = part.getEditorSite().getActionBars().getStatusLineManager(); 

            if (editor.hasError()) {
                mgr.setErrorMessage(editor.getStatusMessage());
            } else {
                mgr.setErrorMessage("");
                mgr.setMessage(editor.getStatusMessage());
            }
            
            SqlEditorInput input = (SqlEditorInput) editor.getEditorInput();
            params = input.getParameters();
            
            if (msgResult != null) {
                ConnectionInfo con = input.getConnectionInfo();
                if (con != null) {
                    msgResult.setConnectionId(con.getId());
                }
            }
        }

        List list = null;
        int messages = 0;

        if (statements != null) {
            list = new ArrayList();
            Iterator<StatementResult> it = statements.iterator();
            while (it.hasNext()) {
                StatementResult r = it.next();

                QueryResult result = r.getResultSet();
                if (result != null && result.isAvailable() && !result.isClosed()) {
                    list.add(r);
                }

                if (r.hasOutput()) {
                    messages++;
                }
            }
        }
        int queryCount = (list == null) ? 0 : list.size();

        // With more than one result to show, each of those result sets is pinned.
        if (queryCount > 1) {
            for (int i = 0; i < list.size(); i++) {
                StatementResult r = (StatementResult)list.get(i);
                QueryResult result = r.getResultSet();
                if (result != null) {
                    result.setPinned(true);
                }
            }
        }

        // Scans open views: result views are counted, and the table-style and text-style message
        // views are remembered separately.
        boolean reuse = false;
        IViewReference montorViewRef = null;
        IViewReference textMonitorViewRef = null;

        IViewReference[] refs = page.getViewReferences();
        int resultViewCount = 0;
        for (int i = 0; i < refs.length; i++) {
            String id = refs[i].getId();

            if (id.equals("com.prisavik.sqledge.dataview.queryresultview")) {
                resultViewCount++;
                continue;
            }

            if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
                montorViewRef = refs[i];
                continue;
            }

            if (id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                textMonitorViewRef = refs[i];
                continue;
            }
        }
        
        // Too few result views: the first message view of either style is hidden, extra result
        // views are created with secondary ids "1" up to queryCount-1, and the message view style
        // is chosen by count. For 3 results and 1 open view, views "1" and "2" are added, giving
        // 3. Fewer than 2 messages selects the text view, otherwise the table view.
        if (resultViewCount < queryCount) {
            try {
                for (int i = 0; i < refs.length; i++) {
                    String id = refs[i].getId();
                    if (id.equals("com.prisavik.sqledge.dataview.querymessageview") || id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                        page.hideView(refs[i]);
                        break;
                    }
                }
            } catch (Exception ex) {}
            
            for (int i = 1; i < queryCount; i++) {
                try {
                    page.showView("com.prisavik.sqledge.dataview.queryresultview", Integer.toString(i), IWorkbenchPage.VIEW_CREATE);
                } catch (Exception ex) {}
            }

            try {
                if (messages < 2) {
                    page.showView("com.prisavik.sqledge.dataview.querymessagetextview");
                } else {
                    page.showView("com.prisavik.sqledge.dataview.querymessageview");
                }
                page.showView("com.prisavik.sqledge.dataview.queryresultview");
            } catch (Exception ex) {}
            refs = page.getViewReferences();
        } else {
            try {
                if (messages < 2) {
                    if (montorViewRef != null) {
                        page.hideView(montorViewRef);
                        page.showView("com.prisavik.sqledge.dataview.querymessagetextview");
                        reuse = true;
                    }
                } else {
                    if (textMonitorViewRef != null) {
                        page.hideView(textMonitorViewRef);
                        page.showView("com.prisavik.sqledge.dataview.querymessageview");
                        reuse = true;
                    }
                }
            } catch (Exception ex) {}
            
            if (reuse) {
                try {
                    page.showView("com.prisavik.sqledge.dataview.queryresultview");
                } catch (Exception ex) {}
                refs = page.getViewReferences();
            }
        }
        
        // Results are dealt to result views in reference order. Views beyond queryCount are hidden
        // after beforeHideView, and with no results the first view is shown empty while the rest
        // are hidden. Both message view styles receive msgResult.
        int index = 0;
        int totalResultView = 0;
        
        for (int i = 0; i < refs.length; i++) {
            String id = refs[i].getId();
            if (id.equals("com.prisavik.sqledge.dataview.queryresultview")) {
                IViewPart viewPart = refs[i].getView(true);
                if (viewPart instanceof DetailResultView) {
                    DetailResultView view = (DetailResultView)viewPart;
                    totalResultView++;
                    
                    if (queryCount == 0) {
                        if (totalResultView > 1) {
                            view.beforeHideView();
                            page.hideView(viewPart);
                        } else {
                            view.displayQueryResult(params, null);
                            index++;
                        }
                    } else {
                        if (totalResultView > queryCount) {
                            view.beforeHideView();
                            page.hideView(viewPart);
                        } else {
                            view.displayQueryResult(params, ((StatementResult)list.get(index++)).getResultSet());
                        }
                    }
                }
                continue;
            }

            if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
                IViewPart viewPart = refs[i].getView(true);
                if (viewPart instanceof DetailResultView) {
                    ((DetailResultView)viewPart).displayQueryResult(params, msgResult);
                }
                continue;
            }

            if (id.equals("com.prisavik.sqledge.dataview.querymessagetextview")) {
                IViewPart viewPart = refs[i].getView(true);
                if (viewPart instanceof DetailResultView) {
                    ((DetailResultView)viewPart).displayQueryResult(params, msgResult);
                }
                continue;
            }
        }
    }

    /**
     * Shows the plan of the last statement with output, since each later one overwrites p, or null
     * when there is none. It goes to the first open execution-plan view only; with none open
     * nothing is shown.
     */
    public static void displayExecutionPlan(List statements) {
        IWorkbench bench = PlatformUI.getWorkbench();
        if (bench == null) {
            return;
        }

        IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        boolean visible = page.isEditorAreaVisible();
        if (!visible) {
            return;
        }

        ExecutionPlan p = null;

        if (statements != null) {
            Iterator<StatementResult> it = statements.iterator();
            while (it.hasNext()) {
                StatementResult r = it.next();

                if (r.hasOutput()) {
                    p = r.getPlan();
                }
            }
        }

        IViewReference[] refs = page.getViewReferences();
        for (int i = 0; i < refs.length; i++) {
            String id = refs[i].getId();
            if (id.equals("com.prisavik.sqledge.planview.executionplanview")) {
                IViewPart part = refs[i].getView(true);
                if (part instanceof ExecutionPlanView) {
                    ExecutionPlanView view = (ExecutionPlanView) part;
                    view.displayPlan(p);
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
     * Only records the values; the status line changes when displayStatusMessage,
     * displayQueryResult or updateExcecutionStatus runs.
     */
    public void setStatus(boolean error, String message) {
        m_message = message;
        m_error = error;
    }

    /**
     * Inserts the query wrapped in newlines at the start of the current selection, replacing
     * nothing since the length is 0; failures are ignored and focus returns to the editor.
     */
    public void insertQuery(String query) {
        Point p = getSourceViewer().getSelectedRange();
        IDocument doc = getSourceViewer().getDocument();

        try {
            StringBuffer buf = new StringBuffer(query.length());
            buf.append("\n").append(query).append("\n");

            doc.replace(p.x, 0, buf.toString());
        } catch (Exception ex) {}

        setFocus();
    }

    /**
     * Returns a pooled connection for the input, or null. When the input has no connection the
     * user is asked to choose one; the choice replaces any previous state and highlighting is
     * refreshed for it. It returns null with no active window or when the user cancels, and any
     * exception is shown in a dialog and also yields null.
     */
    private DatabaseConnection getSQLConnectionWithReconnect() {
        SqlEditorInput input = (SqlEditorInput) getEditorInput();
        ConnectionInfo info = input.getConnectionInfo();

        // ask for a connection when the input has none, then acquire one from the pool
        DatabaseConnection con = null;
        try {
            if (info == null) {
                IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
                if (window == null) {
                    return null;
                }

                info = OpenConnectionAction.chooseConnection(window);
                if (info == null) {
                    return null;
                }
                input.clearConnection();
                input.setConnection(info);
                refreshSyntaxHighlighting();
            }

            con = ConnectionManager.getInstance().acquireFromPool(info.getId(), input.getParameters());
        } catch (Exception ex) {
            ErrorDialogs.showError(ex.getLocalizedMessage());
        }

        return con;
    }

    /**
     * Refreshes only table-style message views with the current m_resMessages, and only while this
     * editor is the active one in a visible editor area.
     */
    public void displayQueryMessage() {
        IWorkbench bench = PlatformUI.getWorkbench();
        if (bench == null) {
            return;
        }

        IWorkbenchWindow window = bench.getActiveWorkbenchWindow();
        if (window == null) {
            return;
        }

        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            return;
        }

        boolean visible = page.isEditorAreaVisible();
        if (!visible) {
            return;
        }

        IEditorPart part = page.getActiveEditor();
        if (part != this) {
            return;
        }

        SqlEditorInput input = (SqlEditorInput)getEditorInput();
        List params = input.getParameters();

        IViewReference[] refs = page.getViewReferences();
        for (int i = 0; i < refs.length; i++) {
            String id = refs[i].getId();
            if (id.equals("com.prisavik.sqledge.dataview.querymessageview")) {
                IViewPart viewPart = refs[i].getView(true);
                if (viewPart instanceof DetailResultView) {
                    ((DetailResultView) viewPart).displayQueryResult(params, m_resMessages);
                }
            }
        }
    }

    /**
     * Only event type 2 is acted on. It reports the row count of that result set, e.g. "Succeed.
     * 50 rows fetched.", rebuilds the message result from all current statements, refreshes the
     * message view and releases extra connections.
     */
    public void resultSetChanged(int eventType, QueryResult resultSet) {
        if (eventType == 2) {
            updateExcecutionStatus(false, "Succeed. " + resultSet.getRows().size() + " rows fetched.");
            m_resMessages = StatementResult.buildResultSet(m_statements);
            displayQueryMessage();
            releaseUnusedConnection();
        }
    }

    /**
     * Registers the format action under the id used by the context menu; its labels come from the
     * bundle keys prefixed "ContentFormat.".
     */
    public void createActions() {
        super.createActions();

        ResourceBundle bundle = SqlEditorMessages.getBundle();

        TextOperationAction action = new TextOperationAction(bundle, "ContentFormat.", this, ISourceViewer.FORMAT); //$NON-NLS-1$
        setAction("ContentFormat", action); //$NON-NLS-1$
    }

    /**
     * Adds the format action to the editor's context menu between two separators.
     */
    public void editorContextMenuAboutToShow(IMenuManager menu) {
        super.editorContextMenuAboutToShow(menu);

        menu.add(new Separator());
        addAction(menu, "ContentFormat");
        menu.add(new Separator());
    }

    /**
     * Refreshes the status fields each time the editor takes focus.
     */
    public void setFocus() {
        super.setFocus();
        updateStatusFields();
    }

    /**
     * Adds one error annotation per parse error, labelled "line L, column C: message", where the
     * column appears only when the error is enabled. The position covers one character at offset-1
     * because offset is the line start plus a 1-based column: a line starting at 200 with column 5
     * marks offset 204, the fifth character.
     */
    private void populateAnnotatioModel(List list, IAnnotationModel annotationModel) {
        if (list == null || list.isEmpty() ) {
            return;
        }

        Iterator<ParseError> it = list.iterator();
        while (it.hasNext()) {
            ParseError p = it.next();
            StringBuffer buf = new StringBuffer();
            buf.append("line ").append(p.getLine());
            if (p.isEnabled()) {
                buf.append(", column ").append(p.getColumn());
            }
            buf.append(": ").append(p.getMessage());
            Annotation a = new Annotation(ANNOTATION_TYPE, false, buf.toString());
            Position po = new Position(p.getOffset() - 1, 1);

            annotationModel.addAnnotation(a, po);
        }
    }

    /**
     * Works only when the model is an AnnotationModel. All existing annotations are removed first,
     * so passing null or an empty list just clears the error markers.
     */
    private void updateAnnotation(List list) {
        IDocumentProvider p = getDocumentProvider();
        IAnnotationModel annotationModel = p.getAnnotationModel(getEditorInput());
        ISourceViewer viewer = getSourceViewer();
        if (viewer != null && annotationModel != null) {
            if (annotationModel instanceof AnnotationModel) {
                AnnotationModel am = (AnnotationModel)annotationModel;
                am.removeAllAnnotations();
                populateAnnotatioModel(list, annotationModel);
                viewer.showAnnotations(true);
            }
        }
    }

}

package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.AbstractSqlView;
import com.prisavik.sqledge.helper.ColumnEntry;
import com.prisavik.sqledge.helper.CompilationError;
import com.prisavik.sqledge.helper.ConnectionProfile;
import com.prisavik.sqledge.helper.ConstraintEntry;
import com.prisavik.sqledge.helper.DatabaseMetaInfo;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.DialectRegistry;
import com.prisavik.sqledge.helper.EdgeDataAccess;
import com.prisavik.sqledge.helper.IndexEntry;
import com.prisavik.sqledge.helper.MessageReporter;
import com.prisavik.sqledge.helper.ObjectInfo;
import com.prisavik.sqledge.helper.ProcedureEntry;
import com.prisavik.sqledge.helper.SchemaEntry;
import com.prisavik.sqledge.helper.ScriptDocument;
import com.prisavik.sqledge.helper.ScriptDocumentProvider;
import com.prisavik.sqledge.helper.ScriptEditorInput;
import com.prisavik.sqledge.helper.ScriptInfoView;
import com.prisavik.sqledge.helper.SqlDialect;
import com.prisavik.sqledge.helper.SqlScanner;
import com.prisavik.sqledge.helper.SqlStatement;
import com.prisavik.sqledge.helper.SqlViewerConfiguration;
import com.prisavik.sqledge.helper.StatementParser;
import com.prisavik.sqledge.helper.TableEntry;
import com.prisavik.sqledge.helper.ViewEntry;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;

public class ScriptView extends AbstractSqlView implements ScriptInfoView
{
  /**
   * Starts at -1 so the first displayScriptInfo call refreshes highlighting for any connection id
   * other than -1.
   */
  private int m_oldDatabaseId = -1;
  private SqlViewerConfiguration m_viewConfig;
  
  public ScriptView()
  {
    setRangeIndicator(new DefaultRangeIndicator());
  }
  
  public void createPartControl(Composite parent)
  {
    try {
      // The view is initialised with an empty script before the widgets are built, so a viewer
      // configuration and document provider already exist. Failures are ignored and the part is
      // still created.
      init(new ScriptEditorInput("Script", 0, "", null));
    }
    catch (Exception e) {
      // nothing to do
    }
    super.createPartControl(parent);
  }
  
  public void init(ScriptEditorInput input) throws PartInitException
  {
    // The scanner has to be built before the configuration that wraps it, and the configuration
    // has to be set before the document provider and editor input.
    SqlScanner scanner = createScanner(input);
    m_viewConfig = new SqlViewerConfiguration(scanner);
    setSourceViewerConfiguration(m_viewConfig);
    setDocumentProvider(new ScriptDocumentProvider(input.getText(), input.getErrors()));
    
    super.initEditorInput(input);
  }
  
  public void refreshSyntaxHighlighting(ScriptEditorInput input)
  {
    ConnectionProfile connection = input.getConnection();
    if (connection != null)
    {
      try {
        DatabaseMetaInfo dbInfo = connection.getDatabaseInfo();
        m_viewConfig.configure(dbInfo.getAllNames(), dbInfo.getObjects(), dbInfo.getExtras());
      }
      catch (Exception e)
      {
        // Nothing to do
      }
    }
  }

  /**
   * Sets the scanner up using the given input from the document.
   *
   * @param input The SQL document.
   */
  private SqlScanner createScanner(ScriptEditorInput input)
  {
    try {
      ConnectionProfile connection = input.getConnection();
      if (connection != null)
      {
        DatabaseMetaInfo dbInfo = connection.getDatabaseInfo();
        return new SqlScanner(dbInfo.getAllNames(), dbInfo.getObjects(), dbInfo.getExtras());
      }
      // Without a connection, the scanner falls back to the default schema and object filter
      // lists.
      final List filterSchemata = new ArrayList();
      final List filterObjects = new ArrayList();
      final EdgeDataAccess edgeDataAccess = EdgeDataAccess.getLoadedInstance();
      edgeDataAccess.addFilterDefaults(filterSchemata, filterObjects);
      return new SqlScanner(filterSchemata, filterObjects, null);
    }
    catch (Exception e) {
      // fall back to a scanner without database names
    }
    // Reached only when building name lists failed; highlighting then works without database
    // names.
    return new SqlScanner(null, null, null);
  }
  
  public void setDocumentProvider(IEditorInput input)
  {
    // The input must be a ScriptEditorInput, or the cast throws ClassCastException.
    ScriptEditorInput dvi = (ScriptEditorInput)input;
    super.setDocumentProvider(new ScriptDocumentProvider(dvi.getText(), dvi.getErrors()));
  }
  
  /***
   * Replaces the content of the view with the given script information.
   */
  public void displayScriptInfo(SchemaEntry entry)
  {
    if (entry == null)
      return;
    
    try {
      int databaseId = entry.getConnectionId();
      ConnectionProfile connection = EdgeDataAccess.getLoadedInstance().getConnectionById(databaseId);
      String script = "";
      String schema = ""; 
      String object = "";
      int type = -1;
      // Compilation errors are looked up only for entries where isSystem() is true.
      boolean checkErrors = entry.isSystem();
      List errors = null;
      SqlDialect dialect = null;
      if (entry instanceof TableEntry)
      {
        TableEntry tableEntry = (TableEntry)entry;
        dialect = DialectRegistry.getInstance().getDialect(tableEntry.getDatabaseInfo());
        script = dialect.getTableDdl(tableEntry);
      }
      else
      if (entry instanceof IndexEntry)
      {
        IndexEntry indexEntry = (IndexEntry)entry;
        dialect = DialectRegistry.getInstance().getDialect(indexEntry.getDatabaseInfo());
        script = dialect.getIndexDdl(indexEntry);
        schema = indexEntry.getSchema();
        object = indexEntry.getName();
        type = 2;
      }
      else
      if (entry instanceof ProcedureEntry)
      {
        ObjectInfo pInfo = ((ProcedureEntry)entry).getDelegate();
        dialect = DialectRegistry.getInstance().getDialect(pInfo.getConnectionId());
        script = dialect.getProcedureDdl(pInfo);
        schema = pInfo.getName();
        object = pInfo.getSchemaName();
        type = 5;
      }
      else
      if (entry instanceof ViewEntry)
      {
        ObjectInfo pInfo = ((ViewEntry)entry).getDelegate();
        dialect = DialectRegistry.getInstance().getDialect(pInfo.getConnectionId());
        script = dialect.getViewDdl(pInfo);
        schema = pInfo.getName();
        object = pInfo.getSchemaName();
        type = 6;
      }
      else
      if (entry instanceof ConstraintEntry)
      {
        ConstraintEntry constraintEntry = (ConstraintEntry)entry;
        dialect = DialectRegistry.getInstance().getDialect(constraintEntry.getDatabaseInfo());
        script = dialect.getConstraintDdl(constraintEntry);
        schema = constraintEntry.getName();
        object = constraintEntry.getQualifier();
        type = 4;
      }
      else
      if (entry instanceof ColumnEntry)
      {
        ColumnEntry columnEntry = (ColumnEntry)entry;
        dialect = DialectRegistry.getInstance().getDialect(columnEntry.getDatabaseInfo());
        script = dialect.getColumnDdl(columnEntry);
        schema = columnEntry.getSchemaName();
        object = columnEntry.getName();
        type = 0;
      }
      else
      {
        // Entries of other kinds, like tables, keep type -1 with empty schema and object names.
        script = entry.getDefinition();
      }
      // check for compilation errors
      if (checkErrors)
        errors = getCompilationError(script, schema, object, connection, dialect, type);
      
      ScriptEditorInput input = new ScriptEditorInput("Script", 0, script, errors);
      input.setConnection(connection);
      // Highlighting keywords are reloaded only when the connection id differs from the last
      // displayed entry.
      if (databaseId != m_oldDatabaseId)
      {
        refreshSyntaxHighlighting(input);
        m_oldDatabaseId = databaseId;
      }
      setInput(input);
      // Focus is taken only while the part is visible, so a hidden view does not steal it.
      if (getSite().getPage().isPartVisible(this))
        setFocus();
    }
    catch (Exception e) {
      MessageReporter.report(e.getLocalizedMessage());
    }
  }
  
  private List getCompilationError(String script, String schemaName, String objectName, ConnectionProfile connection, SqlDialect dialect, int type)
  {
    // An empty or null script yields no errors without opening a connection.
    if (script == null || script.length() < 1)
      return null;
    
    // get actual values for compilation error handling
    int tabLength = 0;
    final StyledText widget = getSourceViewer().getTextWidget(); 
    if (widget != null)
    {
      // Tab width is used to turn character counts into display columns. It stays 0 when there is
      // no widget.
      tabLength = widget.getTabs();
    }
    
    // scan script for statements
    try {
      List statements;
      SqlStatement errorStatement = null;
      DatabaseSession dbConnection = null;
      List errors = null;
      
      try {
        // creates the connection to the database
        dbConnection = connection.openConnection();
        // split the script into statements
        statements = StatementParser.getInstance().getStatements(script, dbConnection.getSettings());
        // A script with no statements, or none containing SQL, yields null rather than an empty
        // list.
        if (statements == null || statements.isEmpty())
          return null;
        // search for the first statement containing SQL
        for (Iterator iter = statements.iterator(); iter.hasNext();)
        {
          SqlStatement statement = (SqlStatement)iter.next();
          if (statement.hasSql())
          {
            errorStatement = statement;
            break;
          }
        }
        if (errorStatement == null)
          return null;
        // find errors
        errors = dialect.findObjects(schemaName, objectName, type, dbConnection);
      }
      finally {
        // Any failure here, including a failed open, ends in the outer catch, which returns null.
        dbConnection.close();
      }
  
      if (errors == null || errors.isEmpty())
        return null;
  
      // convert offset into line number
      IDocument document = new ScriptDocument(script);
      // The statement's start offset is replaced by getLevel() for schema-change statements whose
      // level is positive.
      int offset = errorStatement.getLine();
      if (errorStatement.isSchemaChange() && errorStatement.getLevel() > 0)
      {
        offset = errorStatement.getLevel();
      }
      try {
        int statementLine = document.getLineOfOffset(offset);
        int statementOffset = document.getLineOffset(statementLine);
        // apply position of compilation error inside document
        for (Iterator iter = errors.iterator(); iter.hasNext();)
        {
          final int realOffset;
          final CompilationError error = (CompilationError)iter.next();
          final int index = error.getIndex();
          final int length = error.getLength();
          // With no position known, the error marks one character at the start of the statement's
          // line. Indexes become 1-based document lines.
          if (index < 1 && length < 1)
          {
            // no position known, mark the start of the statement
            error.setIndex(statementLine + 1);
            error.setLength(1);
            realOffset = document.getLineOffset(error.getIndex() - 1);
          }
          else
          {
            // exact error description available
            error.setIndex(statementLine + index);
            // On the statement's first line, the length is widened by the statement's column. For
            // example, a start 8 characters into the line with length 5 gives 13.
            error.setLength( (index == 1)
                            ? (offset - statementOffset) + length
                            : length);
            realOffset = document.getLineOffset(error.getIndex() - 1);
          }
          // set width of actual error
          error.setWidth(realOffset + error.getLength());
          // and finally calculate length with tabulator 
          int tabpos = 0;
          for (int pos = realOffset; pos < realOffset + error.getLength();
               pos++)
          {
            if ('\t' == document.getChar(pos))
            {
              // A tab advances to the next multiple of the tab width. For example, width 4 at
              // column 6 adds 2. With width 0, a tab adds nothing.
              tabpos += tabLength - (tabLength == 0 ? 0 : (tabpos % tabLength));
            }
            else
            {
              tabpos++;
            }
          }
          // The length now counts display columns, not characters.
          error.setLength(tabpos);
        }
      }
      catch (BadLocationException e) {
        // nothing to do
      }
      // If a position was out of range, errors are returned with only the entries processed so far
      // adjusted.
      return errors;
    }
    catch (Exception e) {
      // no error
      return null;
    }
  }

  public void setFocus()
  {
    super.setFocus();
  }
  
}

/*
 * Shows the DDL or definition script of a selected database object in a SQL editor, with
 * highlighting based on the names known to that object's connection and markers for compilation
 * errors. displayScriptInfo picks a dialect by the entry's runtime type and asks it for the
 * script. Only when the entry's isSystem() is true does it run getCompilationError to collect
 * error positions. It then builds a TableEditorInput, reconfigures highlighting only when the
 * connection id changes (tracked in m_oldDatabaseId), and sets the input. init must run before
 * refreshSyntaxHighlighting, because it creates m_viewConfig.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.SqlEditorBase;
import com.prisavik.sqledge.helper.SqlIdentifier;
import com.prisavik.sqledge.helper.CompileError;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.DbItem;
import com.prisavik.sqledge.helper.ObjectSelection;
import com.prisavik.sqledge.helper.DatabaseSession;
import com.prisavik.sqledge.helper.DialectResolver;
import com.prisavik.sqledge.helper.ConnectionRegistry;
import com.prisavik.sqledge.helper.QualifiedItem;
import com.prisavik.sqledge.helper.ErrorReporter;
import com.prisavik.sqledge.helper.PackageInfo;
import com.prisavik.sqledge.helper.ObjectWrapper;
import com.prisavik.sqledge.helper.ScriptedObject;
import com.prisavik.sqledge.helper.SqlDocument;
import com.prisavik.sqledge.helper.ErrorDocumentProvider;
import com.prisavik.sqledge.helper.TableEditorInput;
import com.prisavik.sqledge.helper.ScriptInfoListener;
import com.prisavik.sqledge.helper.DialectHandler;
import com.prisavik.sqledge.helper.SqlScanner;
import com.prisavik.sqledge.helper.SqlStatement;
import com.prisavik.sqledge.helper.SqlSourceViewerConfiguration;
import com.prisavik.sqledge.helper.SqlTextProcessor;
import com.prisavik.sqledge.helper.DbObject;
import com.prisavik.sqledge.helper.RecordWrapper;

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

public class ScriptView extends SqlEditorBase implements ScriptInfoListener
{
  /**
   * Connection id of the last script shown; -1 means none, so the next display reconfigures
   * highlighting.
   */
  private int m_oldDatabaseId = -1;
  /**
   * Created by init and later reconfigured in place by refreshSyntaxHighlighting, not replaced.
   */
  private SqlSourceViewerConfiguration m_viewConfig;
  
  public ScriptView()
  {
    installRangeIndicator(new DefaultRangeIndicator());
  }
  
  public void createPartControl(Composite parent)
  {
    try {
      // Runs init with an empty script so the viewer configuration and document provider exist
      // before the widgets are built; init failures are ignored.
      init(new TableEditorInput("Script", 0, "", null));
    }
    catch (Exception e) {
      // nothing to do
    }
    super.createPartControl(parent);
  }
  
  public void init(TableEditorInput input) throws PartInitException
  {
    // The scanner's keyword sets depend on whether the input carries a connection; see
    // createScanner.
    SqlScanner scanner = createScanner(input);
    m_viewConfig = new SqlSourceViewerConfiguration(scanner);
    setViewerConfiguration(m_viewConfig);
    setDocumentProvider(new ErrorDocumentProvider(input.getLocation(), input.getItems()));
    
    super.initEditor(input);
  }
  
  public void refreshSyntaxHighlighting(TableEditorInput input)
  {
    DatabaseConnection connection = input.getConnection();
    if (connection != null)
    {
      try {
        ObjectSelection dbInfo = connection.getDatabaseInfo();
        // Updates the existing configuration rather than installing a new one; with no connection
        // the highlighting stays as it was.
        m_viewConfig.configure(dbInfo.getAllNames(), dbInfo.getObjects(), dbInfo.getExtras());
      }
      catch (Exception e)
      {
        // Forget the connection id so the next display loads the database info again
        m_oldDatabaseId = -1;
      }
    }
  }

  /**
   * Sets the scanner up using the given input from the document.
   *
   * @param input The SQL document.
   */
  private SqlScanner createScanner(TableEditorInput input)
  {
    try {
      DatabaseConnection connection = input.getConnection();
      // With a connection, names come from its database info; without one, from the registry's
      // filter defaults, which fill the two lists below.
      if (connection != null)
      {
        ObjectSelection dbInfo = connection.getDatabaseInfo();
        return new SqlScanner(dbInfo.getAllNames(), dbInfo.getObjects(), dbInfo.getExtras());
      }
      final List filterSchemata = new ArrayList();
      final List filterObjects = new ArrayList();
      final ConnectionRegistry edgeDataAccess = ConnectionRegistry.getLoadedInstance();
      edgeDataAccess.addFilterDefaults(filterSchemata, filterObjects);
      return new SqlScanner(filterSchemata, filterObjects, null);
    }
    catch (Exception e) {
      // fall back to a scanner without database names
    }
    // Reached only when an exception was thrown above; every scanner set is then null.
    return new SqlScanner(null, null, null);
  }
  
  public void setDocumentProvider(IEditorInput input)
  {
    // The input must be a TableEditorInput, or the cast throws ClassCastException.
    TableEditorInput dvi = (TableEditorInput)input;
    // Builds the same kind of provider as init, from the input's location and error items.
    super.setDocumentProvider(new ErrorDocumentProvider(dvi.getLocation(), dvi.getItems()));
  }
  
  /***
   * Replaces the content of the view with the given script information.
   */
  public void displayScriptInfo(ScriptedObject entry)
  {
    // A null entry leaves the current script on screen.
    if (entry == null)
      return;
    
    try {
      int databaseId = entry.getConnectionId();
      DatabaseConnection connection = ConnectionRegistry.getLoadedInstance().getConnectionById(databaseId);
      String script = "";
      String schema = ""; 
      String object = "";
      // Stays -1, with empty schema and object, for DbObject entries and for the fallback branch;
      // the other branches set their own type code.
      int type = -1;
      boolean checkErrors = entry.isSystem();
      List errors = null;
      DialectHandler dialect = null;
      // The instanceof checks run in this order, so an entry matching several of these types takes
      // the first matching branch.
      if (entry instanceof DbObject)
      {
        DbObject tableEntry = (DbObject)entry;
        dialect = DialectResolver.getInstance().getDialect(tableEntry.getDatabaseInfo());
        script = dialect.getTableDdl(tableEntry);
      }
      else
      if (entry instanceof QualifiedItem)
      {
        QualifiedItem indexEntry = (QualifiedItem)entry;
        dialect = DialectResolver.getInstance().getDialect(indexEntry.getDatabaseInfo());
        script = dialect.getIndexDdl(indexEntry);
        schema = indexEntry.getSchema();
        object = indexEntry.getName();
        type = 2;
      }
      else
      if (entry instanceof ObjectWrapper)
      {
        PackageInfo pInfo = ((ObjectWrapper)entry).getDelegate();
        dialect = DialectResolver.getInstance().getDialect(pInfo.getSettings());
        script = dialect.getProcedureDdl(pInfo);
        schema = pInfo.getName();
        object = pInfo.getDataType();
        type = 5;
      }
      else
      if (entry instanceof RecordWrapper)
      {
        PackageInfo pInfo = ((RecordWrapper)entry).getDelegate();
        dialect = DialectResolver.getInstance().getDialect(pInfo.getSettings());
        script = dialect.getViewDdl(pInfo);
        schema = pInfo.getName();
        object = pInfo.getDataType();
        type = 6;
      }
      else
      if (entry instanceof DbItem)
      {
        DbItem constraintEntry = (DbItem)entry;
        dialect = DialectResolver.getInstance().getDialect(constraintEntry.getDatabaseInfo());
        script = dialect.getConstraintDdl(constraintEntry);
        schema = constraintEntry.getName();
        object = constraintEntry.getQualifier();
        type = 4;
      }
      else
      if (entry instanceof SqlIdentifier)
      {
        SqlIdentifier columnEntry = (SqlIdentifier)entry;
        dialect = DialectResolver.getInstance().getDialect(columnEntry.getDatabaseInfo());
        script = dialect.getColumnDdl(columnEntry);
        schema = columnEntry.getSchemaName();
        object = columnEntry.getName();
        type = 0;
      }
      else
      {
        // No dialect is resolved here, so it stays null.
        script = entry.getDefinition();
      }
      // check for compilation errors
      if (checkErrors)
        errors = getCompilationError(script, schema, object, connection, dialect, type);
      
      // errors is null when no check ran or nothing was found.
      TableEditorInput input = new TableEditorInput("Script", 0, script, errors);
      input.setConnection(connection);
      // Reloading database names is skipped when the same connection is shown again.
      if (databaseId != m_oldDatabaseId)
      {
        m_oldDatabaseId = databaseId;
        refreshSyntaxHighlighting(input);
      }
      setInput(input);
      // Focus moves only when the part is visible on its page.
      if (getSite().getPage().isPartVisible(this))
        setFocus();
    }
    catch (Exception e) {
      // Any failure while building or showing the script is reported to the user, and the old
      // content stays.
      ErrorReporter.showError(e.getLocalizedMessage());
    }
  }
  
  private List getCompilationError(String script, String schemaName, String objectName, DatabaseConnection connection, DialectHandler dialect, int type)
  {
    // An empty or null script yields no errors.
    if (script == null || script.length() < 1)
      return null;
    
    // get actual values for compilation error handling
    int tabLength = 0;
    // The tab width is needed to turn error lengths into display columns; it stays 0 without a
    // widget.
    final StyledText widget = getEditorViewer().getTextWidget(); 
    if (widget != null)
    {
      tabLength = widget.getTabs();
    }
    
    // scan script for statements
    try {
      List statements;
      SqlStatement errorStatement = null;
      DatabaseSession dbConnection = null;
      List errors = null;
      
      // The finally block closes the session, including on the early returns inside this block.
      try {
        // creates the connection to the database
        dbConnection = connection.openConnection();
        // split the script into statements
        statements = SqlTextProcessor.getInstance().getStatements(script, dbConnection.getSettings());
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
        dbConnection.close();
      }
  
      if (errors == null || errors.isEmpty())
        return null;
  
      // convert offset into line number
      IDocument document = new SqlDocument(script);
      // getLine() is used as a character offset into the script; for a schema change with a
      // positive level, that level is used instead.
      int offset = errorStatement.getLine();
      if (errorStatement.isSchemaChange() && errorStatement.getLevel() > 0)
      {
        offset = errorStatement.getLevel();
      }
      try {
        // statementLine is zero-based, and statementOffset is the character offset where that line
        // starts.
        int statementLine = document.getLineOfOffset(offset);
        int statementOffset = document.getLineOffset(statementLine);
        // apply position of compilation error inside document
        for (Iterator iter = errors.iterator(); iter.hasNext();)
        {
          final int realOffset;
          final CompileError error = (CompileError)iter.next();
          final int index = error.getIndex();
          final int length = error.getLength();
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
            error.setLength( (index == 1)
                            ? (offset - statementOffset) + length
                            : length);
            realOffset = document.getLineOffset(error.getIndex() - 1);
          }
          // set width of actual error
          error.setWidth(realOffset + error.getLength());
          // and finally calculate length with tabulator 
          int tabpos = 0;
          // Each tab advances to the next multiple of tabLength, and other characters count 1.
          // With tabLength 4, "a\tb" gives 1, then 4, then 5. With tabLength 0, tabs add nothing.
          for (int pos = realOffset; pos < realOffset + error.getLength();
               pos++)
          {
            if ('\t' == document.getChar(pos))
            {
              tabpos += tabLength - (tabLength == 0 ? 0 : (tabpos % tabLength));
            }
            else
            {
              tabpos++;
            }
          }
          error.setLength(tabpos);
        }
      }
      catch (BadLocationException e) {
        // nothing to do
      }
      // After a BadLocationException, errors processed before the bad position keep their new
      // values and the rest are returned unchanged.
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

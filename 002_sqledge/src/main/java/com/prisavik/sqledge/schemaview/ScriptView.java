/*
 * Shows SQL text for a selected schema object in a syntax-highlighted editor view, with parse
 * errors marked. The constructor and createPartControl run first and call init with an empty
 * "Script" input, which builds the scanner, viewer configuration and error-aware document
 * provider. After that, displayScriptInfo is the main entry point. It picks a statement builder by
 * the object's runtime type and generates the text. When the object reports an error, it re-parses
 * that text through getCompilationError to turn errors into positions in the document. The field
 * m_oldDatabaseId persists across calls so highlighting is only reconfigured when the connection
 * id changes.
 */
package com.prisavik.sqledge.schemaview;

import com.prisavik.sqledge.helper.KeyColumnSet;
import com.prisavik.sqledge.helper.ColumnInfo;
import com.prisavik.sqledge.helper.SqlIdentifier;
import com.prisavik.sqledge.helper.ColumnInfo2;
import com.prisavik.sqledge.helper.SqlObjectDefinition;
import com.prisavik.sqledge.helper.TableInfo;
import com.prisavik.sqledge.helper.ConnectionInfo;
import com.prisavik.sqledge.helper.ScriptInfoView;
import com.prisavik.sqledge.helper.AlterTableSql;
import com.prisavik.sqledge.helper.ErrorDialogs;
import com.prisavik.sqledge.helper.TableEditorInput;
import com.prisavik.sqledge.helper.DatabaseOperations;
import com.prisavik.sqledge.helper.SqlDocument;
import com.prisavik.sqledge.helper.SqlViewerConfiguration;
import com.prisavik.sqledge.helper.SqlScanner;
import com.prisavik.sqledge.helper.DatabaseConnection;
import com.prisavik.sqledge.helper.ScriptInfo;
import com.prisavik.sqledge.helper.SqlEditorBase;
import com.prisavik.sqledge.helper.ParseError;
import com.prisavik.sqledge.helper.ErrorDocumentProvider;
import com.prisavik.sqledge.helper.ConnectionManager;
import com.prisavik.sqledge.helper.CreateTableSql;
import com.prisavik.sqledge.helper.SqlFormatter;
import com.prisavik.sqledge.helper.StatementResult;
import com.prisavik.sqledge.helper.MetadataProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.texteditor.DefaultRangeIndicator;

public class ScriptView extends SqlEditorBase implements ScriptInfoView {

	/**
	 * Starts at -1 so the first displayScriptInfo call refreshes highlighting for any real
	 * connection id.
	 */
	private int m_oldDatabaseId;

	private SqlViewerConfiguration m_viewConfig;
	
	public ScriptView() {
		super();
		m_oldDatabaseId = -1;
		installRangeIndicator(new DefaultRangeIndicator());
	}
	
	@Override
	public void createPartControl(Composite parent) {
		try {
			// A blank input lets the editor be configured before its controls exist; any failure
			// here is dropped and control creation still goes ahead.
			TableEditorInput input = new TableEditorInput("Script", 0, "", null);
			init(input);
		} catch (Exception ex) {
		}
		
		super.createPartControl(parent);

	}

	public void init(TableEditorInput input) throws PartInitException {
		
		// The scanner and viewer configuration must be set before initEditor, because
		// refreshSyntaxHighlighting later reconfigures this same m_viewConfig.
		SqlScanner scanner = createScanner(input);
		m_viewConfig = new SqlViewerConfiguration(scanner);
		
		setViewerConfiguration(m_viewConfig);
		setDocumentProvider(new ErrorDocumentProvider(input.getLocation(), input.getItems()));
		super.initEditor(input);
	}
	
	public void refreshSyntaxHighlighting(TableEditorInput input) {

		ConnectionInfo database = input.getConnection();
		
		if (database != null)
		{
			try
			{
				KeyColumnSet columnSet = database.getKeyColumnSet();
				// Reuses the existing configuration instead of replacing the viewer configuration;
				// any exception, including one from an uninitialised m_viewConfig, is ignored.
				m_viewConfig.configure(columnSet.getKeyColumns(), columnSet.getAllColumns(), 
						columnSet.getExtraColumns());
			}
			catch (Exception ignored) {};				
		}
	}

	private SqlScanner createScanner(TableEditorInput input) {
		
		try {
			// Falls back in three steps: the connection's key column sets, then the manager's
			// default filters with no extra columns, then an empty scanner if anything throws.
			ConnectionInfo database = input.getConnection();
			if (database != null)
			{						
				KeyColumnSet columnSet = database.getKeyColumnSet();
				return new SqlScanner(columnSet.getKeyColumns(), columnSet.getAllColumns(), columnSet.getExtraColumns());
			}
			else
			{						
				List<String> keyColumns = new ArrayList<String>();
				List<String> otherColumns = new ArrayList<String>();

				ConnectionManager manager = ConnectionManager.getInstance();
				manager.addDefaultFilters(keyColumns, otherColumns);
			
				return new SqlScanner(keyColumns, otherColumns, null);
			}
		}
		catch (Exception ignored) {}
		
		// fall to default
		return new SqlScanner(null, null, null);
	}
	
	@Override
	public void setDocumentProvider(IEditorInput input) {
		// Assumes every input handed to this editor is a TableEditorInput; any other type fails
		// the cast.
		TableEditorInput tableInput = (TableEditorInput)input;
				
		super.setDocumentProvider(new ErrorDocumentProvider(tableInput.getLocation(), tableInput.getItems()));
	}

	public void displayScriptInfo(ScriptInfo info) {
		
		if (info == null)
			return;
				
		try
		{
			
			int connectionId = info.getConnectionId();
			ConnectionInfo database = 
		      ConnectionManager.getInstance().findConnectionById(connectionId);
									
			String text = "";

			boolean hasCompileError = info.hasError();

			List<ParseError> errors = null;
			DatabaseOperations adapter = null;
			String name = "";
			String schema = "";
			int objectType = -1;
			
			
			// Branches are tested in order and the first matching type wins. The TableInfo branch
			// leaves name, schema and objectType at "", "" and -1, and the final branch uses the
			// object's own text with no statement builder.
			if (info instanceof TableInfo)
			{
				TableInfo table = (TableInfo)info;

				adapter = MetadataProvider.getInstance().createAdapter(table.getDatabase());
				text = adapter.buildCreateSql(table);
			}
			else if (info instanceof ColumnInfo2)
			{
	    		ColumnInfo2 column = (ColumnInfo2)info;
	    		
	    		adapter = MetadataProvider.getInstance().createAdapter(column.getDatabase());
	    		text = adapter.buildInsertSql(column);
				name = column.getName();
				schema = column.getSchema();
				// The objectType code is not interpreted here; it is only passed through to
				// findMatches.
				objectType = 2;
			}
			else if (info instanceof CreateTableSql)
			{	
	    		SqlObjectDefinition table = ((CreateTableSql)info).getDefinition();
	    		adapter = MetadataProvider.getInstance().createAdapter(table.getDatabase());
	    		text = adapter.buildAlterSql(table);
	    		name = table.getName();
	    		schema = table.getDisplayName();
				objectType = 5;
			}
			else if (info instanceof AlterTableSql)
			{	
	    		SqlObjectDefinition table = ((AlterTableSql)info).getDefinition();
	    		adapter = MetadataProvider.getInstance().createAdapter(table.getDatabase());
	    		text = adapter.buildRenameSql(table);
	    		name = table.getName();
	    		schema = table.getDisplayName();
				objectType = 6;
			}
			else if (info instanceof ColumnInfo) 
			{
				ColumnInfo column = (ColumnInfo)info;
				adapter = MetadataProvider.getInstance().createAdapter(column.getParent());
				text = adapter.buildDropSql(column);
				name = column.getName();
				schema = column.getSchema();
				objectType = 4;
			}
			else if (info instanceof SqlIdentifier)
			{
				SqlIdentifier obj = (SqlIdentifier)info;			
				adapter = MetadataProvider.getInstance().createAdapter(obj.getDatabase());
				text = adapter.buildSelectSql(obj);
				name = obj.getName();
				schema = obj.getSchema();				
				objectType = 0;
			}
			else
			{
				text = info.getText();
			}
			
			if (hasCompileError)
				errors = getCompilationError(text, name, schema, database, 
				  adapter, objectType);

	    	TableEditorInput input = new TableEditorInput("Script", 0,
	    	  text, errors );
	    	
	    	input.setConnection(database);
	    				
			// Highlighting depends only on the connection, so it is rebuilt just when the id
			// differs from the previous call.
			if (connectionId != m_oldDatabaseId)
			{				
				refreshSyntaxHighlighting(input);
				m_oldDatabaseId = connectionId;
			}		
			
			setInput(input);
			
			
			// Focus is taken only when the page already shows this view, so an update does not
			// pull a hidden view forward.
			if (this.getSite().getPage().isPartVisible(this))
				setFocus();

		}
		catch (Exception e) {
			// Any failure while building or showing the script is reported to the user rather than
			// rethrown.
			ErrorDialogs.showError(e.getLocalizedMessage());			
		} 		
		
	}
	
	private List<ParseError> getCompilationError(String ddl, String name, String schema, 
	  ConnectionInfo database, DatabaseOperations adapter, int objectType) {

		if (ddl == null || ddl.length() < 1) 
			return null;
		
		int tabWidth = 0;
		// Tab width feeds the visual-column expansion below; with no text widget it stays 0, and
		// tabs then add no columns.
		StyledText text = getEditorViewer().getTextWidget();
		if (text != null) 
			tabWidth = text.getTabs();
		
		try
		{
			List<StatementResult> results;
			StatementResult failedResult = null;
			List<ParseError> retArray = null;
			
			DatabaseConnection connection = null;
			
			try
			{
				connection = database.getConnection();		    					
	
				results = SqlFormatter.getInstance().parse(ddl, connection.getDialect());
				
				if (results == null || results.isEmpty()) return null;
				
				// Only the first result that has output is used; if none has output, no errors are
				// reported.
				for (StatementResult r : results) {
					if (r.hasOutput()) {
						failedResult = r;
						break;
					}
				}
				
				if (failedResult == null) return null;
				
				retArray = 
					adapter.findMatches(name, schema, objectType, connection);		    						    					
			} finally {
				// The connection is closed whether parsing and matching succeed or return early.
				connection.close();
			}
			
			if (retArray == null || retArray.isEmpty()) return null; 
						
			IDocument doc = new SqlDocument(ddl);
			
			// This value is passed to getLineOfOffset, so it acts as a character offset in the
			// text; a failure result with a positive row count replaces it.
			int lineNumber = failedResult.getLine();
			
			if (failedResult.isFailureKind() && 
			  failedResult.getRowCount() > 0) {
				lineNumber = failedResult.getRowCount();
			}
			
			try
			{
				int bLine = doc.getLineOfOffset(lineNumber);
				int bOffset = doc.getLineOffset(bLine);
				
				int bColumn = lineNumber - bOffset;

				for (ParseError err : retArray) {
					int iLine = err.getLine();
					int iColumn = err.getColumn();
					
					if (iLine < 1 && iColumn < 1) {						
						err.setLine(bLine + 1);
						err.setColumn(1);
					} else {
						err.setLine(bLine + iLine);
						
						if (iLine == 1) {
							err.setColumn(bColumn + iColumn);
						} else {
							err.setColumn(iColumn);
						}
					}
										
					// adjust column offset
			    	int offset = doc.getLineOffset(err.getLine()-1);
					// The offset is the error line's start plus the column, so the document
					// position counts from the line start.
					err.setOffset(offset+err.getColumn());
										
					// expand tabs to get the visual column
					int nColumn = 0;
					
					for (int i=offset; i<offset+err.getColumn(); i++) {								
						if ('\t' == doc.getChar(i)) {
							// A tab advances to the next tab stop; with width 4, a tab at column 1
							// adds 3. For the line "\tab" with column 3, the count becomes 4, 5
							// and then 6.
							nColumn += tabWidth - (tabWidth == 0 ? 0 : nColumn%tabWidth);
						} else {
							nColumn++;    							
						}	
					}
					
					err.setColumn(nColumn);
				}
			}
			catch (BadLocationException ignored) {};				
			
			
			return retArray;
		}
		catch (Exception ignored) {}
		
		// Any other failure while collecting errors yields no error list, so the script still
		// displays.
		return null;
		
	}
	
	
	@Override
	public void setFocus()
	{
		   super.setFocus();
	}	

}

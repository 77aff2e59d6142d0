/*
 * Holds one SQL statement's text, kind and position together with what running it produced: a
 * result, server messages, an error text or a list of compile errors. normalizeError picks a
 * parser by server dialect and turns a raw error into either compile errors or an error text, and
 * the joining helpers merge server messages per dialect. formatMessage reads these sources in a
 * fixed precedence (error text, then compile errors, then result) and writes what it builds back
 * into output or summary. toQueryResult, summarize and lastMessage build on formatMessage for
 * whole lists of statements.
 */
package com.prisavik.sqledge.helper;

import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	SQL statement and its execution outcome.
 */
public class SqlStatement {
	/**
	 * Marker values returned by normalizeError instead of a message: the first when errors were
	 * parsed into the error list, the second when the raw text was kept as location text.
	 */
	public static final String COMPILE_ERROR = "compile_error";
	public static final String ERROR_WITH_LINE_NUMBER = "error_with_line_number";
	/**
	 * Statement kinds stored in kind; isQuery, isDataChange and isSchemaChange test against these
	 * values.
	 */
	public static final int KIND_NONE = 0;
	public static final int KIND_QUERY = 1;
	public static final int KIND_INSERT = 2;
	public static final int KIND_UPDATE = 3;
	public static final int KIND_DELETE = 4;
	public static final int KIND_CREATE = 5;
	public static final int KIND_OTHER = 6;

	
	private String name;
	private String sql;
	private boolean complete;
	private String sqlState;
	private DbContext result;
	private ExecutionPlan context;
	/**
	 * Set by the Oracle parser to the whole server text when it carries an ORA-06512 location;
	 * otherwise stays null.
	 */
	private String locationText = null;
	
	// Error message if unsuccessful.
	private String output = null;
	
	// Messages reported by the server.
	private String message = "";
	
	/**
	 * line and column give the statement's position and are set by the third constructor or the
	 * setters; level is only stored and returned.
	 */
	private int kind;
	private int line;
	private int column;
	private int level;
	
	private String objectName = null;
	
	/**
	 * CompileError entries filled by the dialect parsers; formatMessage renders them into output
	 * the first time it runs.
	 */
	private List errors = null;
	
	private boolean dirty = false;
	
	/**
	 * Written by formatMessage from the result, for example "12 rows fetched.", and copied into
	 * the sixth column of toQueryResult rows.
	 */
	private String summary;
	
	
	/**
	 *	Constructor.
	 */
	public SqlStatement() {
		complete = false;
		sqlState = null;
	}
	
	
	/**
	 *	Constructor.
	 */
	public SqlStatement(String name) {
		this.name = name;
		complete = false;
		sqlState = null;
	}
	
	
	/**
	 *	Constructor with line, column and kind.
	 */
	public SqlStatement(int line, int column, int kind) {
		// Leaves name, complete and sqlState at their defaults of null, false and null, the same
		// starting state the other constructors set.
		this.line = line;
		this.column = column;
		this.kind = kind;
	}
	
	
	/**
	 *	Set SQL text.
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}
	
	
	/**
	 *	Set complete flag.
	 */
	public void setComplete(boolean complete) {
		this.complete = complete;
	}
	
	
	/**
	 *	Set SQL state.
	 */
	public void setSqlState(String sqlState) {
		this.sqlState = sqlState;
	}
	
	
	/**
	 *	Retrieve name.
	 */
	public String getName() {
		return name;
	}
	
	
	/**
	 *	Get SQL text.
	 */
	public String getSql() {
		return sql;
	}
	
	
	/**
	 *	Get complete flag.
	 */
	public boolean isComplete() {
		return complete;
	}
	
	/**
	 * True for any non-null state, including an empty string.
	 */
	public boolean hasSqlState() {
		boolean hasSqlState = false;
		
		if (sqlState != null)
			hasSqlState = true;
		
		return hasSqlState;
	}
	
	
	/**
	 *	Get SQL state.
	 */
	public String getSqlState() {
		return sqlState;
	}
	
	
	/**
	 * Unlike hasSqlState, an empty text counts as absent, so statements holding "" are skipped by
	 * toQueryResult, anyHasSql and lastMessage.
	 */
	public boolean hasSql() {
		boolean hasSql = false;
		
		if (sql != null && sql.length() > 0)
			hasSql = true;
		
		return hasSql;
	}
	
	
	public void setResult(DbContext result) {
		this.result = result;
	}
	
	
	public DbContext getResult() {
		return result;
	}
	
	
	/**
	 *	Set error message.
	 */
	public void setOutput(String output) {
		this.output = output;
	}
	
	
	/**
	 *	Get error message.
	 */
	public String getOutput() {
		return output;
	}
	
	
	/**
	 *	Convert to query result.
	 *	@param statements list of statements.
	 */
	public static DbContext toQueryResult(List statements) {
		// One row per statement that has SQL and yields a non-null message; rows are numbered from
		// 1 in the order kept, so skipped statements leave no gaps in the numbering.
		DbContext result = new DbContext("");
		
		List rows = new ArrayList();
		result.setRows(rows);

		int line = 0;
		
		for (Iterator it = statements.iterator(); it.hasNext(); ) {
			SqlStatement stmt = (SqlStatement) it.next();
			if (stmt.hasSql()) {
				String sql = stmt.getSql();

				// Must run before output is read, because formatMessage may fill output from
				// compile errors, and that turns the row's first column into FALSE.
				String message = formatMessage(stmt, false);
				// A null message means no error text, no compile errors and no result, so such a
				// statement gets no row.
				if (message == null)
					continue;
				
				line++;
				// Six columns in fixed order: success flag, SQL text, formatted message, server
				// message, error text and summary.
				List values = new ArrayList(6);
				values.add(stmt.getOutput() == null? Boolean.TRUE: Boolean.FALSE);
				values.add(sql);
				values.add(message);
				values.add(stmt.getMessage());
				values.add(stmt.getOutput());
				values.add(stmt.getSummary());
				
				rows.add(new ChangeRecord(line, values));
			}
		}
		
		return result;
	}
	
	
	/**
	 * Returns null for a null statement. Otherwise prefixes "Failed. " when output is set after
	 * formatting, which includes compile errors formatMessage has just rendered into output, and
	 * "Succeeded. " otherwise. For example, a query with a closed result of 3 rows gives
	 * "Succeeded. 3 rows fetched.".
	 */
	public static String summarize(SqlStatement st) {
		if (st == null) 
			return null;

		String msg = formatMessage(st, true);
		
		if (st.getOutput() != null) 
			return new StringBuffer("Failed. ").append(msg).toString();

		return new StringBuffer("Succeeded. ").append(msg).toString();
	}
	
	
	/**
	 * Builds the display text from the first available source: error text, then compile errors,
	 * then the result. Summary mode leaves out server messages and passes error text through
	 * ErrorReporter.formatError. Returns null for a null statement or when there is neither error
	 * nor result.
	 */
	public static String formatMessage(SqlStatement st, boolean summary) {
		if (st == null) 
			return null;

		DbContext result;
		String msg;

		// Use error message.
		
		if (st.getOutput() != null) {
			// Outside summary mode, a non-empty server message goes on its own line above the
			// error text.
			msg = summary? null: st.getMessage();
			if (msg != null && msg.length() > 0 && !summary) 
				return new StringBuffer(msg).append("\n").append(st.getOutput()).toString();
			else if (summary) 
				return ErrorReporter.formatError(st.getOutput());
			else 
				return st.getOutput();
		}
		
		// Use compile errors.
		
		List errs = st.getErrors();
		// Compile errors are rendered only when no error text exists. The rendered text is stored
		// in output, so later calls take the error-text branch and also put the server message
		// above it.
		if (errs != null && !errs.isEmpty()) {
			StringBuffer sbuf = new StringBuffer();
			
			for (Iterator it = errs.iterator(); it.hasNext(); ) {
				CompileError ce = (CompileError) it.next();
				sbuf.append("line ").append(ce.getIndex());
				// The column is shown only for visible errors; the SQL Anywhere, MySQL and SQL
				// Server parsers mark their errors invisible, so those render without the column
				// part.
				if (ce.isVisible()) {
					sbuf.append(", column ").append(ce.getLength());
				}
				sbuf.append(": ").append(ce.getLabel()).append("\n");
			}

			st.setOutput(sbuf.toString());
			if (summary) 
				return ErrorReporter.formatError(st.getOutput());
			else 
				return st.getOutput();
		}
		
		// Use result.

		result = st.getResult();
		if (result == null) 
			return null;

		// Server messages are left out of summaries.
		msg = summary? null: st.getMessage();

		// An empty server message is treated as absent, so it adds no blank lines in front of the
		// summary.
		if (msg != null && msg.length() < 1)
			msg = null;
		
		// Write summary to statement.
		
		String summarized = null;
		
		// An open query result may still have rows to fetch, hence the "+": 50 fetched rows read
		// "50+ rows fetched." while open and "50 rows fetched." once closed.
		if (result.isQuery()) {
			if (result.isOpen()) {
				summarized = new StringBuffer("").append(result.getRows().size()).append("+ rows fetched.").toString();
			}
			else {
				summarized = new StringBuffer("").append(result.getRows().size()).append(" rows fetched.").toString();
			}
		}
		else if (!st.isQuery()) {
			// Non-query results report the update count only when the statement's own kind is not
			// KIND_QUERY; otherwise the summary stays null.
			summarized = new StringBuffer("").append(result.getUpdateCount()).append(" rows affected.").toString();
		}

		// Stored even when null, replacing any summary from an earlier call.
		st.setSummary(summarized);
		
		// Return summary if no additional messages.
		
		if (msg == null && summarized == null) 
			return "";
		else if (msg == null) 
			return summarized;
		else if (summarized == null) 
			return msg;
		else 
			return new StringBuffer(msg).append("\n\n").append(summarized).toString();
	}
	
	
	/**
	 * True as soon as one statement has non-empty SQL; a null or empty list gives false.
	 */
	public static boolean anyHasSql(List statements) {
		if (statements != null && !statements.isEmpty()) {
			
			for (Iterator it = statements.iterator(); it.hasNext(); ) {
				SqlStatement st = (SqlStatement) it.next();
				if (st.hasSql()) 
					return true;
			}
		}
		
		return false;
	}
	
	
	/**
	 * Walks backward so the text describes the last statement that has SQL; returns "" when the
	 * list is null or empty or holds no such statement.
	 */
	public static String lastMessage(List statements) {
		if (statements == null || statements.isEmpty()) 
			return "";

		// Work from last to first item.
		
		for (int i = statements.size() - 1; i >= 0; i--) {
			SqlStatement st = (SqlStatement) statements.get(i);
			if (st.hasSql()) {
				return summarize(st);
			}
		}
		
		return "";
	}
	
	
	public void setContext(ExecutionPlan context) {
		this.context = context;
	}
	
	
	public ExecutionPlan getContext() {
		return context;
	}
	
	
	public boolean isQuery() {
		if (kind == KIND_QUERY) 
			return true;
		else 
			return false;
	}
	
	
	/**
	 * True for every kind from KIND_INSERT to KIND_OTHER; KIND_NONE, KIND_QUERY and any value
	 * outside the constants give false.
	 */
	public boolean isDataChange() {
		if (kind == KIND_INSERT || kind == KIND_UPDATE || kind == KIND_DELETE || kind == KIND_CREATE || kind == KIND_OTHER)
			return true;
		else 
			return false;
	}
	
	
	public void setKind(int kind) {
		this.kind = kind;
	}
	
	
	public int getKind() {
		return kind;
	}
	
	
	public int getLine() {
		return line;
	}
	
	
	public void setLine(int line) {
		this.line = line;
	}
	
	
	public int getColumn() {
		return column;
	}
	
	
	public void setColumn(int column) {
		this.column = column;
	}
	
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	/**
	 * Keeps only the part before the first "(", trimmed, so "MYPROC (a INT)" becomes "MYPROC". A
	 * name without "(" or starting with one is stored unchanged, and null stays null.
	 */
	public void setObjectName(String objectName) {
		// Remove parameters if a part of name.
		if (objectName != null) {
			int pos = objectName.indexOf("(");
			if (pos > 0) {
				objectName = objectName.substring(0, pos);
				if (objectName != null)
					objectName = objectName.trim();
			}
		}
		this.objectName = objectName;
	}
	
	
	public String getObjectName() {
		return objectName;
	}
	
	
	public int getLevel() {
		return level;
	}
	
	
	public void setLevel(int level) {
		this.level = level;
	}
	
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	
	public String getMessage() {
		return message;
	}


	public void setErrors(List errors) {
		this.errors = errors;
	}


	public List getErrors() {
		return errors;
	}

	
	/**
	 * True only for KIND_DELETE, KIND_INSERT and KIND_UPDATE; the non-short-circuit | gives the
	 * same result as || because each operand is a plain comparison.
	 */
	public boolean isSchemaChange() {
		return kind == KIND_DELETE | kind == KIND_INSERT | kind == KIND_UPDATE;
	}
	
	
	public void setLocationText(String locationText) {
		this.locationText = locationText;
	}
	
	
	public String getLocationText() {
		return locationText;
	}

	
	/**
	 * Returns COMPILE_ERROR, ERROR_WITH_LINE_NUMBER or the message itself, and records the outcome
	 * on this statement through output, errors or location text. A null message returns null and
	 * changes nothing. With no dialect, or an unmatched one, the message becomes the output
	 * unchanged.
	 */
	public String normalizeError(String message, SqlDialect info) {
		if (message == null) 
			return message;

		// No parsing if server unknown.
		
		if (info == null) {
			setOutput(message);
			return message;
		}

		// Parse by server.
		
		if (info.isOracle()) return parseOracleError(message);
		
		// Oracle was detected by the dialect flag above; the remaining servers are matched by
		// product name ignoring case, so "mysql" also selects the MySQL parser.
		String serverName = info.getProductName();

		if ("SQL Anywhere".equalsIgnoreCase(serverName)) {
			return parseSqlAnywhereError(message);
		}
		else if ("Microsoft SQL Server".equalsIgnoreCase(serverName)) {
			return parseSqlServerError(message);
		}
		else if ("MySQL".equalsIgnoreCase(serverName)) {
			return parseMySqlError(message);
		}
		
		// Unsupported server.
		setOutput(message);
		
		return message;
	}
	
	
	/**
	 * Collects each "ORA-06550: line" entry as a CompileError, clears output and returns
	 * COMPILE_ERROR. A non-numeric line or column abandons parsing, drops the entries already
	 * collected and returns the message as output.
	 */
	private String parseOracleError(String msg) {
		String ORA_06550 = "ORA-06550: line";
		int oraPos = msg.indexOf(ORA_06550);
		if (oraPos >= 0) {
			// Parse out all error messages.
			// Sample message: ORA-06550: line 4, column 13: error: PLS-00221: 'B.APPLICATION_ERROR' is not a procedure or is undefined
			List errors = new ArrayList();
			// Caps the loop at 100 iterations, whatever the message contains.
			int safety = 0;
			while (safety < 100 && oraPos >= 0) {
				// Parse current error message.
				int linePos = msg.indexOf("line", oraPos);
				int comPos = msg.indexOf(",", linePos);
				int colPos = msg.indexOf("column", oraPos);
				int errPos = msg.indexOf(":", colPos);

				// Parse next error position. -1 if end of parse.
				int nextPos = msg.indexOf(ORA_06550, errPos);
				
				int line = 0;
				int col = 0;
				String txt = "";
				// An entry missing any marker adds nothing, but the loop still moves on to the
				// next ORA-06550.
				if (linePos > 0 && comPos > 0 && colPos > 0 && errPos > 0) {
					String lineStr = msg.substring(linePos + 4, comPos);
					if (lineStr != null) 
						lineStr = lineStr.trim();
					try {
						line = Integer.valueOf(lineStr).intValue();
					}
					catch (Exception e) {
						// Failed to get line number. Return message as is.
						setOutput(msg);
						return msg;
					}
					
					lineStr = msg.substring(colPos + 6, errPos);
					if (lineStr != null) 
						lineStr = lineStr.trim();
					try {
						col = Integer.valueOf(lineStr).intValue();
					}
					catch (Exception e) {
						// Failed to get column number. Return message as is.
						setOutput(msg);
						return msg;
					}
					
					// The text runs to the next ORA-06550 or to the end; for the sample above it
					// starts at "error: PLS-00221:".
					lineStr = msg.substring(errPos + 1, nextPos >= 0? nextPos: msg.length());
					if (lineStr != null) 
						lineStr = lineStr.trim();
					txt = lineStr;
					
					CompileError ce = new CompileError(line, col, txt);
					errors.add(ce);
				}
			
				// Move to next error message.
				oraPos = nextPos;
				safety++;
			}
			
			// Return list of error messages.
			setErrors(errors);
			// COMPILE_ERROR is returned even when no entry could be parsed, which leaves an empty
			// error list.
			setOutput((String) null);
			return COMPILE_ERROR;
		}
		else if (msg.indexOf("ORA-06512") >= 0) {
			// Keep full message as location text.
			setLocationText(msg);
			// An ORA-06512 without ORA-06550 keeps the whole text as location text rather than as
			// an error.
			setOutput((String) null);
			return ERROR_WITH_LINE_NUMBER;
		}
		
		// Other error.
		setOutput(msg);
		
		return msg;
	}
	
	
	/**
	 * Applies only to messages containing error -131 and "on line ". The line number must be all
	 * of the text after "on line ", so any trailing characters make Integer.valueOf fail; the
	 * catch then keeps the original message as output.
	 */
	private String parseSqlAnywhereError(String msg) {
		// Sample error: SQL Anywhere Error -131: Syntax error near 'X' on line 8
		String SQLANYWHERE_131 = "SQL Anywhere Error -131:";
		int pos = msg.indexOf(SQLANYWHERE_131);
		if (pos >= 0) {
			String ON_LINE = "on line ";
			int pos2 = msg.indexOf(ON_LINE);
			if (pos2 >= 0) {
				int line = 0;
				
				try {
					line = Integer.valueOf(msg.substring(pos2 + ON_LINE.length())).intValue();
					
					List errors = new ArrayList();
					String text = msg.substring(SQLANYWHERE_131.length(), pos2);
					
					// The column is fixed at 1 and hidden, since the message carries none.
					CompileError ce = new CompileError(line, 1, text);
					ce.setVisible(false);
					errors.add(ce);
	
					setErrors(errors);
					setOutput((String) null);
					
					return COMPILE_ERROR;
				} catch (Throwable t) {
					// Return original message.
					setOutput(msg);
					return msg;
				}
			}
		}
		
		// Other error.
		setOutput(msg);
		
		return msg;
	}
	

	private String parseMySqlError(String msg) {
		String ERROR_SYNTAX = "You have an error in your SQL syntax";
		int pos = msg.indexOf(ERROR_SYNTAX);
		if (pos >= 0) {
			String ON_LINE = "at line ";
			int pos2 = msg.indexOf(ON_LINE);
			if (pos2 >= 0) {
				int line = 0;
				
				try {
					line = Integer.valueOf(msg.substring(pos2 + ON_LINE.length())).intValue();
					
					List errors = new ArrayList();
					String text = msg.substring(0, pos2);
					
					CompileError ce = new CompileError(line, 1, text);
					ce.setVisible(false);
					errors.add(ce);
	
					setErrors(errors);
					setOutput((String) null);
					
					return COMPILE_ERROR;
				} catch (Throwable t) {
					// Return original message.
					setOutput(msg);
					return msg;
				}
			}
		}
		
		// Other error.
		setOutput(msg);
		
		return msg;
	}
	
	
	private String parseSqlServerError(String msg) {
		// Expected format: ...[SQLServer]Line <n>: <message>
		String SQLSERVER_LINE = "[SQLServer]Line ";
		int pos = msg.indexOf(SQLSERVER_LINE);
		if (pos >= 0) {
			int pos2 = msg.indexOf(":", pos);
			if (pos2 >= 0) {
				int line = 0;
				
				try {
					line = Integer.valueOf(msg.substring(pos + SQLSERVER_LINE.length(), pos2)).intValue();
					
					List errors = new ArrayList();
					String text = msg.substring(pos2 + 1);
					
					CompileError ce = new CompileError(line, 1, text);
					ce.setVisible(false);
					errors.add(ce);
	
					setErrors(errors);
					setOutput((String) null);
					
					return COMPILE_ERROR;
				} catch (Throwable t) {
					// Return original message.
					setOutput(msg);
					return msg;
				}
			}
		}
		
		// Other error.
		setOutput(msg);
		
		return msg;
	}
	
	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}
	
	
	public boolean isDirty() {
		return dirty;
	}
	

	/**
	 * Joins non-null entries with newlines. The separator depends on the entry's index rather than
	 * on what was already written, so a null first entry followed by "a" yields "\na".
	 */
	private static String joinMessages(List messages) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			String msg = (String) messages.get(i);
			if (msg != null) {
				if (i > 0)
					sb.append("\n");
				sb.append(msg);
			}
		}
		
		return sb.toString();
	}
	

	private static String joinMessagesFiltered(List messages) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			String msg = (String) messages.get(i);
			// Drops any message containing the 010P4 output-parameter notice and otherwise joins
			// like joinMessages.
			if (msg != null && msg.indexOf("010P4: An output parameter was received and ignored") <= -1) {
				if (i > 0)
					sb.append("\n");
				sb.append(msg);
			}
		}
		
		return sb.toString();
	}
	

	private static String joinSqlServerMessages(List messages) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < messages.size(); i++) {
			String msg = (String) messages.get(i);
			if (msg != null) {
				if (i > 0)
					sb.append("\n");
				
				// Filter message to strip server portion.
				int pos = msg.indexOf("[SQLServer]");
				// Keeps only what follows a message's first "[SQLServer]" marker, so
				// "x[SQLServer]Invalid object" becomes "Invalid object"; messages without the
				// marker stay whole.
				if (pos > -1 && pos < msg.length()) {
					msg = msg.substring(pos + "[SQLServer]".length());
				}
				sb.append(msg);
			}
		}
		
		return sb.toString();
	}
	

	/**
	 * Returns null for a null or empty list. Otherwise it picks the join by product name, ignoring
	 * case, making the same choice as setMessagesFromList.
	 */
	public static String joinByServer(List messages, SqlDialect info) {
		if (messages == null || messages.isEmpty())
			return null;
		
		if (info == null)
			// No post-processing if server is unknown.
			return joinMessages(messages);
		
		String serverName = info.getProductName();
		
		// Use filtered version for SQL Anywhere and Adaptive Server Enterprise.
		
		if ("SQL Anywhere".equalsIgnoreCase(serverName) || "Adaptive Server Enterprise".equalsIgnoreCase(serverName)) {
			return joinMessagesFiltered(messages);
		}
		else if ("Microsoft SQL Server".equalsIgnoreCase(serverName)) {
			return joinSqlServerMessages(messages);
		}
		
		// Return as is for other servers.
		return joinMessages(messages);
	}
	
	
	/**
	 * Follows the getNextWarning chain from the first warning for at most 10000 links, then joins
	 * the texts by dialect; a null first warning gives null.
	 */
	public static String collectWarnings(SQLWarning first, SqlDialect info) {
		if (first == null)
			return null;
		
		// Collect the messages into a list.
		List messages = new ArrayList();
		
		int safety = 0;
		SQLWarning next = first;
		while (safety < 10000 && next != null) {
			messages.add(next.getMessage());
			
			next = next.getNextWarning();
			safety += 1;
		}
		
		return joinByServer(messages, info);
	}
	

	/**
	 * Stores the joined messages as this statement's message; a null or empty list leaves the
	 * current message, "" by default, unchanged.
	 */
	public void setMessagesFromList(List messages, SqlDialect info) {
		if (messages == null || messages.isEmpty())
			return;
		
		if (info == null) {
			setMessage(joinMessages(messages));
			return;
		}
		
		String serverName = info.getProductName();
		
		// Use filtered version for SQL Anywhere and Adaptive Server Enterprise.
		
		if ("SQL Anywhere".equalsIgnoreCase(serverName) || "Adaptive Server Enterprise".equalsIgnoreCase(serverName)) {
			setMessage(joinMessagesFiltered(messages));
		}
		else if ("Microsoft SQL Server".equalsIgnoreCase(serverName)) {
			setMessage(joinSqlServerMessages(messages));
		}
		else {
			// Return as is for other servers.
			setMessage(joinMessages(messages));
		}
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getSummary() {
		return summary;
	}
}

/*
 * Holds the outcome of running one SQL statement: success flag, error text, output, a result set
 * or plan, a kind code, and the script line and column. Static helpers turn lists of results into
 * a tabular DbContext, summary lines and joined driver messages. translateError recognizes vendor
 * error formats and converts them into ParseError entries, clearing message and returning a marker
 * string. formatMessage reads message, then errorLines, then the result set, and writes message
 * and warning back. Because of that, its output depends on earlier calls, and later getMessage or
 * getWarning calls depend on it.
 */
package com.prisavik.sqledge.helper;

import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a result of SQL statement execution.
 */
public class StatementResult {
    
    /** State as a type of SQL result. **/	
	final static public int STATE_NONE = 0;

    /** State as a DML result. **/
	final static public int STATE_ROWS_AFFECTED = 1; // DML

    /** State as a result whose syntax error or could not be parsed. **/
	final static public int STATE_SYNTAX = 2;
    
    /** State as a result whose execution has resulted in an error on server. **/
	final static public int STATE_RUNTIME = 3;

    /** State as a result whose parsing is failed. **/
	final static public int STATE_PARSE = 4;
	
    /** State as a result whose execution has timed out on server. **/
	final static public int STATE_TIMEOUT = 5;
	
    /** State as a result whose execution is aborted by users. **/
	final static public int STATE_ABORTED = 6;
    
    /** Error message for a case of compile error. **/
	final static public String COMPILE_ERROR = "compile_error";
    
    /** Error message for a case of an error with line number. **/
	final static public String ERROR_WITH_LINE_NUMBER = "error_with_line_number";
    
    /** Successful. **/
    private boolean succeeded = false;
    
    /** Error. **/
    private String error = null;
    
    /** Output buffer. **/
    private String output;
	
    /** SQL statement **/
    private String sql;
    
    /** Line number of a statement in SQL script. **/
    private int line;
    
    /** Column number of a statement in SQL script. **/
    private int column;
    
    /** Result kind. **/
    private int kind;
    
    /** Number of rows affected. **/
    private int rowCount;
    
    /**
     * A non-null message marks the result as failed in buildResultSet and summarize;
     * translateError sets it to null when it recognizes an error format.
     */
    private String message = null;
    
    /**
     * Starts as an empty string rather than null, so getInfo returns non-null unless setInfo(null)
     * is called.
     */
    private String info = "";
    
	private String functionName = null;
        
    /**
     * Holds ParseError entries built by the vendor parsers and rendered by formatMessage.
     */
    private List errorLines = null;
	    
	/** Result set if any **/
	private DbContext resultSet;
	
	/** Execution plan. **/
	private ExecutionPlan plan;
	
	/**
	 * Set by parseOracleError to the full message text when it finds an ORA-06512 entry.
	 */
	private String detail = null;
	    
    private boolean suppressed = false;
    
    /**
     * formatMessage overwrites this with its row-count text, which may be null.
     */
    private String warning;
        
	public StatementResult() {
		succeeded = false;
		error = null;
	}
	
	public StatementResult(String sql) {
		this.sql = sql;
		succeeded = false;
		error = null;
	}
    
    /**
     * The other fields keep their Java defaults here: succeeded false, error null.
     */
    public StatementResult(int line, int column, int kind) {
        this.line = line;
        this.column = column;
        this.kind = kind;
    }
	    
	public void setOutput(String output) {
	    this.output = output;
	}
	
	public void setSucceeded(boolean succeeded) {
		this.succeeded = succeeded;
	}
	
	public void setError(String error) {
		this.error = error;
	}
    
    public String getSql() {
        return sql;
    }
	
	public String getOutput() {
		return output;
	}
	
	public boolean isSucceeded() {
		return succeeded;
	}
	
	/**
	 * Looks only at error, not at message, which is what buildResultSet and summarize use to
	 * decide failure.
	 */
	public boolean hasError() {
		if (error != null) return true;
		
		else return false;
	}
	
	public String getError() {
		return error;
	}
	
	/**
	 * An empty string counts as no output.
	 */
	public boolean hasOutput() {
		if (output != null && output.length() > 0) return true;
		
		else return false;
	}
	
	public void setResultSet(DbContext resultSet) {
		this.resultSet = resultSet;
	}
	
	public DbContext getResultSet() {
		return resultSet;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	    
    public String getMessage() {
        return message;
    }
	
	/**
	 * Builds one six-column row per result that has output and whose formatted message is
	 * non-null. Rows are numbered from 1 counting only the included results, so with three results
	 * where the second has no output, the rows are numbered 1 and 2.
	 */
	public static DbContext buildResultSet(List list) {
		DbContext ret = new DbContext("");
		
		List table = new ArrayList();
		ret.setRows(table);
		
		int cnt = 0;
		for (Iterator i = list.iterator(); i.hasNext();) {
			StatementResult result = (StatementResult) i.next();
	
			if (result.hasOutput()) {
				String rawOutput = result.getOutput();
				// Called before getMessage and getWarning below because formatMessage may set the
				// message from error lines and always resets the warning; reordering would put
				// stale values in the row.
				String output = formatMessage(result, false);
				if (output == null) continue;
				
				cnt++;
				List row = new ArrayList(6);
				// SUCCESSED
				row.add(result.getMessage() == null ? Boolean.TRUE : Boolean.FALSE);
				// RAW OUTPUT
				row.add(rawOutput);
				// FORMATTED OUTPUT
				row.add(output);
				// INFO
				row.add(result.getInfo());
				// ERROR
				row.add(result.getMessage());
                //warnings
                row.add(result.getWarning());
				
				ChangeRecord rowData = new ChangeRecord(cnt, row);
				table.add(rowData);
			}
		}
		
		return ret;
	} 
	
	/**
	 * The prefix is decided after formatMessage runs, so a result whose parse errors were just
	 * turned into a message reports "Failed.".
	 */
	public static String summarize(StatementResult result) {
		if (result == null) return null;
		
		String output = formatMessage(result, true);
        if (result.getMessage() != null) {
            return "Failed. " + output;
        }
        else {
            return "Succeeded. " + output;
        }
	}
	
	/**
	 * Checks in fixed precedence: an existing message, then error lines, then the result set.
	 * Returns null when none of them is present, and an empty string when there is a result set
	 * but no text to show.
	 */
	public static String formatMessage(StatementResult result, boolean isShort) {
		if (result == null) return null;
				
		if (result.getMessage() != null) {
			String info = result.getInfo();
			// The long form puts the info text above the message; the short form passes the
			// message through ErrorReporter.formatError instead.
			if (info != null && info.length() > 0 && !isShort) {
				return info + "\n" + result.getMessage();
			}
			else {
                // Short form of the message.
                if (isShort) {
                    return ErrorReporter.formatError(result.getMessage());
                }
                
                else
                    return result.getMessage();
			}
		}
		
        List errorLines = result.getErrorLines();
		if (errorLines != null && !errorLines.isEmpty()) {
	        StringBuffer output = new StringBuffer();
			for (Iterator i = errorLines.iterator(); i.hasNext(); ) {
				ParseError e = (ParseError) i.next();
				output.append("line ").append(e.getLine());
                if (e.isEnabled())
                    output.append(", column ").append(e.getColumn());
				output.append(": ").append(e.getMessage()).append("\n");
			}
			
			// The rendered text is stored as the message, so later calls take the first branch,
			// and callers see the result as failed.
			result.setMessage(output.toString());
            
            if (isShort) {
                return ErrorReporter.formatError(result.getMessage());
            }
            else 
                return result.getMessage();

		}
		
		DbContext rs = result.getResultSet();
		if (rs == null) return null;
		
		// show info
		String qText = isShort ? null : result.getInfo();
        // An empty info string is treated as absent so it adds no blank block to the output.
        if (qText != null && qText.length() < 1) qText = null;
		
		// show fetched rows
		String rText = null;
		
		if (rs.isQuery()) { //queries
			// An open query may still have rows to fetch, so the count gets a plus sign: 50
			// buffered rows give "50+ rows fetched.".
			if (rs.isOpen()) {
				rText = rs.getRows().size() + "+ rows fetched.";

			}
			else {
				rText = rs.getRows().size() + " rows fetched.";
			}
		}
		else { //DML
			// When kind is STATE_ROWS_AFFECTED, no count text is produced; for other kinds, the
			// update count is reported.
			if (!result.isStatusOnly()) {
				rText = rs.getUpdateCount() + " rows affected.";
			}
		}
		
		// The warning is replaced on every call that reaches this point, even with null.
		result.setWarning(rText);
		
		// Info and row text are joined with a blank line when both exist; when both are absent,
		// the result is an empty string, not null.
		if (qText == null && rText == null) return "";
		
		else if (qText == null) return rText;
		
		else if (rText == null) return qText;
		
		else return qText + "\n\n" + rText;
	}

	public static boolean anyHasOutput(List results) {
		if (results == null || results.isEmpty()) return false;
		
		for (Iterator i = results.iterator(); i.hasNext(); ) {
			StatementResult r = (StatementResult) i.next();
			if (r.hasOutput()) return true;
		}
		
		return false;
	}

	/**
	 * Scans from the end and summarizes the last result that has output; returns an empty string
	 * when none does.
	 */
	public static String lastSummary(List results) {
		if (results == null || results.isEmpty()) return "";
		
		StatementResult r = null;
		for (int i = results.size() - 1; i >= 0; i--) {
			r = (StatementResult) results.get(i);
			if (r.hasOutput()) break;
			r = null;
		}
		
		if (r == null) return "";
		
		return summarize(r);
	}

	public void setPlan(ExecutionPlan plan) {
		this.plan = plan;
	}

	public ExecutionPlan getPlan() {
		return plan;
	}
	
	public boolean isStatusOnly() {
		if (kind == STATE_ROWS_AFFECTED) return true;
		
		return false;
	}
    
    /**
     * Also counts STATE_TIMEOUT and STATE_ABORTED, which isFailureKind does not.
     */
    public boolean isErrorKind() {
        if (kind == STATE_PARSE ||
            kind == STATE_SYNTAX ||
            kind == STATE_RUNTIME ||
            kind == STATE_TIMEOUT ||
            kind == STATE_ABORTED) {
        return true;
        }

        else return false;
    }
    
    public void setKind(int kind) {
        this.kind = kind;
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
    
    public void setSql(String sql) {
        this.sql = sql;
    }
	    
    /**
     * Strips an argument list: "calc (a, b)" becomes "calc". A name with no "(" or with "(" at
     * index 0 is stored unchanged and untrimmed.
     */
    public void setFunctionName(String functionName) {
        if (functionName != null) {
            int i = functionName.indexOf("(");

            if (i > 0) {
                functionName =  functionName.substring(0, i);

                if (functionName != null) {
                    functionName = functionName.trim();
                }
            }
        }
        
        this.functionName = functionName;
    }
    
	public String getFunctionName() {
		return functionName;
	}
    
    public int getKind() {
        return kind;
    }
    
	public void setInfo(String info) {
		this.info = info;
	}
	
	public String getInfo() {
		return info;
	}
    
    public void setErrorLines(List errorLines) {
        this.errorLines = errorLines;
    }

    public List getErrorLines() {
        return errorLines;
    }
    
    public void setRowCount(int affected) {
        this.rowCount = affected;
    }
    
    public int getRowCount() {
        return this.rowCount;
    }

    public boolean isFailureKind() {
        return kind == STATE_PARSE | kind == STATE_SYNTAX | kind == STATE_RUNTIME;
    }

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
    
    /**
     * A null message returns null and leaves the message field untouched. Oracle is detected
     * through isOracle; other products are matched by product name, ignoring case. The result is
     * either a marker constant (COMPILE_ERROR or ERROR_WITH_LINE_NUMBER) with the details stored
     * on this object, or the original message, which is then also stored as the message.
     */
    public String translateError(String errorMsg, DatabaseType2 productInfo) {
        if (errorMsg == null) return errorMsg;
        
        if (productInfo == null) {
            setMessage(errorMsg);
            return errorMsg;
        }

        if (productInfo.isOracle())
            return parseOracleError(errorMsg);
        String type = productInfo.getProductName();
        if ("SQL Anywhere".equalsIgnoreCase(type)) {
            return parseSqlAnywhereError(errorMsg);
        } 
        else if ("Microsoft SQL Server".equalsIgnoreCase(type)) {
            return parseSqlServerError(errorMsg);
        } 		
        else if ("MySQL".equalsIgnoreCase(type)) {
            return parseMySqlError(errorMsg);
        }
        
         else {
            setMessage(errorMsg);
            return errorMsg;
        }
    }
    
    private String parseOracleError(String errorMsg) {
        int firstIndex = errorMsg.indexOf("ORA-06550: line"); 
        if (firstIndex >= 0) {
	        List errSummary = new ArrayList();
	        
	        int errIndex = firstIndex;

            // Safety limit on the number of parsed errors.
            int i = 0;
            
	        // Stops after 100 blocks even if more remain.
	        while (i < 100 && errIndex >= 0) {
	            int lineIndex = errorMsg.indexOf("line", errIndex);
	                int commaIndex = errorMsg.indexOf(",", lineIndex);
	                int columnIndex = errorMsg.indexOf("column", errIndex);
	                int colonIndex = errorMsg.indexOf(":", columnIndex);
	                // The next block's position is found before parsing, so the current detail can
	                // end exactly where the next block begins.
	                errIndex = errorMsg.indexOf("ORA-06550: line", colonIndex);
                       
                    int line = 0;
                    int column = 0;
                    String detail = "";
	                // A block missing any of the four markers adds no entry but does not stop the
	                // loop.
	                if (lineIndex > 0 && commaIndex > 0 &&
	                        columnIndex > 0 && colonIndex > 0
	                ) {
	                    String s = errorMsg.substring(lineIndex + 4, commaIndex); 
	                    
	                    if (s != null) s = s.trim();
	                    
	                    // A non-numeric line or column abandons the whole parse and returns the
	                    // raw message, discarding entries already collected.
	                    try {
	                        line = Integer.valueOf(s);
	                    }
	                    catch (Exception ignore) {
                            // Fall back to the raw message
	                            setMessage(errorMsg);
                            return errorMsg;
	                    }
	                    
	                    s = errorMsg.substring(columnIndex + 6, colonIndex); 
	                    
	                    if (s != null) s = s.trim();
	                    
	                    try {
	                        column = Integer.valueOf(s);
	                    }
	                    catch (Exception ignore) {
                            // Fall back to the raw message
	                        setMessage(errorMsg);
                            return errorMsg;
	                    }
	                    
	                    detail = errorMsg.substring(colonIndex + 1, errIndex >= 0 ? errIndex : errorMsg.length());
	                    
	                    if (detail != null) detail = detail.trim();
	                    
                        errSummary.add(new ParseError(line, column, detail));
	                }
	                
	                if (errIndex < 0) break;
                i++;
	        }
	        
	        // Clearing the message lets formatMessage rebuild it from the error lines.
	        setErrorLines(errSummary);
            setMessage(null);
            return COMPILE_ERROR;
        }
        else {
            // An ORA-06512 entry without ORA-06550 keeps the full text in detail and returns the
            // line-number marker.
            if (errorMsg.indexOf("ORA-06512") >= 0 ) {
	                setDetail(errorMsg);
                    setMessage(null);
                    return ERROR_WITH_LINE_NUMBER;
            }
                
            setMessage(errorMsg);
            return errorMsg;
        }
    }
    
    /**
     * Needs both the "-131:" marker and "on line ", and everything after "on line " must parse as
     * an integer. Otherwise Integer.valueOf throws, the catch swallows it, and the raw message is
     * returned. The detail starts at an offset equal to the marker's length, which equals the text
     * after the marker only when the message begins with it.
     */
    private String parseSqlAnywhereError(String errorMsg) {
        
		final String SA_ERROR_STRING = "SQL Anywhere Error -131:" ;
		final String SA_ERROR_LINE_STRING = "on line ";
		
		if (errorMsg.indexOf(SA_ERROR_STRING) >= 0) {
			/** Now looking for the line number. **/
			int j = errorMsg.indexOf(SA_ERROR_LINE_STRING);
			
            if (j >= 0) {
			
                int err = 0;
			
                try {
                    err = Integer.valueOf(errorMsg.substring(j + SA_ERROR_LINE_STRING.length()));

                    List l = new ArrayList();
                    
                    String detail = errorMsg.substring(SA_ERROR_STRING.length(), j);
                    
                    // No column info is available; column 1 is used so that
                    // the line can be highlighted.
                    ParseError e = new ParseError(err, 1, detail);
                    e.setEnabled(false);
                    l.add(e);
                    
                    setErrorLines(l);
                    setMessage(null);
                    return COMPILE_ERROR;
                }
                catch (Throwable t) {}
            }
        }
        setMessage(errorMsg);
        return errorMsg;
    }
    
    private String parseMySqlError(String errorMsg) {

      	final String MM_ERROR_STRING = "You have an error in your SQL syntax";
        final String MM_ERROR_LINE_STRING = "at line ";
            
        if (errorMsg.indexOf(MM_ERROR_STRING) >= 0) {
                /** Now looking for the line number. **/
            int j = errorMsg.indexOf(MM_ERROR_LINE_STRING);
                
            if (j >= 0) {
                
                int err = 0;
                
                try {
                    err = Integer.valueOf(errorMsg.substring(j + MM_ERROR_LINE_STRING.length()));

                    List l = new ArrayList();
                        
                    String detail = errorMsg.substring(0, j);
                        
                    // No column info is available; column 1 is used so that
                    // the line can be highlighted.
                    ParseError e = new ParseError(err, 1, detail);
                    e.setEnabled(false);
                    l.add(e);
                        
                    setErrorLines(l);
                    setMessage(null);
                    return COMPILE_ERROR;
                }
                catch (Throwable t) {}
            }
        }
        setMessage(errorMsg);
        return errorMsg;
    }

    private String parseSqlServerError(String errorMsg) {
        
		final String SS_ERROR_STRING = "[SQLServer]Line ";
		final String SS_ERROR_LINE_STRING = ":";
		
		int j = errorMsg.indexOf(SS_ERROR_STRING);
		
        if (j >= 0) {
			/** Now looking for the first ":" after the match. **/
			int k = errorMsg.indexOf(SS_ERROR_LINE_STRING, j);

            if (k >= 0) {
			
                int err = 0;
			
                try {
                    err = Integer.valueOf(errorMsg.substring(j + SS_ERROR_STRING.length(), k));

                    List l = new ArrayList();
                    
                    /** Skip over the ':' **/
                    String detail = errorMsg.substring(k + 1);
                    
                    // No column info is available; column 1 is used so that
                    // the line can be highlighted.
                    ParseError e = new ParseError(err, 1, detail);
                    e.setEnabled(false);
                    l.add(e);

                    setErrorLines(l);
                    setMessage(null);
                    
                    return COMPILE_ERROR;
                }
                catch (Throwable t) {}
            }
        }
        
        setMessage(errorMsg);
        return errorMsg;
    }
    
	public void setSuppressed(boolean suppressed) {
		this.suppressed = suppressed;
	}
        
    public boolean isSuppressed() {
        return suppressed;
    }
        
    /**
     * Null entries are skipped; a newline goes before every non-null entry after index 0.
     */
    private static String joinMessages(List messages) {
        StringBuffer buff = new StringBuffer();            
        for (int i = 0; i < messages.size(); i++) {
            String msg = (String) messages.get(i);
            if (msg == null) continue;
            
            if (i > 0) buff.append("\n");
            
            buff.append(msg);
        }
        
        return buff.toString();
    }
        
    /**
     * Drops any message containing the output-parameter notice and joins the rest like
     * joinMessages.
     */
    private static String joinMessagesFiltered(List messages) {
        StringBuffer buff = new StringBuffer();            
        
        for (int i = 0; i < messages.size(); i++) {
            String msg = (String) messages.get(i);
            if (msg == null) continue;
            
            if (msg.indexOf("010P4: An output parameter was received and ignored") <= -1) {
                if (i > 0) buff.append("\n");
                    
                buff.append(msg);
            }
        }
        
        return buff.toString();
    }
        
    private static String joinSqlServerMessages(List messages) {
        StringBuffer buff = new StringBuffer();            
        for (int i = 0; i < messages.size(); i++) {
            String msg = (String) messages.get(i);
            if (msg == null) continue;
            
            if (i > 0) buff.append("\n");
            
            // Removes everything up to and including "[SQLServer]", keeping only the server's own
            // text.
            int x = msg.indexOf("[SQLServer]");
            if (x > -1 && x < msg.length())
                msg = msg.substring(x + "[SQLServer]".length());

            buff.append(msg);
        }
        
        return buff.toString();
    }
    
    /**
     * Returns null for a null or empty list. Otherwise it picks the join variant by product name,
     * ignoring case, with the plain join when no product is given or the name is not recognized.
     */
    public static String joinMessagesFor(List messages, DatabaseType2 productInfo) {
        if (messages == null || messages.isEmpty()) return null;

        if (productInfo == null) {
            return joinMessages(messages);
        }
        
        String dbName = productInfo.getProductName();
        if ("SQL Anywhere".equalsIgnoreCase(dbName)
        	|| "Adaptive Server Enterprise".equalsIgnoreCase(dbName)) {
        	return joinMessagesFiltered(messages);
        }
        
        if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
            return joinSqlServerMessages(messages);
        }
        
        return joinMessages(messages);
    }
    
    /**
     * Walks the warning chain, stopping after 10000 entries even if the chain continues.
     */
    public static String summarizeWarnings(SQLWarning warnings, DatabaseType2 productInfo) {
        if (warnings == null) return null;
        
        List l = new ArrayList();
        
        int i = 0;
        for (SQLWarning w = warnings; w != null && i < 10000; w = w.getNextWarning(), i++) {
            l.add(w.getMessage());
        }
        
        return joinMessagesFor(l, productInfo);        
    }
    
	/**
	 * Uses the same product dispatch as joinMessagesFor but stores the result in info. A null or
	 * empty list leaves info unchanged.
	 */
	public void setMessagesFromList(List messages, DatabaseType2 productInfo) {
		if (messages == null || messages.isEmpty()) return;

        if (productInfo == null) {
            setInfo(joinMessages(messages));
            return;
        }
        
		String dbName = productInfo.getProductName();
		if ("SQL Anywhere".equalsIgnoreCase(dbName)
        	|| "Adaptive Server Enterprise".equalsIgnoreCase(dbName)) {
            setInfo(joinMessagesFiltered(messages));
			return;
		}

        if ("Microsoft SQL Server".equalsIgnoreCase(dbName)) {
            setInfo(joinSqlServerMessages(messages));
            return;
        }
        
		setInfo(joinMessages(messages));
	}

	public void setWarning(String warning) {
		this.warning = warning;
	}

	public String getWarning() {
		return warning;
	}
}

/*
 * Runs an editor's SQL statements in a background job against one data source. When
 * executeStatements is false, it instead fetches an execution plan for the last statement that has
 * SQL. Callers must call setConnection and setStatements before scheduling the job, because run
 * reads both. For each statement, run gets a session, executes it, attaches the result to the
 * statement and tells the editor which statement finished. Failures come back as a Status rather
 * than an exception.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SqlExecuteJob extends Job
{
	private SQLEditor editor;
	private List statements;
	private List parameters;
	private int dataSourceId;
	/**
	 * Defaults to true, so run executes the statements unless told to fetch a plan instead.
	 */
	private boolean executeStatements = true;
	
		
	public SqlExecuteJob(String name, SQLEditor editor) {
		super(name);
		this.editor = editor;
	}

	public void setConnection(int dataSourceId, List parameters)
	{
		this.dataSourceId = dataSourceId;
		this.parameters = parameters;
	}

	public void setStatements(List statements)
	{
		this.statements = statements;
	}
	
	public IStatus run(IProgressMonitor monitor) {
		if (!executeStatements) 
			return this.retrievePlan(monitor);

		// Total work is one unit per statement plus one, for example four units for three
		// statements, but only one unit per completed statement is ever reported.
		monitor.beginTask("execute SQL", 1 + this.statements.size());
		DatabaseSession session = null;
		SqlDialect settings = null;
		SqlStatement stmt = null;
		try {
			ConnectionRegistry connRegistry = ConnectionRegistry.getLoadedInstance();
			IStatus status = null;
			for (int i = 0; i < this.statements.size(); i++) {
				stmt = (SqlStatement)statements.get(i);
				
				String sql = stmt.getSql();
				// A session is requested from the registry for every statement, using the same
				// data source and parameters each time.
				session = connRegistry.getOrCreateSession(this.dataSourceId, this.parameters);
				settings = session.getSettings();
				QueryExecutor executer = new QueryExecutor();
				DbContext result = new DbContext(sql);
				if (stmt.isQuery()) {
					DialectResolver registry = DialectResolver.getInstance();
					DialectHandler dialect = registry.getDialect(session.getSettings());
					dialect.setSchemaVisible(session, true);
				}
				boolean reconnectOnError = true;
				status = executer.runStatement(monitor, session, result, true, reconnectOnError);

				// On cancel the job returns at once, before the result is attached to the
				// statement.
				if (status.getSeverity() == IStatus.CANCEL) 
					return status;
			
				result.setRowIndex(this.dataSourceId);
				stmt.setResult(result);
	
				if (stmt.isDataChange() || stmt.isQuery()) {
					DialectResolver registry = DialectResolver.getInstance();
					DialectHandler dialect = registry.getDialect(session.getSettings());
					if (stmt.isQuery()) {
						if (result.getUpdateCount() < 0) 
							result.setUpdateCount(0);
						stmt.setMessage(dialect.getSchemaDdl(session));
					} else {
						// Splits a qualified name at its first dot, for example "HR.EMP" gives
						// schema "HR" and name "EMP". A name starting with a dot is left whole
						// because pos must be above zero.
						String schema = null;
						String objName = stmt.getObjectName();
						if (objName != null) {
							int pos = objName.indexOf(".");
							if (pos > 0) {
								schema = objName.substring(0, pos);
								objName = objName.substring(pos + 1);
							}
						}
						List errors = dialect.findObjects(schema, objName, stmt.getKind(), session);
						if (errors != null && !errors.isEmpty()) {
							stmt.setErrors(errors);
							stmt.setOutput((String)null);
							// Stops at the first statement whose lookup returns errors. The Status
							// is built with severity OK, the ERROR constant as its code and
							// "compile_error" as its message.
							status = new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, "compile_error", null);
							return status;
						}
					}
				}
				
				if (!session.isRetryEnabled()) {
					List columns = result.getKeyColumns();
					if (columns != null)
						stmt.setMessagesFromList(columns, settings);
				}
				
				// The editor is told about the statement before its status is checked, so a
				// failing statement still becomes the current one.
				this.editor.setCurrentStatement(i);
				if (status.getSeverity() != IStatus.OK) {
					return status;
				}
				monitor.worked(1);
			}
			// Returns the last statement's status, or null when the list is empty.
			return status;
		} catch (Exception e) {
			// The message is trimmed and passed through the statement's normalizeError. settings
			// is still null if the failure happened before the first session was obtained. For
			// queries the job also tries to attach schema DDL and ignores any failure while doing
			// so.
			String msg = e.getLocalizedMessage();
			if (msg != null)
				msg = msg.trim();
			if (stmt != null) {
				if (stmt.isQuery()) {
					msg = stmt.normalizeError(msg, settings);
					if (session != null) {
						try {
							DialectResolver registry = DialectResolver.getInstance();
							DialectHandler dialect = registry.getDialect(session.getSettings());
							String output = dialect.getSchemaDdl(session);
							stmt.setMessage(output);
						} catch (Exception ex) {
							;
						}
					}
				} else {
					msg = stmt.normalizeError(msg, settings);
				}
			}
			Status status = new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, msg, e);
			return status;	
		} finally {
			// Runs on every return path, including cancel and errors.
			monitor.done();
		}
	}

	/**
	 * Picks the last statement that has SQL and stores its execution plan on it with setContext.
	 * If no statement has SQL, it still reports "Succeed". An error message is written to that
	 * statement's output.
	 */
	public IStatus retrievePlan(IProgressMonitor monitor) {
		monitor.beginTask("retrieve execution plan", 2);
		SqlStatement stmt = null;
		try {
			int index = 0;
			ConnectionRegistry connRegistry = ConnectionRegistry.getLoadedInstance();
			SqlDialect settings = connRegistry.getDatabaseType(this.dataSourceId, this.parameters);
			DialectResolver registry = DialectResolver.getInstance();
			DialectHandler dialect = registry.getDialect(settings);
			for (int i = 0; i < this.statements.size(); i++) {
				SqlStatement sqlStmt = (SqlStatement)statements.get(i);
				if (sqlStmt.hasSql()) {
					stmt = sqlStmt;
					index = i;
				}
			}
			if (stmt != null) {
				String sql = stmt.getSql();
				
				DatabaseSession session = connRegistry.getOrCreateSession(this.dataSourceId, this.parameters);
				ExecutionPlan plan = dialect.loadNode(sql, session);
				stmt.setContext(plan);
				this.editor.setCurrentStatement(index);
				monitor.worked(1);
			} 
			IStatus status = new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "Succeed", null);
			return status;
		} catch (Exception e) {
			String msg = e.getLocalizedMessage();
			if (msg != null)
				msg = msg.trim();
			if (stmt != null) {
				stmt.setOutput((String)msg);
			}
			Status status = new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, msg, e);
			return status;	
		} finally {
			monitor.done();
		}
	}

	/**
	 * The flag is read and written under the job's lock, so the switch between executing and plan
	 * mode is seen across threads.
	 */
	synchronized public void setExecuteStatements(boolean executeStatements) {
		this.executeStatements = executeStatements;
	}

	synchronized public boolean isExecuteStatements() {
		return executeStatements;
	}
}

/*
 * Background Eclipse job that runs a list of StatementResult entries on connections from one
 * pooled configuration or, when statement execution is switched off, fetches an execution plan for
 * the last statement that has output. setConnection and setStatements must be called before the
 * job runs, since run reads both. Each statement's query result, messages and error lines are
 * stored back on its StatementResult, and the editor is told which statement was last processed.
 */
package com.prisavik.sqledge.helper;

import com.prisavik.sqledge.dataview.SQLEditor;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class SqlExecutionJob extends Job {
	private SQLEditor editor;
	private List statements;
	private List parameters;
	private int providerId;
	/**
	 * Chooses which of the two modes run takes; defaults to executing statements.
	 */
	private boolean executeStatements = true;

	public SqlExecutionJob(String name, SQLEditor editor) {
		super(name);
		this.editor = editor;
	}

	public void setConnection(int providerId, List parameters) {
		this.providerId = providerId;
		this.parameters = parameters;
	}

	public void setStatements(List statements) {
		this.statements = statements;
	}

	public IStatus run(IProgressMonitor monitor) {
		if (!executeStatements) {
			return retrieveExecutionPlan(monitor);
		}

		// One unit per statement plus one; only completed statements report work.
		monitor.beginTask("execute SQL", 1 + statements.size());

		StatementResult msg = null;
		DatabaseConnection conn = null;
		DatabaseType2 providerDef = null;
		IStatus status = null;

		try {
			ConnectionRegistry cm = ConnectionRegistry.getInstance();
			
			for (int i = 0; i < statements.size(); i++) {
				msg = (StatementResult) statements.get(i);
				String sql = msg.getOutput();
				
				// A connection is acquired from the pool for each statement in turn.
				conn = cm.acquireFromPool(providerId, parameters);
				providerDef = conn.getDatabaseType();
				
				StatementRunner sr = new StatementRunner();
				QueryResult qr = new QueryResult(sql);
				
				// For status-only statements the adapter's table flag is set on the connection
				// before executing.
				if (msg.isStatusOnly()) {
					DatabaseAdapterFactory af = DatabaseAdapterFactory.getInstance();
					DatabaseOperations ad = af.createAdapter(conn.getDatabaseType());
					ad.setTableFlag(conn, true);
				}
				
				status = sr.execute(monitor, conn, qr, true, true);
				// A cancelled statement stops the loop and the cancel status is returned; later
				// statements get no result.
				if (status.getSeverity() == IStatus.CANCEL)
					break;
				qr.setProviderId(providerId);

				msg.setResultSet(qr);
				
				if (msg.isErrorKind() || msg.isStatusOnly()) {
					DatabaseAdapterFactory af = DatabaseAdapterFactory.getInstance();
					DatabaseOperations ad = af.createAdapter(conn.getDatabaseType());
					
					if (msg.isStatusOnly()) {
						// A negative row count is shown as 0.
						if (qr.getRowCount() < 0)
							qr.setRowCount(0);
						
						// load error messages
						msg.setInfo(ad.getDefinition(conn));
					} else {
						// split an optional schema prefix from the name
						String schemaName = null;
						// A name such as "hr.pay_calc" splits into schema "hr" and name
						// "pay_calc"; with no dot, or a leading dot at position 0, the whole name
						// stays and the schema is null.
						String tableName = msg.getFunctionName();
						if (tableName != null) {
							int dot = tableName.indexOf(".");
							if (dot > 0) {
								schemaName = tableName.substring(0, dot);
								tableName = tableName.substring(dot + 1);
							}
						}
						
						List lines = ad.findMatches(schemaName, tableName, msg.getKind(), conn);
						if (lines != null && !lines.isEmpty()) {
							// report the error lines
							msg.setErrorLines(lines);
							msg.setMessage(null);
							// Found error lines end the job at once with a status of OK severity,
							// code ERROR and message "compile_error".
							return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, "compile_error", null);
						}
					}
				}

				// extract result messages
				if (!conn.isQuiet()) {
					List traces = qr.getMessages();
					if (traces != null)
						msg.setMessagesFromList(traces, providerDef);
				}

				editor.setCurrentStatement(i);
				// A non-OK status stops the run after its messages are stored and the editor
				// points at that statement.
				if (status.getSeverity() != IStatus.OK)
					return status;

                monitor.worked(1);
			}

		} catch (Exception ex) {
			String emsg = ex.getLocalizedMessage();
			if (emsg != null)
				emsg = emsg.trim();

			// The message is translated against the provider of the statement that failed; a
			// failure while reloading its definition is ignored so the original error is kept.
			if (msg != null) {
				if (msg.isStatusOnly()) {
					emsg = msg.translateError(emsg, providerDef);

					if (conn != null) {
						try {
							// load error messages
							DatabaseAdapterFactory af = DatabaseAdapterFactory.getInstance();
							DatabaseOperations ad = af.createAdapter(conn.getDatabaseType());
							msg.setInfo(ad.getDefinition(conn));
						} catch (Exception ex2) {}
					}
				} else
					emsg = msg.translateError(emsg, providerDef);
			}
			
			status = new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, emsg, ex);

		} finally {
			monitor.done();
		}

		return status;
	}

	/**
	 * Picks the last statement that has output, loads its plan on a pooled connection and points
	 * the editor at it; with no such statement it still returns success.
	 */
	public IStatus retrieveExecutionPlan(IProgressMonitor monitor) {
		monitor.beginTask("retrieve execution plan", 2);
		
		StatementResult msg = null;

		try {
			ConnectionRegistry cm = ConnectionRegistry.getInstance();
			DatabaseType2 providerDef = cm.getProviderDefinition(providerId, parameters);
			DatabaseAdapterFactory af = DatabaseAdapterFactory.getInstance();
			DatabaseOperations ad = af.createAdapter(providerDef);
			
			int msgIndex = 0;
			for (int i = 0; i < statements.size(); i++) {
				StatementResult m = (StatementResult) statements.get(i);
				if (m.hasOutput()) {
					msg = m;
					msgIndex = i;
				}
	        }
			
			if (msg != null) {
				// load execution plan
				msg.setPlan(ad.loadTable(msg.getOutput(), cm.acquireFromPool(providerId, parameters)));
				editor.setCurrentStatement(msgIndex);
				
                monitor.worked(1);
				
			}
			
			return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "Succeed", null);

		} catch (Exception ex) {
			String emsg = ex.getLocalizedMessage();
			if (emsg != null)
				emsg = emsg.trim();

			// On failure the message is stored on the chosen statement, if there is one.
			if (msg != null)
				msg.setMessage(emsg);

			return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.ERROR, emsg, ex);

		} finally {
			monitor.done();
		}
	}

	public synchronized void setExecuteStatements(boolean executeStatements) {
		this.executeStatements = executeStatements;
	}

	public synchronized boolean isExecuteStatements() {
		return executeStatements;
	}
}

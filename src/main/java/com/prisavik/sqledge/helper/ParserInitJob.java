/*
 * Background job that configures the shared SQLQueryParserManager singleton for the default source
 * format, with table-reference and data-type post-parse resolvers. It then parses one trivial
 * query, so that later parses find the parser already set up. Any exception from configuring or
 * parsing is swallowed, and the monitor is closed in finally, so the job reports an OK status
 * whatever happened.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.datatools.modelbase.sql.query.util.SQLQuerySourceFormat;
import org.eclipse.datatools.sqltools.parsers.sql.query.SQLQueryParserManager;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.DataTypeResolver;
import org.eclipse.datatools.sqltools.parsers.sql.query.postparse.TableReferenceResolver;

public class ParserInitJob extends Job {

	public ParserInitJob(String name) {
		super(name);
	}

	public IStatus run(IProgressMonitor monitor) {
		// The 100 units of work are declared but none are reported as worked; only done() ends the
		// task.
		monitor.beginTask("parallel init parser", 100);
		try {
			SQLQueryParserManager sqlParserManager = SQLQueryParserManager.getInstance();
			List extensions = new ArrayList();
			extensions.add(new TableReferenceResolver());
			extensions.add(new DataTypeResolver());
			sqlParserManager.configParser(SQLQuerySourceFormat.SQL_SOURCE_FORMAT_DEFAULT, extensions);
			// warm up the parser with a trivial query
			sqlParserManager.parseQuery("SELECT COL1 FROM TABLE_A");
		} catch (Exception exc) {
		} finally {
			monitor.done();
		}
		return new Status(Status.OK, "com.prisavik.sqledge", Status.OK, "Succeed", null);
	}

}

/*
 * Runs one SQL statement on a session's JDBC connection and fills a DbContext with the update
 * count or result columns and rows. Progress and cancel checks go through the IProgressMonitor
 * between steps. With batch fetching, the cursor stays open and is handed to the DbContext after
 * the first batch. Otherwise the result set and statement are closed in the finally block.
 */
package com.prisavik.sqledge.helper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * 
 * 执行查询的类。
 * 
 *
 */
public class QueryExecutor {

	/**
	 * With rows starting at 1, the loop stops after reading 100 rows: after the 100th, rows is
	 * 101, which is more than 100.
	 */
	private final static int BATCH_SIZE = 100;

	/**
	 * 查找warnings。
	 * @param queryResult 查询结果
	 * @param warnings warnings
	 */
	private void logWarnings(DbContext queryResult, SQLWarning warnings) {
		if ( warnings == null ) {
			return;
		}
		SQLWarning currentWarning = warnings;
		List list = new ArrayList();
		int count = 0;
		// At most 10000 warning messages are collected from the chain.
		while ( count < 10000 && currentWarning != null ) {
			list.add(currentWarning.getMessage());
			currentWarning = currentWarning.getNextWarning();
			count++;
		}
		// The collected warning messages are stored through setKeyColumns on the result.
		queryResult.setKeyColumns(list);
	}

	/**
	 * 执行查询。
	 * @param monitor 显示执行执行进度
	 * @param session session
	 * @param queryResult 查询结果
	 * @param fetchBatch 是否分批读取结果
	 * @param autocommit 是否收集警告信息
	 * @return 执行状态。
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public IStatus runStatement( IProgressMonitor monitor,
			DatabaseSession session, DbContext queryResult,
			boolean fetchBatch, boolean autocommit) throws Exception {

		String sql = queryResult.getSql();

		Connection conn = session.getConnection();
		Statement stmt = null;
		ResultSet rs = null;
		// Becomes false only when the cursor is handed to the DbContext, so the finally block must
		// not close it.
		boolean closeInFinalBlock = true;
		SqlDialect ss = session.getSettings();
		try {
			
			stmt = conn.createStatement();
			
			// A non-query whose execute returns false gives an update count; a count of -1 (no
			// count) is stored as 0.
			if ( !queryResult.isQuery() ) {
				if ( !stmt.execute(sql) ) {
					int count = stmt.getUpdateCount();
					if ( count < 0 ) {
						count = 0;
					}
					queryResult.setUpdateCount(count);
					monitor.worked(100);
					if ( autocommit ) {
						logWarnings(queryResult, stmt.getWarnings());
					}
					return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK,
							"Succeed", null);
				}
				// A statement not marked as a query that still returned rows is flagged with
				// setForceSelect and read like a query.
				rs = stmt.getResultSet();
				queryResult.setForceSelect(true);
				if ( autocommit ) {
					logWarnings(queryResult, stmt.getWarnings());
				}
			} else {
				rs = stmt.executeQuery(sql);
				if ( autocommit ) {
					logWarnings(queryResult, rs.getWarnings());
				}
			}

			if (monitor.isCanceled()) {
				return new Status(IStatus.CANCEL, "com.prisavik.sqledge", IStatus.CANCEL,
				"Cancelled", null);
			}

			ResultSetMetaData md = rs.getMetaData();
			int count = md.getColumnCount();
			String[] columns = new String[count];
			int[] sizes = new int[count];
			int[] types = new int[count];
			int[] scales = new int[count];
			for (int i = 1; i <= count; i++) {
				columns[i - 1] = md.getColumnName(i);
				String typeName = "";
				// If the driver cannot give a type name, the empty name is passed on and the JDBC
				// type code still decides the mapping.
				try {
					typeName = md.getColumnTypeName(i);
				} catch ( Exception e ) {
					// the type name is optional; the JDBC type is still used
				}
				int type = SqlTypeUtil.mapSqlType(md.getColumnType(i), typeName, session.getSettings());
				types[i - 1] = type;
				// Long types get a fixed size of 255 and BLOBs 30; only other types take the
				// display size and scale from metadata, so their scale stays 0 otherwise.
				if ( SqlTypeUtil.isLongType(type) ) {
					sizes[i - 1] = 255;
				} else if ( type == Types.BLOB ) {
					sizes[i - 1] = 30;
				} else {
					sizes[i - 1] = md.getColumnDisplaySize(i);
					scales[i - 1] = md.getScale(i);
                }
            }
			queryResult.setColumnNames(columns);
			queryResult.setColumnSizes(sizes);
			queryResult.setColumnTypes(types);
			queryResult.setColumnScales(scales);
			monitor.worked(20);
			
			if (monitor.isCanceled()) {
				return new Status(IStatus.CANCEL, "com.prisavik.sqledge", IStatus.CANCEL,
				"Cancelled", null);
			}

			queryResult.setRows(new ArrayList());

			int rows = 1;
			while ( rs.next() ) {
				if (monitor.isCanceled()) {
					return new Status(IStatus.CANCEL, "com.prisavik.sqledge", IStatus.CANCEL,
					"Cancelled", null);
				}
				queryResult.readRow(rs, ss);

				rows++;
				// On reaching the batch size, the session is marked in use and the open statement
				// and result set pass to the DbContext for later reads.
				if ( fetchBatch && rows > BATCH_SIZE ) {
					session.setInUse(true);
					queryResult.attachCursor(session, stmt, rs);
					closeInFinalBlock = false;
					break;
				}
			}
			
			monitor.worked(100);
			return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "Succeed", null);

		} catch (SQLException ex) {
			// A closed session or lost connection closes the session before the exception is
			// rethrown.
			boolean isLost = session.isClosed();
			if (!isLost) {
				isLost = session.isConnectionLost(ex);
			}
			if (isLost) {
				session.close();
			}
			throw ex;
		} finally {
			// Close errors are ignored so they cannot hide the result or the original exception.
			if ( closeInFinalBlock ) {
				if ( rs != null ) {
					try {
						rs.close();
					} catch ( Exception ex ) {
					}
				}
				if ( stmt != null ) {
					try {
						stmt.close();
					} catch ( Exception ex ) {
					}
				}
			}
		}
	}

}

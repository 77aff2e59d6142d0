/*
 * Runs one SQL statement on a database connection and fills a QueryResult with either an update
 * count or column metadata and rows, reporting progress to the monitor. It returns an OK status,
 * or a CANCEL status when the monitor is cancelled between steps or between rows. An SQLException
 * first invalidates the connection if it looks like a connection problem and is then rethrown. The
 * statement and result set are closed on every exit except when the row limit stops reading, in
 * which case both go to the result still open.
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

public class StatementRunner {

    private static final int WORK_UNITS = 100;
    
    /**
     * Collects the chained warning messages, at most 10000, and replaces the result's warnings; a
     * null chain leaves the result untouched.
     */
    private void appendWarnings(QueryResult result, SQLWarning sqlwarning) {
        int count = 0;
        int maxWarnings = 10000;
        if (sqlwarning == null)
            return;
        
        List warnings = new ArrayList();
        for (SQLWarning warning = sqlwarning; count < maxWarnings && warning != null; warning = 
            warning.getNextWarning(), count++) {
            warnings.add(warning.getMessage());
        }
        result.setWarnings(warnings);
    }
    
    /**
     * result.isQuery() picks executeQuery; otherwise execute() decides, and a returned result set
     * turns the result into a query. The monitor must not be null, since every path calls it.
     */
    public IStatus execute(IProgressMonitor monitor, DatabaseConnection database, 
        QueryResult result, boolean limitResultSet, boolean warnings) throws Exception {
        // Cleared only when the row limit hands the open statement and result set to the result.
        boolean closeResources = true;
        String sql = result.getSql();
        int updateCount = 0;

        Connection connection = database.getConnection();
        
        Statement statement = null;
        ResultSet resultSet = null;

        DatabaseType2 databaseType = database.getDatabaseType();
        try {
            statement = connection.createStatement();
            if (result.isQuery()) {

                resultSet = statement.executeQuery(sql);
                
                // Warnings will be returned for a query, too. Appends that. 
                if (warnings) {
                    appendWarnings(result, resultSet.getWarnings());
                }
            } else {
                boolean isResultSet = statement.execute(sql);
                if (!isResultSet) {
                    
                    updateCount = statement.getUpdateCount();
                    // getUpdateCount gives -1 when the outcome is not an update count, and that is
                    // stored as 0.
                    if (updateCount < 0) {
                        updateCount = 0;
                    }
                    
                    result.setUpdateCount(updateCount);
                    monitor.worked(StatementRunner.WORK_UNITS);
                    
                    if (warnings) {
                        appendWarnings(result, statement.getWarnings());
                    }
                    
                    return new Status(Status.OK, "com.prisavik.sqledge", Status.OK, "Succeed", null);
                }
                resultSet = statement.getResultSet();
                
                // Marks the result as a query because the statement returned a result set.
                result.setQuery(true);
                
                if (warnings) {
                    appendWarnings(result, statement.getWarnings());
                }
            }
            
            if (monitor.isCanceled()) {
                return new Status(IStatus.CANCEL, "com.prisavik.sqledge", 8, "Cancelled", null);
            }
            
            ResultSetMetaData metaData = resultSet.getMetaData();
            int cols = metaData.getColumnCount();
            
            String columnHeaders[] = new String[cols];
            int columnDisplaySizes[] = new int[cols];
            int columnTypes[] = new int[cols];
            int columnScales[] = new int[cols];
            int columnScale = -1;
            
            // JDBC columns are numbered from 1, so each array slot is col - 1; a type name that
            // cannot be read stays empty before it reaches resolveType.
            for (int col = 1; col <= cols; col++) {
                columnHeaders[col - 1] = metaData.getColumnName(col);
                int type = -1;
                String typeName = "";
                try {
                    typeName = metaData.getColumnTypeName(col);
                } catch (Exception ex) {
                    // The type name is optional; it stays empty on failure.
                }
                type = metaData.getColumnType(col);
                type = ColumnTypeChecker.resolveType(type, typeName, database.getDatabaseType());

                columnTypes[col - 1] = type;

                // Set max. column size to 255 if it is BIG.
                if (ColumnTypeChecker.isLargeType(type))
                    columnDisplaySizes[col - 1] = 255;
                else if (type == Types.BLOB) {
                    columnDisplaySizes[col - 1] = 30;
                } else {
                    // Only these columns read display size and scale from the driver; large and
                    // BLOB columns keep the array's default scale of 0.
                    columnDisplaySizes[col - 1] = metaData.getColumnDisplaySize(col);
                    columnScale = metaData.getScale(col);
                    columnScales[col - 1] = columnScale;
                }
            }
            
            result.setColumnNames(columnHeaders);
            result.setColumnDisplaySizes(columnDisplaySizes);
            result.setColumnTypes(columnTypes);
            result.setColumnScales(columnScales);
            
            // A fifth of the work units, 20, marks the stored metadata.
            monitor.worked(StatementRunner.WORK_UNITS / 5);

            if (monitor.isCanceled()) {
                return new Status(IStatus.CANCEL, "com.prisavik.sqledge", IStatus.CANCEL, "Cancelled", null);
            }

            result.setRows(new ArrayList());

            // count stays one ahead of the rows added, so with a limit the loop stops right after
            // the 100th row, when count reaches 101.
            int count = 1;
            while (resultSet.next()) {
                
                if (monitor.isCanceled()) {
                    return new Status(IStatus.CANCEL, "com.prisavik.sqledge", IStatus.CANCEL, "Cancelled", null);
                }
                
                result.addRow(resultSet, databaseType);
                
                count++;
                if (limitResultSet && count > 100) {
                    // Stops after 100 rows and hands the still open statement and result set over to the result.
                    database.setResultLimited(true);
                    result.setOpenResultSet(database, statement, resultSet);
                    // With this false, finally leaves both open, so the result owns them.
                    closeResources = false;
                    break;
                }
            }

            monitor.worked(StatementRunner.WORK_UNITS);
        } catch (SQLException e) {
            // The lost-connection check comes first, and the exception is only inspected when that
            // check reports false. Any SQLException is rethrown either way; other exceptions
            // propagate without this check.
            boolean connectionProblem = database.isConnectionLost();
            if (!connectionProblem) {
                connectionProblem = database.isConnectionError(e);
            }

            // Marks the connection as invalid on a connection problem.
            if (connectionProblem) {
                database.invalidateConnection();
            }
            throw e;
        } finally {
            // Runs on every return, including the early OK and cancel returns; close failures are
            // swallowed so they cannot replace the status or the exception being thrown.
            if (closeResources) {
                if (resultSet != null) {
                    try {
                        resultSet.close();
                    } catch (Exception e) {
                    }
                }
                if (statement != null) {
                    try {
                        statement.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return new Status(IStatus.OK, "com.prisavik.sqledge", IStatus.OK, "Succeed", null);
    }
}

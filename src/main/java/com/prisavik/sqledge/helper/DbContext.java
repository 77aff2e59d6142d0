package com.prisavik.sqledge.helper;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * DbContext contains
 * sql string,
 * columns information,
 * rows,
 * result set, etc.
 * 
 *
 */
public class DbContext {

    /**
     * The SQL text decides isQuery, unless forceSelect overrides it.
     */
    private String sql;   // SQL

    private String[] columnNames;  // column names

    private int[] columnSizes;   // column display length

    private int[] columnTypes;  // column types

    private int[] columnScales;  // column scales

    /**
     * readRow appends to this list, so setRows must supply a list that can grow before rows are
     * fetched.
     */
    private List rows; // list of ChangeRecord

    private String tableName;  // table name of the query

    private int updateCount;  // update count for insert/update/delete SQL

    private DbObject table;  // table of this context.

    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd"); 

    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss"); 

    private boolean editable;

    private DatabaseSession connection = null;

    private Statement statement = null;

    private ResultSet resultSet = null;

    private ResultSetListener listener = null;
    
    /**
     * Number given to the next row read; it starts at 1 and setRows keeps it one past the row
     * count.
     */
    private int nextRowNumber = 1;

    private int columnCount = 0;

    private int rowIndex = -1;   // context index in modeltable

	private boolean modified = false;
	
	private boolean readOnly = false;

	// if true, the sql is always treated as select sql.
	private boolean forceSelect = false;

	private List keyColumns = null;

    /**
     * Constructor.
     * 
     * @param sql sql statement to execute
     */
    public DbContext(String sql) {
        this.sql = sql;
        this.updateCount = 0;
        editable = false;
    }

    /**
     * Set the table to act on in this context.
     * 
     * @param table
     */
    public void setTable(DbObject table) {
        this.table = table;
    }

    /**
     * Get the table of this context.
     * @return 
     */
    public DbObject getTable() {
        return table;
    }

    /**
     * Set table name.
     * @param tableName table name
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * Get the table name of the query.
     *
     * @return the table name
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * Get sql.
     * 
     * @return
     */
    public String getSql() {
        return sql;
    }

    /** 
     * Get column names.
     * 
     * @return array of column names, or null for non-select sql without
     *         returning rows.
     */
    public String[] getColumnNames() {
        return columnNames;
    }

    /**
     * Set column names.
     * @param columnNames
     */
    public void setColumnNames(String[] columnNames) {
        this.columnNames = columnNames;
        // Keep columnCount in step with the names. readRow reads exactly this many columns, so
        // columnTypes must be at least this long.
        this.columnCount = (columnNames == null ? 0: this.columnNames.length);
        this.columnIndexMap = null;
    }

    /**
     * Get column display lengths.
     * 
     * @return array of column sizes, or NULL for non-query sql.
     */
    public int[] getColumnSizes() {
        return columnSizes;
    }

    /**
     * Set column sizes.
     * @param columnSizes
     */
    public void setColumnSizes(int[] columnSizes) {
        this.columnSizes = columnSizes;
    }

    /**
     * Set column data types.
     * @param columnTypes
     */
    public void setColumnTypes(int[] columnTypes) {
        this.columnTypes = columnTypes;
    }

     /**
     * Get column types.
     * 
     * @return array of column types, or NULL for non-query sql.
     */
    public int[] getColumnTypes() {
        return columnTypes;
    }

    /**
     * Get column type.
     * @return column type, or Types.INTEGER if index is an
     *         invalid column index or if columnTypes is null (for
     *         non-select SQL)
     */
    public int getColumnType(int index) {
        if (columnTypes == null) {
            // Non-select SQL has no types. INTEGER is the fallback here, as it is for an
            // out-of-range index.
            return Types.INTEGER;
        }
        if (index >= 0 && index < columnTypes.length) {
            return columnTypes[index];
        }
        return Types.INTEGER;
    }

    /**
     * Set column scales.
     */
    public void setColumnScales(int[] columnScales) {
        this.columnScales = columnScales;
    }

    /**
     * Get all rows.
     * @return a List of ChangeRecord
     */
    public List getRows() {
        return rows;
    }

    /**
     * Set all rows.
     */
    public void setRows(List rows) {
        this.rows = rows;
        // Rows are numbered from 1, so a list of 3 rows makes the next fetched row number 4. Null
        // starts again at 1.
        this.nextRowNumber = (rows == null ? 1: rows.size() + 1);
    }

    /**
     * Get total rows.
     * @return number of rows in select result, 0 for non-select SQL.
     */
    public int getRowCount() {
        return (rows == null ? 0: rows.size());
    }

    /**
     * Get a row
     * @param index row index
     * @return a ChangeRecord,
     *         or null if index is not valid.
     */
    public ChangeRecord getRow(int index) {
        if (rows == null || index < 0 || index >= rows.size()) {
            return null;
        }
        return (ChangeRecord) rows.get(index);
    }

    /**
     * Get all rows.
     * @return an array of ChangeRecord
     */
    public Object[] getRowArray() {
        if (rows == null) {
            return new Object[0];
        }
        return rows.toArray();
    }

    /**
     * Get the selected row. If editable, the modified rows follow it.
     * A row of -1 returns all rows.
     * @return an array of ChangeRecord
     */
    public Object[] getSelectedRows(int row) {
        if (rows == null) {
            // With no rows, a single empty record is returned, so callers always get one element.
            return new Object[]{ChangeRecord.getEmpty()};
        }
        if (row == -1) {
            return rows.toArray();
        }
        if (rows.isEmpty()) {
            return new Object[]{ChangeRecord.getEmpty()};
        }
        // Other out-of-range rows are clamped: below -1 becomes the first row, and past the end
        // becomes the last.
        if (row < 0) {
            row  = 0;
        }
        if (row >= rows.size()) {
            row = rows.size() - 1;
        }
        if (editable) {  // selected + modified rows
            // The selected row comes first, then every modified row in list order. A selected row
            // that is itself modified therefore appears twice.
            List list = new ArrayList(10);
            list.add(rows.get(row));
            ChangeRecord rec;
            for (Iterator it = rows.iterator(); it.hasNext(); ) {
                rec = (ChangeRecord) it.next();
                if (rec.isModified()) {
                    list.add(rec);
                }
            }
            return list.toArray();
        } else {
            return new ChangeRecord[]{(ChangeRecord) rows.get(row)};
        }
    }

    /**
     * Get column count.
     * @return Number of columns in select result, 0 for non-select SQL.
     */
    public int getColumnCount() {  // for models
        if (columnNames == null) {
            return 0;
        }
        return columnNames.length;
    }

    /**
     * Get update count.
     * 
     * @return Update count for non-select SQL.
     */
    public int getUpdateCount() {
        return updateCount;
    }

    /**
     * Set update count.
     * 
     * @param updateCount Update count
     */
    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    /**
     * Test if this sql is select sql.
     */
    public boolean isQuery() {
    	if (forceSelect) return true;
        // Unless forceSelect is set, only SQL whose first characters are SELECT, in any case,
        // counts as a query. Null or empty SQL is never a query.
        if (!SqlStrings.isEmpty(sql)) {
            return sql.toUpperCase().startsWith("SELECT"); //$NON-NLS-1$
        }
        return false;
    }
    
    private HashMap columnIndexMap = null;

    /**
     * Get column value.
     * 
     * @param columnName column name
     * @param row row no. (0 based)
     * 
     * @return Value, or null if column is not found, or row is invalid.
     */
    public Object getValue(String columnName, int row) {
        Object num;
        if (columnNames == null || columnNames.length < 1) {
            return null;
        }
        if (rows == null || row >= rows.size()) {
            return null;
        }
        // The name-to-index map is built on first use from the current column names. Unlike
        // getColumnIndex, lookup here is case-sensitive.
        if (columnIndexMap == null) {
            columnIndexMap = new HashMap(columnNames.length);
            for (int i = 0; i < columnNames.length; i++) {
                columnIndexMap.put(columnNames[i], new Integer(i));
            }
        }
        num = columnIndexMap.get(columnName);
        if (num == null) {
            return null;
        }
        return ((ChangeRecord) rows.get(row)).getValue(((Integer)num).intValue());
    }

    private String label;

    /**
     * Set result set label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get result set label
     * @return label
     */
    public String getLabel() {
        return label;
    }

    private int selectedRow = -1;

    /**
     * Set selected row index.
     */
    public void setSelectedRow(int row) {
        selectedRow = row;
    }
    
    /**
     * Get selected row index.
     */
    public int getSelectedRow() {
        return selectedRow;
    }

    /**
     * Get column index.
     * 
     * @return Index of the column, or -1 if columnNames is null (for non-select sql)
     *         or if the column is not found.
     */
    public int getColumnIndex(String columnName) {
        if (columnNames == null) {
            return -1;
        }
        for (int i = 0; i < columnNames.length; i++) {
            // Matching ignores case, so of two names differing only in case the first one wins.
            if (columnName.equalsIgnoreCase(columnNames[i])) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Convert a string to a java object.
     */
    private Object convertValue(String str, int columnType, int scale) throws Exception {
		// Empty input becomes null rather than a parse error.
		if (str == null || str.length() < 1)
			return null;
		try {
			if (columnType == java.sql.Types.INTEGER ||
				columnType == java.sql.Types.SMALLINT ||
				columnType == java.sql.Types.TINYINT) {
				return new Integer(str);
			} else if (columnType == java.sql.Types.BIGINT) {
				// BIGINT is kept as BigDecimal so values beyond the int range are not lost.
				return new BigDecimal(str);
			} else if (columnType == java.sql.Types.BIT) {
				try {
					// Parsing only checks that the text is base-2 digits. The string itself is
					// returned, which matches the binary-string form readRow produces for BIT.
					new BigInteger(str, 2);
					return str;
				} catch (Exception e1) {
					throw new Exception("Bit value must be a binary string consisting of 0 or 1.");
				}
			} else if (columnType == java.sql.Types.BOOLEAN) {
				// Any text other than "true", ignoring case, gives false and never an error.
				return new Boolean(str);
			} else if (columnType == java.sql.Types.REAL ||
						   columnType == java.sql.Types.FLOAT ||
						   columnType == java.sql.Types.DOUBLE) {
				return new Double(str);
			} else if (columnType == java.sql.Types.NUMERIC ||
						   columnType == java.sql.Types.DECIMAL) {
				return new BigDecimal(str);
			} else if (columnType == java.sql.Types.DATE) {
				try {
					return new java.sql.Date(dateFormat.parse(str).getTime());
				} catch (ParseException e) {
					throw new Exception("Date value must be in 'YYYY-MM-DD' format.");
				}
			} else if (columnType == java.sql.Types.TIME) {
				try {
					return new java.sql.Time(timeFormat.parse(str).getTime());
				} catch (ParseException e) {
					throw new Exception("Time value must be in 'HH24:MM:SS' format.");
				}
			} else if (columnType == java.sql.Types.TIMESTAMP) {
				try {
					// A timestamp may also be entered as a date only, which gives midnight of that
					// day.
					return new Timestamp(timestampFormat.parse(str).getTime());
				} catch (ParseException e) {
					try {
						return new Timestamp(dateFormat.parse(str).getTime());
					} catch (ParseException e1) {
						throw new Exception("Timestamp value must be in 'YYYY-MM-DD' or 'YYYY-MM-DD HH24:MM:SS' format.");
					}
				}
			} else {
				// assume it's string. CHAR/VARCHAR/LONGVARCHAR
				return str;
			}
		} catch (NumberFormatException e) {
			// Only number parse errors are rewrapped here; the bit and date branches throw their
			// own messages.
			throw new Exception("'"+str+"' does not match column data type");  // message to be displayed.
		}
    }

    /**
     * Generate an update statement to update a record.
     *  
     * @return true if the update succeeded; false if the stored CLOB value may be truncated
     */
    public boolean updateValue(DatabaseSession conn, DbObject table, ChangeRecord changeRecord, 
    										int colIndex, String strValue) throws Exception {
        StringBuffer sbuf;
        int colType, scale;
        Object value;  

        value = strValue;
        boolean allSet = true;  // all data is updated to db

        // An out-of-range column changes nothing and still returns true.
        if (colIndex < 0 || colIndex >= columnNames.length) {
            return allSet;
        }
		colType = columnTypes[colIndex];
		if (colType == Types.BLOB) {
			throw new Exception("Update BLOB field not supported.");
		}
		
		SqlDialect di = table.getDatabaseInfo();

		// string values keep their spaces
		if (!SqlTypeUtil.isStringType(colType)) {
			if (strValue != null) {
				// Other types are trimmed first so " 42 " still parses; a blank value then
				// converts to null.
				strValue = strValue.trim();
			}
			scale = columnScales[colIndex];
			value = convertValue(strValue, colType, scale);
		}

        sbuf = new StringBuffer(100);
         // quoted already in table name
        sbuf.append("update ").append(table.getQuotedName()).append(" set ");
        sbuf.append(IdentifierQuoter.quoteIdentifier(columnNames[colIndex], di)).append(" = ? ");
		int tableKind = table.getKind();
		boolean synonym = (tableKind == 2);  // 2: synonym
		// With no candidate key no row can be targeted, so nothing is updated and true is
		// returned.
		List pkNames = table.getCandidateKeys();
		if (pkNames == null || pkNames.isEmpty()) {
			return allSet;
		}
		StringBuffer wheresb = new StringBuffer(100);
		wheresb.append(" where ");
		String pknam;
		// Key values are bound in the same order as the "=?" placeholders, one per key column.
		Object[] whereValues = new Object[pkNames.size()];
		for (int j = 0; j < pkNames.size(); j++) {
			pknam = (String) pkNames.get(j);
			if (j > 0) {
				wheresb.append(" and ");
			}
			wheresb.append(IdentifierQuoter.quoteIdentifier(pknam, di)).append("=?");
			int keyIndex = getColumnIndex(pknam);
			// A key column absent from the result means the row cannot be identified, so the
			// update is skipped.
			if (keyIndex < 0) {
				return allSet;
			}
			whereValues[j] = changeRecord.getValue(keyIndex);
			// A null key can never match "=?", so it is reported instead of updating nothing.
			if (whereValues[j] == null) {
				throw new Exception("Update failed. "+pknam+" is null.");
			}
		}
		if (synonym && table.getOwner() == null) {   // to check if there is truly a unique key
			StringBuffer countsb = new StringBuffer(100);
			// The count reuses the same where clause and values, so it checks exactly the rows the
			// update would touch. More than one means the keys are not unique.
			countsb.append("select count(1) from ").append(table.getQuotedName()).append(wheresb);
			int rows = conn.queryInt(countsb.toString(), whereValues);
			if (rows > 1) {
				throw new Exception("The synonym '"+this.table.getName()+"' has no primary key. Update not supported.");
			}
		}
		sbuf.append(wheresb);

        if (SqlTypeUtil.isClobType(colType)) {  // handle LOB datatype
        	String updateSql = sbuf.toString();
        	// LOB text is sent through a text-specific call; the converted value is not used.
        	conn.executeUpdateWithText(updateSql, strValue, colType, whereValues);
        	if (colType == java.sql.Types.CLOB) {
				// check if truncated
        		int valueLength = (strValue == null ? 0: strValue.length());
				// Only CLOBs longer than 1000 characters are read back to see whether anything was
				// stored.
				if (valueLength > 1000) {
					StringBuffer selectsb = new StringBuffer(100);
					selectsb.append("select ").append(IdentifierQuoter.quoteIdentifier(columnNames[colIndex], di));
					selectsb.append(" from ").append(table.getQuotedName()).append(wheresb);
					String selectSql = selectsb.toString();
					String updatedValue = conn.queryString(selectSql, Types.CLOB, whereValues, 255);
					// An empty read-back is taken as a failed store and the text is retried
					// shorter. For example, 5000 characters try 4000 then 1000, while 2000
					// characters go straight to 1000.
					if (SqlStrings.isEmpty(updatedValue)) {
						// try update with 4000 characters
						String sValue = strValue;
						if (valueLength > 4000) {
							sValue = strValue.substring(0, 4000);
	                    	conn.executeUpdateWithText(updateSql, sValue, Types.CLOB, whereValues);
							updatedValue = conn.queryString(selectSql, Types.CLOB, whereValues, 255);
						}
						if (SqlStrings.isEmpty(updatedValue)) {
							// try update only 1000 characters
							String sValue2 = sValue.substring(0, 1000);
	                    	conn.executeUpdateWithText(updateSql, sValue2, Types.CLOB, whereValues);
							updatedValue = conn.queryString(selectSql, Types.CLOB, whereValues, 255);
						}
						allSet = false; // stored value may be truncated
					}
					value = updatedValue;
				}
			}
			if (allSet && strValue != null) {
        		value = SqlTypeUtil.truncateToMax(strValue);
        	}
        } else {
        	// update value without converting to string
        	int status = conn.executeUpdateWithType(sbuf.toString(), value, colType, whereValues);
        	// A count of zero means no row matched the key values.
        	if (status <= 0) {
        		throw new Exception("Unable to update the record.");
        	}
		}
        // The in-memory row changes only after the database update succeeded.
        changeRecord.setValue(colIndex, value);
        return allSet;
    }
	
	/**
	 * Check if all unique key fields are in TABLE row data.
	 */
	public boolean hasKeyColumns(DbObject table) {
		// The owner index supplies the key names. Each must be one of the result columns, compared
		// ignoring case.
		DbIndex pk = table.getOwner();
		if (pk == null) {
			return false;
		}
		List pkNames = pk.getColumnNames();
		if (pkNames == null || pkNames.isEmpty()) {
			return false;
		}
		String pknam;
		for (int j = 0; j < pkNames.size(); j++) {
			pknam = (String) pkNames.get(j);
			int keyIndex = getColumnIndex(pknam);
			if (keyIndex < 0) {
				return false;
			}
		}
		return true;
	}
    
    public ChangeRecord getRowAt(int index) {
    	ChangeRecord rec;
        // With no selection the index is into all rows; with one it is into the
        // selected-then-modified list from getSelectedRows.
        if (selectedRow == -1) {
        	if (index < 0 || index >= rows.size()) return null;
            rec = (ChangeRecord) rows.get(index);
        } else {
        	Object[] recs = getSelectedRows(selectedRow);
        	if (index >= recs.length) return null;
        	rec = (ChangeRecord) recs[index];
        }
        return rec;
    }
    
    /**
     * Delete a row from table.
     * 
     * @param conn connection
     * @param table the DbObject
     * @param rowIndex the row index (0 based)
     */
    public void deleteRow(DatabaseSession conn, DbObject table, int rowIndex) throws Exception {
        if (rows == null) {
            return;
        }
        if (rowIndex < 0 || rowIndex >= rows.size()) {
            return;
        }
        // The record comes from getRowAt, so while a row is selected the index refers to the
        // getSelectedRows list.
        ChangeRecord changeRecord = getRowAt(rowIndex);
        if (changeRecord == null) return;
        StringBuffer sbuf = new StringBuffer(100);
        sbuf.append("delete from ").append(table.getQuotedName());
        boolean synonym = (table.getKind() == 2);  // 2: synonym
		List pkNames = table.getCandidateKeys();
		if (pkNames == null || pkNames.isEmpty()) {
			return;
		}
		SqlDialect di = table.getDatabaseInfo();
		StringBuffer wheresb = new StringBuffer(100);
		wheresb.append(" where ");
		String pknam;
		Object[] whereValues = new Object[pkNames.size()];
		for (int j = 0; j < pkNames.size(); j++) {
			pknam = (String) pkNames.get(j);
			if (j > 0) {
				wheresb.append(" and ");
			}
			wheresb.append(IdentifierQuoter.quoteIdentifier(pknam, di)).append("=?");
			int keyIndex = getColumnIndex(pknam);
			if (keyIndex < 0) {
				return;
			}
			whereValues[j] = changeRecord.getValue(keyIndex);
			if (whereValues[j] == null) {
				throw new Exception("Delete failed. "+pknam+" is null.");
			}
		}
		if (synonym && table.getOwner() == null) {   // to check if there is truly a unique key
			StringBuffer countsb = new StringBuffer(100);
			countsb.append("select count(1) from ").append(table.getQualifiedName()).append(wheresb);
			int rows = conn.queryInt(countsb.toString(), whereValues);
			if (rows > 1) {
				throw new Exception("The synonym '"+this.table.getName()+"' has no primary key. Delete not supported.");
			}
		}
		sbuf.append(wheresb);

        Object[] params = whereValues;
        int status;
        
        status = conn.executeUpdate(sbuf.toString(), params);
        // Zero affected rows means the key values matched nothing.
        if (status <= 0) {
            throw new Exception("Unable to delete the record.");
        }
        // Remove the deleted record and renumber the rest from 1 in list order: with indexes 1, 2,
        // 3, deleting 2 leaves 1, 2.
        Iterator it = rows.iterator();
        ChangeRecord rec;
        int rowNo = 0;
        while (it.hasNext()) {
            rec = (ChangeRecord) it.next();
            if (rec.getIndex() == changeRecord.getIndex()) {
                it.remove();
                continue;
            }
            // update index
            rec.setIndex(++rowNo);
        }
    }

    /**
     * Set editable flag.
     * @param flag
     */
    public void setEditable(boolean flag) {
        this.editable = flag;
    }

    /**
     * Test editable flag.
     */
    public boolean isEditable() {
        return editable;
    }

    /**
     * Attach database connection, statement, result set to the context.
     * @param connection
     * @param statement
     * @param resultSet
     */
    public void attachCursor(DatabaseSession connection, Statement statement, ResultSet resultSet) {
        this.connection = connection;
        this.statement = statement;
        this.resultSet = resultSet;
    }

    /**
     * Test if result set is still open
     */
    public boolean isOpen() {
        if (resultSet != null) {
            return true;
        }
        return false;
    }

    /**
     * Close statement, resultset.
     * Also set inUse to false.
     */
    public void close() {
        // Close errors are ignored so the statement still closes and the session is still
        // released.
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
        if (connection != null) {
            // set inUse to false
            connection.setInUse(false);
        }
        // Clearing these makes isOpen false and nextRow return null. The session reference is
        // kept.
        resultSet = null;
        statement = null;
    }

    /**
     * Read one row from a result set.
     * If the row is fetched successfully, add it to rows.
     * 
     * @param resultSet the result set in position
     * 
     * @return the ChangeRecord added to rows
     * 
     * @exception Exception if reading the row fails.
     */
    public ChangeRecord readRow(ResultSet resultSet, SqlDialect di) throws Exception {
        List record;
        Object value;

        // JDBC columns are 1-based while the type array is 0-based.
        record = new ArrayList(this.columnCount);
        for (int i = 1; i <= this.columnCount; i++) {
            int colType = columnTypes[i - 1];
            value = null;

            if (SqlTypeUtil.isClobType(colType)) {
				// CLOB-like text is read into a string rather than kept as a LOB.
				value = SqlTypeUtil.readStringColumn(resultSet, i, colType, 255);
			} else if (colType == java.sql.Types.BLOB) {  // BLOB data is not read
				value = "[BLOB]";
            } else if (colType == Types.BINARY || colType == Types.VARBINARY || colType == Types.LONGVARBINARY) {
                value = resultSet.getBytes(i);   // read all bytes into memory
            } else if (colType == java.sql.Types.SMALLINT) {
                // getInt returns 0 for SQL NULL, so wasNull restores the null.
                value = new Integer(resultSet.getInt(i));
                if (resultSet.wasNull()) {
                    value = null;
                }
            } else if (colType == java.sql.Types.NUMERIC) {
                value = resultSet.getBigDecimal(i);
            } else if (colType == java.sql.Types.DATE) {
                value = resultSet.getDate(i);
            } else if (colType == java.sql.Types.TIME) {
                value = resultSet.getTime(i);
            } else if (colType == java.sql.Types.TIMESTAMP) {
                value = resultSet.getTimestamp(i);
            } else if (colType == Types.BIT) {
                if (di != null && di.isMySql()) { // BIT read as bytes
                	value = resultSet.getBytes(i);
                	// One byte of value 5 becomes "101", and leading zero bits are dropped.
                	if (value != null) {
						// convert to binary string
                		value = new BigInteger((byte[])value).toString(2);
                	}
                } else {
					value = resultSet.getString(i);
                }
            } else {
                value = resultSet.getObject(i);
            }
            record.add(value);
        }
        // The row takes nextRowNumber and is appended, so rows must not be null here.
        ChangeRecord changeRecord = new ChangeRecord(nextRowNumber, record);
        nextRowNumber++;
        rows.add(changeRecord);
        return changeRecord;
    }

    /**
     * Fetch next row from cursor.
     * 
     * @return A ChangeRecord object. null at eof, or if cursor is closed.
     * @exception Exception for all problems.
     */
    public ChangeRecord nextRow() throws Exception {
        ChangeRecord rec;
        if (resultSet == null) {
            return null;
        }
        try {
            if (resultSet.next()) {
                // The session settings decide how BIT columns are read; with no session, null is
                // passed.
                rec = readRow(resultSet, connection == null ? null: connection.getSettings());
            } else {
                rec = null;
            }
        } catch (Exception e) {
            // On any read error the cursor and the session are both closed and the listener told
            // before the exception is rethrown.
            close();
            if (connection != null) {
            	connection.close();
            }
            if (listener != null) {
                listener.resultSetChanged(1, this);  // error
            }
            throw e;
        }
        if (rec == null) {
            close();   // release database resources at eof
            if (listener != null) {
                listener.resultSetChanged(2, this);  // eof
            }
        }

        return rec;
    }

    /**
     * Set listener to receive events
     */
    public void setListener(ResultSetListener listener) {
        this.listener = listener;
    }

    /**
     * Set row index in model table
     */
    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * Get row index in model table
     */
    public int getRowIndex() {
        return rowIndex;
    }
    
    /**
     * Set flag if data rows are modified
     */
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Test if data rows are modified.
	 */
	public boolean isModified() {
		return modified;
	}

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setForceSelect(boolean forceSelect) {
        this.forceSelect = forceSelect;
    }
    
    public void setKeyColumns(List keyColumns) {
    	this.keyColumns = keyColumns;
    }
    
    public List getKeyColumns() {
    	return keyColumns;
    }

    /**
     * Two spaces per level, so indent 3 gives six spaces.
     */
    private void appendIndent(StringBuffer sbuf, int indent) {
        for (int i = 0; i < indent; i++) {
            sbuf.append("  ");
        }
    }

	/**
	 * rowNo is 0-based as in getRow, and an invalid row writes nothing. Each column becomes an
	 * element named after it, and string values are wrapped in CDATA.
	 */
	public void writeRowXml(PrintWriter out, int rowNo, int indent) {
		StringBuffer indentbuf = new StringBuffer();
		appendIndent(indentbuf, indent);
		boolean isString;
		ChangeRecord rec = getRow(rowNo);
		if (rec == null) {
			return;
		}
		for (int i = 0; i < columnNames.length; i++) {
		
			isString = SqlTypeUtil.isStringType(columnTypes[i]);
			out.print(indentbuf);
			out.print("<"+columnNames[i]+">");
			if (isString)
				out.print("<![CDATA[");
			out.print(rec.getFormattedValue(i)); // formatted value
			if (isString)
				out.print("]]>");
			out.println("</"+columnNames[i]+">");
		}
	}
	
}

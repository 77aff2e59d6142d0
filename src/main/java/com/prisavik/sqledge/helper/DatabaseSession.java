package com.prisavik.sqledge.helper;

import java.io.StringReader;
import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * A pooled database session.
 */
public class DatabaseSession {
	/**
	 * Creates the session.
	 * 
	 * @param pool the owning pool.
	 * @param connection the JDBC connection.
	 * @param slotIndex the slot index.
	 * @param sqlDialect the SQL dialect.
	 */
	public DatabaseSession(DatabaseConnection pool, Connection connection,
		int slotIndex, SqlDialect sqlDialect) {
		this.pool = pool;
		this.connection = connection;
		this.slotIndex = slotIndex;
		// A new session starts open and not in use. pinned starts false from its initializer.
		this.open = true;
		this.inUse = false;
		this.settings = sqlDialect;
	}

	/**
	 * Returns the slot index.
	 * 
	 * @return the slot index.
	 */
	public int getSlotIndex() {
		return slotIndex;
	}

	/**
	 * Returns the owning pool.
	 * 
	 * @return the pool.
	 */
	public DatabaseConnection getPool() {
		return pool;
	}

	/**
	 * Returns the JDBC connection.
	 * 
	 * @return the connection.
	 */
	public Connection getConnection() {
		return connection;
	}

	/**
	 * Tells whether the session is open.
	 * 
	 * @return true if open.
	 */
	public synchronized boolean isOpen() {
		return open;
	}

	/**
	 * Sets the open flag.
	 * 
	 * @param trueFalse the new value.
	 */
	private synchronized void setOpen(boolean trueFalse) {
		open = trueFalse;
	}

	/**
	 * Delegates to the dialect.
	 * 
	 * @return the dialect's answer.
	 */
	public boolean isRetryEnabled() {
		// Retry is on exactly when the dialect is Oracle.
		return settings.isOracle();
	}

	/**
	 * Closes the connection and removes the session from its pool.
	 */
	public void close() {
		// The flag is cleared before the connection is nulled. isClosed() then returns at its
		// first check and never touches the null connection.
		setOpen(false);

		if (connection != null) {
			try {
				connection.close();
			}
			catch (Exception e1) {
				// ignored
			}

			connection = null;
		}

		// The session leaves its pool even if closing the connection threw. Each call to close()
		// removes it again.
		pool.removeConnection(this);
	}

	/**
	 * Tells whether the session or its connection is closed.
	 * 
	 * @return true if closed.
	 */
	public boolean isClosed() {
		// A cleared flag means closed without asking the driver. A failing driver check also
		// counts as closed.
		Connection current = connection;

		if (!isOpen() || current == null) {
			return true;
		}

		try {
			return current.isClosed();
		}
		catch (SQLException e) {
			return true;
		}
	}

	/**
	 * Tells whether the exception means the connection was lost.
	 * 
	 * @param exception the exception.
	 * @return true if the connection was lost.
	 */
	public boolean isConnectionLost(SQLException exception) {
		// These vendor codes count as a lost connection only under the Oracle dialect. The
		// SQLState check below applies to every dialect.
		if (settings.isOracle()) {
			if (exception.getErrorCode() == 17002
				|| exception.getErrorCode() == 28
				|| exception.getErrorCode() == 1012) {
				return true;
			}
		}

		if ("08S01".equalsIgnoreCase(exception.getSQLState())) {
			return true;
		}

		return false;
	}

	/**
	 * Copies the state of another session.
	 * 
	 * @param source the session to copy.
	 */
	public void copyFrom(DatabaseSession source) {
		this.slotIndex = source.slotIndex;
		this.pool = source.pool;
		// The connection is shared, not copied, so closing either session closes it for both. The
		// dialect is copied, and the in-use and pinned flags are not copied at all.
		this.connection = source.connection;
		this.open = source.open;
		this.settings = source.settings.copy();
	}

	/**
	 * Runs an update with the value written into the SQL in place of the
	 * first parameter marker.
	 * 
	 * @param sql the SQL.
	 * @param value the value.
	 * @param wheres the remaining parameters.
	 * @return the update count.
	 * @throws Exception on failure or warnings.
	 */
	private int executeInlineUpdate(String sql, Object value, Object[] wheres)
		throws Exception {
		int ret = 0;
		PreparedStatement pstmt = null;

		try {
			// Only the first '?' is replaced, and the SQL must contain one. With none, indexOf
			// returns -1 and substring throws.
			int nameEndPricketPos = sql.indexOf("?");
			StringBuffer newSQL = new StringBuffer();

			newSQL.append(sql.substring(0, nameEndPricketPos));

			if (value != null && !SqlStrings.isEmpty(value.toString())) {
				// Single quotes are doubled. For example, O'Brien is written as 'O''Brien'. Null
				// or an empty string becomes the literal null.
				newSQL.append("'").append(value.toString().replace("'", "''")).append("'");
			}
			else {
				newSQL.append("null");
			}

			newSQL.append(sql.substring(nameEndPricketPos + 1));

			pstmt = connection.prepareStatement(newSQL.toString());

			// The first marker is gone, so wheres bind from index 1. For example, "UPDATE t SET c
			// = ? WHERE id = ?" becomes "UPDATE t SET c = 'x' WHERE id = ?", and wheres[0] fills
			// that last marker.
			for (int i = 0; i < wheres.length; i++) {
				pstmt.setObject(i + 1, wheres[i]);
			}

			ret = pstmt.executeUpdate();

			// Warnings are read only when no row changed. Any warning turns that into an
			// exception, and zero rows without warnings returns 0.
			if (ret <= 0) {
				String warns = null;

				try {
					warns = SqlStatement.collectWarnings(pstmt.getWarnings(), settings);
				}
				catch (Exception e) {
					// ignored
				}

				if (warns != null) {
					throw new Exception(warns);
				}
			}
		}
		finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}

		return ret;
	}

	/**
	 * Runs an update whose first parameter has the given SQL type. Binary
	 * values are given as hex strings, bit values as binary strings.
	 * 
	 * @param sql the SQL.
	 * @param obj the value of the first parameter.
	 * @param columnType the SQL type of the first parameter.
	 * @param wheres the remaining parameters.
	 * @return the update count.
	 * @throws Exception on failure or warnings.
	 */
	public int executeUpdateWithType(String sql, Object obj, int columnType,
		Object[] wheres)
		throws Exception {
		if (settings != null) {
			// The inline path is taken only when the dialect asks for it and the type is BIT or
			// STRUCT.
			if (settings.isPostgres() || settings.isSapDb()) {
				if (columnType == Types.BIT
					|| columnType == Types.STRUCT) {
					return executeInlineUpdate(sql, obj, wheres);
				}
			}
		}

		int ret = 0;
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sql);

			if (obj == null) {
				// Null is bound as a typed SQL NULL. An empty string is not null here and throws
				// NumberFormatException below.
				pstmt.setNull(1, columnType);
			}
			else {
				if (columnType == Types.BINARY
					|| columnType == Types.VARBINARY
					|| columnType == Types.LONGVARBINARY) {
					// The hex text becomes two's-complement bytes. "0001" gives one byte {0x01},
					// and "ff" gives {0x00, 0xff} because a sign byte is added.
					pstmt.setObject(1,
						new BigInteger(obj.toString(), 16).toByteArray());
				}
				else if (columnType == Types.BIT) {
					// The binary text becomes bytes the same way. For example, "101" gives {0x05}.
					pstmt.setObject(1,
						(new BigInteger(obj.toString(), 2)).toByteArray());
				}
				else {
					pstmt.setObject(1, obj);
				}
			}

			for (int i = 0; i < wheres.length; i++) {
				// The value sits at index 1, so wheres start at 2.
				pstmt.setObject(i + 2, wheres[i]);
			}

			ret = pstmt.executeUpdate();

			if (ret <= 0) {
				String warns = null;

				try {
					warns =
						SqlStatement.collectWarnings(pstmt.getWarnings(), settings);
				}
				catch (Exception e) {
					// ignored
				}

				if (warns != null) {
					throw new Exception(warns);
				}
			}
		}
		finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}

		return ret;
	}

	/**
	 * Runs an update.
	 * 
	 * @param sql the SQL.
	 * @param params the parameters.
	 * @return the update count.
	 * @throws Exception on failure or warnings.
	 */
	public int executeUpdate(String sql, Object[] params) throws Exception {
		int ret = 0;
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sql);

			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}

			ret = pstmt.executeUpdate();

			if (ret <= 0) {
				String warns = null;

				try {
					warns =
						SqlStatement.collectWarnings(pstmt.getWarnings(), settings);
				}
				catch (Exception e) {
					// ignored
				}

				if (warns != null) {
					throw new Exception(warns);
				}
			}
		}
		finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}

		return ret;
	}

	/**
	 * Runs an update binding every column value that does not use its
	 * default.
	 * 
	 * @param sql the SQL.
	 * @param table the table.
	 * @param bindings the column values.
	 * @throws Exception on failure.
	 */
	public void executeWithBindings(String sql, DbObject table,
		ColumnValue[] bindings) throws Exception {
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sql);

			int index = 1;

			for (int colpos = 0; colpos < bindings.length; colpos++) {
				// The index advances only for bindings that do not use the default. The SQL must
				// hold one marker per such binding, in array order.
				if (!bindings[colpos].isUseDefault()) {
					Object v = bindings[colpos].getValue();
					int columnType = bindings[colpos].getColumnType();

					if (v == null) {
						pstmt.setNull(index, columnType);
					}
					else if (columnType == Types.BINARY
						|| columnType == Types.VARBINARY
						|| columnType == Types.LONGVARBINARY
						|| columnType == Types.BIT) {
						String vs = v.toString();

						// An empty binary or bit string is bound as NULL rather than parsed.
						if (SqlStrings.isEmpty(vs)) {
							pstmt.setNull(index, columnType);
						}
						else {
							pstmt.setObject(
								index,
								new BigInteger(
									vs,
									columnType == Types.BIT ? 2 : 16).toByteArray());
						}
					}
					else {
						pstmt.setObject(index, v);
					}

					index++;
				}
			}

			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * Runs a query and returns the first column of the first row as int.
	 * 
	 * @param sql the SQL.
	 * @param params the parameters.
	 * @return the value, or 0 if there is none or the query failed.
	 */
	public int queryInt(String sql, Object[] params) {
		int ret = 0;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = connection.prepareStatement(sql);

			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}

			rs = pstmt.executeQuery();

			// Zero is returned for no row, for any failure and for a real 0 alike. Callers cannot
			// tell these apart.
			if (rs.next()) {
				ret = rs.getInt(1);
			}
		}
		catch (Exception e) {
			ret = 0;
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {
					// ignored
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}

		return ret;
	}

	/**
	 * Runs an update whose first parameter is a character stream.
	 * 
	 * @param sql the SQL.
	 * @param value the text, null is written as empty.
	 * @param columnType the column type.
	 * @param params the remaining parameters.
	 * @throws SQLException on failure.
	 */
	public void executeUpdateWithText(String sql, String value,
		int columnType, Object[] params) throws SQLException {
		PreparedStatement pstmt = null;

		try {
			pstmt = connection.prepareStatement(sql);

			if (value == null) {
				// Null is written as an empty stream of length 0.
				value = "";
			}

			pstmt.setCharacterStream(1, new StringReader(value), value.length());

			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 2, params[i]);
			}

			pstmt.executeUpdate();
		}
		finally {
			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}
	}

	/**
	 * Runs a query and returns the first column of the first row as text.
	 * 
	 * @param sql the SQL.
	 * @param columnType the column type.
	 * @param params the parameters.
	 * @param columnLength the column length.
	 * @return the value, or an empty string if there is no row.
	 * @throws Exception on failure.
	 */
	public String queryString(String sql, int columnType, Object[] params,
		int columnLength) throws Exception {
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		try {
			pstmt = connection.prepareStatement(sql);

			for (int i = 0; i < params.length; i++) {
				pstmt.setObject(i + 1, params[i]);
			}

			rs = pstmt.executeQuery();

			// The result set and statement are closed in finally even on this early return. Query
			// errors propagate, and only a missing row gives "".
			if (rs.next()) {
				return SqlTypeUtil.readStringColumn(rs, 1, columnType,
					columnLength);
			}
		}
		finally {
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {
					// ignored
				}
			}

			if (pstmt != null) {
				try {
					pstmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}

		return "";
	}

	/**
	 * Sets the in-use flag.
	 * 
	 * @param b the flag.
	 */
	public synchronized void setInUse(boolean b) {
		inUse = b;
	}

	/**
	 * Returns the in-use flag.
	 * 
	 * @return true if in use.
	 */
	public synchronized boolean isInUse() {
		return inUse;
	}

	/**
	 * Sets the pinned flag.
	 * 
	 * @param yesNo true to pin the session.
	 */
	public void setPinned(boolean yesNo) {
		this.pinned = yesNo;
	}

	/**
	 * Returns the pinned flag.
	 * 
	 * @return true if pinned.
	 */
	public boolean isPinned() {
		return pinned;
	}

	/**
	 * Returns the SQL dialect.
	 * 
	 * @return the dialect.
	 */
	public SqlDialect getSettings() {
		return settings;
	}

	/** Slot index. */
	private int slotIndex;

	/** Owning pool. */
	private DatabaseConnection pool;

	/** JDBC connection. */
	private Connection connection;

	/** Open flag. */
	private boolean open;

	/** In-use flag. */
	private boolean inUse;

	/** Pinned flag. */
	private boolean pinned = false;

	/** SQL dialect. */
	private SqlDialect settings;

	/**
	 * Executes a plain SQL statement.
	 * 
	 * @param statement the SQL.
	 * @throws Exception on failure.
	 */
	public void executeStatement(String statement) throws Exception {
		Statement stmt = null;

		try {
			stmt = connection.createStatement();

			// The statement runs unparameterized, and any result it produces is discarded.
			stmt.execute(statement);
		}
		finally {
			if (stmt != null) {
				try {
					stmt.close();
				}
				catch (SQLException e) {
					// ignored
				}
			}
		}
	}
}

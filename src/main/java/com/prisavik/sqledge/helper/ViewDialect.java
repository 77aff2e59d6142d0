package com.prisavik.sqledge.helper;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Base of the dialects that read view and synonym source from their own catalogue. The source of
 * a view is read with the query from buildQuery; when there is none, fetchFallbackDefinition
 * gives the synonym source. Tables, views and synonyms are loaded through DatabaseMetaData unless
 * a dialect overrides supportsRename and the table methods.
 */
public abstract class ViewDialect implements DialectHandler {

	/**
	 * Returns the query whose first column of the first row holds the view's definition.
	 */
	public abstract String buildQuery(DbObject view);

	public String getTableDdl(DbObject object) throws Exception {
		String ddl = fetchDefinition(object);
		if (ddl == null || ddl.length() == 0) {
			ddl = fetchFallbackDefinition(object);
		}
		return ddl;
	}

	/**
	 * Runs buildQuery on a session of its own. No row gives an empty string.
	 */
	public String fetchDefinition(DbObject view) throws Exception {
		DatabaseConnection connection = ConnectionRegistry.getLoadedInstance().getConnectionById(view.getConnectionId());
		DatabaseSession session = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			session = connection.openConnection();
			stmt = session.getConnection().createStatement();
			rs = stmt.executeQuery(buildQuery(view));
			if (!rs.next()) {
				return "";
			}
			return wrapInCreateView(transformDefinition(rs.getString(1), view), view);
		} finally {
			if (rs != null) {
				try { rs.close(); } catch (Exception e) {}
			}
			if (stmt != null) {
				try { stmt.close(); } catch (Exception e) {}
			}
			if (session != null) {
				session.close();
			}
		}
	}

	public String transformDefinition(String definition, DbObject view) {
		return definition == null ? "" : definition;
	}

	public String wrapInCreateView(String definition, DbObject view) {
		StringBuffer buf = new StringBuffer("CREATE VIEW ");
		if (view.getSchemaName() != null) {
			buf.append(view.getSchemaName()).append('.');
		}
		return buf.append(view.getName()).append(" AS\n").append(definition).toString();
	}

	/**
	 * Source of an object that is not a view, such as a synonym. None by default.
	 */
	public String fetchFallbackDefinition(DbObject object) throws Exception {
		return "";
	}

	/**
	 * Example: hr and o'x give 'hr', 'o''x'. A null or empty list gives null, which callers read
	 * as no schema filter.
	 */
	protected String toQuotedList(List names) {
		if (names == null || names.isEmpty()) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < names.size(); i++) {
			if (i > 0) {
				buf.append(", ");
			}
			buf.append('\'').append(String.valueOf(names.get(i)).replace("'", "''")).append('\'');
		}
		return buf.toString();
	}

	/**
	 * A word is reserved when the common SQL list or this dialect's own list holds it.
	 */
	public boolean isReservedWord(String word) {
		if (word == null) {
			return false;
		}
		return SqlDialect2.getInstance().isReservedWord(word) || getSupportedTypes().contains(word.toUpperCase());
	}

	public boolean supportsSchemas() {
		return false;
	}

	public boolean hasDefaultSchema() {
		return false;
	}

	public boolean supportsRename() {
		return false;
	}

	public void applyTableChanges(DatabaseSession session, String schema, List tables, List views, List synonyms) throws SQLException {
	}

	public void createTable(DatabaseSession session, DbObject table) throws SQLException {
	}

	public void dropTable(DatabaseSession session, DbObject table) throws SQLException {
	}

	public void alterTable(DatabaseSession session, DbObject table) throws SQLException {
	}

	public void renameTable(DatabaseSession session, DbObject table) throws SQLException {
	}

	public void truncateTable(DatabaseSession session, DbObject table) throws SQLException {
	}
}

/*
 * Builds SELECT statements for one database table and gathers related column names. The column
 * list set by the caller drives three builders: a tab-aligned statement without a filter, a
 * one-line statement stored as sql together with an optional clause, and a line-broken display
 * form. Identifiers are quoted for the table's SQL dialect. getColumnNames and getKeywords each
 * compute their result once and cache it, so later changes to the table, or to useDefaults, do not
 * change what they return.
 */
package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SelectQuery {

	private DbObject table;
	private List columnNames = null;
	private Set keywords = null;
	private List columns = new ArrayList();
	private String sql;
	/**
	 * Only setWhereClause sets this flag; setSql alone leaves it false.
	 */
	private boolean built;
	private boolean useDefaults = true;
	private String whereClause;

	public SelectQuery(DbObject table) throws Exception {
		this.table = table;
		built = false;
	}

	public List getColumnNames() {
		if (columnNames == null) {
			columnNames = new ArrayList();
			Iterator it = table.getItems().iterator();
			while (it.hasNext()) {
				ColumnDefinition col = (ColumnDefinition) it.next();
				columnNames.add(col.getName());
			}
		}
		return columnNames;
	}

	public Set getKeywords() {
		if (keywords == null) {
			if (useDefaults) {
				keywords = new HashSet();
			} else {
				// The dependency set returned by the table is added to directly, so it is extended
				// in place with the names found below.
				keywords = table.getDependencies();
				// A table of kind 2 that has no owner also contributes its required names.
				if (table.getKind() == 2 && table.getOwner() == null) {
					keywords.addAll(table.getRequiredNames());
				}
				try {
					DbSchemaCache store = DbSchemaCache.getInstance();
					String schemaName = null;
					if (table.hasSchema()) {
						schemaName = table.getSchemaName();
					}
					// Columns on the master side of relations in the schema cache are added,
					// followed by the foreign columns of relations where this table is the detail.
					// If the cache lookup fails, the set keeps only what was gathered before the
					// failure.
					List relations = store.findByMaster(table.getConnectionId(), schemaName, table.getName(), null);
					if (relations != null) {
						for (int i = 0; i < relations.size(); i++) {
							TableRelation relation = (TableRelation) relations.get(i);
							keywords.addAll(relation.getMasterColumnNames());
						}
					}
					relations = store.findByDetail(table.getConnectionId(), schemaName, table.getName(), null);
					if (relations != null) {
						for (int i = 0; i < relations.size(); i++) {
							TableRelation relation = (TableRelation) relations.get(i);
							keywords.addAll(relation.getForeignColumnNames());
						}
					}
				} catch (Exception e) {
				}

			}
		}
		return keywords;
	}

	public List getColumns() {
		return columns;
	}

	public void setColumns(List columns) {
		this.columns = columns;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public String getSql() {
		return sql;
	}

	/**
	 * Ignores the where clause and does not store the result. For example, columns a and b give
	 * "select \ta,\n\t\tb\nfrom \t" followed by the quoted table name.
	 */
	public String buildSelectStatement() {
		SqlDialect dialect = table.getDatabaseInfo();
		StringBuffer sql = new StringBuffer(30 * columns.size());
		sql.append("select ").append("\t");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sql.append(",\n\t\t");
			sql.append(IdentifierQuoter.quoteIdentifier((String) columns.get(i), dialect));
		}
		sql.append("\n").append("from ").append("\t").append(table.getQuotedName());
		return sql.toString();
	}

	public void setWhereClause(String clause) {
		if (clause != null) clause = clause.trim();
		whereClause = clause;
		SqlDialect dialect = table.getDatabaseInfo();
		StringBuffer sql = new StringBuffer(30 * columns.size());
		sql.append("select ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) sql.append(", ");
			sql.append(IdentifierQuoter.quoteIdentifier((String) columns.get(i), dialect));
		}
		sql.append(" from ").append(table.getQuotedName());
		// The clause is appended as given, so it must carry its own WHERE keyword. A clause that
		// is only "where", in any case, adds nothing. For example, columns id and name with "
		// where id=1 " give "select id, name from T where id=1", with identifiers quoted for the
		// dialect.
		if (!SqlStrings.isEmpty(whereClause) && whereClause.compareToIgnoreCase("where") != 0) {
			sql.append(" ").append(whereClause);
		}
		this.sql = sql.toString();
		built = true;
	}

	/**
	 * Produces the same statement as setWhereClause with line breaks before from and the clause,
	 * but it leaves sql and built unchanged.
	 */
	public String toFormattedSql() {
		SqlDialect dialect = table.getDatabaseInfo();
		StringBuffer sql = new StringBuffer(30 * columns.size());
		sql.append("select ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0) sql.append(", ");
			sql.append(IdentifierQuoter.quoteIdentifier((String) columns.get(i), dialect));
		}
		sql.append(" \nfrom ").append(table.getQuotedName());
		if (!SqlStrings.isEmpty(whereClause) && whereClause.compareToIgnoreCase("where") != 0) {
			sql.append(" \n").append(whereClause);
		}
		return sql.toString();
	}

	public boolean isBuilt() {
		return built;
	}

	public void setUseDefaults(boolean useDefaults) {
		this.useDefaults = useDefaults;
	}

	public boolean isUseDefaults() {
		return useDefaults;
	}
}

package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This class represents a foreign key (used to define join relationships in a database).
 */
public class ForeignKey {

	/** How to respond to updates */
	private int updateRule;

	/** How to respond to deletes */
	private int deleteRule;

	private String sourceCatalog;
	private String targetCatalog;
	private String sourceTable;
	private String targetTable;
	private String sourceSchema;
	private String targetSchema;

	/** List of columns for this relationship */
	private List columns;

	/**
	 * Column names of our source table, separated by commas.
	 */
	private String sourceColumnNames;

	/**
	 * Names of our target columns, separated by commas.
	 */
	private String targetColumnNames;

	/** Indicates whether column names have been cached */
	private boolean namesCached = false;

	/** Indicates that the foreign key has cascaded deletes */
	private boolean cascadeDelete = false;
	/** Indicates that the foreign key has cascaded updates */
	private boolean cascadeUpdate = false;

	/** Indicates that the constraint is deferred */
	private boolean deferred = false;

	/** Indicates that the foreign key is validated */
	private boolean validated = false;

	/** Indicates that the foreign key is copied */
	private boolean copied = false;

	/** Constructor with a list of ColumnPair objects. */
	public ForeignKey(String sourceCatalog, String targetCatalog, String sourceTable, String targetTable, String sourceSchema, String targetSchema, List columns) {
		// Rules start at -1 until set. The caller's column list is kept as given, so later
		// addColumn calls also change that list.
		setRules(-1, -1);
		this.sourceCatalog = sourceCatalog;
		this.targetCatalog = targetCatalog;
		this.sourceTable = sourceTable;
		this.targetTable = targetTable;
		this.sourceSchema = sourceSchema;
		this.targetSchema = targetSchema;
		this.columns = columns;
		this.copied = false;
	}

	/**
	 * Constructor with a set of column names.
	 */
	public ForeignKey(int updateRule, int deleteRule, String sourceTable, String targetTable, List sourceColumns, List targetColumns) {
		setRules(updateRule, deleteRule);
		// Catalogs are a single space and schemas are empty rather than null. hasSourceSchema and
		// getQualifiedSourceTable therefore treat the schemas as absent.
		this.sourceCatalog = " ";
		this.targetCatalog = " ";
		this.sourceTable = sourceTable;
		this.targetTable = targetTable;
		this.sourceSchema = "";
		this.targetSchema = "";
		// Pairs are built by index, so targetColumns needs at least as many entries as
		// sourceColumns. Sources [A, B] and targets [X, Y] give (A, X, 1) and (B, Y, 2).
		int sourcesize = sourceColumns.size();
		columns = new ArrayList(sourcesize);
		for (int i = 0; i < sourcesize; i++) {
			columns.add(new ColumnPair(" ", " ", sourceTable, (String) sourceColumns.get(i), targetTable, (String) targetColumns.get(i), "", "", i + 1));
		}
	}

	/**
	 * Sets a new update rule.
	 */
	public void setUpdateRule(int rule) {
		this.updateRule = rule;
	}

	/**
	 * Sets a new delete rule.
	 */
	public void setDeleteRule(int rule) {
		this.deleteRule = rule;
	}

	/**
	 * Sets sourceTable.
	 */
	public void setSourceTable(String table) {
		this.sourceTable = table;
	}

	/**
	 * Sets sourceTable. Accepts a fully qualified table name.
	 */
	public void setQualifiedSourceTable(String table) {
		// The split is at the last dot, so "cat.sch.tab" gives schema "cat.sch" and table "tab". A
		// leading dot (".tab") or a trailing dot ("sch.") falls through to the default.
		if (table != null && table.indexOf('.') > 0) {
			int dotIndex = table.lastIndexOf('.');
			if (dotIndex < table.length() - 1) {
				this.sourceSchema = table.substring(0, dotIndex);
				this.sourceTable = table.substring(dotIndex + 1);
				return;
			}
		}
		// default
		this.sourceSchema = null;
		this.sourceTable = table;
	}

	/**
	 * Sets targetTable.
	 */
	public void setTargetTable(String table) {
		this.targetTable = table;
	}

	/**
	 * Sets targetTable. Accepts a fully qualified table name.
	 */
	public void setQualifiedTargetTable(String table) {
		// Same split rules as setQualifiedSourceTable.
		if (table != null && table.indexOf('.') > 0) {
			int dotIndex = table.lastIndexOf('.');
			if (dotIndex < table.length() - 1) {
				this.targetSchema = table.substring(0, dotIndex);
				this.targetTable = table.substring(dotIndex + 1);
				return;
			}
		}
		// default
		this.targetSchema = null;
		this.targetTable = table;
	}

	/**
	 * Sets both rules at once.
	 */
	public void setRules(int updateRule, int deleteRule) {
		this.updateRule = updateRule;
		this.deleteRule = deleteRule;
	}

	/**
	 * Returns update rule.
	 */
	public int getUpdateRule() {
		return updateRule;
	}

	/**
	 * Returns delete rule.
	 */
	public int getDeleteRule() {
		return deleteRule;
	}

	/**
	 * Adds a column pair.
	 */
	public void addColumn(ColumnPair pair) {
		// Creates the list lazily. It does not reset the cached name lists, so those keep their
		// old text until setColumns is called.
		if (columns == null) {
			columns = new ArrayList();
		}
		columns.add(pair);
	}

	/**
	 * @return the sourceCatalog
	 */
	public String getSourceCatalog() {
		return sourceCatalog;
	}

	/**
	 * @param sourceCatalog
	 *            the sourceCatalog to set
	 */
	public void setSourceCatalog(String sourceCatalog) {
		this.sourceCatalog = sourceCatalog;
	}

	/**
	 * @return the targetCatalog
	 */
	public String getTargetCatalog() {
		return targetCatalog;
	}

	/**
	 * @param targetCatalog
	 *            the targetCatalog to set
	 */
	public void setTargetCatalog(String targetCatalog) {
		this.targetCatalog = targetCatalog;
	}

	/** Returns list of columns. */
	public List getColumns() {
		return columns;
	}

	/**
	 * Returns list of source column names (separated by comas).
	 */
	public String getSourceColumnList() {
		if (!namesCached) {
			buildColumnNames();
		}
		return sourceColumnNames;
	}

	/**
	 * Sets the source column list.
	 */
	public void setSourceColumnList(String list) {
		// Setting either list marks both as cached. The other list is not built and stays whatever
		// it was, possibly null.
		sourceColumnNames = list;
		namesCached = true;
	}

	/**
	 * Returns list of target column names (separated by comas).
	 */
	public String getTargetColumnList() {
		if (!namesCached) {
			buildColumnNames();
		}
		return targetColumnNames;
	}

	/**
	 * Sets the target column list.
	 */
	public void setTargetColumnList(String list) {
		targetColumnNames = list;
		namesCached = true;
	}

	/**
	 * Builds and caches a string list of source and target column names.
	 */
	public void buildColumnNames() {
		// Needs a non-null column list. Pairs (A, X) and (B, Y) give "A, B" and "X, Y".
		namesCached = true;
		StringBuffer buf1 = new StringBuffer(columns.size() * 30);
		StringBuffer buf2 = new StringBuffer(columns.size() * 30);
		for (int i = 0; i < columns.size(); i++) {
			ColumnPair pair = (ColumnPair) columns.get(i);
			if (i > 0) {
				buf1.append(", ");
				buf2.append(", ");
			}
			buf1.append(pair.getSourceColumn());
			buf2.append(pair.getTargetColumn());
		}
		sourceColumnNames = buf1.toString();
		targetColumnNames = buf2.toString();
	}

	/** Returns source table. */
	public String getSourceTable() {
		return sourceTable;
	}

	/** Returns target table. */
	public String getTargetTable() {
		return targetTable;
	}

	/**
	 * Returns the text of a part: 0 target catalog, 1 source table, 2 source columns, 3 target columns.
	 */
	public String getNamePart(int part, DatabaseType2 dmd) {
		if (part == 0) {
			return getTargetCatalog();
		}
		if (part == 1) {
			// The schema is prefixed, unquoted, only when dmd supports schemas and both schema and
			// table are non-null, as in "sch.tab". Part numbers other than 0 to 3 give "".
			if (dmd == null || !dmd.supportsSchemas() || sourceSchema == null || sourceTable == null) {
				return getSourceTable();
			} else {
				return new StringBuilder(this.sourceSchema).append(".").append(this.sourceTable).toString();
			}
		}
		if (part == 2) {
			return getSourceColumnList();
		}
		if (part == 3) {
			return getTargetColumnList();
		}
		return "";
	}

	/**
	 * Builds a select SQL statement to retrieve matching records.
	 * 
	 * @param queryResult
	 *            the query result that contains values
	 * @param recordPos
	 *            the row pos in the resultset.
	 * @param usesSource
	 *            Indicates whether we select from the source table using the target column values, or from the target table using the source column values.
	 * @param dmd
	 *            decides whether the schema is prepended and whether table and column names are quoted.
	 */
	public String buildSelectSql(QueryResult queryResult, int recordPos, boolean usesSource, DatabaseType2 dmd) {
		// dmd must be non-null here. The capacity is only an estimate of about 60 characters per
		// column plus 30.
		StringBuffer sql = new StringBuffer(60 * columns.size() + 30);

		String preSql = "";
		// First build 'select * from xxx where '
		if (usesSource) {
			sql.append("select * from ");
			// first we need to prepend the schema.
			if (dmd.supportsSchemas() && sourceSchema != null) {
				if (dmd.quotesIdentifiers()) {
					// Schema and table are wrapped in double quotes only when the dialect quotes
					// identifiers. Column names go through IdentifierQuoter.
					sql.append("\"").append(sourceSchema).append("\".");
				} else {
					sql.append(sourceSchema).append(".");
				}
			}
			if (dmd.quotesIdentifiers()) {
				sql.append("\"").append(sourceTable).append("\" where ");
			} else {
				sql.append(sourceTable).append(" where ");
			}
			// The prefix is saved before any condition, so a null value can replace the whole
			// where clause.
			preSql = sql.toString();
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sql.append(" and ");
				}
				ColumnPair pair = (ColumnPair) columns.get(i);
				sql.append(IdentifierQuoter.quote(pair.getSourceColumn(), dmd)).append(" = ");
				Object value = queryResult.getValue(pair.getTargetColumn(), recordPos);
				// "col = null" never matches in SQL, so a null key yields "select * from T where 1
				// = 0", which returns no rows.
				if (value == null) {
					return preSql + "1 = 0";
				}
				// Strings are quoted with their quotes doubled, so O'Brien becomes 'O''Brien'.
				// Other values go in unquoted through toString.
				if (value instanceof String) {
					sql.append("'").append(escapeQuotes((String) value)).append("'");
				} else {
					sql.append(value.toString());
				}
			}
		} else { // uses target
			// Mirror of the branch above: selects from the target table using this row's source
			// column values.
			sql.append("select * from ");
			// first we need to prepend the schema.
			if (dmd.supportsSchemas() && targetSchema != null) {
				if (dmd.quotesIdentifiers()) {
					sql.append("\"").append(targetSchema).append("\".");
				} else {
					sql.append(targetSchema).append(".");
				}
			}
			if (dmd.quotesIdentifiers()) {
				sql.append("\"").append(targetTable).append("\" where ");
			} else {
				sql.append(targetTable).append(" where ");
			}
			preSql = sql.toString();
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) {
					sql.append(" and ");
				}
				ColumnPair pair = (ColumnPair) columns.get(i);
				sql.append(IdentifierQuoter.quote(pair.getTargetColumn(), dmd)).append(" = ");
				Object value = queryResult.getValue(pair.getSourceColumn(), recordPos);
				if (value == null) {
					return new StringBuilder(preSql).append("1 = 0").toString();
				}
				if (value instanceof String) {
					sql.append("'").append(escapeQuotes((String) value)).append("'");
				} else {
					sql.append(value.toString());
				}
			}
		}
		return sql.toString();
	}

	/**
	 * Escapes single quotes by doubling them.
	 */
	private String escapeQuotes(String str) {
		if (str.indexOf("'") < 0) {
			return str;
		}
		StringBuffer buffer = new StringBuffer(str.length() + 10);
		int start = 0;
		int pos = str.indexOf("'");
		// Each quote is copied doubled and the search resumes after it. "it's" gives "it''s".
		while (pos > -1) {
			buffer.append(str.substring(start, pos)).append("''");
			start = pos + 1;
			pos = str.indexOf("'", start);
		}
		// Appends the text after the last quote, if any.
		if (start < str.length()) {
			buffer.append(str.substring(start));
		}
		return new String(buffer);
	}

	/** Returns an ordered list of source column names. */
	public List getSourceColumnNames() {
		List list = new ArrayList(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			list.add(((ColumnPair) columns.get(i)).getSourceColumn());
		}
		return list;
	}

	/** Returns an ordered list of target column names. */
	public List getTargetColumnNames() {
		List list = new ArrayList(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			list.add(((ColumnPair) columns.get(i)).getTargetColumn());
		}
		return list;
	}

	/**
	 * Creates a list structure from a comma delimited list of column names.
	 */
	public static List parseColumnList(String colList) {
		// Both comma and space are delimiters, so "A, B,C" gives [A, B, C]. A name containing a
		// space is split into two.
		StringTokenizer tokenizer = new StringTokenizer(colList, ", ");
		List list = new ArrayList();
		while (tokenizer.hasMoreTokens()) {
			String name = tokenizer.nextToken();
			if (name != null && name.length() >= 1) {
				list.add(name.trim());
			}
		}
		return list;
	}

	/** Returns whether cascaded deletes are supported */
	public boolean isCascadeDelete() {
		return cascadeDelete;
	}

	/** Sets cascaded deletes */
	public void setCascadeDelete(boolean cascadeDelete) {
		this.cascadeDelete = cascadeDelete;
	}

	/** Returns whether cascaded updates are supported */
	public boolean isCascadeUpdate() {
		return cascadeUpdate;
	}

	/** Sets cascaded updates */
	public void setCascadeUpdate(boolean cascadeUpdate) {
		this.cascadeUpdate = cascadeUpdate;
	}

	/**
	 * The new list holds the same pair objects. Rules and reversed are carried over. Cascade,
	 * deferred, validated, mapped and copied flags, and any set column-list text, are not.
	 */
	public ForeignKey copy() {
		ArrayList pairs = new ArrayList(columns);
		ForeignKey newFK = new ForeignKey(sourceCatalog, targetCatalog, sourceTable, targetTable, sourceSchema, targetSchema, pairs);
		newFK.setRules(updateRule, deleteRule);
		newFK.setReversed(reversed);
		return newFK;
	}

	public void setColumns(List newcolumns) {
		this.columns = newcolumns;
		this.namesCached = false;
	}

	public String getFirstSourceColumn() {
		if (columns == null || columns.isEmpty()) {
			return null;
		}
		ColumnPair pair = (ColumnPair) columns.get(0);
		return pair.getSourceColumn();
	}

	public String getFirstTargetColumn() {
		if (columns == null || columns.isEmpty()) {
			return null;
		}
		ColumnPair pair = (ColumnPair) columns.get(0);
		return pair.getTargetColumn();
	}

	public void setDeferred(boolean initiallydeferred) {
		this.deferred = initiallydeferred;
	}

	public boolean isDeferred() {
		return deferred;
	}

	public void setValidated(boolean foreignkeyValidated) {
		this.validated = foreignkeyValidated;
	}

	public boolean isValidated() {
		return validated;
	}

	public String getSourceSchema() {
		return sourceSchema;
	}

	public void setSourceSchema(String sourceSchema) {
		this.sourceSchema = sourceSchema;
	}

	public boolean hasSourceSchema() {
		return this.sourceSchema != null && this.sourceSchema.length() > 0;
	}

	public String getTargetSchema() {
		return targetSchema;
	}

	public void setTargetSchema(String targetSchema) {
		this.targetSchema = targetSchema;
	}

	public boolean hasTargetSchema() {
		return this.targetSchema != null && this.targetSchema.length() > 0;
	}

	public String getQualifiedSourceTable() {
		if (hasSourceSchema()) {
			return new StringBuilder(sourceSchema).append(".").append(getSourceTable()).toString();
		} else {
			return getSourceTable();
		}
	}

	public String getQualifiedTargetTable() {
		if (hasTargetSchema()) {
			return new StringBuilder(targetSchema).append(".").append(getTargetTable()).toString();
		} else {
			return getTargetTable();
		}
	}

	/**
	 * create a new fk with source table as [sourceSchema].[sourcetable] and target table as [targetSchema].[targetTable], keeping the column names.
	 * Returns <code>null</code> if this fk has no columns.
	 */
	public ForeignKey copyForTables(String sourceSchema, String sourcetable, String targetSchema, String targetTable) {
		// Catalogs and pair sequences are kept. The new key starts with rules at -1 and all flags
		// at their defaults.
		if (columns == null || columns.isEmpty()) {
			return null;
		}

		List newpairs = new ArrayList(columns.size());
		for (Iterator iter = columns.iterator(); iter.hasNext();) {
			ColumnPair fkcolumn = (ColumnPair) iter.next();
			ColumnPair newpair = new ColumnPair(this.sourceCatalog, this.targetCatalog, sourcetable, fkcolumn.getSourceColumn(), targetTable, fkcolumn.getTargetColumn(), sourceSchema, targetSchema, fkcolumn.getSequence());
			newpairs.add(newpair);
		}
		return new ForeignKey(this.sourceCatalog, this.targetCatalog, sourcetable, targetTable, sourceSchema, targetSchema, newpairs);
	}

	/**
	 * Returns true if the constraint joins the same source and target tables with the same column pairs.
	 * 
	 * @param checkRules
	 *            if true the update and delete rules must match too.
	 * @param checkSchema
	 *            if true the schemas must match when both sides have them.
	 */
	public boolean matches(ForeignKey constraint, boolean checkRules, boolean checkSchema) {
		// Table names compare without regard to case. Schemas are compared only when all four are
		// non-null.
		if (!constraint.getSourceTable().equalsIgnoreCase(this.getSourceTable()) || !constraint.getTargetTable().equalsIgnoreCase(this.getTargetTable())) {
			return false;
		}
		if (checkRules && (constraint.getUpdateRule() != getUpdateRule() || constraint.getDeleteRule() != getDeleteRule())) {
			return false;
		}
		if (checkSchema && constraint.sourceSchema != null && this.sourceSchema != null && constraint.targetSchema != null && this.targetSchema != null) {
			if (!constraint.sourceSchema.equalsIgnoreCase(this.sourceSchema) || !constraint.targetSchema.equalsIgnoreCase(this.targetSchema)) {
				return false;
			}
		}
		List otherPairs = constraint.getColumns();
		if (this.columns.size() != otherPairs.size()) {
			return false;
		}
		// Each pair is matched on its own, in any order. A list holding one pair twice can
		// therefore match a list of the same size that holds it once.
		for (int i = 0; i < columns.size(); i++) {
			boolean findit = false;
			ColumnPair mycolpair = (ColumnPair) this.columns.get(i);
			for (int j = 0; j < otherPairs.size(); j++) {
				ColumnPair otherColumn = (ColumnPair) otherPairs.get(j);
				if (mycolpair.matches(otherColumn)) {
					findit = true;
					break;
				}
			}
			if (!findit) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Like matches, but with source and target of the constraint swapped.
	 */
	public boolean matchesReversed(ForeignKey constraint, boolean checkRules, boolean checkSchema) {
		// Our target table is compared with the other key's source table, and our source with its
		// target, without regard to case.
		if (!constraint.getSourceTable().equalsIgnoreCase(this.getTargetTable()) || !constraint.getTargetTable().equalsIgnoreCase(this.getSourceTable())) {
			return false;
		}
		if (checkRules && (constraint.getUpdateRule() != getDeleteRule() || constraint.getDeleteRule() != getUpdateRule())) {
			return false;
		}
		if (checkSchema && constraint.sourceSchema != null && this.sourceSchema != null && constraint.targetSchema != null && this.targetSchema != null) {
			if (!constraint.sourceSchema.equalsIgnoreCase(this.targetSchema) || !constraint.targetSchema.equalsIgnoreCase(this.sourceSchema)) {
				return false;
			}
		}
		List otherPairs = constraint.getColumns();
		if (this.columns.size() != otherPairs.size()) {
			return false;
		}
		for (int i = 0; i < columns.size(); i++) {
			boolean findit = false;
			ColumnPair mycolpair = (ColumnPair) this.columns.get(i);
			for (int j = 0; j < otherPairs.size(); j++) {
				ColumnPair otherColumn = (ColumnPair) otherPairs.get(j);
				if (mycolpair.matchesReversed(otherColumn)) {
					findit = true;
					break;
				}
			}
			if (!findit) {
				return false;
			}
		}
		return true;
	}

	/** Marks that this FK has been reversed */
	private boolean reversed = false;

	/**
	 * Marks that this FK has been reversed
	 */
	public void setReversed(boolean reversed) {
		this.reversed = reversed;
	}

	/**
	 * @return the reversed
	 */
	public boolean isReversed() {
		return reversed;
	}
	
	private boolean mapped = false;

	public void setMapped(boolean newmapped) {
		this.mapped = newmapped;
	}

	public boolean isMapped() {
		return mapped;
	}

	public void setCopied(boolean copied) {
		this.copied = copied;
	}

	public boolean isCopied() {
		return copied;
	}
}

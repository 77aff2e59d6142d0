package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Information about an index for a table.
 */
public class IndexInfo {

	private String name;
	private boolean unique;
	private boolean primary;
	/**
	 * May be null until addColumn is first called.
	 */
	private List columns; // contains ColumnInfo4
	private String columnList; // CSV list of column names
	/**
	 * Cached text: built once on first use; later addColumn calls do not change it.
	 */
	private boolean columnListBuilt; // columnList not valid until built
	private boolean modified = false;

	// -------------------------------------------------------------------------
	// Constructor
	public IndexInfo(String nam, boolean uniq, boolean prim, List cols) {
		// A null name becomes "" so name.equals in isSameAs has a receiver.
		name = nam == null ? "" : nam;
		unique = uniq;
		primary = prim;
		columns = cols;
		modified = false;
	}

	// -------------------------------------------------------------------------

	public void addColumn(ColumnInfo4 c) {
		if (columns == null)
			columns = new ArrayList();
		columns.add(c);
	}

	// -------------------------------------------------------------------------

	public String getName() {
		return name;
	}

	public boolean isUnique() {
		return unique;
	}

	public boolean isPrimary() {
		return primary;
	}

	public List getColumns() {
		return columns;
	}

	public String getColumnList() {
		if (!columnListBuilt)
			buildColumnList();
		return columnList;
	}

	private void buildColumnList() {
		int n = columns == null ? 0 : columns.size();
		StringBuffer sb = new StringBuffer(n * 30);
		for (int i = 0; i < n; i++) {
			ColumnInfo4 col = (ColumnInfo4) columns.get(i);
			if (i > 0)
				sb.append(", ");
			sb.append(col.getAlias());
		}
		// E.g. aliases ID and NAME give "ID, NAME"; no columns give "".
		columnList = sb.length() == 0 ? "" : sb.toString();
		columnListBuilt = true;
	}

	// -------------------------------------------------------------------------

	public String describe() {
		StringBuffer sb = new StringBuffer();
		// E.g. "PK_EMP [ID, NAME]".
		sb.append(this.getName()).append(" [").append(this.getColumnList()).append("]");
		return sb.toString();
	}

	// -------------------------------------------------------------------------

	/**
	 * Compare this IndexInfo to another by name and ordered list of columns,
	 * ignoring unique/primary settings.
	 * 
	 * @return true if index appears to be the same as given index
	 */
	public boolean isSameAs(IndexInfo idx2) {
		// Names compare case-sensitively and column order matters, because the cached text is
		// compared, including text set via setColumnList.
		if (name.equals(idx2.getName()) && this.getColumnList().equals(idx2.getColumnList()))
			return true;
		else
			return false;
	}

	// -------------------------------------------------------------------------

	/**
	 * @param prop
	 *            property ID: 0 name, 1 column list, 2 index type
	 */
	public String getProperty(int prop) {
		if (prop == 0) {
			return this.getName();
		} else if (prop == 1) {
			return this.getColumnList();
		} else if (prop == 2) {
			if (primary)
				return "primary key";
			else if (unique)
				return "unique index";
			else
				return "non-unique index";
		}
		// Any other property ID gives an empty string.
		return "";
	}

	// -------------------------------------------------------------------------

	/**
	 * Format a row from the QueryResult data according to the columns in this
	 * index. The column alias is used to look up each value; a null value is
	 * shown as an empty string.
	 * 
	 * @return FORMAT: name=value, name2=value2, ... (names in lower case)
	 */
	public String formatRow(QueryResult data, int rowNo) {
		// E.g. ID=7 and a null NAME give "id=7, name=".
		StringBuffer sb = new StringBuffer(30 * columns.size());
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sb.append(", ");
			ColumnInfo4 ci = (ColumnInfo4) columns.get(i);
			Object value = data.getValue(ci.getAlias(), rowNo);
			sb.append(ci.getAlias().toLowerCase()).append("=");
			sb.append(value == null ? "" : value.toString());
		}
		return sb.toString();
	}

	// -------------------------------------------------------------------------

	/**
	 * @return list of column names (aliases), in order
	 */
	public List getColumnNames() {
		ArrayList names = new ArrayList(columns.size());
		for (int i = 0; i < columns.size(); i++) {
			names.add(((ColumnInfo4) columns.get(i)).getAlias());
		}
		return names;
	}

	// -------------------------------------------------------------------------

	/**
	 * @param col
	 *            column name (alias)
	 * @return true if given column is referenced in this index
	 */
	public boolean containsColumn(String col) {
		for (int i = 0; i < columns.size(); i++) {
			// Case-insensitive, unlike the name comparison in isSameAs.
			if (col.equalsIgnoreCase(((ColumnInfo4) columns.get(i)).getAlias()))
				return true;
		}
		return false;
	}

	// -------------------------------------------------------------------------

	public void setName(String nam) {
		this.name = nam;
	}

	/**
	 * Sets the column list text directly; it is not rebuilt from the columns
	 * afterwards.
	 */
	public void setColumnList(String colList) {
		this.columnList = colList;
		this.columnListBuilt = true;
	}

	public void setPrimary(boolean isPrim) {
		this.primary = isPrim;
	}

	public void setUnique(boolean isUnique) {
		this.unique = isUnique;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean isModified) {
		this.modified = isModified;
	}
}

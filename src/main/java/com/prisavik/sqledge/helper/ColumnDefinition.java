package com.prisavik.sqledge.helper;

import java.sql.Types;
import java.util.Iterator;
import java.util.List;

/**
 * This class is used to store column properties of a table definition.
 */
public class ColumnDefinition {
	private String name;
	private String typeName;
	private int size;
	private int scale;
	private boolean nullable;
	private String defaultValue;
	private boolean unsigned;

	private int jdbcType;
	private boolean primaryKey;

	private boolean marked = false;
	private String comment = null;

	/**
	 * The constructor.
	 */
	public ColumnDefinition(String name, String typeName, int size, int scale,
			boolean nullable, String defaultValue, int jdbcType,
			boolean unsigned) {
		super();
		this.name = name;
		this.typeName = typeName;
		this.size = size;
		this.scale = scale;
		this.nullable = nullable;
		this.defaultValue = defaultValue;
		this.jdbcType = jdbcType;
		this.unsigned = unsigned;

		this.primaryKey = false;
		this.marked = false;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return Returns the typeName.
	 */
	public String getTypeName() {
		return typeName;
	}

	/**
	 * @param typeName
	 *            The typeName to set.
	 */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		return size;
	}

	/**
	 * @param size
	 *            The size to set.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public void setJdbcType(int jdbcType) {
		this.jdbcType = jdbcType;
	}

	/**
	 * @return Returns the scale.
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * @param scale
	 *            The scale to set.
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * @return Returns the nullable.
	 */
	public boolean isNullable() {
		return nullable;
	}

	/**
	 * @param nullable
	 *            The nullable to set.
	 */
	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	/**
	 * @return Returns the defaultValue.
	 */
	public String getDefaultValue() {
		// Never returns null: an unset default reads as an empty string, so this getter cannot
		// tell an unset default from an empty one.
		return (defaultValue == null ? "" : defaultValue);
	}

	/**
	 * @param defaultValue
	 *            The defaultValue to set.
	 */
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	/**
	 * @return Returns the primaryKey.
	 */
	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public boolean isMarked() {
		return marked;
	}

	public String getComment() {
		// Never returns null; use hasComment() to tell an unset comment from an empty one.
		return (comment == null ? "" : comment);
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean hasComment() {
		return (comment != null);
	}

	/**
	 * VARCHAR reports a length only when its size is positive. CHAR, DECIMAL, NUMERIC, BINARY,
	 * VARBINARY and BIT always report it, even when the size is zero.
	 */
	private boolean usesLength() {
		return (jdbcType == Types.CHAR
				|| (jdbcType == Types.VARCHAR && size > 0)
				|| jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC
				|| jdbcType == Types.BINARY || jdbcType == Types.VARBINARY
				|| jdbcType == Types.BIT);
	}

	private boolean usesScale() {
		return (jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC);
	}

	/**
	 * Cell text for a column grid: 0 name, 1 type, 2 length, 3 scale, 4 nullable, 5 default, 6
	 * comment. Any other index yields "". Scale shows only for DECIMAL/NUMERIC with a scale above
	 * zero.
	 */
	public String valueAt(int columnIndex) {
		if (columnIndex == 0) {
			return getName();
		}
		if (columnIndex == 1) {
			return getTypeName();
		}
		if (columnIndex == 2) {
			if (usesLength()) {
				return Integer.toString(getSize());
			}
			return "";
		}
		if (columnIndex == 3) {
			if (usesScale() && getScale() > 0) {
				return Integer.toString(getScale());
			}
			return "";
		}
		if (columnIndex == 4) {
			// Only NOT NULL columns are flagged ("No"); nullable ones leave the cell blank.
			return isNullable() ? "" : "No";
		}
		if (columnIndex == 5) {
			return getDefaultValue();
		}
		if (columnIndex == 6) {
			return getComment();
		}
		return "";
	}

	/**
	 * Builds the label such as "ID  (DECIMAL(10, 2))  (PK) (IDX1) ". The item is selected when the
	 * column is in the primary key, and enabled when any listed index holds it.
	 */
	public SelectableItem toDisplayItem(DbIndex pk, List idxList) {
		StringBuffer sb = new StringBuffer(100);

		sb.append(this.name).append(" ");
		sb.append(" (").append(this.typeName);
		if (usesLength()) {
			sb.append("(").append(this.size);
			if (usesScale() && this.scale > 0) {
				sb.append(", ").append(this.scale);
			}
			sb.append(")");
		}
		sb.append(") ");

		boolean pkCol = false;
		if (pk != null) {
			if (pk.hasColumn(this.name)) {
				pkCol = true;
				sb.append(" (PK)");
			}
		}

		boolean idxCol = false;
		if (idxList != null) {
			int index = 0;
			Iterator iter = idxList.iterator();
			DbIndex ii;
			while (iter.hasNext()) {
				ii = (DbIndex) iter.next();
				// The continue also skips index++, so a unique index equal to the primary key does
				// not use up an index number.
				if (ii.isUnique() && pk != null && ii.matchesIndex(pk))
					continue;// Skip duplicated unique index (already in primary)
				if (ii.hasColumn(name)) {
					idxCol = true;
					sb.append(" (IDX");
					// The first counted index shows as plain "IDX"; later ones append their
					// position, e.g. "IDX1".
					if (index > 0)
						sb.append(index);
					sb.append(")");
				}
				index++;
			}
		}

		sb.append(" ");
		SelectableItem item = new SelectableItem(sb.toString(), isNullable(),
				getName());
		item.setSelected(pkCol);
		item.setEnabled(idxCol);
		return item;
	}

	/**
	 * Value holds the type, e.g. "VARCHAR (20) ". The description joins the markers without
	 * separators, e.g. "PKIDXIDX1", and numbers them as in toDisplayItem.
	 */
	public SelectableItem toCompactItem(DbIndex pk, List idxList) {
		StringBuffer sb = new StringBuffer(30);
		sb.append(this.typeName);
		if (usesLength()) {
			sb.append(" (").append(this.size);
			if (usesScale() && this.scale > 0) {
				sb.append(", ").append(this.scale);
			}
			sb.append(")");
		}
		sb.append(" ");

		boolean pkCol = false;
		boolean idxCol = false;

		StringBuffer sd = new StringBuffer(10);

		if (pk != null) {
			if (pk.hasColumn(this.name)) {
				pkCol = true;
				sd.append("PK");
			}
		}

		if (idxList != null) {
			int index = 0;
			Iterator iter = idxList.iterator();
			DbIndex ii;
			while (iter.hasNext()) {
				ii = (DbIndex) iter.next();
				if (ii.isUnique() && pk != null && ii.matchesIndex(pk))
					continue;// Skip duplicated unique index (already in primary)
				if (ii.hasColumn(name)) {
					idxCol = true;
					sd.append("IDX");
					if (index > 0)
						sd.append(index);
				}
				index++;
			}
		}

		SelectableItem item = new SelectableItem("", isNullable(), getName());
		item.setValue(sb.toString());
		item.setDescription(sd.toString());
		item.setSelected(pkCol);
		item.setEnabled(idxCol);
		return item;
	}

	/**
	 * Besides building text, this sets primaryKey when pk contains the column; it never clears the
	 * flag.
	 */
	public String describe(DbIndex pk) {
		StringBuffer sb = new StringBuffer(100);

		sb.append(this.name).append(" ");
		sb.append(" [").append(this.typeName);
		if (usesLength()) {
			sb.append("(").append(this.size);
			if (usesScale() && this.scale > 0) {
				sb.append(", ").append(this.scale);
			}
			sb.append(")");
		}
		if (this.nullable) {
			sb.append(" Nullable");
		}
		if (pk != null) {
			if (pk.hasColumn(this.name)) {
				sb.append(" PK");
				this.primaryKey = true;
			}
		}

		sb.append("]");
		return sb.toString();
	}

	public void markPrimaryKey() {
		this.primaryKey = true;
	}

	/**
	 * Test if the column has the specified type.
	 * 
	 * @param dbType
	 *            - The database type.
	 * @return <i>true</i> if this columns has the given type,<i>false</i>
	 *         otherwise.
	 */
	public boolean matchesType(SqlDialect dbType) {
		// True only for a SQL Server "timestamp" type name (any case) or a DB2 BLOB column; a null
		// or any other database type gives false.
		if (dbType != null) {
			if (dbType.isSqlServer()) {
				return "timestamp".equalsIgnoreCase(typeName); //$NON-NLS-1$
			} else if (dbType.isDb2()) {
				if (jdbcType == Types.BLOB)
					return true;// May be on Blob column
			}
		}
		return false;

	}

	/**
	 * Check if this column is of a character or binary string type.
	 * 
	 * @return <i>true</i> if this column is of character or binary string
	 *         type, <i>false</i> otherwise.
	 */
	public boolean isTextType() {
		return ((jdbcType == Types.CHAR || jdbcType == Types.VARCHAR || jdbcType == Types.BINARY || jdbcType == Types.VARBINARY));
	}
}

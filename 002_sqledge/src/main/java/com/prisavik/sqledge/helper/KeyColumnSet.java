package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This class manages information about key columns (PKs, FKs and indices) that is used by certain operations.
 */
public class KeyColumnSet {

	/** All columns in the table */
	private List allColumns;

	/** Primary key columns */
	private String[] primaryKeyColumns;

	/** Unique index */
	private String[] uniqueKeyColumns;

	/** Index columns */
	private String[] indexColumns;

	/** Columns used in outgoing foreign key constraints */
	private String[] foreignKeyColumns;
	
	/** Other columns */
	private String[] hiddenColumns;

	/** Key columns */
	private List keyColumnList;
	
	private List extraColumnList;

	private DatabaseType2 dialect;

	public KeyColumnSet(DatabaseType2 dialect) {
		this.dialect = dialect;
	}

	/**
	 * Initializes column information.
	 */
	public void initialize(List allTableColumns, String[] primarykeyCols, String[] uniqueIndexCols, String[] indexCols, String[] fkCols,String[] hiddenCols) {
		// The arrays are stored as given. All five must be non-null, because addNonEmpty walks
		// each of them.
		this.allColumns = allTableColumns;

		this.primaryKeyColumns = primarykeyCols;
		this.uniqueKeyColumns = uniqueIndexCols;
		this.indexColumns = indexCols;
		this.foreignKeyColumns = fkCols;
		this.hiddenColumns = hiddenCols;

		keyColumnList = new ArrayList();
		extraColumnList = new ArrayList();
		
		// Key columns are listed in the order primary, unique, index, foreign. A column in several
		// groups appears once per group.
		addNonEmpty(primaryKeyColumns, keyColumnList);
		addNonEmpty(uniqueKeyColumns, keyColumnList);
		addNonEmpty(indexColumns, keyColumnList);
		addNonEmpty(foreignKeyColumns, keyColumnList);

		addNonEmpty(hiddenColumns, extraColumnList);
		// Names from the adapter follow the hidden columns. A null adapter or a null list adds
		// nothing.
		DatabaseOperations helper = DatabaseAdapterFactory.getInstance().createAdapter(dialect);
		if (helper != null) {
			List pseudoCols = helper.listSchemas();
			if (pseudoCols != null) {
				extraColumnList.addAll(pseudoCols);
			}
		}
	}

	/**
	 * Adds all Strings from data to target. Works like addAll but does not add null or empty strings (i.e. strings of length 0).
	 */
	private void addNonEmpty(String[] data, List target) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null && data[i].length() > 0) {
				target.add(data[i]);
			}
		}
	}

	/**
	 * Returns a List of strings containing all key column. The list is empty if no key columns are defined.
	 */
	public List getKeyColumns() {
		// Before initialize, this is the shared immutable empty list.
		if (keyColumnList == null) {
			return Collections.EMPTY_LIST;
		}
		return keyColumnList;
	}

	/**
	 * Returns a List of strings containing all columns.
	 */
	public List getAllColumns() {
		if (allColumns == null) {
			return Collections.EMPTY_LIST;
		}
		return allColumns;
	}

	public List getExtraColumns() {
		return extraColumnList==null?Collections.EMPTY_LIST:extraColumnList;
	}

	public void setDialect(DatabaseType2 newdialect) {
		this.dialect = newdialect;
	}

	public DatabaseType2 getDialect() {
		return dialect;
	}
}

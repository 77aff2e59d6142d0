/*
 * A table column that always reports itself as not a system column and reaches its database
 * through its table's schema.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.datatools.modelbase.sql.schema.Database;
import org.eclipse.datatools.modelbase.sql.tables.impl.ColumnImpl;

public class DatabaseColumn extends ColumnImpl {

	private static final long serialVersionUID = 1554651527074889809L;

	public void reset() {
		
	}

	public boolean isSystemColumn() {
		return false;
	}

	public Database getDatabase2() {
		return getTable().getSchema().getDatabase();
	}

}

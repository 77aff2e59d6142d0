/*
 * Single-method interface for objects that hand back the TableInfo they hold.
 */
package com.prisavik.sqledge.helper;

public interface ObjectHolder {
	public TableInfo getTableInfo();
}

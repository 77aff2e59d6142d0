/*
 * Lets an implementer hand back the database object it holds.
 */
package com.prisavik.sqledge.helper;

public interface DbObjectHolder {
	DbObject getDatabaseObject();
}

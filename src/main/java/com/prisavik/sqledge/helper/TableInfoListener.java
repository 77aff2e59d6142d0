/*
 * Callback for receiving a DbObject whose table information is to be shown.
 */
package com.prisavik.sqledge.helper;

public interface TableInfoListener {

    void displayTableInfo(DbObject dbInfo);
}

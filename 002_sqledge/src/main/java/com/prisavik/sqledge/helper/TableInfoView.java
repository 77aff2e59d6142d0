package com.prisavik.sqledge.helper;

import java.util.List;

/**
 * An interface that should be implemented by a UI that should display details for a list
 * of tables.
 * 
 *
 */
public interface TableInfoView
{
    /**
     * Called with the list of tables whose details should be shown.
     */
    public void displayTableInfo(List tableInfoList);
}

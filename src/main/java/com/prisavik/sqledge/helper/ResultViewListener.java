/*
 * Callbacks to display query results and to run before a view hides.
 */
package com.prisavik.sqledge.helper;

import java.util.List;

public interface ResultViewListener
{
    public void displayQueryResult(List queryStatements, DbContext result);

    public void beforeHideView();
}

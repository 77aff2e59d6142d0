/*
 * Callback for result-set changes, where the state values are bit flags, 1 and 2.
 */
package com.prisavik.sqledge.helper;

public interface ResultSetListener {
    static final int CHANGE_ONE = 1;

    static final int CHANGE_TWO = CHANGE_ONE << 1;

    void resultSetChanged(int state, DbContext context);
}

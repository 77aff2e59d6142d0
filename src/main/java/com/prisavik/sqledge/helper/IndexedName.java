/*
 * Pairs a display name with a column index into a result's column names; getColumnName reads the
 * name at that index, which must be in range.
 */
package com.prisavik.sqledge.helper;

public class IndexedName {
    private DbContext result;
    private int index;
    private String name;

    public IndexedName(DbContext result, int index, String name) {
        this.result = result;
        this.name = name;
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColumnName() {
        String[] names = result.getColumnNames();
        return names[index];
    }
}

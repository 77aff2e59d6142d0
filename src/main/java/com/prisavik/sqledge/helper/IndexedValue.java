/*
 * Holds a value with start and end integers, all set once in the constructor and exposed only
 * through getters. Nothing checks that start precedes end.
 */
package com.prisavik.sqledge.helper;

public class IndexedValue {
    private Object value;
    
    private int start;
    
    private int end;
   
    public IndexedValue(Object value, int start, int end) {
        this.value = value;
        this.start = start;
        this.end = end;
    }

    public Object getValue() {
        return value;
    }
    
    public int getStart() {
    	return this.start;
    }
    
    public int getEnd() {
    	return this.end;
    }
}

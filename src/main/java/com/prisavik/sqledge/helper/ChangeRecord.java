/*
 * Holds one row's values by position, together with an int index that identifies the row and a
 * modified flag, and formats those values for display. Index -1 marks the shared empty record from
 * getEmpty. Equality and hash code depend on the index alone, so two records with the same index
 * are equal whatever their values. Reads and writes go straight to the list passed to the
 * constructor.
 */
package com.prisavik.sqledge.helper;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.List;

public class ChangeRecord {
    
    private static final int NO_INDEX = -1;
    /**
     * Shared sentinel with index NO_INDEX and no list: isEmpty() is true, getValue returns null
     * and setValue does nothing.
     */
    private static ChangeRecord EMPTY = new ChangeRecord(NO_INDEX, null);

    private int index;
    private List values;
    private SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    private boolean modified;

    public ChangeRecord(int index, List values) {
        super();
        this.index = index;
        this.values = values;
        this.modified = false;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public int getIndex() {
        return index;
    }
    
    public List getValues() {
        return values;
    }
    
    public boolean isEmpty() {
        if (index == NO_INDEX) return true;
        return false;
    }
    
    /**
     * An out-of-range index gives null instead of throwing; with three values, getValue(3) and
     * getValue(-1) both return null.
     */
    public Object getValue(int valueIndex) {
        if (values == null || valueIndex < 0 || valueIndex >= values.size() ) 
           return null;
        return values.get(valueIndex);        
    }
    
    /**
     * Time and Timestamp extend java.util.Date, so they must be tested before Date or they would
     * be shown as a date only. A byte array is printed as a signed hex number, so leading zero
     * bytes vanish: {0x00, 0x0A} prints "a".
     */
    public String getFormattedValue(int valueIndex) {
        Object value = getValue(valueIndex);
        if (value == null) return "";
        if (value instanceof java.sql.Time) {
            return timeFormat.format((java.sql.Time)value);
        }
        if (value instanceof java.sql.Timestamp) {
            return timestampFormat.format((java.sql.Timestamp)value);
        }
        if (value instanceof java.util.Date) {
            return dateFormat.format((java.util.Date)value);            
        }
        if (value instanceof byte[]) {
            return new BigInteger((byte[])value).toString(16);
        }
        return value.toString();
    }
    
    /**
     * Writes into the caller's list in place. An index outside the list is silently ignored, the
     * same as in the Object overload below.
     */
    public void setValue(int valueIndex, String value) {
        if (values == null || valueIndex < 0 || valueIndex >= values.size() ) 
            return;
         values.set(valueIndex, value);                
    }
    
    public void setValue(int valueIndex, Object value) {
        if (values == null || valueIndex < 0 || valueIndex >= values.size() ) 
            return;
         values.set(valueIndex, value);                
    }    
    
    public static ChangeRecord getEmpty() {
        return EMPTY;
    }
    
    /**
     * Records with the same index are equal. For any other type this falls back to Object.equals.
     */
    public boolean equals(Object o) {
        if (o instanceof ChangeRecord) {
            if (((ChangeRecord)o).getIndex() == this.getIndex()) {
                return true;
            } else {
                return false;
            }
        } else {
            return super.equals(o);
        }
    }
    
    /**
     * Matches equals, which compares only the index.
     */
    public int hashCode() {
        return index;
    }
    
    /**
     * setValue does not touch this flag, so callers set it themselves.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }
    
    public boolean isModified() {
        return this.modified;
    }
}

/*
 * Holds the separate parts of a date and time as public mutable fields, with toDateString
 * rendering day, month and year.
 */
package com.prisavik.sqledge.helper;

/**
 * Fields of a date and time.
 */
public class DateFields {

    public String label;
    public String text;
    public int minute;
    public int second;

    public int millisecond;
    public int hour;

    public int weekday;
    public int period;
    public int day;

    public int month;
    public int yearOffset;
    public int quarter;

    // Flags =====================================================
    public int flags;

    public DateFields() {
    }

    public String toDateString() {
        StringBuffer buffer = new StringBuffer(30);
        // The year is 2000 plus yearOffset and no field is zero-padded, so day 5, month 3 and
        // yearOffset 7 give "5/3/2007".
        buffer.append(day).append("/").append(month).append("/").append(2000 + yearOffset);
        return buffer.toString();
    }
}

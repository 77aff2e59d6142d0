/*
 * A mutable holder of date and time parts with public fields. toDateString gives day/month/year,
 * with year counted from 2000 and no zero padding: day 5, month 3, year 24 gives "5/3/2024".
 */
package com.prisavik.sqledge.helper;

public class DateValue {

  public String label;

  public int startMinute;
  public int endMinute;

  public int startHour;
  public int endHour;
  
  public int day;
  public int month;
  public int weekday;
  public String notes;
  public int startSecond;
  public int endSecond;
  public int flags;
  public int year;

  public String toDateString() {
    StringBuffer sb = new StringBuffer(30);
    sb.append(day).append("/").append(month).append("/").append((2000+year));
    return sb.toString();
  }

}

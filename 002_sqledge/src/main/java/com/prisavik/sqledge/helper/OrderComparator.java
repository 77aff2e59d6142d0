/*
 * Orders ColumnInfo4 objects by ascending position and sorts nulls after every non-null value.
 */
package com.prisavik.sqledge.helper;

import java.util.Comparator;

/**
 * OrderComparator compares orders of two columns.<br>
 */
public class OrderComparator implements Comparator{
	public int compare(Object o1, Object o2){
		if (o1 == null && o2 == null) return 0;
		if (o1 == null) return 1;
		if (o2 == null) return -1;

		ColumnInfo4 c1 = (ColumnInfo4)o1;
		ColumnInfo4 c2 = (ColumnInfo4)o2;
		
		// Positions 2 and 5 give -3, so position 2 sorts first.
		return c1.getPosition() - c2.getPosition();
	}
}

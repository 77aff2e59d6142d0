/*
 * Orders descriptors by ascending ordinal, with nulls sorted last.
 */
package com.prisavik.sqledge.helper;

import java.util.Comparator;

public class OrderComparator implements Comparator {

    public int compare(Object o1, Object o2) {
        if (o1 == null && o2 == null) {
            return 0;
        }

        if (o1 == null) {
            return 1;
        }

        if (o2 == null) {
            return -1;
        }

        ObjectDescriptor desc1 = (ObjectDescriptor) o1;
        ObjectDescriptor desc2 = (ObjectDescriptor) o2;

        // Ordinal difference: ordinals 3 and 5 give -2, so 3 sorts first.
        return desc1.getOrdinal() - desc2.getOrdinal();
    }
}

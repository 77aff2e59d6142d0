package com.prisavik.sqledge.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Groups consecutive column records that share a label into one IndexInfo
 * each, keeping the order in which the records were added.
 */

public class RecordGrouper {

  private List records;
  private List groups;

  public RecordGrouper() {
    records = new ArrayList();
    groups = new ArrayList();
  }

  public void addRecord(ColumnInfo4 record) {
    records.add(record);
  }

  /**
   * Only consecutive records with equal labels share a group, so the same label after a different
   * one starts a new group. Each group takes its nullable flag from its first record.
   */
  public void buildGroups() {
    if (records.isEmpty()) {
      return;
    }
    String prevLabel = ""; //$NON-NLS-1$
    IndexInfo info = null;
    for (Iterator iterator = records.iterator(); iterator.hasNext();) {
      ColumnInfo4 record = (ColumnInfo4) iterator.next();
      if (info == null || !prevLabel.equals(record.getLabel())) {
        prevLabel = record.getLabel();
        info = new IndexInfo(prevLabel, record.isNullable(), false, null);
        groups.add(info);
      }
      info.addColumn(record);
    }
  }

  public List getGroups() {
    return groups;
  }

}

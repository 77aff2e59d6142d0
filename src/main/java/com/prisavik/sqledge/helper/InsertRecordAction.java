/*
 * An action labelled Insert Record, with id insertrec, whose run delegates to the given
 * QueryResultHandler's insertRecord.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;

public class InsertRecordAction extends Action {
	private QueryResultHandler view;

	public InsertRecordAction(QueryResultHandler view) {
		this.setText("Insert Record");
		this.setId("insertrec");
		this.setToolTipText("Insert Record");
		this.view = view;
	}

	public void run() {
		this.view.insertRecord();
	}
}

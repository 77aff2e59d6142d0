/*
 * A JFace action labelled Delete Record whose run forwards to the QueryResultHandler given at
 * construction, the only state it holds.
 */
package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;

public class DeleteRecordAction extends Action {

	private QueryResultHandler recordController;

	public DeleteRecordAction(QueryResultHandler recordController) {
		this.setText("Delete Record");
		this.setId("deleterec");
		this.setToolTipText("Delete Record");
		this.recordController = recordController;
	}
	
	@Override
	public void run() {
		recordController.deleteRecord();
	}
	
	
}

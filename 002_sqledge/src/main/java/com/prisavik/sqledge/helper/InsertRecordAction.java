package com.prisavik.sqledge.helper;

import org.eclipse.jface.action.Action;

/**
 * Action that asks its target to insert a new record.
 */
public class InsertRecordAction extends Action {

	private QueryResultListener target;

	/**
	 * Constructor
	 * @param target
	 */
	public InsertRecordAction(QueryResultListener target) {
		this.setText("Insert Record");
		this.setId("insertrec");
		this.setToolTipText("Insert Record");
		this.target = target;
	}

	/** 
	 * Inserts a new record through the target.
	 */
	public void run() {
		// The target given to the constructor must not be null; it is not checked.
		this.target.insertRecord();
	}
}

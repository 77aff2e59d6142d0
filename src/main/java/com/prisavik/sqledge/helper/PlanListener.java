/*
 * Callback that receives an execution plan node to display.
 */
package com.prisavik.sqledge.helper;

public interface PlanListener {

	void displayPlan(ExecutionPlan node);
	
}

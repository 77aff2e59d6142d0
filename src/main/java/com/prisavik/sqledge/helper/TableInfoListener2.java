package com.prisavik.sqledge.helper;

import java.util.List;

/**
 * Implement this interface to listen to table info 
 */
public interface TableInfoListener2 {

	/**
	 * Called with the table info to show, given as a list.
	 */
	void displayTableInfo(List content);
	
}

package com.prisavik.sqledge.helper;

import java.util.List;

/**
 * Provides a list of items
 */
public interface ListProvider extends aS {
	/**
	 * Get a list of possible items
	 */
	public List getItems();
}

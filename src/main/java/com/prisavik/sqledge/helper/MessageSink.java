/*
 * Callback that receives a message together with its title.
 */
package com.prisavik.sqledge.helper;

public interface MessageSink {
	public void addMessage(String title, String msg);
}

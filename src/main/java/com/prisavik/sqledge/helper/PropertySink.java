package com.prisavik.sqledge.helper;

/**
 * Receives name and value properties.
 */
public interface PropertySink {
	/**
	 * Called once per property, with the name and its value as text.
	 */
	public void setProperty(String name, String value);
}

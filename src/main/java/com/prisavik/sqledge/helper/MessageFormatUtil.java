package com.prisavik.sqledge.helper;

import java.text.MessageFormat;

/**
 * Very simplistic wrapper around java.text.MessageFormat.
 *  
 */
public class MessageFormatUtil {
	
	private MessageFormatUtil() {
	}
	
	/**
	 * @see java.text.MessageFormat#format(String, Object[])
	 */
	public static String format(String pattern, Object[] arguments) {
		return MessageFormat.format(pattern, arguments);
	}
	
	/**
	 * @see java.text.MessageFormat#format(String, Object[])
	 */
	public static String format(String pattern, Object argument) {
		// The parameter type Object makes this a single {0} value, even when the argument is
		// itself an array.
		return MessageFormat.format(pattern, argument);
	}
}

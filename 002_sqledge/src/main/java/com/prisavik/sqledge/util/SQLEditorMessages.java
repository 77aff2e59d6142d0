package com.prisavik.sqledge.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class SQLEditorMessages {

	private final static String RESOURCE_BUNDLE= "com.prisavik.sqledge.util.SQLEditorMessages";

	/**
	 * Loaded once when the class initialises; a missing bundle makes the class unusable.
	 */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);
	
	private SQLEditorMessages() {
	}

	/**
	 * Gets a string from the resource bundle.
	 *
	 * @param key the string used to get the bundle value, must not be null
	 *
	 * @return  the string from the resource bundle	 
	 */		
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key yields the key wrapped in '!' so it shows up in the UI instead of
			// throwing.
			return '!' + key + '!';
		}
	}
	
	/**
	 * Gets a string from the resource bundle and formats it with the argument
	 *
	 * @param key	the string used to get the bundle value, must not be null
	 * @param arg	the argument used to format the string.
	 *
	 * @return  the formatted string from the resource bundle
	 */
	public static String getFormattedString(String key, Object arg) {
		String format= null;		
		try {
			format= fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}		
		// A null argument is replaced by an empty string before formatting.
		if (arg == null)		
			arg= "";	
		return MessageFormat.format(format, arg);	
	}
	
	public static ResourceBundle getResourceBundle() {
		return fgResourceBundle;
	}
}

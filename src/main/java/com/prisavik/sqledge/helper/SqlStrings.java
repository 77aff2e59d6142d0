/*
 * Static string helpers for building SQL text: emptiness checks, escaping of single quotes and
 * validation of dotted identifiers.
 */
package com.prisavik.sqledge.helper;

public class SqlStrings {

	public static boolean isEmpty(String identifier) {
		return identifier == null || identifier.length() < 1;
	}
	
	/**
	 * Doubles every apostrophe, so it's becomes it''s. Input without one is returned as the same
	 * instance, and null throws NullPointerException.
	 */
	public static String escapeSingleQuotes(String s) {
		if (s.indexOf("'") < 0) return s;
		
		StringBuffer sb = new StringBuffer(s.length() + 10);
		int lastPos = 0;
		int pos = s.indexOf("'");
		
		while (pos > -1) {
			sb.append(s.substring(lastPos, pos)).append("''");
			lastPos = pos + 1;
			pos = s.indexOf("'", lastPos);
		}
		
		if (lastPos < s.length()) {
			sb.append(s.substring(lastPos));
		}
			
		return new String(sb);
	}
	
	/**
	 * Accepts dot-separated segments that each begin with a Java identifier start character: a.b1
	 * passes, while an empty string, .a, a..b and a. all fail.
	 */
	public static boolean isQualifiedIdentifier(String identifier) {
		if (identifier == null || identifier.length() < 1) return false;
		// Java identifier segments separated by '.'
		char[] tokens = identifier.toCharArray();
		// first char of each segment must be a Java identifier start
		boolean next = true;
		for (int i = 0; i < tokens.length; i++) {
			if (next 
					&& !Character.isJavaIdentifierStart(tokens[i]))
				return false;
			next = false;
			if (tokens[i] == '.')
				next = true;
			else if (!Character.isJavaIdentifierPart(tokens[i]))
				return false;
		}
		if (next)
			return false; // last character can't be a dot.
		return true;
	}

}
